/*
 * Shows a one-tap list of working modes. Tapping a row saves that mode's key to preferences and
 * asks the application to switch its database session to that mode. A Handler callback then either
 * restarts the till or recreates the current activity. The two static arrays are parallel, so the
 * row index links each visible label to its mode key. The session switch reports back through a
 * Message whose what value selects the success or the error branch.
 */
package co.torrafen.fiskal.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.ui.activity.BazniActivity;
import co.torrafen.fiskal.ui.activity.BlagajnaActivity;
import co.torrafen.fiskal.util.Common;

/**
 * Izbor načina rada (normalni rad, vježba ili jedna od demo baza). Izbor se sprema u postavke,
 * aplikacija prelazi na bazu tog načina rada i blagajna se ponovno pokreće.
 */
public class NacinRadaOdabir extends DialogFragment {

    /**
     * Mode keys in display order. This array must keep the same length and order as NAZIVI,
     * because the tapped row index is used to read both.
     */
    private static final String[] NACINI = {Common.MODE_NORMAL, Common.MODE_TRAINING, Common.MODE_DEMO_KAFIC,
            Common.MODE_DEMO_FRIZER, Common.MODE_DEMO_PLIN, Common.MODE_DEMO_AUTOPRAONA};
    private static final int[] NAZIVI = {R.string.NacinRadaOdabir_normalno, R.string.NacinRadaOdabir_trening,
            R.string.NacinRadaOdabir_demo_kafic, R.string.NacinRadaOdabir_demo_frizer,
            R.string.NacinRadaOdabir_demo_plin, R.string.NacinRadaOdabir_demo_autopraona};

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Labels are resolved from string resources each time the dialog is built, so the list
        // follows the current locale.
        String[] nazivi = new String[NAZIVI.length];
        for (int i = 0; i < nazivi.length; i++) {
            nazivi[i] = getString(NAZIVI[i]);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.NacinRadaOdabir_title)
                .setItems(nazivi, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row index; for example, row 1 selects MODE_TRAINING,
                        // the second key.
                        odaberi(NACINI[which]);
                    }
                })
                .create();
    }

    private void odaberi(String nacin) {
        final Activity activity = getActivity();
        // The key is saved before the session switch starts, so it stays stored even when the
        // switch later reports an error.
        FiskalPreferences.getInstance(activity).saveString(R.string.key_mode, nacin);
        ((FiskalApplicationBase) activity.getApplication()).switchDaoSession(nacin, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message m) {
                // A what value of 1 is the success path. Any other value is treated as a failure
                // whose obj holds the Exception to show.
                if (m.what == 1) {
                    // operater iz prethodne baze ne vrijedi u novoj
                    BazniActivity.mOperater = null;
                    // A BlagajnaActivity restarts itself through its own method; any other host
                    // activity is recreated.
                    if (activity instanceof BlagajnaActivity) {
                        ((BlagajnaActivity) activity).restartActivity();
                    } else {
                        activity.recreate();
                    }
                } else {
                    Common.showError(activity, (Exception) m.obj);
                }
                return true;
            }
        }));
    }
}

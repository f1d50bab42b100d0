/*
 * Asks a yes/no question built from a title, a message and a request code kept in the arguments,
 * so they survive recreation. Both buttons share one click listener, which reports BUTTON_POSITIVE
 * as true and the other button as false to a listener looked up at click time.
 */
package co.torrafen.fiskal.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import co.torrafen.fiskal.R;

/**
 * Pitanje s odgovorom Da/Ne. Odgovor dobiva ciljni fragment ako ga ima i ako sluša, inače
 * aktivnost, zajedno s kodom zahtjeva iz newInstance.
 */
public class DaNeDialogFragment extends DialogFragment {

    public interface OnDaNeDialogListener {
        void onDaNeOdgovor(int requestCode, boolean odgovor);
    }

    public static DaNeDialogFragment newInstance(String naslov, String poruka, int requestCode) {
        DaNeDialogFragment f = new DaNeDialogFragment();
        Bundle args = new Bundle();
        args.putString("naslov", naslov);
        args.putString("poruka", poruka);
        args.putInt("requestCode", requestCode);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read once and captured by the click listener, so the same code is sent whichever button
        // is pressed.
        final int requestCode = getArguments().getInt("requestCode");
        DialogInterface.OnClickListener klik = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OnDaNeDialogListener listener = getListener();
                if (listener != null) {
                    // The negative button gives false. Dismissing with back or by tapping outside
                    // calls neither button listener, so no answer is sent at all.
                    listener.onDaNeOdgovor(requestCode, which == DialogInterface.BUTTON_POSITIVE);
                }
            }
        };
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("naslov"))
                .setMessage(getArguments().getString("poruka"))
                .setPositiveButton(R.string.da, klik)
                .setNegativeButton(R.string.ne, klik)
                .create();
    }

    private OnDaNeDialogListener getListener() {
        // The target fragment is checked first, so it takes the answer even when the activity also
        // implements the interface; if neither implements it, the click is dropped.
        if (getTargetFragment() instanceof OnDaNeDialogListener) {
            return (OnDaNeDialogListener) getTargetFragment();
        }
        if (getActivity() instanceof OnDaNeDialogListener) {
            return (OnDaNeDialogListener) getActivity();
        }
        return null;
    }
}

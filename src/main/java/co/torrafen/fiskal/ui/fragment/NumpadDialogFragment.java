/*
 * Dialog for entering a single number. newInstance packs a tag, a start value, a title and a
 * suffix into the arguments, and onCreateDialog shows the start value formatted in an EditText.
 * When OK is pressed, the text is parsed and the value is sent with the tag to a listener. The
 * target fragment is preferred as the listener, then the activity. If neither implements the
 * interface, or the text is not a number, the dialog closes without reporting anything.
 */
package co.torrafen.fiskal.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import co.torrafen.fiskal.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Unos jednog broja (npr. popust u postocima ili rok plaćanja u danima). Rezultat dobiva ciljni
 * fragment ako sluša, inače aktivnost, s oznakom (tag) iz newInstance.
 */
public class NumpadDialogFragment extends DialogFragment {

    /**
     * The listener receives the tag given to newInstance, so one listener can tell several numpad
     * dialogs apart.
     */
    public interface OnNumpadEditListener {
        void onNumpadEdit(int tag, float value);
    }

    /**
     * The start value is stored as a double, but the result comes back to the listener as a float.
     */
    public static NumpadDialogFragment newInstance(int tag, double value, String naslov, String sufiks) {
        NumpadDialogFragment f = new NumpadDialogFragment();
        Bundle args = new Bundle();
        args.putInt("tag", tag);
        args.putDouble("value", value);
        args.putString("naslov", naslov);
        args.putString("sufiks", sufiks);
        f.setArguments(args);
        return f;
    }

    /** Prazan unos je 0; decimalni zarez i točka su jednaki. */
    static float parseBroj(String tekst) {
        // For example, " 12,5 " becomes "12.5" and parses to 12.5f. Text with other characters
        // makes parseFloat throw NumberFormatException, which the caller handles.
        String s = tekst.trim().replace(',', '.');
        if (s.length() == 0) return 0;
        return Float.parseFloat(s);
    }

    static String formatBroj(double vrijednost) {
        // US symbols always give a dot as the decimal separator. The "0.###" pattern drops
        // trailing zeros and keeps at most three decimals: 12.5 prints as "12.5", 3.0 as "3", and
        // 1.23456 as "1.235".
        return new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.US)).format(vrijednost);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_numpad, null);
        final EditText vrijednost = v.findViewById(R.id.vrijednost);
        ((TextView) v.findViewById(R.id.sufiks)).setText(args.getString("sufiks"));
        // The dot written by formatBroj is read back directly by parseBroj, so an unedited value
        // round-trips unchanged.
        vrijednost.setText(formatBroj(args.getDouble("value")));
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("naslov"))
                .setView(v)
                .setPositiveButton(R.string.u_redu, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        float value;
                        // An unparsable entry returns before any listener is looked up. The dialog
                        // still closes, as it does after any AlertDialog button.
                        try {
                            value = parseBroj(vrijednost.getText().toString());
                        } catch (NumberFormatException e) {
                            return;
                        }
                        OnNumpadEditListener listener = null;
                        // When both the target fragment and the activity implement the listener,
                        // only the target fragment is called.
                        if (getTargetFragment() instanceof OnNumpadEditListener) {
                            listener = (OnNumpadEditListener) getTargetFragment();
                        } else if (getActivity() instanceof OnNumpadEditListener) {
                            listener = (OnNumpadEditListener) getActivity();
                        }
                        if (listener != null) {
                            listener.onNumpadEdit(args.getInt("tag"), value);
                        }
                    }
                })
                .setNegativeButton(R.string.odustani, null)
                .create();
    }
}

/*
 * Asks for a single line of text, with title and message taken from the arguments. OK sends the
 * typed text and Cancel sends a cancel notice; both carry the request code and go to the hosting
 * activity.
 */
package co.torrafen.fiskal.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import co.torrafen.fiskal.R;

/**
 * Unos jednog teksta. Aktivnost dobiva upisani tekst ili obavijest o odustajanju, s kodom
 * zahtjeva iz newInstance.
 */
public class EditTextDialogFragment extends DialogFragment {

    /**
     * The hosting activity must implement both methods, because the click handlers cast
     * getActivity() without a check.
     */
    public interface OnEditTextDialogListener {
        void onEditTextDialogResult(int requestCode, String text);

        void onDialogCancelled(int requestCode);
    }

    public static EditTextDialogFragment newInstance(String naslov, String poruka, int requestCode) {
        EditTextDialogFragment f = new EditTextDialogFragment();
        Bundle args = new Bundle();
        args.putString("naslov", naslov);
        args.putString("poruka", poruka);
        args.putInt("requestCode", requestCode);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int requestCode = getArguments().getInt("requestCode");
        // Starts empty every time; newInstance takes no initial text.
        final EditText tekst = new EditText(getActivity());
        tekst.setHint(R.string.EditTextDialogFragment_prazno);
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("naslov"))
                .setMessage(getArguments().getString("poruka"))
                .setView(tekst)
                .setPositiveButton(R.string.u_redu, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((OnEditTextDialogListener) getActivity()).onEditTextDialogResult(requestCode, tekst.getText().toString());
                    }
                })
                .setNegativeButton(R.string.odustani, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((OnEditTextDialogListener) getActivity()).onDialogCancelled(requestCode);
                    }
                })
                .create();
    }
}

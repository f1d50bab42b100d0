/*
 * Lists every printer stored in the current database session. Each row shows the printer's name,
 * or its address when the name is empty, and tapping a row hands that Printeri record to the host
 * activity. With no printers stored, the dialog shows only a message and the cancel button.
 */
package co.torrafen.fiskal.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Printeri;

import java.util.List;

/**
 * Popis podešenih printera; aktivnost dobiva odabrani printer.
 */
public class OdabirPrinteraDialogFragment extends DialogFragment {

    /**
     * The host activity must implement this interface, because the click handler casts the
     * activity to it.
     */
    public interface OnOdabirPrinteraDialogListener {
        void onPrinterSelected(Printeri printer);
    }

    public static OdabirPrinteraDialogFragment newInstance(int requestCode) {
        OdabirPrinteraDialogFragment f = new OdabirPrinteraDialogFragment();
        Bundle args = new Bundle();
        args.putInt("requestCode", requestCode);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<Printeri> printeri = ((FiskalApplicationBase) getActivity().getApplication()).getDaoSession()
                .getPrinteriDao().loadAll();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.OdabirPrinteraDialogFragment_title)
                .setNegativeButton(R.string.odustani, null);
        // An empty list shows a message instead of items, so no click can ever index into the
        // list.
        if (printeri.isEmpty()) {
            return builder.setMessage(R.string.OdabirPrinteraDialogFragment_nema_printera).create();
        }
        String[] nazivi = new String[printeri.size()];
        for (int i = 0; i < nazivi.length; i++) {
            Printeri p = printeri.get(i);
            // Row i and printeri.get(i) share the same index, which the click handler relies on to
            // return the right record.
            nazivi[i] = TextUtils.isEmpty(p.getName()) ? p.getAddress() : p.getName();
        }
        return builder.setItems(nazivi, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((OnOdabirPrinteraDialogListener) getActivity()).onPrinterSelected(printeri.get(which));
            }
        }).create();
    }
}

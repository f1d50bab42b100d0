/*
 * Edits one order line in a dialog prefilled from the arguments using
 * NumpadDialogFragment.formatBroj. On OK the four fields are parsed back with parseBroj and sent,
 * together with the stored line (loaded when idStavke is present), to the hosting activity's
 * listener. When idStavke is present, a Delete button sends quantity 0 with the original price,
 * discount and comment. Cancel sends nothing.
 */
package co.torrafen.fiskal.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Narudzbe;

/**
 * Unos količine, cijene, popusta i komentara stavke. idStavke je null za novu stavku. Rezultat
 * (količina 0 znači brisanje) dobiva aktivnost s oznakom (tag) iz newInstance.
 */
public class KolicinaDialogFragment extends DialogFragment {

    public interface OnKolicinaEditListener {
        /**
         * Values arrive as float, although the arguments store them as double.
         */
        void onKolicinaEdit(int tag, Narudzbe stavka, long idArtikla, float kolicina, float cijena, float popust, String komentar);
    }

    public static KolicinaDialogFragment newInstance(int tag, Long idStavke, long idArtikla, double kolicina,
                                                     double cijena, double popust, String naziv, String komentar) {
        KolicinaDialogFragment f = new KolicinaDialogFragment();
        Bundle args = new Bundle();
        args.putInt("tag", tag);
        // A missing idStavke marks a new line. When present, it adds the Delete button and makes
        // posalji load the stored row.
        if (idStavke != null) args.putLong("idStavke", idStavke);
        args.putLong("idArtikla", idArtikla);
        args.putDouble("kolicina", kolicina);
        args.putDouble("cijena", cijena);
        args.putDouble("popust", popust);
        args.putString("naziv", naziv);
        args.putString("komentar", komentar);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_kolicina, null);
        final EditText kolicina = v.findViewById(R.id.kolicina);
        final EditText cijena = v.findViewById(R.id.cijena);
        final EditText popust = v.findViewById(R.id.popust);
        final EditText komentar = v.findViewById(R.id.komentar);
        // Formatting and parsing both go through NumpadDialogFragment, so the shown text can be
        // read back with the same number format.
        kolicina.setText(NumpadDialogFragment.formatBroj(args.getDouble("kolicina")));
        cijena.setText(NumpadDialogFragment.formatBroj(args.getDouble("cijena")));
        popust.setText(NumpadDialogFragment.formatBroj(args.getDouble("popust")));
        komentar.setText(args.getString("komentar"));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("naziv"))
                .setView(v)
                .setPositiveButton(R.string.u_redu, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // If any field fails to parse, nothing at all is sent, and the dialog
                            // still closes without calling the listener.
                            posalji(NumpadDialogFragment.parseBroj(kolicina.getText().toString()),
                                    NumpadDialogFragment.parseBroj(cijena.getText().toString()),
                                    NumpadDialogFragment.parseBroj(popust.getText().toString()),
                                    komentar.getText().toString());
                        } catch (NumberFormatException e) {
                            // neispravan broj: ništa se ne mijenja
                        }
                    }
                })
                .setNegativeButton(R.string.odustani, null);
        if (args.containsKey("idStavke")) {
            builder.setNeutralButton(R.string.obrisi, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Uses the original argument values rather than the fields, so anything typed
                    // before pressing Delete is ignored; the doubles are narrowed to float.
                    posalji(0, (float) args.getDouble("cijena"), (float) args.getDouble("popust"), args.getString("komentar"));
                }
            });
        }
        return builder.create();
    }

    private void posalji(float kolicina, float cijena, float popust, String komentar) {
        Bundle args = getArguments();
        Narudzbe stavka = null;
        if (args.containsKey("idStavke")) {
            stavka = ((FiskalApplicationBase) getActivity().getApplication()).getDaoSession()
                    .getNarudzbeDao().load(args.getLong("idStavke"));
        }
        // A comment that is blank or only whitespace becomes null; for example, "  " gives null,
        // while " x " is passed untrimmed.
        if (komentar != null && komentar.trim().length() == 0) {
            komentar = null;
        }
        ((OnKolicinaEditListener) getActivity()).onKolicinaEdit(args.getInt("tag"), stavka,
                args.getLong("idArtikla"), kolicina, cijena, popust, komentar);
    }
}

/*
 * Shows tables 1 to brojStolova in a grid and highlights those where the operator has an order
 * header with at least one order line. onCreateView queries that operator's headers with a table
 * number above zero and fills zauzeti from them. It then builds stolovi, limited to occupied
 * tables when samoZauzeti is set. A tap finds or creates the header for the tapped table, passes
 * it with the tag to the host activity and closes the dialog.
 */
package co.torrafen.fiskal.ui.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.NarudzbeHdr;
import co.torrafen.fiskal.dao.NarudzbeHdrDao;
import co.torrafen.fiskal.dao.Operateri;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Odabir stola 1..brojStolova. Stolovi na kojima operater ima otvorenu narudžbu su označeni.
 * Aktivnost dobiva zaglavlje narudžbe odabranog stola (napravi se ako ga nema) i oznaku (tag).
 */
public class StoloviOdabirFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    /**
     * The host activity must implement this interface, because onItemClick casts the activity to
     * it.
     */
    public interface OnStoloviOdabirListener {
        void onStolOdabran(int tag, NarudzbeHdr narudzba);
    }

    private DaoSession daoSession;
    /**
     * Table numbers that have a non-empty order. The set is read both when filtering the list and
     * when colouring the cells.
     */
    private final Set<Integer> zauzeti = new HashSet<>();
    /**
     * Table numbers in grid order. A tapped grid position is translated back to a table number
     * through this list.
     */
    private final List<Integer> stolovi = new ArrayList<>();

    /**
     * samoZauzeti: nudi samo stolove s otvorenom narudžbom.
     */
    public static StoloviOdabirFragment newInstance(String naslov, Operateri operater, boolean samoZauzeti,
                                                    int tag, int brojStolova) {
        StoloviOdabirFragment f = new StoloviOdabirFragment();
        Bundle args = new Bundle();
        args.putString("naslov", naslov);
        // A null operator is stored as id 0, which the header query and findOrCreateHeader then
        // receive unchanged.
        args.putLong("idOperatera", operater == null ? 0 : operater.getId());
        args.putBoolean("samoZauzeti", samoZauzeti);
        args.putInt("tag", tag);
        args.putInt("brojStolova", brojStolova);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only the title is set here; the dialog's content comes from onCreateView.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(getArguments().getString("naslov"));
        return dialog;
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        daoSession = ((FiskalApplicationBase) getActivity().getApplication()).getDaoSession();
        // The BrojStola > 0 condition leaves out this operator's headers that have no table.
        List<NarudzbeHdr> narudzbe = daoSession.getNarudzbeHdrDao().queryBuilder()
                .where(NarudzbeHdrDao.Properties.IdOperateri.eq(args.getLong("idOperatera")),
                        NarudzbeHdrDao.Properties.BrojStola.gt(0)).list();
        for (NarudzbeHdr hdr : narudzbe) {
            // A header with no order lines does not mark its table as occupied.
            if (!hdr.getNarudzbe().isEmpty()) {
                zauzeti.add(hdr.getBrojStola());
            }
        }
        // For example, with brojStolova 6 and zauzeti {2, 5}, the list is 1 to 6 when samoZauzeti
        // is false and only 2 and 5 when it is true.
        for (int i = 1; i <= args.getInt("brojStolova"); i++) {
            if (!args.getBoolean("samoZauzeti") || zauzeti.contains(i)) {
                stolovi.add(i);
            }
        }

        GridView grid = new GridView(getActivity());
        grid.setNumColumns(GridView.AUTO_FIT);
        // Columns are half the minimum button width, and AUTO_FIT fits as many as the dialog's
        // width allows.
        grid.setColumnWidth((int) getResources().getDimension(R.dimen.min_sirina_tipke) / 2);
        grid.setAdapter(new ArrayAdapter<Integer>(getActivity(), android.R.layout.simple_list_item_1, stolovi) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView t = (TextView) super.getView(position, convertView, parent);
                int stol = getItem(position);
                t.setGravity(android.view.Gravity.CENTER);
                t.setText(String.valueOf(stol));
                // Occupied tables get a filled background and the rest stay transparent. When only
                // occupied tables are listed, every cell is filled.
                t.setBackgroundColor(zauzeti.contains(stol) ? Color.rgb(255, 204, 128) : Color.TRANSPARENT);
                return t;
            }
        });
        grid.setOnItemClickListener(this);
        return grid;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle args = getArguments();
        // The position is mapped through stolovi rather than used as a table number, because
        // filtering can skip tables.
        NarudzbeHdr hdr = NarudzbaFragment.findOrCreateHeader(daoSession, args.getLong("idOperatera"), stolovi.get(position));
        ((OnStoloviOdabirListener) getActivity()).onStolOdabran(args.getInt("tag"), hdr);
        dismiss();
    }
}

/*
 * Lists PrijavePp records, ordered by their send timestamp with the newest first. Each row shows
 * the start date, the working hours and either free text or an address built from its parts. A row
 * also shows the send date and time when the record has one, and the alert icon in its place when
 * it does not. The records are queried through the application's DaoSession when the activity is
 * created and are fed to an anonymous ArrayAdapter whose getView fills every row field itself.
 */
package co.torrafen.fiskal.reports;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.PrijavePp;
import co.torrafen.fiskal.dao.PrijavePpDao;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class PrijavePpListFragment extends ListFragment {
    List<PrijavePp> items;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs on the calling thread. In SQLite a descending order puts rows with a null send time
        // after the sent ones.
        items = ((FiskalApplicationBase)getActivity().getApplication()).getDaoSession().getPrijavePpDao().queryBuilder()
                .orderDesc(PrijavePpDao.Properties.DatumVrijemeSlanja).list();

        // android.R.id.text1 is passed to the base adapter, but the overridden getView sets every
        // field and never relies on it.
        ArrayAdapter<PrijavePp> adapter = new ArrayAdapter<PrijavePp>(getActivity(), R.layout.item_prijave_pp, android.R.id.text1, items) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View retView;
                // A recycled row is reused as is, so every field that differs per item has to be
                // set again below.
                if (convertView == null) {
                    retView = LayoutInflater.from(getContext()).inflate(R.layout.item_prijave_pp, null);
                } else {
                    retView = convertView;
                }

                PrijavePp item = getItem(position);
                StringBuilder adr;
                TextView tv;

                adr = new StringBuilder();
                if (TextUtils.isEmpty(item.getOstaliTipoviPp())) {
                    if (!TextUtils.isEmpty(item.getUlica())) {
                        adr.append(" ");
                        adr.append(item.getUlica());
                    }
                    if (!TextUtils.isEmpty(item.getKucniBroj())) {
                        adr.append(" ");
                        adr.append(item.getKucniBroj());
                    }
                    if (!TextUtils.isEmpty(item.getKucniBrojDodatak())) {
                        adr.append(" ");
                        adr.append(item.getKucniBrojDodatak());
                    }
                    if (!TextUtils.isEmpty(item.getBrojPoste())) {
                        adr.append(" ");
                        adr.append(item.getBrojPoste());
                    }
                    if (!TextUtils.isEmpty(item.getNaselje())) {
                        adr.append(" ");
                        adr.append(item.getNaselje());
                    }
                } else {
                    adr.append(item.getOstaliTipoviPp());
                }


                boolean vecPrijavljeno;

                // A record counts as sent exactly when its send timestamp is not null.
                if (item.getDatumVrijemeSlanja() != null) {
                    vecPrijavljeno = true;
                } else {
                    vecPrijavljeno = false;
                }

                tv = (TextView) retView.findViewById(R.id.pocetak_primjene);
                TextView datumPrijave = (TextView) retView.findViewById(R.id.datum_prijave);
                ImageView alert = (ImageView) retView.findViewById(R.id.alert1);

                /*nenarušavaj raspored*/
                datumPrijave.setVisibility(vecPrijavljeno ? View.VISIBLE : View.INVISIBLE);
                // The date and the alert icon have opposite visibility, so exactly one of them
                // shows per row.
                alert.setVisibility(vecPrijavljeno ? View.INVISIBLE: View.VISIBLE);

                tv.setText(SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, FiskalApplicationBase.mCountry.getLocale()).format(item.getPocetakPrimjene()));
                // When the record is unsent, a recycled row can keep an older date text, but that
                // view is invisible.
                if (vecPrijavljeno) {
                    datumPrijave.setText(SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, FiskalApplicationBase.mCountry.getLocale()).format(item.getDatumVrijemeSlanja()));
                }


                tv = (TextView) retView.findViewById(R.id.radno_vrijeme_prijavljeno);
                tv.setText(item.getRadnoVrijeme());

                tv = (TextView) retView.findViewById(R.id.adresa_prijavljena);
                tv.setText(adr.toString().trim());

                return retView;
            }
        };

        setListAdapter(adapter);
        getListView().setFastScrollEnabled(true);
    }
}

/*
 * Lists daily turnover, one row per local calendar day on which receipts exist, with the newest
 * first. A background loader runs a grouped SQL query over receipts joined to their items, using
 * the inherited database. Clicking a row opens DnevniIzvjestajActivity for the span from that
 * day's earliest receipt time to its latest.
 */
package co.torrafen.fiskal.reports;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import androidx.loader.content.Loader;

import co.torrafen.fiskal.SimpleCursorLoader;

public class ZDnevniPrometListFragment extends ZizvjestajiListFragmentBase {

    /**
     * Stores the path under "dbpath" in the fragment arguments.
     */
    public static ZDnevniPrometListFragment newInstance(String dbpath) {

        ZDnevniPrometListFragment fragment = new ZDnevniPrometListFragment();

        Bundle args = new Bundle();
        args.putString("dbpath", dbpath);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public Loader<Cursor> onCreateLoader(final int id, Bundle args) {

        return new SimpleCursorLoader(getActivity()) {
            @Override
            public Cursor loadInBackground() {
                // Columns by index: 0 min id, 1 latest time, 2 earliest time, 3 latest time, 4 min
                // id, 5 max id. Amounts are quantity times price over 100. Item and receipt
                // discount percentages combine by multiplication, so 10% and 20% give 1-0.9*0.8 =
                // 28%. DATUM_VRIJEME is in milliseconds, hence the /1000 before the local-date
                // grouping. "order by 1 desc" sorts by the day's lowest receipt id.
                String query = "select min(racuni._id) as _id,  max(racuni.DATUM_VRIJEME) as zaDatum, min(racuni.DATUM_VRIJEME)" +
                        ", max(racuni.DATUM_VRIJEME), min(racuni._id), max(racuni._id),  sum(round(racuni_stavke.kolicina*racuni_stavke.cijena/100.0)) iznos" +
                        ", sum(racuni_stavke.popust_posto+racuni.popust_posto) imaPopust" +
                        ", sum(round(racuni_stavke.kolicina*racuni_stavke.cijena*(1-(1-racuni_stavke.popust_posto/100.0)*(1-racuni.popust_posto/100.0))/100.0)) iznosPopusta from racuni " +
                        "join racuni_stavke on racuni._id = racuni_stavke.ID_RACUNI group by date(racuni.DATUM_VRIJEME/1000, 'unixepoch', 'localtime') " +
                        " order by 1 desc ";

                Log.i("FiskalPhone", "SQl: " + query);
                Cursor cursor = database.rawQuery(query, null);

                // getCount makes the cursor run the query here, still on the loader's background
                // thread.
                Log.i("FiskalPhone", "Broj Z dana: " + cursor.getCount());

                return cursor;
            }
        };

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {

        // The adapter returns the cursor already moved to the clicked row.
        Cursor cursor = (Cursor) adapter.getItem(position);

        //.. najraniji i najkasniji račun tog dana
        final long timeFrom = cursor.getLong(2);
        final long timeTo = cursor.getLong(3);

        Intent startIntent = new Intent(getActivity(), DnevniIzvjestajActivity.class);
        // The report type is sent as the enum ordinal, and T1 and T2 give the time range in
        // milliseconds.
        startIntent.putExtra("IZVJESTAJ", enumIzvjestaj.dnevni_promet.ordinal());
        startIntent.putExtra("T1", timeFrom);
        startIntent.putExtra("T2", timeTo);

        startActivity(startIntent);

    }
}

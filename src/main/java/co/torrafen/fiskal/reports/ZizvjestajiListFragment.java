/*
 * Supplies the query and row-click handling for a list whose adapter, read-only database and
 * loader wiring come from ZizvjestajiListFragmentBase. newInstance stores the database path under
 * "dbpath", which the base onCreate requires, so instances must be built through it. Each load
 * runs one grouped query over z, racuni and racuni_stavke. A row click opens
 * DnevniIzvjestajActivity for that row's z id.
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

public class ZizvjestajiListFragment extends ZizvjestajiListFragmentBase {

    // newInstance constructor for creating fragment with arguments
    public static ZizvjestajiListFragment newInstance(String dbPath) {
        ZizvjestajiListFragment fragment = new ZizvjestajiListFragment();
        Bundle args = new Bundle();
        // The key must match the one read in the base class onCreate, which throws when the
        // arguments Bundle is missing.
        args.putString("dbpath", dbPath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new SimpleCursorLoader(getActivity()) {
            @Override
            public Cursor loadInBackground() {

                // The left joins keep z rows that have no racuni; their sums come back NULL. The
                // base adapter reads columns by position (0 _id, 1-3 dates, 4 od_racun_id, 6
                // iznos, 8 iznosPopusta), so keep this order. Item and bill discount percentages
                // combine multiplicatively: 10 and 20 give 1 - 0.9 * 0.8 = 0.28 of the line
                // amount.
                String sqlCommand = " select "
                        + " z._id,"
                        + "  z.za_datum, z.od_datum, z.do_datum, z.od_racun_id, z.do_racun_id,"
                        + " sum(round(racuni_stavke.kolicina*racuni_stavke.cijena/100.0)) iznos, "
                        + " sum(racuni_stavke.popust_posto+racuni.popust_posto) imaPopust, "
                        + " sum(round(racuni_stavke.kolicina*racuni_stavke.cijena*(1-(1-racuni_stavke.popust_posto/100.0)*(1-racuni.popust_posto/100.0))/100.0)) iznosPopusta "
                        + "\tfrom  "
                        + " (z left join racuni on (racuni.id_Z = z._id) ) "
                        + " left join racuni_stavke on racuni._id = racuni_stavke.id_racuni  "
                        + " group by z._id "
                        + " order by z.za_datum desc, z._id desc";
                Log.i("FiskalPhone", "SQl: " + sqlCommand);
                final Cursor cursor = database.rawQuery(sqlCommand, null);
                Log.i("FiskalPhone", "Broj Z dana: " + cursor.getCount());
                return cursor;
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        // The adapter's item id is the cursor's _id column, which the query fills from z._id.
        long zId = adapter.getItemId(position);

        Intent intent = new Intent(getActivity(), DnevniIzvjestajActivity.class);
        // The report kind travels as an ordinal, so reordering enumIzvjestaj changes what the
        // receiving activity reads.
        intent.putExtra("IZVJESTAJ", enumIzvjestaj.Z.ordinal());
        intent.putExtra("Z_ID", zId);
        startActivity(intent);
    }
}

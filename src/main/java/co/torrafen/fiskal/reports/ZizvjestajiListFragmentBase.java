/*
 * Shared list fragment for the z rows. onCreate opens the SQLite file named by the "dbpath"
 * argument read-only. onActivityCreated builds a CursorAdapter and starts loader 0, whose query
 * the subclass provides in onCreateLoader. The cursor that loader returns is swapped into the
 * adapter by onLoadFinished and released by onLoaderReset. The database field is shared with the
 * subclass loader and closed in onDestroy. Binding reads cursor columns by position, so it depends
 * on the subclass query's column order.
 */
package co.torrafen.fiskal.reports;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.util.Common;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class ZizvjestajiListFragmentBase extends ListFragment implements
        AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {

    // This is the Adapter being used to display the list's data.
    CursorAdapter adapter;
    /**
     * Opened in onCreate and closed in onDestroy; the subclass loader queries it in the background
     * between those two calls.
     */
    SQLiteDatabase database;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new CursorAdapter(getActivity(), null, true) {
            final DateFormat dateTimeFormat = DateFormat
                    .getDateTimeInstance(DateFormat.MEDIUM,
                            DateFormat.MEDIUM, FiskalApplicationBase.mCountry.getLocale());
            // Uses the default locale, unlike the date formats, which use the country locale;
            // bindView fixes its fraction digits.
            final NumberFormat numberFormat = NumberFormat.getNumberInstance();
            final DateFormat timestampFormat = SimpleDateFormat.getDateTimeInstance(
                    SimpleDateFormat.MEDIUM,
                    SimpleDateFormat.MEDIUM,
                    FiskalApplicationBase.mCountry.getLocale());
            final DateFormat dateFormat = SimpleDateFormat
                    .getDateInstance(SimpleDateFormat.MEDIUM,
                            FiskalApplicationBase.mCountry.getLocale());

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                // Two fixed decimals, so 113.5 is shown as 113.50.
                numberFormat.setMinimumFractionDigits(2);
                numberFormat.setMaximumFractionDigits(2);

                ViewHolder holder = (ViewHolder) view.getTag();

                // Columns 1-3 are turned into Date by the millisecond constructor, so the query
                // must return epoch milliseconds.
                Date zDate = new Date(cursor.getLong(1));
                Date timeOfStartTx = new Date(cursor.getLong(2));
                Date timeOfEndTx = new Date(cursor.getLong(3));

                double total = 0;
                double discount = 0;
                // The sum is NULL for a z row with no items, because of the left joins; total then
                // stays 0.
                if (!cursor.isNull(6)) {
                    // The stored sum is divided by 100 before rounding, e.g. 12345 becomes 123.45.
                    total = Common
                            .roundToCents(cursor.getLong(6) / 100.0);
                }

                if (!cursor.isNull(8)) {
                    discount = Common.roundToCents(cursor.getLong(8) / 100.0); // iznos popusta
                }

                // Shows the net amount, e.g. 123.45 - 10.00 displays 113.45.
                holder.totalView.setText(numberFormat.format(total - discount));
                holder.dateView.setText(dateFormat.format(zDate));
                holder.startTimeView.setText(timestampFormat
                        .format(timeOfStartTx));
                holder.endTimeView.setText(timestampFormat.format(timeOfEndTx));

                // Both time views are hidden when column 4 (od_racun_id) is NULL.
                holder.startTimeView.setVisibility((cursor.isNull(4) ? View.INVISIBLE : View.VISIBLE));
                holder.endTimeView.setVisibility((cursor.isNull(4) ? View.INVISIBLE : View.VISIBLE));

            }

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                View item = LayoutInflater.from(context).inflate(
                        R.layout.item_z_izvjestaji, null);
                ViewHolder holder = new ViewHolder();
                holder.dateView = (TextView) item.findViewById(R.id.zadatum);
                holder.totalView = (TextView) item.findViewById(R.id.ukupno);
                holder.startTimeView = (TextView) item.findViewById(R.id.odVremena);
                holder.endTimeView = (TextView) item.findViewById(R.id.doVremena);
                // The holder is stored as the tag so bindView can reuse the looked-up views
                // instead of searching again.
                item.setTag(holder);
                return item;
            }
        };
        // The adapter must exist before initLoader, because onLoadFinished swaps the result into
        // it.
        setListAdapter(adapter);
        getListView().setOnItemClickListener(this);
        getListView().setFastScrollEnabled(true);
        // Prepare the loader.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // "Not initialised with an argument"
        Bundle args = getArguments();
        // Only newInstance supplies arguments, so a fragment built any other way fails here.
        if (args == null) {
            throw new IllegalStateException("Fragment inicijaliziran bez argumenata");
        }

        String dbFileName = args.getString("dbpath");
        database = SQLiteDatabase.openDatabase(dbFileName, null,
                SQLiteDatabase.OPEN_READONLY);
        Log.i("FiskalPhone", "Otvaram bazu " + dbFileName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        database.close();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the old cursor when the loader's data goes away.
        adapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    /**
     * Cached child views of one R.layout.item_z_izvjestaji row.
     */
    class ViewHolder {
        TextView dateView;
        TextView totalView;
        TextView startTimeView;
        TextView endTimeView;
    }
}

/*
 * Shows the control strip: receipts that have a matching payment method, newest first, with row
 * choices reported to the host activity. onActivityCreated builds the row adapter and starts
 * loader 0. The loader's background query joins each receipt with its payment method and optional
 * partner. onLoadFinished swaps the cursor in and tells the host about the first row. The host
 * must implement OnRacunSelected, because both the first-row report and clicks cast getActivity()
 * to it. onActivityResult and reload restart the same loader, so the list and the first-row report
 * repeat after each change.
 */
package co.torrafen.fiskal.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.SimpleCursorLoader;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.NaciniPlacanjaDao;
import co.torrafen.fiskal.dao.Operateri;
import co.torrafen.fiskal.dao.PartneriDao;
import co.torrafen.fiskal.dao.RacuniDao;
import co.torrafen.fiskal.ui.activity.RacunActivity;
import co.torrafen.fiskal.util.Common;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class KontrolnaTrakaFragment extends ListFragment implements AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Created in onActivityCreated before the loader starts; the loader callbacks use it, so they
     * must not run earlier.
     */
    private CursorAdapter cursorAdapter;

    /* Callback kada je korisnik kliknuo na stavku iz kontrolne trake */
    public interface OnRacunSelected {
        void selectRacun(long id);

        void showFirstRacun(long id);
    }

    /**
     * Uses 0 as the date argument.
     */
    public static KontrolnaTrakaFragment newInstance(Operateri operator) {
        return newInstance(0, operator);
    }

    /**
     * Stores the date, the operator's id and the admin flag as arguments; onCreate rejects an
     * instance without arguments, so create it through these factories.
     */
    public static KontrolnaTrakaFragment newInstance(long from, Operateri operator) {
        KontrolnaTrakaFragment f = new KontrolnaTrakaFragment();
        Bundle args = new Bundle();
        args.putLong("datum", from);
        args.putLong("idoperater", operator.getId());
        args.putBoolean("admin", operator.getAdmin());

        f.setArguments(args);
        return f;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The query below runs on the loader's background thread.
        return new SimpleCursorLoader(getActivity()) {
            @Override
            public Cursor loadInBackground() {
                // A Loader keeps the application context, so getContext() returns the Application,
                // which is cast here to reach the shared DAO session.
                DaoSession ds =
                        ((FiskalApplicationBase) getContext()).getDaoSession();

                // Računi s načinom plaćanja i (ako postoji) partnerom, najnoviji prvi

                StringBuilder sql = new StringBuilder();
                // Column order matters because bindView and onLoadFinished read by index: 0 id, 1
                // OznakaPP, 2 OznakaNpuString, 3 OznakaRacuna, 4 DatumVrijeme, 5 UkupanIznos, 6
                // Fiskaliziran, 7 Oznakaf, 8 Naziv, 9 UkupanIznosZaPlatiti; inserting a column
                // shifts every later index. The inner join drops receipts without a matching
                // payment method, while the left join keeps receipts without a partner and yields
                // null in column 8.
                sql.append("select ")
                        .append("RACUNI").append(".").append(RacuniDao.Properties.Id.columnName)
                        .append(",")
                        .append(RacuniDao.Properties.OznakaPP.columnName)
                        .append(",").append(RacuniDao.Properties.OznakaNpuString.columnName)
                        .append(",").append(RacuniDao.Properties.OznakaRacuna.columnName)
                        .append(",").append(RacuniDao.Properties.DatumVrijeme.columnName)
                        .append(",").append(RacuniDao.Properties.UkupanIznos.columnName)
                        .append(",").append(RacuniDao.Properties.Fiskaliziran.columnName)
                        .append(",").append(NaciniPlacanjaDao.Properties.Oznakaf.columnName)
                        .append(",").append(PartneriDao.Properties.Naziv.columnName)
                        .append(",").append(RacuniDao.Properties.UkupanIznosZaPlatiti.columnName)

                        .append(" from ")
                        .append("(").append("RACUNI")
                        .append(" inner join ").append("NACINI_PLACANJA")
                        .append(" on (")
                        .append(RacuniDao.Properties.IdNaciniPlacanja.columnName)
                        .append("=").append("NACINI_PLACANJA").append(".")
                        .append(NaciniPlacanjaDao.Properties.Id.columnName).append(")")
                        .append(")")

                        .append(" left join ").append("PARTNERI")
                        .append(" on (")
                        .append(RacuniDao.Properties.IdPartneri.columnName)
                        .append("=").append("PARTNERI").append(".")
                        .append(PartneriDao.Properties.Id.columnName)
                        .append(")")

                        .append(" ")
                        .append(" order by  ")
                        .append(RacuniDao.Properties.DatumVrijeme.columnName).append(" desc");

                // No selection arguments are passed because the statement has no placeholders.
                return ds.getDatabase().rawQuery(sql.toString(), null);
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // The adapter was made with no cursor; swapping in the new one redraws the list.
        cursorAdapter.swapCursor(cursor);

        // Izaberi prvi red ako postoji u tabeli
        if (cursor.getCount() > 0) {
            // Column 0 is the receipt id, so the host is told to show the newest receipt; this
            // runs after every load, reloads included.
            cursor.moveToFirst();
            long id = cursor.getLong(0);
            ((OnRacunSelected) getActivity()).showFirstRacun(id);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Drops the adapter's reference before the loader's cursor goes away, leaving an empty
        // list.
        cursorAdapter.swapCursor(null);
    }

    /**
     * Builds the label as oznakaRacuna/oznakaPP/oznakaNpu, the receipt number's order, e.g. "12",
     * "POS1", "1" gives "12/POS1/1". A null part appears as the text "null".
     */
    static String formatKey(KontrolnaTrakaFragment fragment, String oznakaRacuna,
                            String oznakaPP, String oznakaNpu) {
        return fragment.joinPath(oznakaRacuna, oznakaPP, oznakaNpu);
    }

    private String joinPath(String oznakaRacuna, String oznakaPP, String oznakaNpu) {
        return oznakaRacuna + "/" + oznakaPP + "/" + oznakaNpu;
    }

    /**
     * Holds a row's child views in the view tag so bindView does not search for them on each bind;
     * filled in newView.
     */
    class RowViewHolder {
        TextView label;
        TextView subtotal;
        TextView dateTime;
        ImageView alertIcon;
        /**
         * Shown only when the row has a partner name.
         */
        protected TextView customerName;
    }

    @Override
    public void onActivityCreated(final Bundle savedState) {
        super.onActivityCreated(savedState);

        // Read once when the adapter is built, so bindView keeps using this value until the
        // adapter is built again.
        boolean fiskalizirajTransakcijske = FiskalPreferences.getInstance(getActivity())
                .getBoolean(R.string.key_fiskaliziraj_transakcijske,
                        getContext().getResources()
                                .getBoolean(R.bool.fiskaliziraj_transakcijske_default));

        // Starts with no cursor; onLoadFinished supplies it.
        cursorAdapter = new CursorAdapter(getActivity(), null, true) {
            final DateFormat dateFormat;
            final NumberFormat numberFormat;

            {
                // Dates use the country's locale, while the number format uses the device default
                // locale.
                Locale locale = FiskalApplicationBase.mCountry.getLocale();
                dateFormat = SimpleDateFormat.getDateTimeInstance(
                        DateFormat.MEDIUM, DateFormat.MEDIUM, locale);
                numberFormat = NumberFormat.getNumberInstance();
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                String label =
                        formatKey(KontrolnaTrakaFragment.this, cursor.getString(3),
                                cursor.getString(1), cursor.getString(2));
                // Two fixed decimals, so 5 shows as 5.00 in the number locale's style.
                numberFormat.setMinimumFractionDigits(2);
                numberFormat.setMaximumFractionDigits(2);

                RowViewHolder holder = (RowViewHolder) view.getTag();
                holder.label.setText(label);
                // Column 4 holds the time in milliseconds, which DateFormat accepts as a Number
                // and formats as a date.
                holder.dateTime.setText(dateFormat.format(Long.valueOf(cursor.getLong(4))));

                // Column 9 is the amount to pay in cents: 12345 becomes 123.45 before rounding and
                // formatting.
                double subtotal = (double) cursor.getLong(9) / 100d;
                subtotal = Common.roundToCents(subtotal);
                holder.subtotal.setText(numberFormat.format(subtotal));
                // The warning icon shows only when the country has fiscalization on and the
                // Fiskaliziran value is 0 or less. For a transactional payment (code equal to
                // Common.NACINP_TIP_TRANSAKCIJSKI, ignoring case) it also needs the preference to
                // fiscalize those.
                boolean hasAlert =
                        cursor.getInt(6) <= 0 && (fiskalizirajTransakcijske || !cursor.getString(
                                7).equalsIgnoreCase(Common.NACINP_TIP_TRANSAKCIJSKI))
                                && FiskalApplicationBase.mCountry.isFiscalizationActive();
                holder.alertIcon.setVisibility(hasAlert ? View.VISIBLE : View.GONE);

                // Column 8 is null when the left join found no partner; the view is hidden then so
                // a recycled row shows no earlier name.
                if (!cursor.isNull(8)) {
                    holder.customerName.setText(cursor.getString(8));
                    holder.customerName.setVisibility(View.VISIBLE);
                } else {
                    holder.customerName.setVisibility(View.GONE);
                }
            }

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
                // Only the view is built here; CursorAdapter calls bindView afterwards to fill it.
                View v = LayoutInflater.from(context).inflate(R.layout.item_racuni, null);
                RowViewHolder holder = new RowViewHolder();
                holder.dateTime = v.findViewById(R.id.datumvrijeme);
                holder.subtotal = v.findViewById(R.id.subtotal);
                holder.label = v.findViewById(R.id.oznaka);
                holder.alertIcon = v.findViewById(R.id.alert);
                holder.customerName = v.findViewById(R.id.kupac);
                v.setTag(holder);
                return v;
            }
        };

        getListView().setFastScrollEnabled(true);
        setListAdapter(cursorAdapter);
        // Clicks go to onItemClick.
        getListView().setOnItemClickListener(this);

        // Loader id 0 is used everywhere; initLoader reuses an existing loader with its last
        // cursor, so a recreated view needs no new query.
        getLoaderManager().initLoader(0, null, this);
    }

    /* Nakon storniranja računa ponovno učitaj podatke */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the storno result reloads; other results leave the list as it is.
        if (resultCode == RacunActivity.RESULT_STORNIRAN) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fails at creation when the fragment was made without the newInstance arguments.
        if (getArguments() == null) throw new IllegalStateException(
                "Fragment inicijaliziran bez argumenata");
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // CursorAdapter takes item ids from the cursor's _id column, so this is the clicked row's
        // receipt id.
        long racunId = cursorAdapter.getItemId(position);
        ((OnRacunSelected) getActivity()).selectRacun(racunId);
    }

    public void reload() {
        // Restarts loader 0, discarding the current query, so both the list and the first-row
        // report refresh.
        getLoaderManager().restartLoader(0, null, this);
    }
}

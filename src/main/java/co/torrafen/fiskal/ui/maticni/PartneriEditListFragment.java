/*
 * Shows an editable list of partners whose Deleted flag is not true, sorted by name. onCreate
 * supplies the query the base class runs, and createAdapter renders each partner as name over OIB.
 * findItem loads a partner by the row id the adapter reports. deleteItem only flags the row as
 * deleted, which is enough to drop it from the query. runQuery gives name-based suggestions from
 * the same table.
 */
package co.torrafen.fiskal.ui.maticni;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Partneri;
import co.torrafen.fiskal.dao.PartneriDao;

/**
 * Popis partnera (kupaca) koji nisu obrisani, po nazivu.
 */
public class PartneriEditListFragment extends EditListFragmentBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // notEq(TRUE) filters out partners flagged by deleteItem, so a deleted partner vanishes
        // from the list the next time this query runs.
        query = daoSession.getPartneriDao().queryBuilder().where(PartneriDao.Properties.Deleted.notEq(Boolean.TRUE))
                .orderAsc(PartneriDao.Properties.Naziv).build();
    }

    @Override
    void deleteItem(Object item) {
        // Računi se pozivaju na partnera, pa se on samo označava obrisanim.
        Partneri p = (Partneri) item;
        p.setDeleted(true);
        // The row is also marked as changed, so the update persists both flags together instead of
        // removing the row.
        p.setChanged(true);
        daoSession.getPartneriDao().update(p);
    }

    @Override
    Object findItem(long mid) {
        return daoSession.getPartneriDao().load(mid);
    }

    @Override
    ArrayAdapter createAdapter(DaoSession s) {
        return new ArrayItemAdapter<Partneri>(android.R.layout.simple_list_item_2) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base adapter inflates or reuses the two-line row. Only its two texts are
                // filled here: the name on the first line and the OIB on the second.
                View v = super.getView(position, convertView, parent);
                Partneri p = getItem(position);
                ((TextView) v.findViewById(android.R.id.text1)).setText(p.getNaziv());
                ((TextView) v.findViewById(android.R.id.text2)).setText(p.getOib());
                return v;
            }

            @Override
            public long getItemId(int position) {
                // Row ids are the database ids, so the id of a selected row can be passed straight
                // to findItem.
                return getItem(position).getId();
            }
        };
    }

    @Override
    public Cursor runQuery(CharSequence constraint) {
        // Suggestions come from the partner table matched on Naziv. The Deleted column is handed
        // to the shared helper alongside the id and name columns.
        return prijedloziPoNazivu(PartneriDao.TABLENAME, PartneriDao.Properties.Id, PartneriDao.Properties.Naziv, PartneriDao.Properties.Deleted, constraint);
    }
}

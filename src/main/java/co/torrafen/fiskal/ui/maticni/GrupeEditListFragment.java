/*
 * Grupe list for EditListActivity: its query shows records not marked deleted, ordered by
 * Redoslijed, and search suggestions come from name matches.
 */
package co.torrafen.fiskal.ui.maticni;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Grupe;
import co.torrafen.fiskal.dao.GrupeDao;

/**
 * Fragment for managing list of {@link Grupe} records.
 *
 */
public class GrupeEditListFragment extends EditListFragmentBase {
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //we set our query here
        query = daoSession.getGrupeDao().queryBuilder().where(GrupeDao.Properties.Deleted.notEq(Boolean.TRUE)).orderAsc(GrupeDao.Properties.Redoslijed).build();
    }
    

    @Override
    void deleteItem(Object item) {
    	Grupe g=(Grupe)item;
		daoSession.delete(g);
    	g.setChanged(true);        	
    }
        
    @Override
    Object findItem(long mid) {
        return daoSession.getGrupeDao().load(mid);
    }


    @Override
    ArrayAdapter createAdapter(DaoSession s) {
        // The new adapter runs the query built in onCreate.
        return new GrupeListAdapter(this);
    }

    

    @Override
    public Cursor runQuery(CharSequence constraint) {
        return prijedloziPoNazivu(GrupeDao.TABLENAME, GrupeDao.Properties.Id, GrupeDao.Properties.Naziv, GrupeDao.Properties.Deleted, constraint);
    }
}

package co.torrafen.fiskal.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import co.torrafen.fiskal.dao.DaoMaster;

/**
 * Otvara bazu po shemi iz DaoMaster. Nova baza dobiva sve tablice; starija shema dobiva
 * tablice koje joj nedostaju, a postojeći podaci ostaju.
 */
public abstract class FiskalOpenHelperBase extends DaoMaster.OpenHelper {

    protected Context context;

    public FiskalOpenHelperBase(final Context context, final String name, final SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
        this.context = context;
    }

    /**
     * Puna putanja datoteke baze, ista koju koristi SQLiteOpenHelper.
     */
    public String getDatabaseFilePath() {
        return context.getDatabasePath(getDatabaseName()).getPath();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("FiskalPhone", "Upgrading schema from version " + oldVersion + " to " + newVersion);
        DaoMaster.createAllTables(db, true);
    }
}

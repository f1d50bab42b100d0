/*
 * Registers the DAO classes of all twenty-two tables and creates or drops their tables in one
 * pass. An app opens the database through a subclass of OpenHelper, builds a DaoMaster over that
 * database, and asks it for DaoSession instances. Each session builds its own DAOs from the
 * configuration map that the registerDaoClass calls fill here.
 */
package co.torrafen.fiskal.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to SQLiteOpenHelper and to the base master. Raising it makes SQLiteOpenHelper
     * call onUpgrade when it opens an existing database.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists is forwarded to every table. With true, this can run on a database that
        // already has some of the tables, and only the missing ones are created.
        ArtikliDao.createTable(db, ifNotExists);
        GrupeDao.createTable(db, ifNotExists);
        KopijeRacunaDao.createTable(db, ifNotExists);
        MailQueueDao.createTable(db, ifNotExists);
        MonetaDao.createTable(db, ifNotExists);
        NaciniPlacanjaDao.createTable(db, ifNotExists);
        NarudzbeDao.createTable(db, ifNotExists);
        NarudzbeHdrDao.createTable(db, ifNotExists);
        NpuDao.createTable(db, ifNotExists);
        OperateriDao.createTable(db, ifNotExists);
        PartneriDao.createTable(db, ifNotExists);
        PorezneGrupeDao.createTable(db, ifNotExists);
        PostavkeDao.createTable(db, ifNotExists);
        PrijavePpDao.createTable(db, ifNotExists);
        PrintJobsDao.createTable(db, ifNotExists);
        PrinteriDao.createTable(db, ifNotExists);
        RacuniDao.createTable(db, ifNotExists);
        RacuniPdvDao.createTable(db, ifNotExists);
        RacuniPnpDao.createTable(db, ifNotExists);
        RacuniPoreziDao.createTable(db, ifNotExists);
        RacuniStavkeDao.createTable(db, ifNotExists);
        ZDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // Drops the same twenty-two tables that createAllTables creates. With ifExists false, the
        // first missing table throws an SQL error, and the tables after it in this list are left
        // in place.
        ArtikliDao.dropTable(db, ifExists);
        GrupeDao.dropTable(db, ifExists);
        KopijeRacunaDao.dropTable(db, ifExists);
        MailQueueDao.dropTable(db, ifExists);
        MonetaDao.dropTable(db, ifExists);
        NaciniPlacanjaDao.dropTable(db, ifExists);
        NarudzbeDao.dropTable(db, ifExists);
        NarudzbeHdrDao.dropTable(db, ifExists);
        NpuDao.dropTable(db, ifExists);
        OperateriDao.dropTable(db, ifExists);
        PartneriDao.dropTable(db, ifExists);
        PorezneGrupeDao.dropTable(db, ifExists);
        PostavkeDao.dropTable(db, ifExists);
        PrijavePpDao.dropTable(db, ifExists);
        PrintJobsDao.dropTable(db, ifExists);
        PrinteriDao.dropTable(db, ifExists);
        RacuniDao.dropTable(db, ifExists);
        RacuniPdvDao.dropTable(db, ifExists);
        RacuniPnpDao.dropTable(db, ifExists);
        RacuniPoreziDao.dropTable(db, ifExists);
        RacuniStavkeDao.dropTable(db, ifExists);
        ZDao.dropTable(db, ifExists);
    }

    /**
     * Abstract because onUpgrade from SQLiteOpenHelper is not implemented here. A subclass has to
     * decide how to bring an existing database to a new SCHEMA_VERSION.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // onCreate runs only for a brand-new database file, so the tables are created without
            // IF NOT EXISTS.
            createAllTables(db, false);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registration adds a DaoConfig for that DAO to daoConfigMap. DaoSession looks up
        // every one of these by class, so a DAO missing here would make the session constructor
        // fail.
        registerDaoClass(ArtikliDao.class);
        registerDaoClass(GrupeDao.class);
        registerDaoClass(KopijeRacunaDao.class);
        registerDaoClass(MailQueueDao.class);
        registerDaoClass(MonetaDao.class);
        registerDaoClass(NaciniPlacanjaDao.class);
        registerDaoClass(NarudzbeDao.class);
        registerDaoClass(NarudzbeHdrDao.class);
        registerDaoClass(NpuDao.class);
        registerDaoClass(OperateriDao.class);
        registerDaoClass(PartneriDao.class);
        registerDaoClass(PorezneGrupeDao.class);
        registerDaoClass(PostavkeDao.class);
        registerDaoClass(PrijavePpDao.class);
        registerDaoClass(PrintJobsDao.class);
        registerDaoClass(PrinteriDao.class);
        registerDaoClass(RacuniDao.class);
        registerDaoClass(RacuniPdvDao.class);
        registerDaoClass(RacuniPnpDao.class);
        registerDaoClass(RacuniPoreziDao.class);
        registerDaoClass(RacuniStavkeDao.class);
        registerDaoClass(ZDao.class);
    }

    public DaoSession newSession() {
        // The default session uses IdentityScopeType.Session, so within it, loading the same row
        // twice returns the same entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}

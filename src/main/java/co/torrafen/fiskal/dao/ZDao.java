/*
 * Maps Z entities to the SQLite table Z for greenDAO. createTable and dropTable manage the schema,
 * bindValues writes an entity into a prepared statement, and the two readEntity methods rebuild
 * one from a cursor row. Dates are stored as INTEGER milliseconds since the epoch, and a null
 * field is stored as SQL NULL and read back as null.
 */
package co.torrafen.fiskal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "Z".
 */
public class ZDao extends AbstractDao<Z, Long> {

    public static final String TABLENAME = "Z";

    /**
     * Properties of entity Z.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinals 0 to 5 must match the cursor offsets in readEntity and the column order in
         * createTable. Bind indexes in bindValues are one higher because SQLite parameters start
         * at 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ZaDatum = new Property(1, java.util.Date.class, "zaDatum", false, "ZA_DATUM");
        public final static Property OdDatum = new Property(2, java.util.Date.class, "odDatum", false, "OD_DATUM");
        public final static Property DoDatum = new Property(3, java.util.Date.class, "doDatum", false, "DO_DATUM");
        public final static Property OdRacunId = new Property(4, Long.class, "odRacunId", false, "OD_RACUN_ID");
        public final static Property DoRacunId = new Property(5, Long.class, "doRacunId", false, "DO_RACUN_ID");
    }

    public ZDao(DaoConfig config) {
        super(config);
    }

    public ZDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing Z table is left untouched and the statement does not
        // fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'Z' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'ZA_DATUM' INTEGER," + // 1: zaDatum
                "'OD_DATUM' INTEGER," + // 2: odDatum
                "'DO_DATUM' INTEGER," + // 3: doDatum
                "'OD_RACUN_ID' INTEGER," + // 4: odRacunId
                "'DO_RACUN_ID' INTEGER);"); // 5: doRacunId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'Z'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Z entity) {
        // A skipped bind below leaves its parameter NULL only because the bindings were cleared
        // here. Without this, a prepared statement keeps whatever value was bound before.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id unbound, so AUTOINCREMENT assigns the key on insert.
            stmt.bindLong(1, id);
        }

        java.util.Date zaDatum = entity.getZaDatum();
        if (zaDatum != null) {
            // getTime gives epoch milliseconds, the same value readEntity wraps back into a Date.
            stmt.bindLong(2, zaDatum.getTime());
        }

        java.util.Date odDatum = entity.getOdDatum();
        if (odDatum != null) {
            stmt.bindLong(3, odDatum.getTime());
        }

        java.util.Date doDatum = entity.getDoDatum();
        if (doDatum != null) {
            stmt.bindLong(4, doDatum.getTime());
        }

        Long odRacunId = entity.getOdRacunId();
        if (odRacunId != null) {
            stmt.bindLong(5, odRacunId);
        }

        Long doRacunId = entity.getDoRacunId();
        if (doRacunId != null) {
            stmt.bindLong(6, doRacunId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor row. The isNull check
        // keeps a NULL _id from being read as a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Z readEntity(Cursor cursor, int offset) {
        Z entity = new Z( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // zaDatum
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // odDatum
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // doDatum
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // odRacunId
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // doRacunId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Z entity, int offset) {
        // Overwrites every field of an existing instance, setting to null any column that is NULL,
        // so no old value survives a refresh.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setZaDatum(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setOdDatum(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setDoDatum(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setOdRacunId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setDoRacunId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Z entity, long rowId) {
        // Because _id is INTEGER PRIMARY KEY, the SQLite rowId of the insert is also the key.
        // Writing it back keeps the entity tied to its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Z entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}

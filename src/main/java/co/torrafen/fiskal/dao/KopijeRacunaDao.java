/*
 * Maps KopijeRacuna objects to the three-column KOPIJE_RACUNA table for greenDAO's AbstractDao.
 * bindValues writes the fields into statement slots 1 to 3, and readEntity reads them back from
 * cursor columns offset to offset + 2, in the order fixed by Properties and createTable. Every
 * column is nullable, so each field is bound only when set. The date is kept as an INTEGER of
 * epoch milliseconds, and after an insert the assigned row id is copied back into the entity.
 */
package co.torrafen.fiskal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "KOPIJE_RACUNA".
 */
public class KopijeRacunaDao extends AbstractDao<KopijeRacuna, Long> {

    public static final String TABLENAME = "KOPIJE_RACUNA";

    /**
     * Properties of entity KopijeRacuna.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinals 0 to 2 are both the cursor column index in readEntity and the bind slot
         * minus one in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RacunId = new Property(1, Long.class, "racunId", false, "RACUN_ID");
        public final static Property ReceiptDate = new Property(2, java.util.Date.class, "receiptDate", false, "RECEIPT_DATE");
    }

    public KopijeRacunaDao(DaoConfig config) {
        super(config);
    }

    public KopijeRacunaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS makes a repeat call on a database that already has the table do nothing
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // RACUN_ID is a plain INTEGER column with no constraint, so the table itself does not tie
        // it to any receipt row.
        db.execSQL("CREATE TABLE " + constraint + "'KOPIJE_RACUNA' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'RACUN_ID' INTEGER," + // 1: racunId
                "'RECEIPT_DATE' INTEGER);"); // 2: receiptDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'KOPIJE_RACUNA'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, KopijeRacuna entity) {
        // Clearing first means a null racunId or receiptDate goes in as SQL NULL, not the value
        // left from the previous entity bound to this statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long racunId = entity.getRacunId();
        if (racunId != null) {
            stmt.bindLong(2, racunId);
        }

        // A date is stored through getTime as milliseconds since the epoch; a Date with getTime()
        // 1500 is bound as 1500 and readEntity rebuilds it as new Date(1500).
        java.util.Date receiptDate = entity.getReceiptDate();
        if (receiptDate != null) {
            stmt.bindLong(3, receiptDate.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public KopijeRacuna readEntity(Cursor cursor, int offset) {
        // Only a non-NULL RECEIPT_DATE becomes a Date, so a NULL column gives null rather than a
        // Date at epoch 0.
        KopijeRacuna entity = new KopijeRacuna( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // racunId
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)) // receiptDate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, KopijeRacuna entity, int offset) {
        // Same column mapping as the constructor form, applied to an existing object to refresh it
        // in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRacunId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setReceiptDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(KopijeRacuna entity, long rowId) {
        // Copies the row id SQLite assigned on insert into the entity, so getKey returns it from
        // then on.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(KopijeRacuna entity) {
        // A null entity and a not-yet-inserted entity both give null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Lets AbstractDao update a loaded row by its _id.
        return true;
    }
    
}

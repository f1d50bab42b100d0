/*
 * Reads and writes Npu objects in the NPU table for the greenDAO AbstractDao base class. Before a
 * save, bindValues fills a prepared statement from the entity by position, and after an insert,
 * updateKeyAfterInsert stores the new row id in the entity. readKey and both readEntity overloads
 * read a row that starts at a cursor offset. formatRacuna is kept as a plain integer and neaktivan
 * as 0 or 1, both in NOT NULL columns, while the text columns may be NULL.
 */
package co.torrafen.fiskal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "NPU".
 */
public class NpuDao extends AbstractDao<Npu, Long> {

    public static final String TABLENAME = "NPU";

    /**
     * Properties of entity Npu.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OznakaNpu = new Property(1, String.class, "oznakaNpu", false, "OZNAKA_NPU");
        public final static Property Naziv = new Property(2, String.class, "naziv", false, "NAZIV");
        public final static Property Adresa = new Property(3, String.class, "adresa", false, "ADRESA");
        /**
         * FormatRacuna is stored as whatever integer the entity holds; nothing here checks its
         * range.
         */
        public final static Property FormatRacuna = new Property(4, int.class, "formatRacuna", false, "FORMAT_RACUNA");
        public final static Property Neaktivan = new Property(5, boolean.class, "neaktivan", false, "NEAKTIVAN");
        public final static Property DozvoljeniTipoviPlacanja = new Property(6, String.class, "dozvoljeniTipoviPlacanja", false, "DOZVOLJENI_TIPOVI_PLACANJA");
    }

    public NpuDao(DaoConfig config) {
        super(config);
    }

    public NpuDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With ifNotExists true the statement begins "CREATE TABLE IF NOT EXISTS 'NPU' (" and
        // leaves an existing table alone; with false a second call fails.
        db.execSQL("CREATE TABLE " + constraint + "'NPU' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'OZNAKA_NPU' TEXT," + // 1: oznakaNpu
                "'NAZIV' TEXT," + // 2: naziv
                "'ADRESA' TEXT," + // 3: adresa
                "'FORMAT_RACUNA' INTEGER NOT NULL ," + // 4: formatRacuna
                "'NEAKTIVAN' INTEGER NOT NULL ," + // 5: neaktivan
                "'DOZVOLJENI_TIPOVI_PLACANJA' TEXT);"); // 6: dozvoljeniTipoviPlacanja
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is absent fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NPU'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Npu entity) {
        // Clears earlier bindings so that a null text field is stored as NULL rather than as a
        // previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves _id NULL, so SQLite assigns a new key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String oznakaNpu = entity.getOznakaNpu();
        if (oznakaNpu != null) {
            stmt.bindString(2, oznakaNpu);
        }

        String naziv = entity.getNaziv();
        if (naziv != null) {
            stmt.bindString(3, naziv);
        }

        String adresa = entity.getAdresa();
        if (adresa != null) {
            stmt.bindString(4, adresa);
        }
        // Bound on every call because the column is NOT NULL; a formatRacuna of 2 is stored as 2.
        stmt.bindLong(5, entity.getFormatRacuna());
        // true is stored as 1 and false as 0.
        stmt.bindLong(6, entity.getNeaktivan() ? 1L : 0L);

        String dozvoljeniTipoviPlacanja = entity.getDozvoljeniTipoviPlacanja();
        if (dozvoljeniTipoviPlacanja != null) {
            // A null dozvoljeniTipoviPlacanja leaves parameter 7 NULL, and readEntity turns that
            // back into null.
            stmt.bindString(7, dozvoljeniTipoviPlacanja);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first table column at the offset; a NULL cell gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Npu readEntity(Cursor cursor, int offset) {
        // formatRacuna is read with getInt without a NULL check because its column is NOT NULL.
        // neaktivan is true for any nonzero value, and text columns become null on a NULL cell.
        Npu entity = new Npu( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // oznakaNpu
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // naziv
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // adresa
            cursor.getInt(offset + 4), // formatRacuna
            cursor.getShort(offset + 5) != 0, // neaktivan
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // dozvoljeniTipoviPlacanja
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Npu entity, int offset) {
        // Overwrites all seven fields of an existing instance, keeping the constructor-based
        // readEntity's conversions.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOznakaNpu(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNaziv(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAdresa(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFormatRacuna(cursor.getInt(offset + 4));
        entity.setNeaktivan(cursor.getShort(offset + 5) != 0);
        entity.setDozvoljeniTipoviPlacanja(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Npu entity, long rowId) {
        // Stores the assigned key so that later updates find this row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Npu entity) {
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

/*
 * Maps Partneri objects to rows of the PARTNERI SQLite table and back, through greenDAO's
 * AbstractDao, which calls the overrides here when it inserts, updates, loads or refreshes an
 * entity. The Properties ordinals, the column order in createTable, the bind positions in
 * bindValues and the cursor offsets in both readEntity methods all follow the same thirteen-column
 * sequence, so a column that is added or moved must be changed in all four places together. The
 * six text columns may be NULL and are bound or read only when a value is present. The numeric and
 * flag columns are NOT NULL and are always written. The short label field of Partneri has no
 * column, so it is neither saved nor loaded.
 */
package co.torrafen.fiskal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PARTNERI".
 */
public class PartneriDao extends AbstractDao<Partneri, Long> {

    /**
     * The SQL in createTable and dropTable spells out the same name itself, so renaming the table
     * means changing those strings as well.
     */
    public static final String TABLENAME = "PARTNERI";

    /**
     * Properties of entity Partneri.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, marked by the true flag, and maps to the column _id. Each
         * ordinal equals the column index when a row is read at offset 0 and is one less than the
         * property's bind position in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Sifra = new Property(1, String.class, "sifra", false, "SIFRA");
        public final static Property Oib = new Property(2, String.class, "oib", false, "OIB");
        public final static Property Naziv = new Property(3, String.class, "naziv", false, "NAZIV");
        public final static Property Adresa = new Property(4, String.class, "adresa", false, "ADRESA");
        public final static Property Email = new Property(5, String.class, "email", false, "EMAIL");
        public final static Property Mobitel = new Property(6, String.class, "mobitel", false, "MOBITEL");
        /**
         * Status, Popust and OdgodaPlacanja use primitive types, which matches their NOT NULL
         * columns, so a loaded entity always has a number in each.
         */
        public final static Property Status = new Property(7, int.class, "status", false, "STATUS");
        public final static Property Popust = new Property(8, double.class, "popust", false, "POPUST");
        public final static Property OdgodaPlacanja = new Property(9, int.class, "odgodaPlacanja", false, "ODGODA_PLACANJA");
        /**
         * The three flags are INTEGER columns that bindValues fills with 1 or 0.
         */
        public final static Property Deleted = new Property(10, boolean.class, "deleted", false, "DELETED");
        public final static Property Inserted = new Property(11, boolean.class, "inserted", false, "INSERTED");
        public final static Property Changed = new Property(12, boolean.class, "changed", false, "CHANGED");
    }

    public PartneriDao(DaoConfig config) {
        super(config);
    }

    /**
     * Takes the session as well as the config and hands both to AbstractDao.
     */
    public PartneriDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS 'PARTNERI' (...),
        // so running it against a database that already has the table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on _id stops SQLite from reusing the id of a deleted row. The NOT NULL
        // columns are exactly the ones backed by primitive fields, which bindValues always binds.
        db.execSQL("CREATE TABLE " + constraint + "'PARTNERI' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'SIFRA' TEXT," + // 1: sifra
                "'OIB' TEXT," + // 2: oib
                "'NAZIV' TEXT," + // 3: naziv
                "'ADRESA' TEXT," + // 4: adresa
                "'EMAIL' TEXT," + // 5: email
                "'MOBITEL' TEXT," + // 6: mobitel
                "'STATUS' INTEGER NOT NULL ," + // 7: status
                "'POPUST' REAL NOT NULL ," + // 8: popust
                "'ODGODA_PLACANJA' INTEGER NOT NULL ," + // 9: odgodaPlacanja
                "'DELETED' INTEGER NOT NULL ," + // 10: deleted
                "'INSERTED' INTEGER NOT NULL ," + // 11: inserted
                "'CHANGED' INTEGER NOT NULL );"); // 12: changed
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PARTNERI'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Partneri entity) {
        // The same compiled statement is reused for one entity after another. Without this call, a
        // parameter skipped below for a null value would keep the previous entity's value instead
        // of becoming NULL.
        stmt.clearBindings();

        // A null id leaves parameter 1 as NULL, so SQLite picks the next row id on insert, and
        // updateKeyAfterInsert then writes that id back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // SQLite parameters count from 1, so property ordinal n is bound at position n + 1. For
        // example, sifra has ordinal 1 and is bound at position 2.
        String sifra = entity.getSifra();
        if (sifra != null) {
            stmt.bindString(2, sifra);
        }

        String oib = entity.getOib();
        if (oib != null) {
            stmt.bindString(3, oib);
        }

        String naziv = entity.getNaziv();
        if (naziv != null) {
            stmt.bindString(4, naziv);
        }

        String adresa = entity.getAdresa();
        if (adresa != null) {
            stmt.bindString(5, adresa);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(6, email);
        }

        String mobitel = entity.getMobitel();
        if (mobitel != null) {
            stmt.bindString(7, mobitel);
        }
        // The primitive fields are bound without a check. A Partneri made with the no-argument
        // constructor therefore saves status 0, popust 0.0 and odgodaPlacanja 0 rather than
        // failing the NOT NULL constraints.
        stmt.bindLong(8, entity.getStatus());
        stmt.bindDouble(9, entity.getPopust());
        stmt.bindLong(10, entity.getOdgodaPlacanja());
        // SQLite has no boolean type, so each flag is stored as 1L or 0L.
        stmt.bindLong(11, entity.getDeleted() ? 1L : 0L);
        stmt.bindLong(12, entity.getInserted() ? 1L : 0L);
        stmt.bindLong(13, entity.getChanged() ? 1L : 0L);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this table's block in the cursor. The offset moves that
        // block when other columns come before it.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Partneri readEntity(Cursor cursor, int offset) {
        // At offset 0, status comes from column 7 and deleted from column 10. At offset 5 they
        // come from columns 12 and 15. NOT NULL columns are read without an isNull check, and a
        // flag reads as true for any nonzero stored value.
        Partneri entity = new Partneri( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // sifra
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // oib
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // naziv
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // adresa
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // email
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // mobitel
            cursor.getInt(offset + 7), // status
            cursor.getDouble(offset + 8), // popust
            cursor.getInt(offset + 9), // odgodaPlacanja
            cursor.getShort(offset + 10) != 0, // deleted
            cursor.getShort(offset + 11) != 0, // inserted
            cursor.getShort(offset + 12) != 0 // changed
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Partneri entity, int offset) {
        // Fills an existing instance in place, overwriting every persisted field with the row's
        // values. The short label field is left as it was.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSifra(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOib(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNaziv(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAdresa(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEmail(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMobitel(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setStatus(cursor.getInt(offset + 7));
        entity.setPopust(cursor.getDouble(offset + 8));
        entity.setOdgodaPlacanja(cursor.getInt(offset + 9));
        entity.setDeleted(cursor.getShort(offset + 10) != 0);
        entity.setInserted(cursor.getShort(offset + 11) != 0);
        entity.setChanged(cursor.getShort(offset + 12) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Partneri entity, long rowId) {
        // Puts the row id that SQLite assigned into the entity, so later updates and deletes
        // address the same row. The first insert into a table that has never held a row gets id 1.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Partneri entity) {
        // Returns null both for a null entity and for an entity that has not yet been inserted,
        // because its id is still null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the library that entities of this type may be updated and refreshed
        // in place.
        return true;
    }
    
}

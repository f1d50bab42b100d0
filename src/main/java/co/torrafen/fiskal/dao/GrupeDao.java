/*
 * Maps Grupe objects to rows of the GRUPE SQLite table for greenDAO's AbstractDao, which calls
 * these methods around its own SQL. Writes go through bindValues, which fills statement slots 1 to
 * 9 in the column order fixed by createTable and Properties. Reads go through readEntity and
 * readKey, which take the same columns from a cursor starting at a given offset. On an insert
 * without an id the database assigns the row id, and updateKeyAfterInsert copies it back so getKey
 * stays in step with the row. The aktivna field of Grupe has no column, so it is neither written
 * nor read here.
 */
package co.torrafen.fiskal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "GRUPE".
 */
public class GrupeDao extends AbstractDao<Grupe, Long> {

    /**
     * The same name appears quoted in the create and drop statements below, so renaming the table
     * means changing all three.
     */
    public static final String TABLENAME = "GRUPE";

    /**
     * Properties of entity Grupe.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property ordinal is the column's position, so it must match the column order in
         * createTable, the bind slot minus one in bindValues and the cursor offset step in
         * readEntity; only Id is flagged as the key and maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Naziv = new Property(1, String.class, "naziv", false, "NAZIV");
        public final static Property Sifra = new Property(2, String.class, "sifra", false, "SIFRA");
        /**
         * Redoslijed and the three flags use primitive types and can never be null, which is why
         * their columns are NOT NULL and bindValues binds them without a null check.
         */
        public final static Property Redoslijed = new Property(3, long.class, "redoslijed", false, "REDOSLIJED");
        public final static Property BojaPozadine = new Property(4, Integer.class, "bojaPozadine", false, "BOJA_POZADINE");
        public final static Property BojaTeksta = new Property(5, Integer.class, "bojaTeksta", false, "BOJA_TEKSTA");
        public final static Property Deleted = new Property(6, boolean.class, "deleted", false, "DELETED");
        public final static Property Inserted = new Property(7, boolean.class, "inserted", false, "INSERTED");
        public final static Property Changed = new Property(8, boolean.class, "changed", false, "CHANGED");
    }

    public GrupeDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session form gives the DAO the DaoSession it belongs to; the config-only form builds it
     * without one.
     */
    public GrupeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so a repeat call
        // on a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on _id keeps SQLite from reusing the id of a deleted row; booleans have no
        // SQL type here and are kept as INTEGER 0 or 1.
        db.execSQL("CREATE TABLE " + constraint + "'GRUPE' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'NAZIV' TEXT," + // 1: naziv
                "'SIFRA' TEXT," + // 2: sifra
                "'REDOSLIJED' INTEGER NOT NULL ," + // 3: redoslijed
                "'BOJA_POZADINE' INTEGER," + // 4: bojaPozadine
                "'BOJA_TEKSTA' INTEGER," + // 5: bojaTeksta
                "'DELETED' INTEGER NOT NULL ," + // 6: deleted
                "'INSERTED' INTEGER NOT NULL ," + // 7: inserted
                "'CHANGED' INTEGER NOT NULL );"); // 8: changed
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GRUPE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Grupe entity) {
        // The statement can be reused for many entities, so clearing first makes every null field
        // skipped below go in as SQL NULL instead of the value bound for the previous entity.
        stmt.clearBindings();

        // A null id leaves slot 1 unbound, so an insert passes NULL for _id and SQLite picks the
        // next row id itself.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String naziv = entity.getNaziv();
        if (naziv != null) {
            stmt.bindString(2, naziv);
        }

        String sifra = entity.getSifra();
        if (sifra != null) {
            stmt.bindString(3, sifra);
        }
        stmt.bindLong(4, entity.getRedoslijed());

        // The colour values are Integer and are widened to long for bindLong; readEntity reads
        // them back with getInt.
        Integer bojaPozadine = entity.getBojaPozadine();
        if (bojaPozadine != null) {
            stmt.bindLong(5, bojaPozadine);
        }

        Integer bojaTeksta = entity.getBojaTeksta();
        if (bojaTeksta != null) {
            stmt.bindLong(6, bojaTeksta);
        }
        // Flags are written as 1 or 0; for example deleted true, inserted false, changed true bind
        // 1, 0 and 1 into slots 7, 8 and 9.
        stmt.bindLong(7, entity.getDeleted() ? 1L : 0L);
        stmt.bindLong(8, entity.getInserted() ? 1L : 0L);
        stmt.bindLong(9, entity.getChanged() ? 1L : 0L);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 relative to offset, so a caller can read this entity from a cursor
        // whose columns start further right.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Grupe readEntity(Cursor cursor, int offset) {
        // Builds a new entity; nullable columns are checked with isNull so NULL becomes null
        // rather than 0, while NOT NULL columns are read directly, and a flag counts any nonzero
        // value as true, so a stored 2 reads back as true.
        Grupe entity = new Grupe( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // naziv
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sifra
            cursor.getLong(offset + 3), // redoslijed
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // bojaPozadine
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // bojaTeksta
            cursor.getShort(offset + 6) != 0, // deleted
            cursor.getShort(offset + 7) != 0, // inserted
            cursor.getShort(offset + 8) != 0 // changed
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Grupe entity, int offset) {
        // Refills an existing entity in place with the same column mapping as the constructor
        // form, so a loaded object can be refreshed without a new instance.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNaziv(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSifra(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRedoslijed(cursor.getLong(offset + 3));
        entity.setBojaPozadine(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setBojaTeksta(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setDeleted(cursor.getShort(offset + 6) != 0);
        entity.setInserted(cursor.getShort(offset + 7) != 0);
        entity.setChanged(cursor.getShort(offset + 8) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Grupe entity, long rowId) {
        // Receives the row id SQLite assigned on insert; writing it into the entity lets a later
        // update or delete of the same object find its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Grupe entity) {
        // Gives null for a null entity and for one not yet inserted, since its id stays null until
        // updateKeyAfterInsert sets it.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao write changes of a loaded entity back with an UPDATE
        // keyed on _id.
        return true;
    }
    
}

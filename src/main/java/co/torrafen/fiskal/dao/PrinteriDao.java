/*
 * Maps Printeri objects to rows of the PRINTERI table for the greenDAO framework, which calls
 * these overrides to write, read and key entities. Column order is fixed in three places that must
 * agree: the Properties ordinals, the CREATE TABLE statement and the cursor offsets in both
 * readEntity methods. bindValues uses the same order shifted by one, because statement parameters
 * count from 1. Strings are nullable on both sides, while integer and boolean columns are NOT NULL
 * and map to primitives, with booleans stored as 1 or 0. The row id doubles as the entity key
 * through readKey, getKey and updateKeyAfterInsert.
 */
package co.torrafen.fiskal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PRINTERI".
*/
public class PrinteriDao extends AbstractDao<Printeri, Long> {

    public static final String TABLENAME = "PRINTERI";

    /**
     * Properties of entity Printeri.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, whether it is the primary key and
         * column name; only Id is marked as key, and its column is "_id" rather than "ID".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Driver = new Property(2, int.class, "driver", false, "DRIVER");
        public final static Property Address = new Property(3, String.class, "address", false, "ADDRESS");
        public final static Property CharsPerLine = new Property(4, int.class, "charsPerLine", false, "CHARS_PER_LINE");
        public final static Property PrinterModel = new Property(5, String.class, "printerModel", false, "PRINTER_MODEL");
        public final static Property Description = new Property(6, String.class, "description", false, "DESCRIPTION");
        public final static Property Codepage = new Property(7, int.class, "codepage", false, "CODEPAGE");
        public final static Property Port = new Property(8, int.class, "port", false, "PORT");
        public final static Property Settings = new Property(9, String.class, "settings", false, "SETTINGS");
        public final static Property Enabled = new Property(10, boolean.class, "enabled", false, "ENABLED");
        public final static Property DefaultPrinter = new Property(11, boolean.class, "defaultPrinter", false, "DEFAULT_PRINTER");
    }

    public PrinteriDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS 'PRINTERI' and
        // does nothing on an existing table; with false, execSQL throws if the table is already
        // there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT lets SQLite assign _id when none is bound and keeps it from reusing the
        // ids of deleted rows; the NOT NULL columns are the ones backed by primitive fields.
        db.execSQL("CREATE TABLE " + constraint + "'PRINTERI' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'DRIVER' INTEGER NOT NULL ," + // 2: driver
                "'ADDRESS' TEXT," + // 3: address
                "'CHARS_PER_LINE' INTEGER NOT NULL ," + // 4: charsPerLine
                "'PRINTER_MODEL' TEXT," + // 5: printerModel
                "'DESCRIPTION' TEXT," + // 6: description
                "'CODEPAGE' INTEGER NOT NULL ," + // 7: codepage
                "'PORT' INTEGER NOT NULL ," + // 8: port
                "'SETTINGS' TEXT," + // 9: settings
                "'ENABLED' INTEGER NOT NULL ," + // 10: enabled
                "'DEFAULT_PRINTER' INTEGER NOT NULL );"); // 11: defaultPrinter
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PRINTERI'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Printeri entity) {
        // The statement may still hold values bound for an earlier entity, so clearing first makes
        // each field skipped below for being null go in as SQL NULL instead of a leftover value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so an insert gets the next _id from SQLite, which
        // updateKeyAfterInsert then copies back into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        // Parameter index is the Property ordinal plus one: DRIVER has ordinal 2 and binds at 3.
        stmt.bindLong(3, entity.getDriver());
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(4, address);
        }
        stmt.bindLong(5, entity.getCharsPerLine());
 
        String printerModel = entity.getEncoderMode();
        if (printerModel != null) {
            stmt.bindString(6, printerModel);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(7, description);
        }
        stmt.bindLong(8, entity.getCodepage());
        stmt.bindLong(9, entity.getPort());
 
        String settings = entity.getSettings();
        if (settings != null) {
            stmt.bindString(10, settings);
        }
        // Booleans are written as 1 or 0 because the column is INTEGER.
        stmt.bindLong(11, entity.getEnabled() ? 1L: 0L);
        stmt.bindLong(12, entity.getDefault() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row: 0 for a plain query on
        // this table, higher when the columns follow others.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Printeri readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull so a NULL stays null instead of becoming 0 or
        // an empty value; NOT NULL integers are read directly, and any nonzero value in the two
        // flag columns reads as true.
        Printeri entity = new Printeri( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.getInt(offset + 2), // driver
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // address
            cursor.getInt(offset + 4), // charsPerLine
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // printerModel
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // description
            cursor.getInt(offset + 7), // codepage
            cursor.getInt(offset + 8), // port
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // settings
            cursor.getShort(offset + 10) != 0, // enabled
            cursor.getShort(offset + 11) != 0 // defaultPrinter
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Printeri entity, int offset) {
        // Fills an existing object in place from the same column layout, overwriting every field,
        // including the id and both flags.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDriver(cursor.getInt(offset + 2));
        entity.setAddress(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCharsPerLine(cursor.getInt(offset + 4));
        entity.setPrinterModel(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDescription(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCodepage(cursor.getInt(offset + 7));
        entity.setPort(cursor.getInt(offset + 8));
        entity.setSettings(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setEnabled(cursor.getShort(offset + 10) != 0);
        entity.setDefault(cursor.getShort(offset + 11) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Printeri entity, long rowId) {
        // For a table with an INTEGER PRIMARY KEY the SQLite rowid is the _id value, so the insert
        // result can be copied straight into the entity.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Printeri entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells greenDAO that Printeri objects may be modified in place, as updateKeyAfterInsert
        // does when it sets the id.
        return true;
    }
    
}

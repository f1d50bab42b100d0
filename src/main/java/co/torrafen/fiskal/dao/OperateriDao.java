/*
 * Stores Operateri objects in the OPERATERI table for the greenDAO AbstractDao base class. The
 * base class calls bindValues to fill a prepared statement on save, updateKeyAfterInsert to copy
 * the assigned row id back, and readKey and the readEntity overloads to build or refresh objects
 * from a cursor. Most of the fifteen columns are flags (deleted, admin, the moze* flags, inserted
 * and changed), each stored as 0 or 1 in a NOT NULL column. oib, oznaka, lozinka, sifra and
 * idStola may be NULL. The entity's pin field has no column here, so it is neither written nor
 * read.
 */
package co.torrafen.fiskal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "OPERATERI".
 */
public class OperateriDao extends AbstractDao<Operateri, Long> {

    public static final String TABLENAME = "OPERATERI";

    /**
     * Properties of entity Operateri.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position and its cursor offset, and the bind index is
         * one higher; IdStola, for example, is read at offset + 9 and bound at index 10.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Deleted = new Property(1, boolean.class, "deleted", false, "DELETED");
        public final static Property Oib = new Property(2, String.class, "oib", false, "OIB");
        public final static Property Oznaka = new Property(3, String.class, "oznaka", false, "OZNAKA");
        public final static Property Admin = new Property(4, boolean.class, "admin", false, "ADMIN");
        public final static Property MozeStorno = new Property(5, boolean.class, "mozeStorno", false, "MOZE_STORNO");
        public final static Property MozeUnosCijene = new Property(6, boolean.class, "mozeUnosCijene", false, "MOZE_UNOS_CIJENE");
        public final static Property MozeX = new Property(7, boolean.class, "mozeX", false, "MOZE_X");
        public final static Property MozeZ = new Property(8, boolean.class, "mozeZ", false, "MOZE_Z");
        public final static Property IdStola = new Property(9, Integer.class, "idStola", false, "ID_STOLA");
        public final static Property Lozinka = new Property(10, String.class, "lozinka", false, "LOZINKA");
        public final static Property Inserted = new Property(11, boolean.class, "inserted", false, "INSERTED");
        public final static Property Changed = new Property(12, boolean.class, "changed", false, "CHANGED");
        public final static Property MozeSamoX = new Property(13, boolean.class, "mozeSamoX", false, "MOZE_SAMO_X");
        public final static Property Sifra = new Property(14, String.class, "sifra", false, "SIFRA");
    }

    public OperateriDao(DaoConfig config) {
        super(config);
    }

    /**
     * Besides the config, this constructor passes the DaoSession to the base class.
     */
    public OperateriDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With true the statement begins "CREATE TABLE IF NOT EXISTS 'OPERATERI' (" and leaves an
        // existing table untouched; with false a repeated call fails.
        db.execSQL("CREATE TABLE " + constraint + "'OPERATERI' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'DELETED' INTEGER NOT NULL ," + // 1: deleted
                "'OIB' TEXT," + // 2: oib
                "'OZNAKA' TEXT," + // 3: oznaka
                "'ADMIN' INTEGER NOT NULL ," + // 4: admin
                "'MOZE_STORNO' INTEGER NOT NULL ," + // 5: mozeStorno
                "'MOZE_UNOS_CIJENE' INTEGER NOT NULL ," + // 6: mozeUnosCijene
                "'MOZE_X' INTEGER NOT NULL ," + // 7: mozeX
                "'MOZE_Z' INTEGER NOT NULL ," + // 8: mozeZ
                "'ID_STOLA' INTEGER," + // 9: idStola
                "'LOZINKA' TEXT," + // 10: lozinka
                "'INSERTED' INTEGER NOT NULL ," + // 11: inserted
                "'CHANGED' INTEGER NOT NULL ," + // 12: changed
                "'MOZE_SAMO_X' INTEGER NOT NULL ," + // 13: mozeSamoX
                "'SIFRA' TEXT);"); // 14: sifra
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS the statement fails if the table is absent, and dropping discards
        // every operator row.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'OPERATERI'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Operateri entity) {
        // Clears the previous bindings so that each skipped null field below is stored as NULL
        // instead of an earlier entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves _id NULL, so SQLite assigns a new AUTOINCREMENT key, which
        // updateKeyAfterInsert copies back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Flags are placed between text columns, so the bind indexes must follow the Properties
        // ordinals exactly.
        stmt.bindLong(2, entity.getDeleted() ? 1L : 0L);

        String oib = entity.getOib();
        if (oib != null) {
            stmt.bindString(3, oib);
        }

        String oznaka = entity.getOznaka();
        if (oznaka != null) {
            stmt.bindString(4, oznaka);
        }
        // These five flags at indexes 5 to 9 match ordinals 4 to 8. Because all of them are
        // integers, swapping two would silently store each flag in the other's column.
        stmt.bindLong(5, entity.getAdmin() ? 1L : 0L);
        stmt.bindLong(6, entity.getMozeStorno() ? 1L : 0L);
        stmt.bindLong(7, entity.getMozeUnosCijene() ? 1L : 0L);
        stmt.bindLong(8, entity.getMozeX() ? 1L : 0L);
        stmt.bindLong(9, entity.getMozeZ() ? 1L : 0L);

        Integer idStola = entity.getIdStola();
        // idStola is an Integer. When null, parameter 10 stays NULL; otherwise the value is
        // widened to long, so 12 is bound as 12.
        if (idStola != null) {
            stmt.bindLong(10, idStola);
        }

        String lozinka = entity.getLozinka();
        if (lozinka != null) {
            stmt.bindString(11, lozinka);
        }
        // inserted, changed and mozeSamoX take indexes 12 to 14, after lozinka at 11.
        stmt.bindLong(12, entity.getInserted() ? 1L : 0L);
        stmt.bindLong(13, entity.getChanged() ? 1L : 0L);
        stmt.bindLong(14, entity.getMozeSamoX() ? 1L : 0L);

        String sifra = entity.getSifra();
        if (sifra != null) {
            stmt.bindString(15, sifra);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads _id at the offset where this table's columns begin; a NULL cell gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Operateri readEntity(Cursor cursor, int offset) {
        // Flags are true for any nonzero short. idStola is read only when its cell is not NULL, so
        // a missing value stays null instead of becoming a number.
        Operateri entity = new Operateri( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getShort(offset + 1) != 0, // deleted
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // oib
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // oznaka
            cursor.getShort(offset + 4) != 0, // admin
            cursor.getShort(offset + 5) != 0, // mozeStorno
            cursor.getShort(offset + 6) != 0, // mozeUnosCijene
            cursor.getShort(offset + 7) != 0, // mozeX
            cursor.getShort(offset + 8) != 0, // mozeZ
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // idStola
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // lozinka
            cursor.getShort(offset + 11) != 0, // inserted
            cursor.getShort(offset + 12) != 0, // changed
            cursor.getShort(offset + 13) != 0, // mozeSamoX
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // sifra
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Operateri entity, int offset) {
        // Refreshes every stored field of an existing instance in place; pin is left untouched
        // because it has no column.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeleted(cursor.getShort(offset + 1) != 0);
        entity.setOib(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOznaka(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAdmin(cursor.getShort(offset + 4) != 0);
        entity.setMozeStorno(cursor.getShort(offset + 5) != 0);
        entity.setMozeUnosCijene(cursor.getShort(offset + 6) != 0);
        entity.setMozeX(cursor.getShort(offset + 7) != 0);
        entity.setMozeZ(cursor.getShort(offset + 8) != 0);
        // The isNull check keeps a NULL ID_STOLA from being read as a number.
        entity.setIdStola(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setLozinka(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setInserted(cursor.getShort(offset + 11) != 0);
        entity.setChanged(cursor.getShort(offset + 12) != 0);
        entity.setMozeSamoX(cursor.getShort(offset + 13) != 0);
        entity.setSifra(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Operateri entity, long rowId) {
        // Copies the assigned row id so that the object can later be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Operateri entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true declares Operateri objects changeable after creation, which fits the
        // setters used by the in-place readEntity and updateKeyAfterInsert.
        return true;
    }
    
}

/*
 * Maps PorezneGrupe tax groups to rows of the POREZNE_GRUPE table through greenDAO's AbstractDao,
 * using a ten-column sequence that is shared by Properties, createTable, bindValues and both
 * readEntity methods. The two rates are stored and read back as raw integers, and scaling them to
 * fractions happens only in the entity. The columns naziv, nazivKratko, pdv0razlog and sifra may
 * be NULL. The rates and the three flags are NOT NULL. The entity's description field has no
 * column, so it is lost when a group is saved and reloaded.
 */
package co.torrafen.fiskal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "POREZNE_GRUPE".
 */
public class PorezneGrupeDao extends AbstractDao<PorezneGrupe, Long> {

    /**
     * Used as the table name constant. The CREATE and DROP statements below write the name out
     * again themselves.
     */
    public static final String TABLENAME = "POREZNE_GRUPE";

    /**
     * Properties of entity PorezneGrupe.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is ordinal 0 and the primary key, stored in _id. Ordinals match the cursor columns at
         * offset 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Naziv = new Property(1, String.class, "naziv", false, "NAZIV");
        public final static Property NazivKratko = new Property(2, String.class, "nazivKratko", false, "NAZIV_KRATKO");
        /**
         * The rates are stored in the scaled integer form the entity uses, for example 2500 for a
         * 25% rate. A query condition on these properties must compare against 2500, not against
         * 25 or 0.25.
         */
        public final static Property StopaPdv = new Property(3, int.class, "stopaPdv", false, "STOPA_PDV");
        public final static Property StopaPnp = new Property(4, int.class, "stopaPnp", false, "STOPA_PNP");
        public final static Property Deleted = new Property(5, boolean.class, "deleted", false, "DELETED");
        /**
         * Pdv0razlog is an Integer and is the only nullable numeric property in this table.
         */
        public final static Property Pdv0razlog = new Property(6, Integer.class, "pdv0razlog", false, "PDV0RAZLOG");
        public final static Property Inserted = new Property(7, boolean.class, "inserted", false, "INSERTED");
        public final static Property Changed = new Property(8, boolean.class, "changed", false, "CHANGED");
        /**
         * Sifra has ordinal 9, so it is the last column, and bindValues binds it at position 10.
         */
        public final static Property Sifra = new Property(9, String.class, "sifra", false, "SIFRA");
    }

    public PorezneGrupeDao(DaoConfig config) {
        super(config);
    }

    public PorezneGrupeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Passing true adds IF NOT EXISTS, so calling this again on an existing database causes no
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PDV0RAZLOG is the only integer column without NOT NULL, because its field is an Integer
        // and not an int.
        db.execSQL("CREATE TABLE " + constraint + "'POREZNE_GRUPE' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'NAZIV' TEXT," + // 1: naziv
                "'NAZIV_KRATKO' TEXT," + // 2: nazivKratko
                "'STOPA_PDV' INTEGER NOT NULL ," + // 3: stopaPdv
                "'STOPA_PNP' INTEGER NOT NULL ," + // 4: stopaPnp
                "'DELETED' INTEGER NOT NULL ," + // 5: deleted
                "'PDV0RAZLOG' INTEGER," + // 6: pdv0razlog
                "'INSERTED' INTEGER NOT NULL ," + // 7: inserted
                "'CHANGED' INTEGER NOT NULL ," + // 8: changed
                "'SIFRA' TEXT);"); // 9: sifra
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Passing false lets execSQL throw an SQLException if the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'POREZNE_GRUPE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PorezneGrupe entity) {
        // The compiled statement is reused, so clearing it makes every parameter skipped below
        // NULL instead of a value left over from the previous group.
        stmt.clearBindings();

        // A null id leaves position 1 NULL, so SQLite assigns a new row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String naziv = entity.getNaziv();
        if (naziv != null) {
            stmt.bindString(2, naziv);
        }

        String nazivKratko = entity.getNazivKratko();
        if (nazivKratko != null) {
            stmt.bindString(3, nazivKratko);
        }
        // Both rates are bound as raw integers. A stopaPnp of 300 is written as 300, and the
        // entity's getPnpKoeficijent turns it into 0.03.
        stmt.bindLong(4, entity.getStopaPdv());
        stmt.bindLong(5, entity.getStopaPnp());
        stmt.bindLong(6, entity.getDeleted() ? 1L : 0L);

        // A null reason leaves position 7 NULL instead of storing 0, so "no reason" and reason 0
        // stay distinct after a reload.
        Integer pdv0razlog = entity.getPdv0razlog();
        if (pdv0razlog != null) {
            stmt.bindLong(7, pdv0razlog);
        }
        stmt.bindLong(8, entity.getInserted() ? 1L : 0L);
        stmt.bindLong(9, entity.getChanged() ? 1L : 0L);

        // Position 10 is the last parameter and matches the SIFRA column that ends the CREATE
        // TABLE statement.
        String sifra = entity.getSifra();
        if (sifra != null) {
            stmt.bindString(10, sifra);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of this table's block at the given offset. It
        // returns null if that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PorezneGrupe readEntity(Cursor cursor, int offset) {
        // At offset 0, stopaPdv comes from column 3 and pdv0razlog from column 6. At offset 2 they
        // come from columns 5 and 8. Only pdv0razlog and the text columns are checked for NULL,
        // and a flag reads as true for any nonzero value.
        PorezneGrupe entity = new PorezneGrupe( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // naziv
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nazivKratko
            cursor.getInt(offset + 3), // stopaPdv
            cursor.getInt(offset + 4), // stopaPnp
            cursor.getShort(offset + 5) != 0, // deleted
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // pdv0razlog
            cursor.getShort(offset + 7) != 0, // inserted
            cursor.getShort(offset + 8) != 0, // changed
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // sifra
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PorezneGrupe entity, int offset) {
        // Overwrites all ten persisted fields of an existing instance. The transient description
        // field is left unchanged.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNaziv(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNazivKratko(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStopaPdv(cursor.getInt(offset + 3));
        entity.setStopaPnp(cursor.getInt(offset + 4));
        entity.setDeleted(cursor.getShort(offset + 5) != 0);
        entity.setPdv0razlog(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setInserted(cursor.getShort(offset + 7) != 0);
        entity.setChanged(cursor.getShort(offset + 8) != 0);
        entity.setSifra(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PorezneGrupe entity, long rowId) {
        // Copies the row id assigned by SQLite into the entity, so that an update made right after
        // the insert targets the new row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PorezneGrupe entity) {
        // Returns null for a null entity and also for an entity whose id has not been set yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the library that tax group entities may be updated and refreshed in
        // place.
        return true;
    }
    
}

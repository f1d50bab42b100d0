/*
 * Maps PrijavePp to the PRIJAVE_PP SQLite table for greenDAO's AbstractDao. createTable and
 * dropTable manage the schema, and bindValues writes an entity's nineteen fields into a prepared
 * statement. readKey and the two readEntity overloads read those fields back from a cursor. All of
 * them rely on one column order: positions 0 to 18 in Properties and the cursor offsets, and 1 to
 * 19 in statement bindings. After an insert, updateKeyAfterInsert puts the generated row id into
 * the entity, which getKey then returns for later updates and deletes.
 */
package co.torrafen.fiskal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PRIJAVE_PP".
*/
public class PrijavePpDao extends AbstractDao<PrijavePp, Long> {

    /**
     * Must match the table name quoted inside createTable and dropTable, which repeat it as
     * literals rather than using this constant.
     */
    public static final String TABLENAME = "PRIJAVE_PP";

    /**
     * Properties of entity PrijavePp.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, property name, primary-key flag and column name; the
         * ordinal must equal the column's position in CREATE TABLE and its cursor offset. Id is
         * the only property flagged as primary key, mapped to column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Oib = new Property(1, String.class, "oib", false, "OIB");
        public final static Property OznakaPp = new Property(2, String.class, "oznakaPp", false, "OZNAKA_PP");
        public final static Property Ulica = new Property(3, String.class, "ulica", false, "ULICA");
        public final static Property KucniBroj = new Property(4, String.class, "kucniBroj", false, "KUCNI_BROJ");
        public final static Property KucniBrojDodatak = new Property(5, String.class, "kucniBrojDodatak", false, "KUCNI_BROJ_DODATAK");
        public final static Property BrojPoste = new Property(6, String.class, "brojPoste", false, "BROJ_POSTE");
        public final static Property Naselje = new Property(7, String.class, "naselje", false, "NASELJE");
        public final static Property Opcina = new Property(8, String.class, "opcina", false, "OPCINA");
        public final static Property OstaliTipoviPp = new Property(9, String.class, "ostaliTipoviPp", false, "OSTALI_TIPOVI_PP");
        public final static Property RadnoVrijeme = new Property(10, String.class, "radnoVrijeme", false, "RADNO_VRIJEME");
        /**
         * Declared with type Date although the column is INTEGER; the conversion to and from epoch
         * milliseconds happens in bindValues and readEntity.
         */
        public final static Property PocetakPrimjene = new Property(11, java.util.Date.class, "pocetakPrimjene", false, "POCETAK_PRIMJENE");
        public final static Property ClosingTag = new Property(12, String.class, "closingTag", false, "CLOSING_TAG");
        public final static Property PremiseType = new Property(13, String.class, "premiseType", false, "PREMISE_TYPE");
        public final static Property DatumVrijemeSlanja = new Property(14, java.util.Date.class, "datumVrijemeSlanja", false, "DATUM_VRIJEME_SLANJA");
        public final static Property DeveloperId = new Property(15, String.class, "developerId", false, "DEVELOPER_ID");
        /**
         * Double properties map to REAL columns and are bound with bindDouble and read with
         * getDouble.
         */
        public final static Property BuildingNumber = new Property(16, Double.class, "buildingNumber", false, "BUILDING_NUMBER");
        public final static Property BuildingSectionNumber = new Property(17, Double.class, "buildingSectionNumber", false, "BUILDING_SECTION_NUMBER");
        public final static Property CadastralNumber = new Property(18, Double.class, "cadastralNumber", false, "CADASTRAL_NUMBER");
    }

    /**
     * daoSession goes only to the superclass and is not kept here, and PrijavePp has no session
     * hook, so loaded entities are not attached to a session.
     */
    public PrijavePpDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement starts "CREATE TABLE IF NOT EXISTS 'PRIJAVE_PP' (";
        // with false it starts "CREATE TABLE 'PRIJAVE_PP' (" and SQLite raises an error if the
        // table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Strings become TEXT, dates and the id INTEGER, and doubles REAL; no column has NOT NULL,
        // so every field may be stored as NULL. Adding a column means updating this list,
        // Properties, bindValues and both readEntity methods in the same order.
        db.execSQL("CREATE TABLE " + constraint + "'PRIJAVE_PP' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'OIB' TEXT," + // 1: oib
                "'OZNAKA_PP' TEXT," + // 2: oznakaPp
                "'ULICA' TEXT," + // 3: ulica
                "'KUCNI_BROJ' TEXT," + // 4: kucniBroj
                "'KUCNI_BROJ_DODATAK' TEXT," + // 5: kucniBrojDodatak
                "'BROJ_POSTE' TEXT," + // 6: brojPoste
                "'NASELJE' TEXT," + // 7: naselje
                "'OPCINA' TEXT," + // 8: opcina
                "'OSTALI_TIPOVI_PP' TEXT," + // 9: ostaliTipoviPp
                "'RADNO_VRIJEME' TEXT," + // 10: radnoVrijeme
                "'POCETAK_PRIMJENE' INTEGER," + // 11: pocetakPrimjene
                "'CLOSING_TAG' TEXT," + // 12: closingTag
                "'PREMISE_TYPE' TEXT," + // 13: premiseType
                "'DATUM_VRIJEME_SLANJA' INTEGER," + // 14: datumVrijemeSlanja
                "'DEVELOPER_ID' TEXT," + // 15: developerId
                "'BUILDING_NUMBER' REAL," + // 16: buildingNumber
                "'BUILDING_SECTION_NUMBER' REAL," + // 17: buildingSectionNumber
                "'CADASTRAL_NUMBER' REAL);"); // 18: cadastralNumber
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists true yields "DROP TABLE IF EXISTS 'PRIJAVE_PP'", which succeeds when the table
        // is absent; false yields "DROP TABLE 'PRIJAVE_PP'", which fails in that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PRIJAVE_PP'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PrijavePp entity) {
        // Parameters stay bound until cleared, so without this a field that is null for this
        // entity would keep a value bound on the same statement for an earlier entity instead of
        // becoming NULL.
        stmt.clearBindings();
 
        // A null id is left unbound, so _id receives NULL and SQLite generates a new key for the
        // inserted row.
        Long id = entity.getId();
        if (id != null) {
            // Statement parameters count from 1 while Properties ordinals and cursor offsets count
            // from 0, so ordinal n binds at index n + 1; id is ordinal 0 and binds at 1.
            stmt.bindLong(1, id);
        }
 
        String oib = entity.getOib();
        if (oib != null) {
            stmt.bindString(2, oib);
        }
 
        String oznakaPp = entity.getOznakaPp();
        if (oznakaPp != null) {
            stmt.bindString(3, oznakaPp);
        }
 
        String ulica = entity.getUlica();
        if (ulica != null) {
            stmt.bindString(4, ulica);
        }
 
        String kucniBroj = entity.getKucniBroj();
        if (kucniBroj != null) {
            stmt.bindString(5, kucniBroj);
        }
 
        String kucniBrojDodatak = entity.getKucniBrojDodatak();
        if (kucniBrojDodatak != null) {
            stmt.bindString(6, kucniBrojDodatak);
        }
 
        String brojPoste = entity.getBrojPoste();
        if (brojPoste != null) {
            stmt.bindString(7, brojPoste);
        }
 
        String naselje = entity.getNaselje();
        if (naselje != null) {
            stmt.bindString(8, naselje);
        }
 
        String opcina = entity.getOpcina();
        if (opcina != null) {
            stmt.bindString(9, opcina);
        }
 
        String ostaliTipoviPp = entity.getOstaliTipoviPp();
        if (ostaliTipoviPp != null) {
            stmt.bindString(10, ostaliTipoviPp);
        }
 
        String radnoVrijeme = entity.getRadnoVrijeme();
        if (radnoVrijeme != null) {
            stmt.bindString(11, radnoVrijeme);
        }
 
        java.util.Date pocetakPrimjene = entity.getPocetakPrimjene();
        // Binds milliseconds since the epoch; for example a Date one second after the epoch is
        // stored as 1000.
        if (pocetakPrimjene != null) {
            stmt.bindLong(12, pocetakPrimjene.getTime());
        }
 
        String closingTag = entity.getClosingTag();
        if (closingTag != null) {
            stmt.bindString(13, closingTag);
        }
 
        String premiseType = entity.getPremiseType();
        if (premiseType != null) {
            stmt.bindString(14, premiseType);
        }
 
        java.util.Date datumVrijemeSlanja = entity.getDatumVrijemeSlanja();
        if (datumVrijemeSlanja != null) {
            stmt.bindLong(15, datumVrijemeSlanja.getTime());
        }
 
        String developerId = entity.getDeveloperId();
        if (developerId != null) {
            stmt.bindString(16, developerId);
        }
 
        Double buildingNumber = entity.getBuildingNumber();
        // The null check comes first because bindDouble takes a primitive and unboxing a null
        // Double would throw a NullPointerException.
        if (buildingNumber != null) {
            stmt.bindDouble(17, buildingNumber);
        }
 
        Double buildingSectionNumber = entity.getBuildingSectionNumber();
        if (buildingSectionNumber != null) {
            stmt.bindDouble(18, buildingSectionNumber);
        }
 
        Double cadastralNumber = entity.getCadastralNumber();
        if (cadastralNumber != null) {
            stmt.bindDouble(19, cadastralNumber);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor, which can be past 0 when other
        // columns come first; the key is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PrijavePp readEntity(Cursor cursor, int offset) {
        // Each isNull check turns SQL NULL into Java null instead of a primitive value from
        // getLong, getString or getDouble. Offsets 11 and 14 are wrapped back into Date objects
        // from stored milliseconds.
        PrijavePp entity = new PrijavePp( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // oib
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // oznakaPp
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // ulica
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // kucniBroj
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // kucniBrojDodatak
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // brojPoste
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // naselje
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // opcina
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // ostaliTipoviPp
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // radnoVrijeme
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)), // pocetakPrimjene
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // closingTag
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // premiseType
            cursor.isNull(offset + 14) ? null : new java.util.Date(cursor.getLong(offset + 14)), // datumVrijemeSlanja
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // developerId
            cursor.isNull(offset + 16) ? null : cursor.getDouble(offset + 16), // buildingNumber
            cursor.isNull(offset + 17) ? null : cursor.getDouble(offset + 17), // buildingSectionNumber
            cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18) // cadastralNumber
        );
        // The returned entity has no session or other context attached; it holds only the copied
        // column values.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PrijavePp entity, int offset) {
        // Refills an existing instance rather than creating one; every field is overwritten, so a
        // NULL column clears a value the entity held before.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOib(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOznakaPp(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUlica(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setKucniBroj(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setKucniBrojDodatak(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBrojPoste(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setNaselje(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setOpcina(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setOstaliTipoviPp(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRadnoVrijeme(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // Same millisecond-to-Date conversion as the constructor path; NULL leaves the field null
        // rather than the epoch.
        entity.setPocetakPrimjene(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        entity.setClosingTag(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPremiseType(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setDatumVrijemeSlanja(cursor.isNull(offset + 14) ? null : new java.util.Date(cursor.getLong(offset + 14)));
        entity.setDeveloperId(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setBuildingNumber(cursor.isNull(offset + 16) ? null : cursor.getDouble(offset + 16));
        entity.setBuildingSectionNumber(cursor.isNull(offset + 17) ? null : cursor.getDouble(offset + 17));
        entity.setCadastralNumber(cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PrijavePp entity, long rowId) {
        // With an INTEGER PRIMARY KEY column the row id is the _id value, so it is written into
        // the entity and returned as its key. For example, if the largest id ever used in the
        // table is 7, a new row gets 8 and the entity's id becomes 8.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PrijavePp entity) {
        // Returns null both for a null entity and for an entity that has not been inserted yet,
        // since its id is still null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows update operations for this entity type through AbstractDao.
        return true;
    }
    
}

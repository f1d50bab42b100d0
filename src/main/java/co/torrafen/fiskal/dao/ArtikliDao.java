/*
 * Maps Artikli entities to and from the ARTIKLI SQLite table for greenDAO. It creates and drops
 * the table, binds an entity's twenty fields into insert and update statements, and rebuilds
 * entities from cursor rows. Three things share the column positions: the Properties ordinals, the
 * bind indexes (ordinal plus one) and the cursor offsets. A column that is added or moved must
 * change all three together. Entities it loads or inserts are attached to the owning DaoSession,
 * which is what makes their lazy relations and their delete, update and refresh calls work.
 */
package co.torrafen.fiskal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "ARTIKLI".
 */
public class ArtikliDao extends AbstractDao<Artikli, Long> {

    /**
     * Table name as stored in SQLite. createTable and dropTable spell the name out literally
     * instead of using this constant, so a rename has to touch those lines too.
     */
    public static final String TABLENAME = "ARTIKLI";

    /**
     * Properties of entity Artikli.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key and the only property with the pk flag set to true; it maps
         * to column _id. readKey and readEntity read it at offset + 0, and bindValues binds it at
         * index 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Naziv = new Property(1, String.class, "naziv", false, "NAZIV");
        public final static Property NazivZaTipku = new Property(2, String.class, "nazivZaTipku", false, "NAZIV_ZA_TIPKU");
        public final static Property Sifra = new Property(3, String.class, "sifra", false, "SIFRA");
        public final static Property Jmj = new Property(4, String.class, "jmj", false, "JMJ");
        /**
         * Money columns such as this one are plain long values in hundredths. For example, Cijena
         * has ordinal 5, is read from cursor offset + 5 and is bound at statement index 6.
         */
        public final static Property Cijena = new Property(5, long.class, "cijena", false, "CIJENA");
        public final static Property PovratnaNaknada = new Property(6, long.class, "povratnaNaknada", false, "POVRATNA_NAKNADA");
        public final static Property Redoslijed = new Property(7, long.class, "redoslijed", false, "REDOSLIJED");
        public final static Property FavoritRedoslijed = new Property(8, int.class, "favoritRedoslijed", false, "FAVORIT_REDOSLIJED");
        public final static Property BojaPozadine = new Property(9, Integer.class, "bojaPozadine", false, "BOJA_POZADINE");
        public final static Property BojaTeksta = new Property(10, Integer.class, "bojaTeksta", false, "BOJA_TEKSTA");
        /**
         * Boolean properties are stored as INTEGER 0 or 1. bindValues writes 1L for true, and
         * readEntity treats any non-zero value as true.
         */
        public final static Property Usluga = new Property(11, boolean.class, "usluga", false, "USLUGA");
        public final static Property UvijekUnosKolicine = new Property(12, boolean.class, "uvijekUnosKolicine", false, "UVIJEK_UNOS_KOLICINE");
        /**
         * The only floating-point column; it is REAL in SQLite, read with getDouble and bound with
         * bindDouble.
         */
        public final static Property PocetnoStanje = new Property(13, double.class, "pocetnoStanje", false, "POCETNO_STANJE");
        public final static Property Deleted = new Property(14, boolean.class, "deleted", false, "DELETED");
        public final static Property Inserted = new Property(15, boolean.class, "inserted", false, "INSERTED");
        public final static Property Changed = new Property(16, boolean.class, "changed", false, "CHANGED");
        /**
         * The three foreign keys are nullable Long values. idGrupe and idPorezneGrupe back the
         * lazy getGrupe and getPorezneGrupe relations in Artikli.
         */
        public final static Property IdGrupe = new Property(17, Long.class, "idGrupe", false, "ID_GRUPE");
        public final static Property IdPorezneGrupe = new Property(18, Long.class, "idPorezneGrupe", false, "ID_POREZNE_GRUPE");
        public final static Property IdPrinteri = new Property(19, Long.class, "idPrinteri", false, "ID_PRINTERI");
    }

    /**
     * Null when the single-argument constructor is used. attachEntity then passes null to the
     * entity, which leaves it detached, so its relation getters and its delete, update and refresh
     * throw DaoException.
     */
    private DaoSession daoSession;

    public ArtikliDao(DaoConfig config) {
        super(config);
    }

    public ArtikliDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on an existing table; with false it
        // fails if the table is already present.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Identifiers are quoted with single quotes. Every primitive field gets NOT NULL, while
        // String, Integer and Long fields allow NULL. _id uses AUTOINCREMENT, so an insert with no
        // bound id gets a new row id that SQLite never reuses.
        db.execSQL("CREATE TABLE " + constraint + "'ARTIKLI' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'NAZIV' TEXT," + // 1: naziv
                "'NAZIV_ZA_TIPKU' TEXT," + // 2: nazivZaTipku
                "'SIFRA' TEXT," + // 3: sifra
                "'JMJ' TEXT," + // 4: jmj
                "'CIJENA' INTEGER NOT NULL ," + // 5: cijena
                "'POVRATNA_NAKNADA' INTEGER NOT NULL ," + // 6: povratnaNaknada
                "'REDOSLIJED' INTEGER NOT NULL ," + // 7: redoslijed
                "'FAVORIT_REDOSLIJED' INTEGER NOT NULL ," + // 8: favoritRedoslijed
                "'BOJA_POZADINE' INTEGER," + // 9: bojaPozadine
                "'BOJA_TEKSTA' INTEGER," + // 10: bojaTeksta
                "'USLUGA' INTEGER NOT NULL ," + // 11: usluga
                "'UVIJEK_UNOS_KOLICINE' INTEGER NOT NULL ," + // 12: uvijekUnosKolicine
                "'POCETNO_STANJE' REAL NOT NULL ," + // 13: pocetnoStanje
                "'DELETED' INTEGER NOT NULL ," + // 14: deleted
                "'INSERTED' INTEGER NOT NULL ," + // 15: inserted
                "'CHANGED' INTEGER NOT NULL ," + // 16: changed
                "'ID_GRUPE' INTEGER," + // 17: idGrupe
                "'ID_POREZNE_GRUPE' INTEGER," + // 18: idPorezneGrupe
                "'ID_PRINTERI' INTEGER);"); // 19: idPrinteri
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, IF EXISTS is added, so dropping a missing table raises no error;
        // with false, a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ARTIKLI'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Artikli entity) {
        // The compiled statement is reused across entities, so earlier bindings are cleared first.
        // Any nullable field left unbound after this is written as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 as NULL, which lets SQLite assign the row id on insert.
            stmt.bindLong(1, id);
        }

        String naziv = entity.getNaziv();
        if (naziv != null) {
            stmt.bindString(2, naziv);
        }

        String nazivZaTipku = entity.getNazivZaTipku();
        if (nazivZaTipku != null) {
            stmt.bindString(3, nazivZaTipku);
        }

        String sifra = entity.getSifra();
        if (sifra != null) {
            stmt.bindString(4, sifra);
        }

        String jmj = entity.getJmj();
        if (jmj != null) {
            stmt.bindString(5, jmj);
        }
        // Primitive fields are bound unconditionally, matching the NOT NULL columns they fill.
        stmt.bindLong(6, entity.getCijena());
        stmt.bindLong(7, entity.getPovratnaNaknada());
        stmt.bindLong(8, entity.getRedoslijed());
        stmt.bindLong(9, entity.getFavoritRedoslijed());

        Integer bojaPozadine = entity.getBojaPozadine();
        if (bojaPozadine != null) {
            stmt.bindLong(10, bojaPozadine);
        }

        Integer bojaTeksta = entity.getBojaTeksta();
        if (bojaTeksta != null) {
            stmt.bindLong(11, bojaTeksta);
        }
        stmt.bindLong(12, entity.getUsluga() ? 1L : 0L);
        stmt.bindLong(13, entity.getUvijekUnosKolicine() ? 1L : 0L);
        stmt.bindDouble(14, entity.getPocetnoStanje());
        stmt.bindLong(15, entity.getDeleted() ? 1L : 0L);
        stmt.bindLong(16, entity.getInserted() ? 1L : 0L);
        stmt.bindLong(17, entity.getChanged() ? 1L : 0L);

        Long idGrupe = entity.getIdGrupe();
        if (idGrupe != null) {
            stmt.bindLong(18, idGrupe);
        }

        Long idPorezneGrupe = entity.getIdPorezneGrupe();
        if (idPorezneGrupe != null) {
            stmt.bindLong(19, idPorezneGrupe);
        }

        Long idPrinteri = entity.getIdPrinteri();
        if (idPrinteri != null) {
            stmt.bindLong(20, idPrinteri);
        }
    }

    @Override
    protected void attachEntity(Artikli entity) {
        super.attachEntity(entity);
        // Gives the entity this DAO's session. Its to-one getters then load Grupe and PorezneGrupe
        // through it, and its delete, update and refresh delegate to this DAO.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index where this entity's columns begin, so rows can be read even
        // when these columns do not start at index 0. The key is always the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Artikli readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first, so NULL becomes Java null; NOT NULL
        // columns are read straight into primitives. For example, a row with USLUGA = 1 and
        // BOJA_POZADINE NULL gives usluga true and bojaPozadine null.
        Artikli entity = new Artikli( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // naziv
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nazivZaTipku
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // sifra
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // jmj
            cursor.getLong(offset + 5), // cijena
            cursor.getLong(offset + 6), // povratnaNaknada
            cursor.getLong(offset + 7), // redoslijed
            cursor.getInt(offset + 8), // favoritRedoslijed
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // bojaPozadine
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // bojaTeksta
            cursor.getShort(offset + 11) != 0, // usluga
            cursor.getShort(offset + 12) != 0, // uvijekUnosKolicine
            cursor.getDouble(offset + 13), // pocetnoStanje
            cursor.getShort(offset + 14) != 0, // deleted
            cursor.getShort(offset + 15) != 0, // inserted
            cursor.getShort(offset + 16) != 0, // changed
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // idGrupe
            cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18), // idPorezneGrupe
            cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19) // idPrinteri
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Artikli entity, int offset) {
        // Overwrites every field of an instance the caller already holds, using the same column
        // order as the constructor-based variant. The object keeps its identity but takes on the
        // stored values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNaziv(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNazivZaTipku(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSifra(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setJmj(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCijena(cursor.getLong(offset + 5));
        entity.setPovratnaNaknada(cursor.getLong(offset + 6));
        entity.setRedoslijed(cursor.getLong(offset + 7));
        entity.setFavoritRedoslijed(cursor.getInt(offset + 8));
        entity.setBojaPozadine(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setBojaTeksta(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setUsluga(cursor.getShort(offset + 11) != 0);
        entity.setUvijekUnosKolicine(cursor.getShort(offset + 12) != 0);
        entity.setPocetnoStanje(cursor.getDouble(offset + 13));
        entity.setDeleted(cursor.getShort(offset + 14) != 0);
        entity.setInserted(cursor.getShort(offset + 15) != 0);
        entity.setChanged(cursor.getShort(offset + 16) != 0);
        entity.setIdGrupe(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setIdPorezneGrupe(cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18));
        entity.setIdPrinteri(cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Artikli entity, long rowId) {
        // Copies the SQLite row id into the entity after insert, so an entity inserted with a null
        // id now carries its new key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Artikli entity) {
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
        // Returning true allows existing rows to be updated through this DAO, which Artikli.update
        // relies on.
        return true;
    }
    
}

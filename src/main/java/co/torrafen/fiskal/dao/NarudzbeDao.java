/*
 * Maps Narudzbe objects to and from the NARUDZBE table for greenDAO's AbstractDao. bindValues
 * turns an object into statement parameters, and readKey and both readEntity methods turn a cursor
 * row back into one. Properties, the CREATE TABLE text, the bind indexes (ordinal plus one) and
 * the cursor offsets all share one column order, so they must change together. attachEntity gives
 * each managed entity the session its lazy getters need, and findByNarudzbeHdrId lists the rows of
 * one NarudzbeHdr through a query built once and reused.
 */
package co.torrafen.fiskal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import de.greenrobot.dao.internal.DaoConfig;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

/**
 * Code-based, DAO for entity mapped to table NARUDZBE.
 */
public class NarudzbeDao extends AbstractDao<Narudzbe, Long> {

    public static final String TABLENAME = "NARUDZBE";

    /**
     * Properties of entity Narudzbe.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name; the
         * ordinal equals the column's position in createTable and its cursor offset in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Kolicina = new Property(1, long.class, "kolicina", false, "KOLICINA");
        public final static Property Cijena = new Property(2, long.class, "cijena", false, "CIJENA");
        public final static Property BrojStola = new Property(3, Integer.class, "brojStola", false, "BROJ_STOLA");
        public final static Property Redoslijed = new Property(4, long.class, "redoslijed", false, "REDOSLIJED");
        public final static Property Opis = new Property(5, String.class, "opis", false, "OPIS");
        public final static Property Naruceno = new Property(6, Boolean.class, "naruceno", false, "NARUCENO");
        public final static Property IdOperateri = new Property(7, Long.class, "idOperateri", false, "ID_OPERATERI");
        public final static Property IdArtikli = new Property(8, Long.class, "idArtikli", false, "ID_ARTIKLI");
        public final static Property IdPorezneGrupe = new Property(9, Long.class, "idPorezneGrupe", false, "ID_POREZNE_GRUPE");
        public final static Property PopustPosto = new Property(10, double.class, "popustPosto", false, "POPUST_POSTO");
        public final static Property IdNarudzbeHdr = new Property(11, long.class, "idNarudzbeHdr", false, "ID_NARUDZBE_HDR");
    }

    /**
     * Kept so attachEntity can pass it on; the superclass receives the same session through its
     * constructor.
     */
    private DaoSession daoSession;

    /**
     * Built on the first findByNarudzbeHdrId call and shared afterwards; guarded by this DAO's
     * monitor.
     */
    private Query<Narudzbe> narudzbeHdrQuery;


    public NarudzbeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'NARUDZBE' (...),
        // so running it on a database that already has the table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'NARUDZBE' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'KOLICINA' INTEGER NOT NULL ," + // 1: kolicina
                "'CIJENA' INTEGER NOT NULL ," + // 2: cijena
                "'BROJ_STOLA' INTEGER," + // 3: brojStola
                "'REDOSLIJED' INTEGER NOT NULL ," + // 4: redoslijed
                "'OPIS' TEXT," + // 5: opis
                "'NARUCENO' INTEGER," + // 6: naruceno
                "'ID_OPERATERI' INTEGER," + // 7: idOperateri
                "'ID_ARTIKLI' INTEGER," + // 8: idArtikli
                "'ID_POREZNE_GRUPE' INTEGER," + // 9: idPorezneGrupe
                "'POPUST_POSTO' REAL NOT NULL ," + // 10: popustPosto
                "'ID_NARUDZBE_HDR' INTEGER NOT NULL );"); // 11: idNarudzbeHdr
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NARUDZBE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Narudzbe entity) {
        // Clearing first means each nullable field skipped below binds as SQL NULL, not as a value
        // left from an earlier use of the statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, and the INTEGER PRIMARY KEY AUTOINCREMENT column
        // then assigns a new row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getKolicina());
        stmt.bindLong(3, entity.getUnitPrice());
 
        Integer brojStola = entity.getBrojStola();
        if (brojStola != null) {
            stmt.bindLong(4, brojStola);
        }
        stmt.bindLong(5, entity.getRedoslijed());
 
        String opis = entity.getNote();
        if (opis != null) {
            stmt.bindString(6, opis);
        }
 
        Boolean naruceno = entity.getNaruceno();
        if (naruceno != null) {
            // Booleans are stored as integers: true binds 1 and false binds 0.
            stmt.bindLong(7, naruceno ? 1L: 0L);
        }
 
        Long idOperateri = entity.getIdOperateri();
        if (idOperateri != null) {
            stmt.bindLong(8, idOperateri);
        }
 
        Long idArtikli = entity.getIdArtikli();
        if (idArtikli != null) {
            stmt.bindLong(9, idArtikli);
        }
 
        Long idPorezneGrupe = entity.getIdPorezneGrupe();
        if (idPorezneGrupe != null) {
            stmt.bindLong(10, idPorezneGrupe);
        }
        stmt.bindDouble(11, entity.getDiscountPercent());
        stmt.bindLong(12, entity.getIdNarudzbeHdr());
    }

    @Override
    protected void attachEntity(Narudzbe entity) {
        super.attachEntity(entity);
        // Runs after the superclass has taken the entity in, so that the entity's to-one getters,
        // delete and update can reach the database.
        entity.attachDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset is where this entity's columns start in the cursor row, and the key is the first
        // of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Narudzbe readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first, so NULL comes back as Java null rather
        // than a number, while NOT NULL columns are read directly. NARUCENO maps any non-zero
        // value to true, so 1 gives true and 0 gives false.
        Narudzbe entity = new Narudzbe(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // kolicina
            cursor.getLong(offset + 2), // cijena
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // brojStola
            cursor.getLong(offset + 4), // redoslijed
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // opis
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // naruceno
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // idOperateri
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // idArtikli
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // idPorezneGrupe
            cursor.getDouble(offset + 10), // popustPosto
            cursor.getLong(offset + 11) // idNarudzbeHdr
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Narudzbe entity, int offset) {
        // Fills an existing object in place, using the same column mapping as the
        // constructor-based readEntity. Cached to-one objects are kept and reloaded only when
        // their key differs.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKolicina(cursor.getLong(offset + 1));
        entity.setCijena(cursor.getLong(offset + 2));
        entity.setBrojStola(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setRedoslijed(cursor.getLong(offset + 4));
        entity.setOpis(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setNaruceno(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setIdOperateri(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setIdArtikli(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setIdPorezneGrupe(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setPopustPosto(cursor.getDouble(offset + 10));
        entity.setIdNarudzbeHdr(cursor.getLong(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Narudzbe entity, long rowId) {
        // Writes the row id SQLite assigned back into the entity, so a later update or delete
        // finds the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Narudzbe entity) {
        // Gives null both for a null entity and for one that has not been inserted.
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
    
    /** Internal query to resolve the to-many relationship of NarudzbeHdr. */
    public List<Narudzbe> findByNarudzbeHdrId(long idNarudzbeHdr) {
        // The query is built once under this DAO's lock; eq(null) only reserves parameter 0 for
        // ID_NARUDZBE_HDR, which is filled in below.
        synchronized (this) {
            if (narudzbeHdrQuery == null) {
                QueryBuilder<Narudzbe> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.IdNarudzbeHdr.eq(null));
                narudzbeHdrQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives the calling thread its own query instance, so setting parameter 0
        // here does not race with other threads using the shared query. For example,
        // findByNarudzbeHdrId(3) lists every row whose ID_NARUDZBE_HDR is 3, or an empty list when
        // none match.
        Query<Narudzbe> query = narudzbeHdrQuery.forCurrentThread();
        query.setParameter(0, idNarudzbeHdr);
        return query.list();
    }

}

/*
 * Maps RacuniStavke line items to and from rows of the RACUNI_STAVKE table, using the same ordinal
 * scheme as the Racuni DAO: property n is column n, bind index n+1 and cursor position offset+n.
 * createTable also builds an index on ID_RACUNI, which is the column findByIdRacuni filters on to
 * list the lines that belong to one Racuni row. The constructor form of readEntity fills columns
 * 15..18 through the same setters that the in-place overload uses. findByIdRacuni builds its query
 * once, keeps it in a shared field and runs a per-thread copy on each call.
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
 * DAO for table "RACUNI_STAVKE".
 * Columns are bound by the meaning of the entity's getters (getTaxPercent is STOPA_PDV,
 * getDiscountPercent is POPUST_POSTO, getRebate is POVRATNA_NAKNADA, getUnitPrice is CIJENA),
 * not by the names of the fields behind them.
*/
public class RacuniStavkeDao extends AbstractDao<RacuniStavke, Long> {

    /**
     * The same name is also written literally inside the createTable, CREATE INDEX and dropTable
     * SQL strings.
     */
    public static final String TABLENAME = "RACUNI_STAVKE";

    /**
     * Properties of entity RacuniStavke.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * This is the only property flagged as primary key, and its column _id is AUTOINCREMENT.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RedniBroj = new Property(1, long.class, "redniBroj", false, "REDNI_BROJ");
        public final static Property Kolicina = new Property(2, long.class, "kolicina", false, "KOLICINA");
        public final static Property StopaPdv = new Property(3, int.class, "stopaPdv", false, "STOPA_PDV");
        /**
         * StopaPdv and StopaPnp are primitive ints, so both columns are NOT NULL, unlike the
         * nullable Integer of RabatPostotak.
         */
        public final static Property StopaPnp = new Property(4, int.class, "stopaPnp", false, "STOPA_PNP");
        public final static Property NazivStavke = new Property(5, String.class, "nazivStavke", false, "NAZIV_STAVKE");
        public final static Property SifraStavke = new Property(6, String.class, "sifraStavke", false, "SIFRA_STAVKE");
        public final static Property Jedinica = new Property(7, String.class, "jedinica", false, "JEDINICA");
        /**
         * This is the only REAL column, so it is bound with bindDouble and read with getDouble.
         */
        public final static Property PopustPosto = new Property(8, double.class, "popustPosto", false, "POPUST_POSTO");
        public final static Property PovratnaNaknada = new Property(9, long.class, "povratnaNaknada", false, "POVRATNA_NAKNADA");
        /**
         * This is the nullable link to a Racuni row. A line whose ID_RACUNI is NULL is never
         * returned by findByIdRacuni for any given id.
         */
        public final static Property IdRacuni = new Property(10, Long.class, "idRacuni", false, "ID_RACUNI");
        public final static Property IdArtikli = new Property(11, Long.class, "idArtikli", false, "ID_ARTIKLI");
        public final static Property IdPorezneGrupe = new Property(12, Long.class, "idPorezneGrupe", false, "ID_POREZNE_GRUPE");
        public final static Property RabatPostotak = new Property(13, Integer.class, "rabatPostotak", false, "RABAT_POSTOTAK");
        public final static Property Iznos = new Property(14, long.class, "iznos", false, "IZNOS");
        public final static Property Cijena = new Property(15, long.class, "cijena", false, "CIJENA");
        public final static Property ListCijena = new Property(16, long.class, "listCijena", false, "LIST_CIJENA");
        public final static Property Pdv0razlog = new Property(17, Integer.class, "pdv0razlog", false, "PDV0RAZLOG");
        public final static Property Opis = new Property(18, String.class, "opis", false, "OPIS");
    }

    /**
     * Kept so that attachEntity can pass it to each attached line item.
     */
    private DaoSession session;

    /**
     * Stays null until the first findByIdRacuni call, then holds the one shared query template
     * from which per-thread copies are taken.
     */
    private Query<RacuniStavke> idRacuniQuery;

    public RacuniStavkeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.session = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix is used for both the table and the index, so with ifNotExists true
        // neither statement fails when its object already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here must match the Properties ordinals, which the trailing numbers
        // repeat; primitive properties get NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "'RACUNI_STAVKE' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'REDNI_BROJ' INTEGER NOT NULL ," + // 1: redniBroj
                "'KOLICINA' INTEGER NOT NULL ," + // 2: kolicina
                "'STOPA_PDV' INTEGER NOT NULL ," + // 3: stopaPdv
                "'STOPA_PNP' INTEGER NOT NULL ," + // 4: stopaPnp
                "'NAZIV_STAVKE' TEXT," + // 5: nazivStavke
                "'SIFRA_STAVKE' TEXT," + // 6: sifraStavke
                "'JEDINICA' TEXT," + // 7: jedinica
                "'POPUST_POSTO' REAL NOT NULL ," + // 8: popustPosto
                "'POVRATNA_NAKNADA' INTEGER NOT NULL ," + // 9: povratnaNaknada
                "'ID_RACUNI' INTEGER," + // 10: idRacuni
                "'ID_ARTIKLI' INTEGER," + // 11: idArtikli
                "'ID_POREZNE_GRUPE' INTEGER," + // 12: idPorezneGrupe
                "'RABAT_POSTOTAK' INTEGER," + // 13: rabatPostotak
                "'IZNOS' INTEGER NOT NULL ," + // 14: iznos
                "'CIJENA' INTEGER NOT NULL ," + // 15: cijena
                "'LIST_CIJENA' INTEGER NOT NULL ," + // 16: listCijena
                "'PDV0RAZLOG' INTEGER," + // 17: pdv0razlog
                "'OPIS' TEXT);"); // 18: opis
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_RACUNI_STAVKE_ID_RACUNI" +
                " ON RACUNI_STAVKE" +
                " (ID_RACUNI);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // In SQLite, dropping the table also removes IDX_RACUNI_STAVKE_ID_RACUNI, so no separate
        // DROP INDEX is needed.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RACUNI_STAVKE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, RacuniStavke entity) {
        // The statement can be reused from one entity to the next, so every parameter is reset to
        // NULL; a skipped nullable field then writes NULL and not a previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id NULL, so SQLite assigns a new row id, which updateKeyAfterInsert
        // then stores in the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getRedniBroj());
        stmt.bindLong(3, entity.getKolicina());
        stmt.bindLong(4, entity.getTaxPercent());
        // Index 5 is ordinal 4, so getSurchargePercent fills STOPA_PNP.
        stmt.bindLong(5, entity.getSurchargePercent());
 
        String naziv = entity.getNaziv();
        if (naziv != null) {
            stmt.bindString(6, naziv);
        }
 
        String sifra = entity.getSifra();
        if (sifra != null) {
            stmt.bindString(7, sifra);
        }
 
        String jedinica = entity.getJedinica();
        if (jedinica != null) {
            stmt.bindString(8, jedinica);
        }
        stmt.bindDouble(9, entity.getDiscountPercent());
        stmt.bindLong(10, entity.getRebate());
 
        // Index 11 is ordinal 10, ID_RACUNI. A null here stores NULL, which leaves the line out of
        // every findByIdRacuni result.
        Long idRacuni = entity.getRacuniId();
        if (idRacuni != null) {
            stmt.bindLong(11, idRacuni);
        }
 
        Long idArtikli = entity.getIdArtikli();
        if (idArtikli != null) {
            stmt.bindLong(12, idArtikli);
        }
 
        Long idPorezneGrupe = entity.getPorezneGrupeId();
        if (idPorezneGrupe != null) {
            stmt.bindLong(13, idPorezneGrupe);
        }
 
        Integer rabatPostotak = entity.getRabatPostotak();
        if (rabatPostotak != null) {
            // The Integer is unboxed and widened to long only when it is non-null.
            stmt.bindLong(14, rabatPostotak);
        }
        // IZNOS, CIJENA and LIST_CIJENA are NOT NULL, so they are always bound: getUnitPrice goes
        // to index 16, which is CIJENA.
        stmt.bindLong(15, entity.getIznos());
        stmt.bindLong(16, entity.getUnitPrice());
        stmt.bindLong(17, entity.getListCijena());
 
        Integer pdv0razlog = entity.getPdv0razlog();
        if (pdv0razlog != null) {
            stmt.bindLong(18, pdv0razlog);
        }
 
        // getNote fills OPIS, the last parameter (index 19, ordinal 18).
        String opis = entity.getNote();
        if (opis != null) {
            stmt.bindString(19, opis);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(RacuniStavke entity) {
        // The base class attaches the entity first; then the entity receives the session through
        // attach.
        super.attachEntity(entity);
        entity.attach(session);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0, _id, counted from offset; a NULL column gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RacuniStavke readEntity(Cursor cursor, int offset) {
        // The constructor takes columns 0..14 in its own order (its parameter names do not match
        // the fields they fill); columns 15..18 are set afterwards.
        RacuniStavke entity = new RacuniStavke( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // redniBroj
            cursor.getLong(offset + 2), // kolicina
            cursor.getInt(offset + 3), // stopaPdv
            cursor.getInt(offset + 4), // stopaPnp
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // naziv
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // sifra
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // jedinica
            cursor.getDouble(offset + 8), // popustPosto
            cursor.getLong(offset + 9), // povratnaNaknada
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // idRacuni
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // idArtikli
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // idPorezneGrupe
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // rabatPostotak
            cursor.getLong(offset + 14) // iznos
        );
        entity.setUnitPrice(cursor.getLong(offset + 15));
        entity.setListCijena(cursor.getLong(offset + 16));
        // PDV0RAZLOG and OPIS are nullable, so a NULL column becomes null rather than 0 or an
        // empty string.
        entity.setPdv0razlog(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setOpis(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RacuniStavke entity, int offset) {
        // This is the in-place form: it overwrites every field of an existing line, including its
        // id, with the same column-to-field pairing as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRedniBroj(cursor.getLong(offset + 1));
        entity.setKolicina(cursor.getLong(offset + 2));
        entity.setStopaPdv(cursor.getInt(offset + 3));
        entity.setStopaPnp(cursor.getInt(offset + 4));
        entity.setNaziv(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSifra(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setJedinica(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPopustPosto(cursor.getDouble(offset + 8));
        entity.setPovratnaNaknada(cursor.getLong(offset + 9));
        // A NULL ID_RACUNI stays null instead of turning into 0.
        entity.setRacuniId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setArtikliId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setPorezneGrupeId(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setRabatPostotak(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setIznos(cursor.getLong(offset + 14));
        entity.setUnitPrice(cursor.getLong(offset + 15));
        entity.setListCijena(cursor.getLong(offset + 16));
        entity.setPdv0razlog(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setOpis(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(RacuniStavke entity, long rowId) {
        // Storing the new row id makes getKey return the key of the inserted row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RacuniStavke entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that line items can be changed and written back with
        // update.
        return true;
    }

    /** Lists the lines whose ID_RACUNI equals the given id (to-many relation of Racuni). */
    public List<RacuniStavke> findByIdRacuni(Long idRacuni) {
        // Only the one-time build is locked, so two threads making the first call at the same
        // moment still end up sharing a single query template.
        synchronized (this) {
            if (idRacuniQuery == null) {
                QueryBuilder<RacuniStavke> queryBuilder = queryBuilder();
                // The null is a placeholder. Each call replaces it through setParameter(0, ...),
                // because this condition supplies the query's only parameter.
                queryBuilder.where(Properties.IdRacuni.eq(null));
                idRacuniQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy bound to the calling thread, so setting the parameter
        // here cannot change a query that another thread is running.
        Query<RacuniStavke> query = idRacuniQuery.forCurrentThread();
        query.setParameter(0, idRacuni);
        // The rows are loaded eagerly into a list. With no orderBy in the query, SQLite does not
        // guarantee their order, for example by REDNI_BROJ.
        return query.list();
    }

}

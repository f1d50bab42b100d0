/*
 * Maps RacuniPorezi to the RACUNI_POREZI table through greenDAO's AbstractDao, with five columns
 * in the order set by Properties. That order ties createTable, bindValues, readKey and both
 * readEntity forms together, so inserting a column means shifting every later index. createTable
 * builds only the table, with no index on ID_RACUNI. The AbstractDao base drives the rest:
 * bindValues for writes, updateKeyAfterInsert for the new key, and attachEntity to hand over the
 * session. findByIdRacuni reuses one lazily built query to list the rows for a given ID_RACUNI.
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
 * DAO for table "RACUNI_POREZI".
*/
public class RacuniPoreziDao extends AbstractDao<RacuniPorezi, Long> {

    public static final String TABLENAME = "RACUNI_POREZI";

    /**
     * Properties of entity RacuniPorezi.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinals 0 to 4 must match both the CREATE TABLE column order and the cursor offsets
         * in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Naziv = new Property(1, String.class, "naziv", false, "NAZIV");
        public final static Property Osnovica = new Property(2, long.class, "osnovica", false, "OSNOVICA");
        public final static Property Stopa = new Property(3, long.class, "stopa", false, "STOPA");
        public final static Property IdRacuni = new Property(4, Long.class, "idRacuni", false, "ID_RACUNI");
    }

    private DaoSession session;

    /**
     * Created by the first findByIdRacuni call and cached for later calls.
     */
    private Query<RacuniPorezi> idRacuniQuery;

    public RacuniPoreziDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.session = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists, an existing RACUNI_POREZI table is left untouched instead of raising
        // an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'RACUNI_POREZI' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'NAZIV' TEXT," + // 1: naziv
                "'OSNOVICA' INTEGER NOT NULL ," + // 2: osnovica
                "'STOPA' INTEGER NOT NULL ," + // 3: stopa
                "'ID_RACUNI' INTEGER);"); // 4: idRacuni
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RACUNI_POREZI'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, RacuniPorezi entity) {
        // After clearing, any slot not bound below is NULL, including naziv, the id and ID_RACUNI.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Leaving the key unbound lets AUTOINCREMENT assign it on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String naziv = entity.getNaziv();
        // A null naziv stays NULL, which the plain TEXT column allows.
        if (naziv != null) {
            stmt.bindString(2, naziv);
        }
        // The indexes shift by one compared with the four-column tables, because naziv takes slot
        // 2.
        stmt.bindLong(3, entity.getBaseAmount());
        stmt.bindLong(4, entity.getTaxRate());
 
        Long idRacuni = entity.getIdRacuni();
        if (idRacuni != null) {
            stmt.bindLong(5, idRacuni);
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(RacuniPorezi entity) {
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

    /** Lists the rows whose ID_RACUNI equals the given id. */
    public List<RacuniPorezi> findByIdRacuni(Long idRacuni) {
        // The lock covers only the lazy creation, so concurrent first callers still end up with a
        // single query.
        synchronized (this) {
            if (idRacuniQuery == null) {
                QueryBuilder<RacuniPorezi> queryBuilder = queryBuilder();
                // eq(null) reserves parameter 0, which setParameter fills with the requested id.
                queryBuilder.where(Properties.IdRacuni.eq(null));
                idRacuniQuery = queryBuilder.build();
            }
        }
        // The parameter is bound on the instance returned for the calling thread, then the list is
        // run.
        Query<RacuniPorezi> query = idRacuniQuery.forCurrentThread();
        query.setParameter(0, idRacuni);
        return query.list();
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(RacuniPorezi entity) {
        // After the base registers the entity, its own attach receives this DAO's session.
        super.attachEntity(entity);
        entity.attach(session);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RacuniPorezi readEntity(Cursor cursor, int offset) {
        // isNull guards the three nullable columns (id, naziv, ID_RACUNI); OSNOVICA and STOPA are
        // NOT NULL.
        RacuniPorezi entity = new RacuniPorezi( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // naziv
            cursor.getLong(offset + 2), // osnovica
            cursor.getLong(offset + 3), // stopa
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // idRacuni
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RacuniPorezi entity, int offset) {
        // Rewrites all five fields of an existing instance from the same offsets the constructor
        // form uses.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNaziv(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOsnovica(cursor.getLong(offset + 2));
        entity.setStopa(cursor.getLong(offset + 3));
        entity.setIdRacuni(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(RacuniPorezi entity, long rowId) {
        // Copies the SQLite row id into the entity, so an insert that lands on row 40 leaves
        // getId() returning 40.
        entity.setId(rowId);
        return rowId;
    }
}

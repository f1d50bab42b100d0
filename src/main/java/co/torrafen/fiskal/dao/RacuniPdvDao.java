/*
 * Maps RacuniPdv to the RACUNI_PDV table through greenDAO's AbstractDao. The column order fixed in
 * Properties is shared by createTable, bindValues, readKey and both readEntity forms, so all of
 * them must change together. createTable and dropTable are static and run on a raw SQLiteDatabase.
 * The instance methods are called by the AbstractDao base during insert, update and load. After an
 * insert, updateKeyAfterInsert writes the generated key back into the entity, and attachEntity
 * hands the session to each entity. findByIdRacuni builds one query lazily and reuses it for every
 * later lookup by ID_RACUNI.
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
 * DAO for table "RACUNI_PDV".
*/
public class RacuniPdvDao extends AbstractDao<RacuniPdv, Long> {

    public static final String TABLENAME = "RACUNI_PDV";

    /**
     * Properties of entity RacuniPdv.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 are the column positions in CREATE TABLE and the cursor offsets read
         * below. Only Id is flagged as the primary key, mapped to _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Osnovica = new Property(1, long.class, "osnovica", false, "OSNOVICA");
        public final static Property Stopa = new Property(2, long.class, "stopa", false, "STOPA");
        public final static Property IdRacuni = new Property(3, Long.class, "idRacuni", false, "ID_RACUNI");
    }

    private DaoSession session;

    /**
     * Null until the first findByIdRacuni call builds it; after that, every call reuses it.
     */
    private Query<RacuniPdv> idRacuniQuery;

    public RacuniPdvDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.session = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The prefix goes onto both CREATE TABLE and CREATE INDEX, so with ifNotExists a rerun
        // over an existing schema does not fail on either statement.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'RACUNI_PDV' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'OSNOVICA' INTEGER NOT NULL ," + // 1: osnovica
                "'STOPA' INTEGER NOT NULL ," + // 2: stopa
                "'ID_RACUNI' INTEGER);"); // 3: idRacuni
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_RACUNI_PDV_ID_RACUNI" +
                " ON RACUNI_PDV" +
                " (ID_RACUNI);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RACUNI_PDV'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, RacuniPdv entity) {
        // Clearing first makes every slot left unbound below go in as SQL NULL, so a reused
        // statement cannot carry over the previous entity's id or ID_RACUNI.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves slot 1 NULL, so SQLite assigns the next AUTOINCREMENT key, which
        // updateKeyAfterInsert then copies back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Both values come from primitive getters, so they are always bound, which matches the NOT
        // NULL columns.
        stmt.bindLong(2, entity.getBaseAmount());
        stmt.bindLong(3, entity.getTaxRate());
 
        Long idRacuni = entity.getIdRacuni();
        if (idRacuni != null) {
            stmt.bindLong(4, idRacuni);
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(RacuniPdv entity) {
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
    public List<RacuniPdv> findByIdRacuni(Long idRacuni) {
        // The lock only guards the one-time build, so two threads cannot both build and assign the
        // query.
        synchronized (this) {
            if (idRacuniQuery == null) {
                QueryBuilder<RacuniPdv> queryBuilder = queryBuilder();
                // eq(null) only reserves the placeholder at parameter index 0; setParameter binds
                // the real id on each call.
                queryBuilder.where(Properties.IdRacuni.eq(null));
                idRacuniQuery = queryBuilder.build();
            }
        }
        // The parameter is set on the instance returned for the calling thread.
        Query<RacuniPdv> query = idRacuniQuery.forCurrentThread();
        query.setParameter(0, idRacuni);
        return query.list();
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(RacuniPdv entity) {
        // The base class registers the entity before it receives the session its own attach
        // stores.
        super.attachEntity(entity);
        entity.attach(session);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, so _id sits at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RacuniPdv readEntity(Cursor cursor, int offset) {
        // The nullable id and ID_RACUNI are tested with isNull so that NULL stays Java null.
        // OSNOVICA and STOPA are NOT NULL and are read directly.
        RacuniPdv entity = new RacuniPdv( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // osnovica
            cursor.getLong(offset + 2), // stopa
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // idRacuni
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RacuniPdv entity, int offset) {
        // Refreshes an existing instance in place, using the same column positions as the
        // constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOsnovica(cursor.getLong(offset + 1));
        entity.setStopa(cursor.getLong(offset + 2));
        entity.setIdRacuni(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(RacuniPdv entity, long rowId) {
        // An insert with a null id that SQLite stores under row id 12 leaves getId() returning 12.
        entity.setId(rowId);
        return rowId;
    }
}

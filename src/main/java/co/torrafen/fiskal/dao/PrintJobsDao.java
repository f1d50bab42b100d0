/*
 * Maps PrintJobs to the PRINT_JOBS SQLite table for greenDAO's AbstractDao, following the same
 * pattern as PrijavePpDao with ten columns. Column positions run 0 to 9 in Properties and cursor
 * offsets, and 1 to 10 in statement bindings. This DAO also keeps its DaoSession and hands it to
 * each entity it attaches, which lets PrintJobs.delete reach the DAO. After an insert the
 * generated row id is written back into the entity and serves as its key.
 */
package co.torrafen.fiskal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PRINT_JOBS".
*/
public class PrintJobsDao extends AbstractDao<PrintJobs, Long> {

    /**
     * Must match the table name that createTable and dropTable repeat as literals.
     */
    public static final String TABLENAME = "PRINT_JOBS";

    /**
     * Properties of entity PrintJobs.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Read and written through the entity's getPrinterId and setPrinterId, not methods named
         * after idPrinteri. createTable declares the column as a plain nullable INTEGER with no
         * foreign-key constraint.
         */
        public final static Property IdPrinteri = new Property(1, Long.class, "idPrinteri", false, "ID_PRINTERI");
        public final static Property FilePath = new Property(2, String.class, "filePath", false, "FILE_PATH");
        public final static Property FileName = new Property(3, String.class, "fileName", false, "FILE_NAME");
        public final static Property MimeType = new Property(4, String.class, "mimeType", false, "MIME_TYPE");
        public final static Property Heading = new Property(5, String.class, "heading", false, "HEADING");
        public final static Property Description = new Property(6, String.class, "description", false, "DESCRIPTION");
        public final static Property Basepath = new Property(7, String.class, "basepath", false, "BASEPATH");
        /**
         * Declared as Date although the column is INTEGER; bindValues and readEntity convert
         * through epoch milliseconds.
         */
        public final static Property Created = new Property(8, java.util.Date.class, "created", false, "CREATED");
        public final static Property Error = new Property(9, String.class, "error", false, "ERROR");
    }

    /**
     * Kept only so attachEntity can pass it to each entity; the superclass receives it separately
     * in the constructor.
     */
    private DaoSession daoSession;

    public PrintJobsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true adds "IF NOT EXISTS " so an existing table is left as is; false makes
        // SQLite fail if PRINT_JOBS already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must stay in step with Properties, bindValues and both readEntity
        // methods. No column has NOT NULL, so any field may be stored as NULL.
        db.execSQL("CREATE TABLE " + constraint + "'PRINT_JOBS' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'ID_PRINTERI' INTEGER," + // 1: idPrinteri
                "'FILE_PATH' TEXT," + // 2: filePath
                "'FILE_NAME' TEXT," + // 3: fileName
                "'MIME_TYPE' TEXT," + // 4: mimeType
                "'HEADING' TEXT," + // 5: heading
                "'DESCRIPTION' TEXT," + // 6: description
                "'BASEPATH' TEXT," + // 7: basepath
                "'CREATED' INTEGER," + // 8: created
                "'ERROR' TEXT);"); // 9: error
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQLite error; with true it does
        // nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PRINT_JOBS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PrintJobs entity) {
        // Clears values left from the previous entity bound to this statement, so fields that are
        // null now become NULL instead of reusing them.
        stmt.clearBindings();
 
        // A null id stays unbound, so the insert gets a generated _id; an existing id is bound at
        // index 1, ordinal 0 plus one.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Null stays unbound and is stored as NULL rather than 0.
        Long idPrinteri = entity.getPrinterId();
        if (idPrinteri != null) {
            stmt.bindLong(2, idPrinteri);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(3, filePath);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(4, fileName);
        }
 
        String mimeType = entity.getMimeType();
        if (mimeType != null) {
            stmt.bindString(5, mimeType);
        }
 
        String heading = entity.getHeading();
        if (heading != null) {
            stmt.bindString(6, heading);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(7, description);
        }
 
        String basepath = entity.getBasepath();
        if (basepath != null) {
            stmt.bindString(8, basepath);
        }
 
        java.util.Date created = entity.getCreated();
        if (created != null) {
            // Stores the creation time as epoch milliseconds; a Date of one minute after the epoch
            // becomes 60000.
            stmt.bindLong(9, created.getTime());
        }
 
        String error = entity.getError();
        if (error != null) {
            stmt.bindString(10, error);
        }
    }

    /**
     * Called for entities AbstractDao loads or inserts, so those instances can call delete without
     * being attached by hand.
     */
    @Override
    protected void attachEntity(PrintJobs entity) {
        // The superclass call runs first; then the session is handed over so the entity's private
        // DAO reference is set.
        super.attachEntity(entity);
        entity.attachDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks where this table's columns begin in the cursor; the key is the first column
        // read from there.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PrintJobs readEntity(Cursor cursor, int offset) {
        // Each isNull check maps SQL NULL to Java null. Offset 8 is rebuilt as a Date from stored
        // milliseconds; for example 60000 becomes one minute after the epoch.
        PrintJobs entity = new PrintJobs( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // idPrinteri
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // filePath
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fileName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mimeType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // heading
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // description
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // basepath
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // created
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // error
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PrintJobs entity, int offset) {
        // Overwrites every field of the given instance, so a NULL column clears a value it held
        // before.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPrinterId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setFilePath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFileName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMimeType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setHeading(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDescription(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBasepath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCreated(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setError(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PrintJobs entity, long rowId) {
        // The row id SQLite returns equals the new _id, so the entity's id is set to it and it
        // becomes the key for later operations.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PrintJobs entity) {
        // A null entity or one not yet inserted yields a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows update operations on PRINT_JOBS rows through AbstractDao.
        return true;
    }
    
}

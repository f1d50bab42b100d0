/*
 * Maps MailQueue objects to the ten-column MAIL_QUEUE table for greenDAO's AbstractDao. bindValues
 * fills statement slots 1 to 10, and both readEntity forms read cursor columns offset to offset +
 * 9, in the order set by Properties and createTable. Every column is nullable, so each field is
 * bound only when non-null. The creation time is kept as epoch milliseconds, and after an insert
 * the row id SQLite assigned is copied into the entity.
 */
package co.torrafen.fiskal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "MAIL_QUEUE".
*/
public class MailQueueDao extends AbstractDao<MailQueue, Long> {

    public static final String TABLENAME = "MAIL_QUEUE";

    /**
     * Properties of entity MailQueue.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property ordinal is the column index used by readEntity and one less than the slot
         * used by bindValues, so adding or moving a column means changing these, createTable and
         * both methods together.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Recipients = new Property(1, String.class, "recipients", false, "RECIPIENTS");
        public final static Property Subject = new Property(2, String.class, "subject", false, "SUBJECT");
        public final static Property Body = new Property(3, String.class, "body", false, "BODY");
        public final static Property MimeType = new Property(4, String.class, "mimeType", false, "MIME_TYPE");
        public final static Property AttachmentPath = new Property(5, String.class, "attachmentPath", false, "ATTACHMENT_PATH");
        public final static Property AttachmentName = new Property(6, String.class, "attachmentName", false, "ATTACHMENT_NAME");
        public final static Property AttachmentMimeType = new Property(7, String.class, "attachmentMimeType", false, "ATTACHMENT_MIME_TYPE");
        public final static Property Created = new Property(8, java.util.Date.class, "created", false, "CREATED");
        public final static Property Error = new Property(9, String.class, "error", false, "ERROR");
    }

    /**
     * This is the only constructor, so the DAO is always built with the DaoSession it belongs to.
     */
    public MailQueueDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS makes a repeat call harmless; without it a second call on the same
        // database fails with an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column except _id accepts NULL, which is what lets bindValues leave null fields
        // unbound.
        db.execSQL("CREATE TABLE " + constraint + "'MAIL_QUEUE' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'RECIPIENTS' TEXT," + // 1: recipients
                "'SUBJECT' TEXT," + // 2: subject
                "'BODY' TEXT," + // 3: body
                "'MIME_TYPE' TEXT," + // 4: mimeType
                "'ATTACHMENT_PATH' TEXT," + // 5: attachmentPath
                "'ATTACHMENT_NAME' TEXT," + // 6: attachmentName
                "'ATTACHMENT_MIME_TYPE' TEXT," + // 7: attachmentMimeType
                "'CREATED' INTEGER," + // 8: created
                "'ERROR' TEXT);"); // 9: error
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there throws from execSQL.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MAIL_QUEUE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MailQueue entity) {
        // The statement can be reused, so clearing first makes each null field below go in as SQL
        // NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        // A null id is left unbound, so on insert AUTOINCREMENT assigns the next row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String recipients = entity.getRecipients();
        if (recipients != null) {
            stmt.bindString(2, recipients);
        }
 
        String subject = entity.getSubject();
        if (subject != null) {
            stmt.bindString(3, subject);
        }
 
        String body = entity.getBody();
        if (body != null) {
            stmt.bindString(4, body);
        }
 
        String mimeType = entity.getMimeType();
        if (mimeType != null) {
            stmt.bindString(5, mimeType);
        }
 
        // Only the path text is stored; the file it names is not opened or checked here.
        String attachmentPath = entity.getAttachmentPath();
        if (attachmentPath != null) {
            stmt.bindString(6, attachmentPath);
        }
 
        String attachmentName = entity.getAttachmentName();
        if (attachmentName != null) {
            stmt.bindString(7, attachmentName);
        }
 
        String attachmentMimeType = entity.getAttachmentMimeType();
        if (attachmentMimeType != null) {
            stmt.bindString(8, attachmentMimeType);
        }
 
        // CREATED holds getTime(), the milliseconds since the epoch; a Date with getTime() 90000
        // is bound as 90000 and read back as new Date(90000).
        java.util.Date created = entity.getCreated();
        if (created != null) {
            stmt.bindLong(9, created.getTime());
        }
 
        // Slot 10 is the last parameter and matches ERROR at column index 9.
        String error = entity.getError();
        if (error != null) {
            stmt.bindString(10, error);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key from column 0 past offset, without building an entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MailQueue readEntity(Cursor cursor, int offset) {
        // Every column goes through isNull, so a NULL stays null instead of becoming 0, an empty
        // string or a Date at epoch 0.
        MailQueue entity = new MailQueue( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // recipients
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // subject
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // body
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mimeType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // attachmentPath
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // attachmentName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // attachmentMimeType
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // created
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // error
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MailQueue entity, int offset) {
        // Refresh form: sets each field of an existing object from the row, using the same column
        // offsets as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRecipients(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSubject(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBody(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMimeType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAttachmentPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAttachmentName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAttachmentMimeType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCreated(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setError(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MailQueue entity, long rowId) {
        // Stores the row id returned by the insert, so the entity now has the key that getKey
        // returns.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MailQueue entity) {
        // A null entity and a not-yet-inserted entity both give null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets AbstractDao issue an UPDATE for a loaded entity keyed on _id.
        return true;
    }
    
}

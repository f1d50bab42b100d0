/*
 * Maps Moneta objects to rows of the MONETA SQLite table for the greenDAO AbstractDao base class,
 * which does its reads and writes through the overrides here. On save the base class calls
 * bindValues to fill a prepared statement, and after an insert it calls updateKeyAfterInsert to
 * copy the new row id into the entity. On load it calls readKey and readEntity with a cursor
 * offset that points at the first MONETA column. The column order in createTable, the ordinals in
 * Properties, the bind indexes and the cursor offsets must all agree, so a column that is added or
 * moved has to change in all four places.
 */
package co.torrafen.fiskal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "MONETA".
*/
public class MonetaDao extends AbstractDao<Moneta, Long> {

    /**
     * Queries use this name, so it must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "MONETA";

    /**
     * Properties of entity Moneta.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives the ordinal, the Java type, the field name, a primary-key flag and
         * the column name. The ordinal equals the column's position in createTable and its offset
         * from the cursor start in readEntity, and the bind index is the ordinal plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AcquirerName = new Property(1, String.class, "acquirerName", false, "ACQUIRER_NAME");
        public final static Property Amount = new Property(2, String.class, "amount", false, "AMOUNT");
        public final static Property CardType = new Property(3, String.class, "cardType", false, "CARD_TYPE");
        public final static Property IssuerName = new Property(4, String.class, "issuerName", false, "ISSUER_NAME");
        public final static Property LastAccess = new Property(5, java.util.Date.class, "lastAccess", false, "LAST_ACCESS");
        public final static Property MpCode = new Property(6, String.class, "mpCode", false, "MP_CODE");
        public final static Property ReferenceId = new Property(7, String.class, "referenceId", false, "REFERENCE_ID");
        public final static Property Status = new Property(8, int.class, "status", false, "STATUS");
        public final static Property Tid = new Property(9, int.class, "tid", false, "TID");
        public final static Property Vcn = new Property(10, String.class, "vcn", false, "VCN");
    }

    public MonetaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The trailing space matters. With true the statement starts "CREATE TABLE IF NOT EXISTS
        // 'MONETA' (", which does nothing if the table exists; with false it starts "CREATE TABLE
        // 'MONETA' (" and fails when the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'MONETA' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'ACQUIRER_NAME' TEXT," + // 1: acquirerName
                "'AMOUNT' TEXT," + // 2: amount
                "'CARD_TYPE' TEXT," + // 3: cardType
                "'ISSUER_NAME' TEXT," + // 4: issuerName
                "'LAST_ACCESS' INTEGER," + // 5: lastAccess
                "'MP_CODE' TEXT," + // 6: mpCode
                "'REFERENCE_ID' TEXT," + // 7: referenceId
                "'STATUS' INTEGER NOT NULL ," + // 8: status
                "'TID' INTEGER NOT NULL ," + // 9: tid
                "'VCN' TEXT);"); // 10: vcn
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false the statement is "DROP TABLE 'MONETA'", which fails when the table
        // is absent; either way every stored row is lost.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MONETA'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Moneta entity) {
        // The same statement can be bound for entity after entity, so clearing comes first. A
        // parameter skipped below because its field is null then goes in as NULL instead of
        // keeping an earlier entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite picks a fresh key for the AUTOINCREMENT
        // column, and updateKeyAfterInsert writes that key back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String acquirerName = entity.getAcquirerName();
        if (acquirerName != null) {
            stmt.bindString(2, acquirerName);
        }
 
        String amount = entity.getAmount();
        if (amount != null) {
            stmt.bindString(3, amount);
        }
 
        String cardType = entity.getCardType();
        if (cardType != null) {
            stmt.bindString(4, cardType);
        }
 
        String issuerName = entity.getIssuerName();
        if (issuerName != null) {
            stmt.bindString(5, issuerName);
        }
 
        java.util.Date lastAccess = entity.getLastAccess();
        if (lastAccess != null) {
            // Dates are stored as epoch milliseconds in an INTEGER column; a Date whose getTime()
            // is 1000 is stored as 1000 and read back as new Date(1000).
            stmt.bindLong(6, lastAccess.getTime());
        }
 
        String mpCode = entity.getMpCode();
        if (mpCode != null) {
            stmt.bindString(7, mpCode);
        }
 
        String referenceId = entity.getReferenceId();
        if (referenceId != null) {
            stmt.bindString(8, referenceId);
        }
        // status and tid are primitive ints in NOT NULL columns, so they are bound on every call
        // and a zero is stored as 0, never as NULL.
        stmt.bindLong(9, entity.getStatus());
        stmt.bindLong(10, entity.getTid());
 
        String vcn = entity.getVcn();
        if (vcn != null) {
            stmt.bindString(11, vcn);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset + 0 is the _id column; the offset lets MONETA columns start later in a cursor
        // that also holds other tables' columns. A NULL id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Moneta readEntity(Cursor cursor, int offset) {
        // The arguments follow the column order, and each cursor index is the offset plus the
        // Property ordinal. Nullable columns become null on a NULL cell, while status and tid are
        // read with getInt directly because their columns are NOT NULL.
        Moneta entity = new Moneta( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // acquirerName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // amount
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // cardType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // issuerName
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // lastAccess
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // mpCode
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // referenceId
            cursor.getInt(offset + 8), // status
            cursor.getInt(offset + 9), // tid
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // vcn
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Moneta entity, int offset) {
        // Refreshes an existing instance in place from the same columns and overwrites every
        // field, including fields that become null where the cells are NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAcquirerName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAmount(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCardType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIssuerName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLastAccess(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setMpCode(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setReferenceId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setStatus(cursor.getInt(offset + 8));
        entity.setTid(cursor.getInt(offset + 9));
        entity.setVcn(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Moneta entity, long rowId) {
        // rowId is the key SQLite assigned on insert; storing it in the entity lets later updates
        // and deletes find the same row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Moneta entity) {
        // A null entity yields a null key rather than an exception.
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
    
}

/*
 * Maps NarudzbeHdr objects to and from the NARUDZBE_HDR table for greenDAO's AbstractDao, using
 * the same scheme as NarudzbeDao. Properties ordinals, CREATE TABLE column order, bind indexes one
 * above the ordinal and cursor offsets all follow one column order. bindValues reads the discount
 * through getDiscountPercent into POPUST_POSTO, and both readEntity methods write it back through
 * setPopustPosto. updateKeyAfterInsert gives inserted objects their row id, and attachEntity
 * connects each managed object to the session its relationship getters need.
 */
package co.torrafen.fiskal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import de.greenrobot.dao.internal.DaoConfig;

/**
 * Code-based, DAO for entity mapped to table NARUDZBE_HDR.
 */
public class NarudzbeHdrDao extends AbstractDao<NarudzbeHdr, Long> {

    public static final String TABLENAME = "NARUDZBE_HDR";

    /**
     * Properties of entity NarudzbeHdr.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal i is column i in createTable and cursor offset plus i in readEntity; bindValues
         * uses index i + 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Napomena = new Property(1, String.class, "napomena", false, "NAPOMENA");
        public final static Property IdPartneri = new Property(2, Long.class, "idPartneri", false, "ID_PARTNERI");
        public final static Property IdOperateri = new Property(3, Long.class, "idOperateri", false, "ID_OPERATERI");
        public final static Property PopustPosto = new Property(4, double.class, "popustPosto", false, "POPUST_POSTO");
        public final static Property BrojStola = new Property(5, Integer.class, "brojStola", false, "BROJ_STOLA");
        public final static Property RokPlacanja = new Property(6, int.class, "rokPlacanja", false, "ROK_PLACANJA");
        public final static Property TransactionId = new Property(7, String.class, "transactionId", false, "TRANSACTION_ID");
        public final static Property Token = new Property(8, String.class, "token", false, "TOKEN");
        public final static Property PaymentJson = new Property(9, String.class, "paymentJson", false, "PAYMENT_JSON");
        public final static Property IdMoneta = new Property(10, Long.class, "idMoneta", false, "ID_MONETA");
        /**
         * A primitive boolean, stored in an INTEGER NOT NULL column as 1 or 0.
         */
        public final static Property ReverseCharge = new Property(11, boolean.class, "reverseCharge", false, "REVERSE_CHARGE");
    }

    /**
     * The session handed to each entity in attachEntity.
     */
    private DaoSession daoSession;

    public NarudzbeHdrDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'NARUDZBE_HDR'
        // (...), so rerunning it on a database that already has the table does not fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'NARUDZBE_HDR' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'NAPOMENA' TEXT," + // 1: napomena
                "'ID_PARTNERI' INTEGER," + // 2: idPartneri
                "'ID_OPERATERI' INTEGER," + // 3: idOperateri
                "'POPUST_POSTO' REAL NOT NULL ," + // 4: popustPosto
                "'BROJ_STOLA' INTEGER," + // 5: brojStola
                "'ROK_PLACANJA' INTEGER NOT NULL ," + // 6: rokPlacanja
                "'TRANSACTION_ID' TEXT," + // 7: transactionId
                "'TOKEN' TEXT," + // 8: token
                "'PAYMENT_JSON' TEXT," + // 9: paymentJson
                "'ID_MONETA' INTEGER," + // 10: idMoneta
                "'REVERSE_CHARGE' INTEGER NOT NULL );"); // 11: reverseCharge
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true a missing table is not an error; this statement leaves untouched the
        // NARUDZBE rows that point here through ID_NARUDZBE_HDR.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NARUDZBE_HDR'";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, NarudzbeHdr entity) {
        // Unbinds every parameter first, so each nullable field skipped below ends up as SQL NULL
        // and not as a value left from an earlier bind.
        stmt.clearBindings();

        Long id = entity.getId();
        // Null before insert, in which case the AUTOINCREMENT primary key picks the row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String napomena = entity.getNapomena();
        if (napomena != null) {
            stmt.bindString(2, napomena);
        }

        Long idPartneri = entity.getIdPartneri();
        if (idPartneri != null) {
            stmt.bindLong(3, idPartneri);
        }

        Long idOperateri = entity.getIdOperateri();
        if (idOperateri != null) {
            stmt.bindLong(4, idOperateri);
        }
        // POPUST_POSTO and ROK_PLACANJA are NOT NULL and come from primitives, so they are bound
        // unconditionally.
        stmt.bindDouble(5, entity.getDiscountPercent());

        Integer brojStola = entity.getBrojStola();
        if (brojStola != null) {
            stmt.bindLong(6, brojStola);
        }
        stmt.bindLong(7, entity.getRokPlacanja());

        String transactionId = entity.getTransactionId();
        if (transactionId != null) {
            stmt.bindString(8, transactionId);
        }

        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(9, token);
        }

        String paymentJson = entity.getPaymentJson();
        if (paymentJson != null) {
            stmt.bindString(10, paymentJson);
        }

        Long idMoneta = entity.getIdMoneta();
        if (idMoneta != null) {
            stmt.bindLong(11, idMoneta);
        }
        // reverseCharge is written as 1 for true and 0 for false.
        stmt.bindLong(12, entity.getReverseCharge() ? 1L : 0L);
    }

    @Override
    protected void attachEntity(NarudzbeHdr entity) {
        super.attachEntity(entity);
        // Gives the entity its session, which getPartneri, getNarudzbe, delete and update
        // need.
        entity.attachDaoSession(daoSession);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, which comes first in this entity's block of the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public NarudzbeHdr readEntity(Cursor cursor, int offset) {
        // isNull guards only the nullable columns. The three NOT NULL columns are read directly,
        // and REVERSE_CHARGE becomes true for any non-zero value.
        NarudzbeHdr entity = new NarudzbeHdr(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // napomena
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // idPartneri
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // idOperateri
                cursor.getDouble(offset + 4), // popustPosto
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // brojStola
                cursor.getInt(offset + 6), // rokPlacanja
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // transactionId
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // token
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // paymentJson
                cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // idMoneta
                cursor.getShort(offset + 11) != 0 // reverseCharge
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, NarudzbeHdr entity, int offset) {
        // Refreshes the column fields only. A cached narudzbeList or partneri stays until
        // resetNarudzbe is called or a changed idPartneri triggers a reload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNapomena(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIdPartneri(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setIdOperateri(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setPopustPosto(cursor.getDouble(offset + 4));
        entity.setBrojStola(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setRokPlacanja(cursor.getInt(offset + 6));
        entity.setTransactionId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setToken(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPaymentJson(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setIdMoneta(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        // Same non-zero test as the constructor-based readEntity; for example, a stored 1 gives
        // true.
        entity.setReverseCharge(cursor.getShort(offset + 11) != 0);

    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(NarudzbeHdr entity, long rowId) {
        // Called after an insert with the new row id. Storing it makes getNarudzbe query by the
        // right id and lets update and delete find the row.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(NarudzbeHdr entity) {
        // Gives null both for a null entity and for one that has not been inserted yet.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}

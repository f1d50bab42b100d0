/*
 * Maps Racuni objects to and from rows of the RACUNI SQLite table, as a subclass of greenDAO's
 * AbstractDao. createTable and dropTable manage the schema. bindValues writes an entity into a
 * prepared statement. The two readEntity overloads and readKey turn cursor rows back into
 * entities. All of them share one column order, which Properties records by ordinal: property n is
 * table column n, statement bind index n+1 and cursor position offset+n. After an insert,
 * updateKeyAfterInsert copies the new row id into the entity, and attachEntity gives every
 * attached entity the DaoSession this DAO was built with.
 */
package co.torrafen.fiskal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "RACUNI".
*/
public class RacuniDao extends AbstractDao<Racuni, Long> {

    /**
     * The same table name is also written literally inside the SQL strings of createTable and
     * dropTable, so all three must agree.
     */
    public static final String TABLENAME = "RACUNI";

    /**
     * Properties of entity Racuni.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The fourth argument marks the primary key; Id is the only property here with true, and
         * its column _id is the AUTOINCREMENT key that createTable declares.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Date properties such as this one and VrijemeFiskalizacije are kept as INTEGER columns of
         * epoch milliseconds: bindValues stores getTime(), and the readers wrap the long in a new
         * Date.
         */
        public final static Property DatumVrijeme = new Property(1, java.util.Date.class, "datumVrijeme", false, "DATUM_VRIJEME");
        public final static Property OznakaPP = new Property(2, String.class, "oznakaPP", false, "OZNAKA_PP");
        public final static Property OznakaNpuString = new Property(3, String.class, "oznakaNpuString", false, "OZNAKA_NPU_STRING");
        /**
         * A wrapper type such as Long marks a nullable column, while a primitive type such as the
         * long of OznakaRacuna on the next line marks a NOT NULL column; createTable and
         * bindValues follow this split.
         */
        public final static Property OznakaNpu = new Property(4, Long.class, "oznakaNpu", false, "OZNAKA_NPU");
        public final static Property OznakaRacuna = new Property(5, long.class, "oznakaRacuna", false, "OZNAKA_RACUNA");
        public final static Property UkupanIznos = new Property(6, long.class, "ukupanIznos", false, "UKUPAN_IZNOS");
        public final static Property UkupanIznosZaPlatiti = new Property(7, long.class, "ukupanIznosZaPlatiti", false, "UKUPAN_IZNOS_ZA_PLATITI");
        /**
         * POPUST_POSTO is the only REAL column of the table, so it is bound with bindDouble and
         * read with getDouble.
         */
        public final static Property PopustPosto = new Property(8, double.class, "popustPosto", false, "POPUST_POSTO");
        /**
         * Primitive booleans are stored as INTEGER 1 or 0 in NOT NULL columns, and any non-zero
         * value reads back as true.
         */
        public final static Property Fiskaliziran = new Property(9, boolean.class, "fiskaliziran", false, "FISKALIZIRAN");
        public final static Property NaknadnaFiskalizacija = new Property(10, boolean.class, "naknadnaFiskalizacija", false, "NAKNADNA_FISKALIZACIJA");
        public final static Property VrijemeFiskalizacije = new Property(11, java.util.Date.class, "vrijemeFiskalizacije", false, "VRIJEME_FISKALIZACIJE");
        public final static Property Jir = new Property(12, String.class, "jir", false, "JIR");
        public final static Property Zki = new Property(13, String.class, "zki", false, "ZKI");
        public final static Property Uuid = new Property(14, String.class, "uuid", false, "UUID");
        public final static Property Greske = new Property(15, String.class, "greske", false, "GRESKE");
        public final static Property PdvJeUsustavu = new Property(16, boolean.class, "pdvJeUsustavu", false, "PDV_JE_USUSTAVU");
        public final static Property R1R2 = new Property(17, int.class, "r1R2", false, "R1_R2");
        public final static Property FormatRacuna = new Property(18, int.class, "formatRacuna", false, "FORMAT_RACUNA");
        public final static Property RokPlacanja = new Property(19, int.class, "rokPlacanja", false, "ROK_PLACANJA");
        public final static Property ReverseCharge = new Property(20, boolean.class, "reverseCharge", false, "REVERSE_CHARGE");
        public final static Property Napomena = new Property(21, String.class, "napomena", false, "NAPOMENA");
        public final static Property IdNaciniPlacanja = new Property(22, long.class, "idNaciniPlacanja", false, "ID_NACINI_PLACANJA");
        public final static Property IdPartneri = new Property(23, Long.class, "idPartneri", false, "ID_PARTNERI");
        public final static Property IdOperateri = new Property(24, Long.class, "idOperateri", false, "ID_OPERATERI");
        public final static Property IdMoneta = new Property(25, Long.class, "idMoneta", false, "ID_MONETA");
        public final static Property StornoRacunId = new Property(26, Long.class, "stornoRacunId", false, "STORNO_RACUN_ID");
        public final static Property IdZ = new Property(27, long.class, "idZ", false, "ID_Z");
        public final static Property PrintCount = new Property(28, int.class, "printCount", false, "PRINT_COUNT");
        /**
         * PrintQr is the only nullable boolean, so it has three states: NULL, 0 and 1.
         */
        public final static Property PrintQr = new Property(29, Boolean.class, "printQr", false, "PRINT_QR");
        public final static Property OslobodjenoPdv = new Property(30, Long.class, "oslobodjenoPdv", false, "OSLOBODJENO_PDV");
        public final static Property Marza = new Property(31, Long.class, "marza", false, "MARZA");
        public final static Property NePodlijeze = new Property(32, Long.class, "nePodlijeze", false, "NE_PODLIJEZE");
        public final static Property Valuta = new Property(33, String.class, "valuta", false, "VALUTA");
        public final static Property IznosValuta = new Property(34, long.class, "iznosValuta", false, "IZNOS_VALUTA");
        public final static Property PaymentJson = new Property(35, String.class, "paymentJson", false, "PAYMENT_JSON");
        public final static Property BackupTime = new Property(36, Long.class, "backupTime", false, "BACKUP_TIME");
    }

    /**
     * Passed to every entity in attachEntity; the same session also goes to the base class through
     * super.
     */
    private DaoSession daoSession;

    public RacuniDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false the prefix is empty, so running createTable against an existing
        // RACUNI table makes SQLite raise an error instead of doing nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here must match the Properties ordinals, which the trailing number
        // notes repeat. Primitive properties get NOT NULL, and wrapper properties get plain
        // nullable columns.
        db.execSQL("CREATE TABLE " + constraint + "'RACUNI' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'DATUM_VRIJEME' INTEGER," + // 1: datumVrijeme
                "'OZNAKA_PP' TEXT," + // 2: oznakaPP
                "'OZNAKA_NPU_STRING' TEXT," + // 3: oznakaNpuString
                "'OZNAKA_NPU' INTEGER," + // 4: oznakaNpu
                "'OZNAKA_RACUNA' INTEGER NOT NULL ," + // 5: oznakaRacuna
                "'UKUPAN_IZNOS' INTEGER NOT NULL ," + // 6: ukupanIznos
                "'UKUPAN_IZNOS_ZA_PLATITI' INTEGER NOT NULL ," + // 7: ukupanIznosZaPlatiti
                "'POPUST_POSTO' REAL NOT NULL ," + // 8: popustPosto
                "'FISKALIZIRAN' INTEGER NOT NULL ," + // 9: fiskaliziran
                "'NAKNADNA_FISKALIZACIJA' INTEGER NOT NULL ," + // 10: naknadnaFiskalizacija
                "'VRIJEME_FISKALIZACIJE' INTEGER," + // 11: vrijemeFiskalizacije
                "'JIR' TEXT," + // 12: jir
                "'ZKI' TEXT," + // 13: zki
                "'UUID' TEXT," + // 14: uuid
                "'GRESKE' TEXT," + // 15: greske
                "'PDV_JE_USUSTAVU' INTEGER NOT NULL ," + // 16: pdvJeUsustavu
                "'R1_R2' INTEGER NOT NULL ," + // 17: r1R2
                "'FORMAT_RACUNA' INTEGER NOT NULL ," + // 18: formatRacuna
                "'ROK_PLACANJA' INTEGER NOT NULL ," + // 19: rokPlacanja
                "'REVERSE_CHARGE' INTEGER NOT NULL ," + // 20: reverseCharge
                "'NAPOMENA' TEXT," + // 21: napomena
                "'ID_NACINI_PLACANJA' INTEGER NOT NULL ," + // 22: idNaciniPlacanja
                "'ID_PARTNERI' INTEGER," + // 23: idPartneri
                "'ID_OPERATERI' INTEGER," + // 24: idOperateri
                "'ID_MONETA' INTEGER," + // 25: idMoneta
                "'STORNO_RACUN_ID' INTEGER," + // 26: stornoRacunId
                "'ID_Z' INTEGER NOT NULL ," + // 27: idZ
                "'PRINT_COUNT' INTEGER NOT NULL ," + // 28: printCount
                "'PRINT_QR' INTEGER," + // 29: printQr
                "'OSLOBODJENO_PDV' INTEGER," + // 30: oslobodjenoPdv
                "'MARZA' INTEGER," + // 31: marza
                "'NE_PODLIJEZE' INTEGER," + // 32: nePodlijeze
                "'VALUTA' TEXT," + // 33: valuta
                "'IZNOS_VALUTA' INTEGER NOT NULL ," + // 34: iznosValuta
                "'PAYMENT_JSON' TEXT," + // 35: paymentJson
                "'BACKUP_TIME' INTEGER);"); // 36: backupTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there raises an error from SQLite.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RACUNI'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Racuni entity) {
        // The statement can be reused from one entity to the next, so every parameter is reset to
        // NULL first; a nullable field that is skipped below then writes NULL rather than a value
        // left over from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, and SQLite then assigns the next AUTOINCREMENT row
        // id; updateKeyAfterInsert copies that id back into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        java.util.Date datumVrijeme = entity.getDate();
        if (datumVrijeme != null) {
            // A Date whose getTime() is 1500 is stored as 1500, and readEntity rebuilds it as new
            // Date(1500).
            stmt.bindLong(2, datumVrijeme.getTime());
        }
 
        String oznakaPP = entity.getLocationCode();
        if (oznakaPP != null) {
            stmt.bindString(3, oznakaPP);
        }
 
        String oznakaNpuString = entity.getElectronicDeviceId();
        if (oznakaNpuString != null) {
            stmt.bindString(4, oznakaNpuString);
        }
 
        Long oznakaNpu = entity.getOznakaNpu();
        if (oznakaNpu != null) {
            stmt.bindLong(5, oznakaNpu);
        }
        // Primitive getters are bound unconditionally because their columns are NOT NULL. The
        // column is chosen by bind index, not by getter name: getInvoiceNumber goes to index 6,
        // which is ordinal 5, OZNAKA_RACUNA.
        stmt.bindLong(6, entity.getInvoiceNumber());
        stmt.bindLong(7, entity.getInvoiceAmount());
        stmt.bindLong(8, entity.getTotal());
        stmt.bindDouble(9, entity.getDiscountPercent());
        // true is stored as 1 and false as 0, matching the getShort(...) != 0 test in both
        // readers.
        stmt.bindLong(10, entity.getFiskaliziran() ? 1L: 0L);
        stmt.bindLong(11, entity.getNaknadnaFiskalizacija() ? 1L: 0L);
 
        java.util.Date vrijemeFiskalizacije = entity.getVrijemeFiskalizacije();
        if (vrijemeFiskalizacije != null) {
            stmt.bindLong(12, vrijemeFiskalizacije.getTime());
        }
 
        String jir = entity.getJir();
        if (jir != null) {
            stmt.bindString(13, jir);
        }
 
        String zki = entity.getZki();
        if (zki != null) {
            stmt.bindString(14, zki);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(15, uuid);
        }
 
        String greske = entity.getGreske();
        if (greske != null) {
            stmt.bindString(16, greske);
        }
        stmt.bindLong(17, entity.isVatRegistered() ? 1L: 0L);
        // Index 18 is ordinal 17, the R1_R2 column, so getInvoiceType fills R1_R2. Likewise
        // getFormat fills FORMAT_RACUNA and getPaymentDueDays fills ROK_PLACANJA.
        stmt.bindLong(18, entity.getInvoiceType());
        stmt.bindLong(19, entity.getFormat());
        stmt.bindLong(20, entity.getPaymentDueDays());
        stmt.bindLong(21, entity.isReverseCharge() ? 1L: 0L);
 
        String napomena = entity.getNapomena();
        if (napomena != null) {
            stmt.bindString(22, napomena);
        }
        // getPaymentMethodId returns a primitive, so ID_NACINI_PLACANJA always receives a value,
        // unlike the nullable ID_PARTNERI, ID_OPERATERI, ID_MONETA and STORNO_RACUN_ID that
        // follow.
        stmt.bindLong(23, entity.getPaymentMethodId());
 
        Long idPartneri = entity.getIdPartneri();
        if (idPartneri != null) {
            stmt.bindLong(24, idPartneri);
        }
 
        Long idOperateri = entity.getOperaterId();
        if (idOperateri != null) {
            stmt.bindLong(25, idOperateri);
        }
 
        Long idMoneta = entity.getIdMoneta();
        if (idMoneta != null) {
            stmt.bindLong(26, idMoneta);
        }
 
        Long stornoRacunId = entity.getStornoRacunId();
        if (stornoRacunId != null) {
            stmt.bindLong(27, stornoRacunId);
        }
        stmt.bindLong(28, entity.getZId());
        stmt.bindLong(29, entity.getPrintCount());
 
        Boolean printQr = entity.getPrintQr();
        if (printQr != null) {
            // A null Boolean leaves the column NULL, true binds 1 and false binds 0, so all three
            // states come back unchanged through readEntity.
            stmt.bindLong(30, printQr ? 1L: 0L);
        }
 
        Long oslobodjenoPdv = entity.getExemptVatAmount();
        if (oslobodjenoPdv != null) {
            stmt.bindLong(31, oslobodjenoPdv);
        }
 
        Long marza = entity.getSpecialTaxAmount();
        if (marza != null) {
            stmt.bindLong(32, marza);
        }
 
        Long nePodlijeze = entity.getNontaxableAmount();
        if (nePodlijeze != null) {
            stmt.bindLong(33, nePodlijeze);
        }
 
        String valuta = entity.getSecondCurrency();
        if (valuta != null) {
            stmt.bindString(34, valuta);
        }
        // IZNOS_VALUTA is NOT NULL, so it is written even when VALUTA was left NULL just above.
        stmt.bindLong(35, entity.getSecondCurrencyTotal());
 
        String paymentJson = entity.getWsPayData();
        if (paymentJson != null) {
            stmt.bindString(36, paymentJson);
        }
 
        Long backupTime = entity.getBackupTime();
        if (backupTime != null) {
            // Bind index 37 is ordinal 36, the last of the 37 columns; getWsPayData just above
            // fills PAYMENT_JSON.
            stmt.bindLong(37, backupTime);
        }
    }

    @Override
    protected void attachEntity(Racuni entity) {
        // The base class attaches the entity first, and then the entity receives the session this
        // DAO holds.
        super.attachEntity(entity);
        entity.attachDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0, _id, counted from offset; it reads as null when the column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Racuni readEntity(Cursor cursor, int offset) {
        // The arguments are passed in column order 0..36, so the Racuni constructor must take its
        // parameters in that same order.
        Racuni entity = new Racuni( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // datumVrijeme
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // oznakaPP
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // oznakaNpuString
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // oznakaNpu
            cursor.getLong(offset + 5), // oznakaRacuna
            cursor.getLong(offset + 6), // ukupanIznos
            cursor.getLong(offset + 7), // ukupanIznosZaPlatiti
            cursor.getDouble(offset + 8), // popustPosto
            cursor.getShort(offset + 9) != 0, // fiskaliziran
            cursor.getShort(offset + 10) != 0, // naknadnaFiskalizacija
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)), // vrijemeFiskalizacije
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // jir
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // zki
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // uuid
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // greske
            cursor.getShort(offset + 16) != 0, // pdvJeUsustavu
            cursor.getInt(offset + 17), // r1R2
            cursor.getInt(offset + 18), // formatRacuna
            cursor.getInt(offset + 19), // rokPlacanja
            cursor.getShort(offset + 20) != 0, // reverseCharge
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // napomena
            cursor.getLong(offset + 22), // idNaciniPlacanja
            cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23), // idPartneri
            cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24), // idOperateri
            cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25), // idMoneta
            cursor.isNull(offset + 26) ? null : cursor.getLong(offset + 26), // stornoRacunId
            cursor.getLong(offset + 27), // idZ
            cursor.getInt(offset + 28), // printCount
            cursor.isNull(offset + 29) ? null : cursor.getShort(offset + 29) != 0, // printQr
            cursor.isNull(offset + 30) ? null : cursor.getLong(offset + 30), // oslobodjenoPdv
            cursor.isNull(offset + 31) ? null : cursor.getLong(offset + 31), // marza
            cursor.isNull(offset + 32) ? null : cursor.getLong(offset + 32), // nePodlijeze
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // valuta
            cursor.getLong(offset + 34), // iznosValuta
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // paymentJson
            cursor.isNull(offset + 36) ? null : cursor.getLong(offset + 36) // backupTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Racuni entity, int offset) {
        // This is the in-place form: it overwrites every field of an existing instance, including
        // the id, with the same null checks as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setLocationCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setElectronicDeviceId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setOznakaNpu(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        // NOT NULL columns are read without an isNull check, because bindValues always writes
        // them.
        entity.setInvoiceNumber(cursor.getLong(offset + 5));
        entity.setInvoiceAmount(cursor.getLong(offset + 6));
        entity.setTotal(cursor.getLong(offset + 7));
        entity.setDiscountPercent(cursor.getDouble(offset + 8));
        entity.setFiskaliziran(cursor.getShort(offset + 9) != 0);
        entity.setNaknadnaFiskalizacija(cursor.getShort(offset + 10) != 0);
        entity.setVrijemeFiskalizacije(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        entity.setJir(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setZki(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setUuid(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setGreske(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setVatRegistered(cursor.getShort(offset + 16) != 0);
        entity.setInvoiceType(cursor.getInt(offset + 17));
        entity.setFormat(cursor.getInt(offset + 18));
        entity.setPaymentDueDays(cursor.getInt(offset + 19));
        entity.setReverseCharge(cursor.getShort(offset + 20) != 0);
        entity.setNapomena(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setPaymentMethodId(cursor.getLong(offset + 22));
        entity.setIdPartneri(cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23));
        entity.setOperaterId(cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24));
        entity.setIdMoneta(cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25));
        entity.setStornoRacunId(cursor.isNull(offset + 26) ? null : cursor.getLong(offset + 26));
        entity.setZId(cursor.getLong(offset + 27));
        entity.setPrintCount(cursor.getInt(offset + 28));
        // A NULL column stays null rather than becoming false, which keeps the three states of
        // printQr.
        entity.setPrintQr(cursor.isNull(offset + 29) ? null : cursor.getShort(offset + 29) != 0);
        entity.setExemptVatAmount(cursor.isNull(offset + 30) ? null : cursor.getLong(offset + 30));
        entity.setSpecialTaxAmount(cursor.isNull(offset + 31) ? null : cursor.getLong(offset + 31));
        entity.setNontaxableAmount(cursor.isNull(offset + 32) ? null : cursor.getLong(offset + 32));
        entity.setSecondCurrency(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setSecondCurrencyTotal(cursor.getLong(offset + 34));
        entity.setWsPayData(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setBackupTime(cursor.isNull(offset + 36) ? null : cursor.getLong(offset + 36));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Racuni entity, long rowId) {
        // rowId is the row id that SQLite assigned to the insert. Storing it makes the entity's
        // key match its row, so later calls that look up by getKey find that row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Racuni entity) {
        // A null entity gives a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that Racuni instances can be changed and written back
        // with update.
        return true;
    }
    
}

/*
 * Maps Postavke objects to and from rows of the SQLite table POSTAVKE, which holds an
 * autoincrement _id key followed by 44 nullable text, integer and real columns. The nested
 * Properties class, the CREATE TABLE statement, the bind indexes in bindValues and the cursor
 * offsets in both readEntity methods all follow one column order, so ordinal n is cursor offset n
 * and statement parameter n + 1. The AbstractDao base class calls bindValues when writing, readKey
 * and readEntity when loading, and updateKeyAfterInsert to give a newly inserted object its row
 * id. Booleans are stored as 0 or 1 integers, and a null Java value is stored as SQL NULL.
 */
package co.torrafen.fiskal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "POSTAVKE".
 */
public class PostavkeDao extends AbstractDao<Postavke, Long> {

    /**
     * The base class uses this as the table name. It must stay equal to the literal 'POSTAVKE'
     * written into createTable and dropTable, because those statements do not read this constant.
     */
    public static final String TABLENAME = "POSTAVKE";

    /**
     * Properties of entity Postavke.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds its ordinal, Java type, entity field name, a primary-key flag and
         * its column name. The ordinal is the cursor offset that readEntity uses and is one less
         * than the bind index in bindValues. Only Id is flagged as the primary key, and it maps to
         * the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Ordinal 1 means this value is read from cursor offset + 1 and bound as statement
         * parameter 2. Inserting a property in the middle would shift every later ordinal, bind
         * index and offset, and all of them would have to move together.
         */
        public final static Property Oib_poduzetnika = new Property(1, String.class, "oibPoduzetnika", false, "OIB_PODUZETNIKA");
        public final static Property Naziv_poduzetnika = new Property(2, String.class, "nazivPoduzetnika", false, "NAZIV_PODUZETNIKA");
        public final static Property EmailPoduzetnika = new Property(3, String.class, "emailPoduzetnika", false, "EMAIL_PODUZETNIKA");
        public final static Property Password = new Property(4, String.class, "password", false, "PASSWORD");
        /**
         * Boolean properties use INTEGER columns. bindValues writes 1 or 0, and readEntity turns
         * any nonzero stored number back into true.
         */
        public final static Property Demo_cert = new Property(5, Boolean.class, "demoCert", false, "DEMO_CERT");
        public final static Property Oznaka_npu = new Property(6, String.class, "oznakaNpu", false, "OZNAKA_NPU");
        public final static Property Oznaka_pp = new Property(7, String.class, "oznakaPp", false, "OZNAKA_PP");
        /**
         * Long properties, this one and the one at ordinal 11, are stored in INTEGER columns and
         * read back with getLong, so the full 64-bit range survives a round trip.
         */
        public final static Property Oznaka_prvog_racuna = new Property(8, Long.class, "oznakaPrvogRacuna", false, "OZNAKA_PRVOG_RACUNA");
        public final static Property Pdv_je_u_sustavu = new Property(9, Boolean.class, "pdvJeUSustavu", false, "PDV_JE_U_SUSTAVU");
        public final static Property R1r2 = new Property(10, String.class, "r1r2", false, "R1R2");
        public final static Property Datum_pocetka_primjene = new Property(11, Long.class, "datumPocetkaPrimjene", false, "DATUM_POCETKA_PRIMJENE");
        public final static Property Adresa_ulica = new Property(12, String.class, "adresaUlica", false, "ADRESA_ULICA");
        public final static Property Adresa_kbr = new Property(13, String.class, "adresaKbr", false, "ADRESA_KBR");
        public final static Property Adresa_dodatak_kbr = new Property(14, String.class, "adresaDodatakKbr", false, "ADRESA_DODATAK_KBR");
        public final static Property Adresa_ptt = new Property(15, String.class, "adresaPtt", false, "ADRESA_PTT");
        public final static Property Adresa_naselje = new Property(16, String.class, "adresaNaselje", false, "ADRESA_NASELJE");
        public final static Property Adresa_opcina = new Property(17, String.class, "adresaOpcina", false, "ADRESA_OPCINA");
        public final static Property Adresa_ostalo = new Property(18, String.class, "adresaOstalo", false, "ADRESA_OSTALO");
        public final static Property Adresa_je_fizicka = new Property(19, Boolean.class, "adresaJeFizicka", false, "ADRESA_JE_FIZICKA");
        /**
         * The column name keeps its double underscore as written, and queries built from this
         * Property use that exact name. The Double value goes into a REAL column, as do ordinals
         * 21 and 22.
         */
        public final static Property Adresa_BuildingNumber = new Property(20, Double.class, "adresaBuildingNumber", false, "ADRESA__BUILDING_NUMBER");
        public final static Property Adresa_BuildingSectionNumber = new Property(21, Double.class, "adresaBuildingSectionNumber", false, "ADRESA__BUILDING_SECTION_NUMBER");
        public final static Property Adresa_CadastralNumber = new Property(22, Double.class, "adresaCadastralNumber", false, "ADRESA__CADASTRAL_NUMBER");
        public final static Property Artikli_kao_tipke = new Property(23, String.class, "artikliKaoTipke", false, "ARTIKLI_KAO_TIPKE");
        public final static Property Broj_kopija_racuna = new Property(24, String.class, "brojKopijaRacuna", false, "BROJ_KOPIJA_RACUNA");
        public final static Property Broj_stolova = new Property(25, String.class, "brojStolova", false, "BROJ_STOLOVA");
        /**
         * This timeout and the next one are String values in TEXT columns. The DAO does no numeric
         * parsing or range check, so any text, including an empty string, is stored exactly as
         * given.
         */
        public final static Property ConnectionTimeOutSec = new Property(26, String.class, "connectionTimeOutSec", false, "CONNECTION_TIME_OUT_SEC");
        public final static Property SocketTimeoutSec = new Property(27, String.class, "socketTimeoutSec", false, "SOCKET_TIMEOUT_SEC");
        /**
         * The eight Boolean flags at ordinals 28 to 35 use the same 0/1 storage. Each column is
         * independent here, and null stays distinct from false.
         */
        public final static Property Dnevno_artikli = new Property(28, Boolean.class, "dnevnoArtikli", false, "DNEVNO_ARTIKLI");
        public final static Property Dnevno_grupe = new Property(29, Boolean.class, "dnevnoGrupe", false, "DNEVNO_GRUPE");
        public final static Property Dnevno_operateri = new Property(30, Boolean.class, "dnevnoOperateri", false, "DNEVNO_OPERATERI");
        public final static Property Dnevno_sati = new Property(31, Boolean.class, "dnevnoSati", false, "DNEVNO_SATI");
        public final static Property Period_artikli = new Property(32, Boolean.class, "periodArtikli", false, "PERIOD_ARTIKLI");
        public final static Property Period_grupe = new Property(33, Boolean.class, "periodGrupe", false, "PERIOD_GRUPE");
        public final static Property Period_operateri = new Property(34, Boolean.class, "periodOperateri", false, "PERIOD_OPERATERI");
        public final static Property Period_sati = new Property(35, Boolean.class, "periodSati", false, "PERIOD_SATI");
        public final static Property FiskalizirajTransakcijski = new Property(36, Boolean.class, "fiskalizirajTransakcijski", false, "FISKALIZIRAJ_TRANSAKCIJSKI");
        public final static Property Racun_header = new Property(37, String.class, "racunHeader", false, "RACUN_HEADER");
        public final static Property Racun_footer = new Property(38, String.class, "racunFooter", false, "RACUN_FOOTER");
        public final static Property Radni_nalog_naslov = new Property(39, String.class, "radniNalogNaslov", false, "RADNI_NALOG_NASLOV");
        public final static Property Radni_nalog_footer = new Property(40, String.class, "radniNalogFooter", false, "RADNI_NALOG_FOOTER");
        public final static Property Radno_vrijeme = new Property(41, String.class, "radnoVrijeme", false, "RADNO_VRIJEME");
        /**
         * This is the only Integer property. It is bound with bindLong, which widens it without
         * loss, and read back with getInt.
         */
        public final static Property SortiranjeArtikala = new Property(42, Integer.class, "sortiranjeArtikala", false, "SORTIRANJE_ARTIKALA");
        /**
         * Ordinals 43 and 44 are the last columns. A new property would take ordinal 45 and would
         * also need a new column, bind index 46 and cursor offset offset + 45.
         */
        public final static Property Zmobitel1 = new Property(43, String.class, "zmobitel1", false, "ZMOBITEL1");
        public final static Property Zemails = new Property(44, String.class, "zemails", false, "ZEMAILS");
    }

    /**
     * Passes only the table configuration to the base class.
     */
    public PostavkeDao(DaoConfig config) {
        super(config);
    }

    /**
     * Also hands the base class the DaoSession that this DAO belongs to.
     */
    public PostavkeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the prefix turns the statement into a no-op when the table
        // already exists. With false, creating a table that already exists makes SQLite raise an
        // error, which execSQL throws.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column names are single-quoted and listed in ordinal order, and every column is
        // nullable. Because _id is INTEGER PRIMARY KEY AUTOINCREMENT, SQLite assigns a new id when
        // the inserted id is NULL and does not reuse the ids of deleted rows. Changing this list
        // requires matching changes to Properties, bindValues and both readEntity methods.
        db.execSQL("CREATE TABLE " + constraint + "'POSTAVKE' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'OIB_PODUZETNIKA' TEXT," + // 1: oibPoduzetnika
                "'NAZIV_PODUZETNIKA' TEXT," + // 2: nazivPoduzetnika
                "'EMAIL_PODUZETNIKA' TEXT," + // 3: emailPoduzetnika
                "'PASSWORD' TEXT," + // 4: password
                "'DEMO_CERT' INTEGER," + // 5: demoCert
                "'OZNAKA_NPU' TEXT," + // 6: oznakaNpu
                "'OZNAKA_PP' TEXT," + // 7: oznakaPp
                "'OZNAKA_PRVOG_RACUNA' INTEGER," + // 8: oznakaPrvogRacuna
                "'PDV_JE_U_SUSTAVU' INTEGER," + // 9: pdvJeUSustavu
                "'R1R2' TEXT," + // 10: r1r2
                "'DATUM_POCETKA_PRIMJENE' INTEGER," + // 11: datumPocetkaPrimjene
                "'ADRESA_ULICA' TEXT," + // 12: adresaUlica
                "'ADRESA_KBR' TEXT," + // 13: adresaKbr
                "'ADRESA_DODATAK_KBR' TEXT," + // 14: adresaDodatakKbr
                "'ADRESA_PTT' TEXT," + // 15: adresaPtt
                "'ADRESA_NASELJE' TEXT," + // 16: adresaNaselje
                "'ADRESA_OPCINA' TEXT," + // 17: adresaOpcina
                "'ADRESA_OSTALO' TEXT," + // 18: adresaOstalo
                "'ADRESA_JE_FIZICKA' INTEGER," + // 19: adresaJeFizicka
                "'ADRESA__BUILDING_NUMBER' REAL," + // 20: adresaBuildingNumber
                "'ADRESA__BUILDING_SECTION_NUMBER' REAL," + // 21: adresaBuildingSectionNumber
                "'ADRESA__CADASTRAL_NUMBER' REAL," + // 22: adresaCadastralNumber
                "'ARTIKLI_KAO_TIPKE' TEXT," + // 23: artikliKaoTipke
                "'BROJ_KOPIJA_RACUNA' TEXT," + // 24: brojKopijaRacuna
                "'BROJ_STOLOVA' TEXT," + // 25: brojStolova
                "'CONNECTION_TIME_OUT_SEC' TEXT," + // 26: connectionTimeOutSec
                "'SOCKET_TIMEOUT_SEC' TEXT," + // 27: socketTimeoutSec
                "'DNEVNO_ARTIKLI' INTEGER," + // 28: dnevnoArtikli
                "'DNEVNO_GRUPE' INTEGER," + // 29: dnevnoGrupe
                "'DNEVNO_OPERATERI' INTEGER," + // 30: dnevnoOperateri
                "'DNEVNO_SATI' INTEGER," + // 31: dnevnoSati
                "'PERIOD_ARTIKLI' INTEGER," + // 32: periodArtikli
                "'PERIOD_GRUPE' INTEGER," + // 33: periodGrupe
                "'PERIOD_OPERATERI' INTEGER," + // 34: periodOperateri
                "'PERIOD_SATI' INTEGER," + // 35: periodSati
                "'FISKALIZIRAJ_TRANSAKCIJSKI' INTEGER," + // 36: fiskalizirajTransakcijski
                "'RACUN_HEADER' TEXT," + // 37: racunHeader
                "'RACUN_FOOTER' TEXT," + // 38: racunFooter
                "'RADNI_NALOG_NASLOV' TEXT," + // 39: radniNalogNaslov
                "'RADNI_NALOG_FOOTER' TEXT," + // 40: radniNalogFooter
                "'RADNO_VRIJEME' TEXT," + // 41: radnoVrijeme
                "'SORTIRANJE_ARTIKALA' INTEGER," + // 42: sortiranjeArtikala
                "'ZMOBITEL1' TEXT," + // 43: zmobitel1
                "'ZEMAILS' TEXT);"); // 44: zemails
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes SQLite report an error.
        // With true, the statement does nothing in that case. Dropping the table discards every
        // stored settings row.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'POSTAVKE'";
        // execSQL returns nothing and reports any failure by throwing.
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Postavke entity) {
        // A prepared statement can be bound many times, and every null field below is skipped
        // rather than bound. Clearing first resets all 45 parameters to NULL, so a value from a
        // previously bound entity cannot remain in a slot this entity leaves unbound.
        stmt.clearBindings();

        // A null id leaves parameter 1 as NULL, which lets SQLite choose the next _id on insert. A
        // non-null id is written exactly as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // Parameter indexes start at 1, so each one is the property ordinal plus 1: oibPoduzetnika
        // has ordinal 1 and binds at index 2.
        String oibPoduzetnika = entity.getOibPoduzetnika();
        if (oibPoduzetnika != null) {
            stmt.bindString(2, oibPoduzetnika);
        }

        String nazivPoduzetnika = entity.getNazivPoduzetnika();
        if (nazivPoduzetnika != null) {
            stmt.bindString(3, nazivPoduzetnika);
        }

        String emailPoduzetnika = entity.getEmailPoduzetnika();
        if (emailPoduzetnika != null) {
            stmt.bindString(4, emailPoduzetnika);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(5, password);
        }

        // Booleans are stored as integers: true binds 1, false binds 0, and null stays NULL. All
        // three states therefore survive a round trip.
        Boolean demoCert = entity.getDemoCert();
        if (demoCert != null) {
            stmt.bindLong(6, demoCert ? 1L : 0L);
        }

        String oznakaNpu = entity.getOznakaNpu();
        if (oznakaNpu != null) {
            stmt.bindString(7, oznakaNpu);
        }

        String oznakaPp = entity.getOznakaPp();
        if (oznakaPp != null) {
            stmt.bindString(8, oznakaPp);
        }

        Long oznakaPrvogRacuna = entity.getOznakaPrvogRacuna();
        if (oznakaPrvogRacuna != null) {
            stmt.bindLong(9, oznakaPrvogRacuna);
        }

        Boolean pdvJeUSustavu = entity.getPdvJeUSustavu();
        if (pdvJeUSustavu != null) {
            stmt.bindLong(10, pdvJeUSustavu ? 1L : 0L);
        }

        String r1r2 = entity.getR1r2();
        if (r1r2 != null) {
            stmt.bindString(11, r1r2);
        }

        Long datumPocetkaPrimjene = entity.getDatumPocetkaPrimjene();
        if (datumPocetkaPrimjene != null) {
            stmt.bindLong(12, datumPocetkaPrimjene);
        }

        String adresaUlica = entity.getAdresaUlica();
        if (adresaUlica != null) {
            stmt.bindString(13, adresaUlica);
        }

        String adresaKbr = entity.getAdresaKbr();
        if (adresaKbr != null) {
            stmt.bindString(14, adresaKbr);
        }

        String adresaDodatakKbr = entity.getAdresaDodatakKbr();
        if (adresaDodatakKbr != null) {
            stmt.bindString(15, adresaDodatakKbr);
        }

        String adresaPtt = entity.getAdresaPtt();
        if (adresaPtt != null) {
            stmt.bindString(16, adresaPtt);
        }

        String adresaNaselje = entity.getAdresaNaselje();
        if (adresaNaselje != null) {
            stmt.bindString(17, adresaNaselje);
        }

        String adresaOpcina = entity.getAdresaOpcina();
        if (adresaOpcina != null) {
            stmt.bindString(18, adresaOpcina);
        }

        String adresaOstalo = entity.getAdresaOstalo();
        if (adresaOstalo != null) {
            stmt.bindString(19, adresaOstalo);
        }

        Boolean adresaJeFizicka = entity.getAdresaJeFizicka();
        if (adresaJeFizicka != null) {
            stmt.bindLong(20, adresaJeFizicka ? 1L : 0L);
        }

        // Double values bind with bindDouble into REAL columns; this one has ordinal 20 and index
        // 21.
        Double adresaBuildingNumber = entity.getAdresaBuildingNumber();
        if (adresaBuildingNumber != null) {
            stmt.bindDouble(21, adresaBuildingNumber);
        }

        Double adresaBuildingSectionNumber = entity.getAdresaBuildingSectionNumber();
        if (adresaBuildingSectionNumber != null) {
            stmt.bindDouble(22, adresaBuildingSectionNumber);
        }

        Double adresaCadastralNumber = entity.getAdresaCadastralNumber();
        if (adresaCadastralNumber != null) {
            stmt.bindDouble(23, adresaCadastralNumber);
        }

        // Strings are bound unchanged. An empty string is bound as an empty string rather than
        // NULL, so it reads back as empty, not as null.
        String artikliKaoTipke = entity.getArtikliKaoTipke();
        if (artikliKaoTipke != null) {
            stmt.bindString(24, artikliKaoTipke);
        }

        String brojKopijaRacuna = entity.getBrojKopijaRacuna();
        if (brojKopijaRacuna != null) {
            stmt.bindString(25, brojKopijaRacuna);
        }

        String brojStolova = entity.getBrojStolova();
        if (brojStolova != null) {
            stmt.bindString(26, brojStolova);
        }

        String connectionTimeOutSec = entity.getConnectionTimeOutSec();
        if (connectionTimeOutSec != null) {
            stmt.bindString(27, connectionTimeOutSec);
        }

        String socketTimeoutSec = entity.getSocketTimeoutSec();
        if (socketTimeoutSec != null) {
            stmt.bindString(28, socketTimeoutSec);
        }

        Boolean dnevnoArtikli = entity.getDnevnoArtikli();
        if (dnevnoArtikli != null) {
            stmt.bindLong(29, dnevnoArtikli ? 1L : 0L);
        }

        Boolean dnevnoGrupe = entity.getDnevnoGrupe();
        if (dnevnoGrupe != null) {
            stmt.bindLong(30, dnevnoGrupe ? 1L : 0L);
        }

        Boolean dnevnoOperateri = entity.getDnevnoOperateri();
        if (dnevnoOperateri != null) {
            stmt.bindLong(31, dnevnoOperateri ? 1L : 0L);
        }

        Boolean dnevnoSati = entity.getDnevnoSati();
        if (dnevnoSati != null) {
            stmt.bindLong(32, dnevnoSati ? 1L : 0L);
        }

        Boolean periodArtikli = entity.getPeriodArtikli();
        if (periodArtikli != null) {
            stmt.bindLong(33, periodArtikli ? 1L : 0L);
        }

        Boolean periodGrupe = entity.getPeriodGrupe();
        if (periodGrupe != null) {
            stmt.bindLong(34, periodGrupe ? 1L : 0L);
        }

        Boolean periodOperateri = entity.getPeriodOperateri();
        if (periodOperateri != null) {
            stmt.bindLong(35, periodOperateri ? 1L : 0L);
        }

        Boolean periodSati = entity.getPeriodSati();
        if (periodSati != null) {
            stmt.bindLong(36, periodSati ? 1L : 0L);
        }

        Boolean fiskalizirajTransakcijski = entity.getFiskalizirajTransakcijski();
        if (fiskalizirajTransakcijski != null) {
            stmt.bindLong(37, fiskalizirajTransakcijski ? 1L : 0L);
        }

        String racunHeader = entity.getRacunHeader();
        if (racunHeader != null) {
            stmt.bindString(38, racunHeader);
        }

        String racunFooter = entity.getRacunFooter();
        if (racunFooter != null) {
            stmt.bindString(39, racunFooter);
        }

        String radniNalogNaslov = entity.getRadniNalogNaslov();
        if (radniNalogNaslov != null) {
            stmt.bindString(40, radniNalogNaslov);
        }

        String radniNalogFooter = entity.getRadniNalogFooter();
        if (radniNalogFooter != null) {
            stmt.bindString(41, radniNalogFooter);
        }

        String radnoVrijeme = entity.getRadnoVrijeme();
        if (radnoVrijeme != null) {
            stmt.bindString(42, radnoVrijeme);
        }

        // The Integer is widened to long for binding. A value written this way always fits when
        // readEntity reads it back with getInt.
        Integer sortiranjeArtikala = entity.getSortiranjeArtikala();
        if (sortiranjeArtikala != null) {
            stmt.bindLong(43, sortiranjeArtikala);
        }

        String zmobitel1 = entity.getZmobitel1();
        if (zmobitel1 != null) {
            stmt.bindString(44, zmobitel1);
        }

        // Index 45 is the last parameter and matches the 45th column, zemails, which has ordinal
        // 44.
        String zemails = entity.getZemails();
        if (zemails != null) {
            stmt.bindString(45, zemails);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, which starts at offset in the
        // cursor. A NULL there yields null rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Postavke readEntity(Cursor cursor, int offset) {
        // Builds a new Postavke from the 45 columns starting at offset. The arguments are
        // positional, so their order must match the Postavke constructor's parameter order
        // exactly. Each column is checked with isNull first, so a NULL column becomes a null field
        // rather than 0 or false.
        Postavke entity = new Postavke( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // oibPoduzetnika
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nazivPoduzetnika
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // emailPoduzetnika
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // password
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // demoCert
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // oznakaNpu
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // oznakaPp
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // oznakaPrvogRacuna
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // pdvJeUSustavu
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // r1r2
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // datumPocetkaPrimjene
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // adresaUlica
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // adresaKbr
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // adresaDodatakKbr
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // adresaPtt
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // adresaNaselje
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // adresaOpcina
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // adresaOstalo
            cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0, // adresaJeFizicka
            cursor.isNull(offset + 20) ? null : cursor.getDouble(offset + 20), // adresaBuildingNumber
            cursor.isNull(offset + 21) ? null : cursor.getDouble(offset + 21), // adresaBuildingSectionNumber
            cursor.isNull(offset + 22) ? null : cursor.getDouble(offset + 22), // adresaCadastralNumber
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // artikliKaoTipke
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // brojKopijaRacuna
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // brojStolova
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // connectionTimeOutSec
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // socketTimeoutSec
            cursor.isNull(offset + 28) ? null : cursor.getShort(offset + 28) != 0, // dnevnoArtikli
            cursor.isNull(offset + 29) ? null : cursor.getShort(offset + 29) != 0, // dnevnoGrupe
            cursor.isNull(offset + 30) ? null : cursor.getShort(offset + 30) != 0, // dnevnoOperateri
            cursor.isNull(offset + 31) ? null : cursor.getShort(offset + 31) != 0, // dnevnoSati
            cursor.isNull(offset + 32) ? null : cursor.getShort(offset + 32) != 0, // periodArtikli
            cursor.isNull(offset + 33) ? null : cursor.getShort(offset + 33) != 0, // periodGrupe
            cursor.isNull(offset + 34) ? null : cursor.getShort(offset + 34) != 0, // periodOperateri
            cursor.isNull(offset + 35) ? null : cursor.getShort(offset + 35) != 0, // periodSati
            cursor.isNull(offset + 36) ? null : cursor.getShort(offset + 36) != 0, // fiskalizirajTransakcijski
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // racunHeader
            cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38), // racunFooter
            cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39), // radniNalogNaslov
            cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40), // radniNalogFooter
            cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41), // radnoVrijeme
            cursor.isNull(offset + 42) ? null : cursor.getInt(offset + 42), // sortiranjeArtikala
            cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43), // zmobitel1
            cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44) // zemails
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Postavke entity, int offset) {
        // Refills an existing entity using the same column layout and overwrites every field. A
        // NULL column therefore clears the field to null instead of keeping its earlier value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOibPoduzetnika(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNazivPoduzetnika(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEmailPoduzetnika(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPassword(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // Boolean columns are read as a short and compared with 0. A stored 1 gives true, 0 gives
        // false, and any other nonzero number, for example 2, also gives true.
        entity.setDemoCert(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setOznakaNpu(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setOznakaPp(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setOznakaPrvogRacuna(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setPdvJeUSustavu(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setR1r2(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDatumPocetkaPrimjene(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setAdresaUlica(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setAdresaKbr(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setAdresaDodatakKbr(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setAdresaPtt(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setAdresaNaselje(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setAdresaOpcina(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setAdresaOstalo(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setAdresaJeFizicka(cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0);
        entity.setAdresaBuildingNumber(cursor.isNull(offset + 20) ? null : cursor.getDouble(offset + 20));
        entity.setAdresaBuildingSectionNumber(cursor.isNull(offset + 21) ? null : cursor.getDouble(offset + 21));
        entity.setAdresaCadastralNumber(cursor.isNull(offset + 22) ? null : cursor.getDouble(offset + 22));
        entity.setArtikliKaoTipke(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setBrojKopijaRacuna(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setBrojStolova(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setConnectionTimeOutSec(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setSocketTimeoutSec(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setDnevnoArtikli(cursor.isNull(offset + 28) ? null : cursor.getShort(offset + 28) != 0);
        entity.setDnevnoGrupe(cursor.isNull(offset + 29) ? null : cursor.getShort(offset + 29) != 0);
        entity.setDnevnoOperateri(cursor.isNull(offset + 30) ? null : cursor.getShort(offset + 30) != 0);
        entity.setDnevnoSati(cursor.isNull(offset + 31) ? null : cursor.getShort(offset + 31) != 0);
        entity.setPeriodArtikli(cursor.isNull(offset + 32) ? null : cursor.getShort(offset + 32) != 0);
        entity.setPeriodGrupe(cursor.isNull(offset + 33) ? null : cursor.getShort(offset + 33) != 0);
        entity.setPeriodOperateri(cursor.isNull(offset + 34) ? null : cursor.getShort(offset + 34) != 0);
        entity.setPeriodSati(cursor.isNull(offset + 35) ? null : cursor.getShort(offset + 35) != 0);
        entity.setFiskalizirajTransakcijski(cursor.isNull(offset + 36) ? null : cursor.getShort(offset + 36) != 0);
        entity.setRacunHeader(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setRacunFooter(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
        entity.setRadniNalogNaslov(cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39));
        entity.setRadniNalogFooter(cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40));
        entity.setRadnoVrijeme(cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41));
        // getInt reads the INTEGER column. A value that bindValues wrote from an Integer always
        // fits.
        entity.setSortiranjeArtikala(cursor.isNull(offset + 42) ? null : cursor.getInt(offset + 42));
        entity.setZmobitel1(cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43));
        // The last setter reads offset + 44, so the cursor must hold at least offset + 45 columns
        // or this access fails.
        entity.setZemails(cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Postavke entity, long rowId) {
        // Stores the row id returned by the insert in the entity, so later updates, deletes and
        // getKey calls find this row. For an INTEGER PRIMARY KEY column, the row id and _id are
        // the same value, and that value is also returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Postavke entity) {
        // Returns null both for a null entity and for an entity that was never inserted, whose id
        // is still null. Callers cannot tell these two cases apart from the result.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Gives the base class a constant true for every Postavke, with no check on the individual
        // entity.
        return true;
    }
    
}

/*
 * Represents one issued invoice row as a greenDAO entity built on RacuniBase, overriding several
 * of its accessors with values from the RACUNI columns. Plain getters and setters expose the
 * columns. Related rows are loaded lazily through the DaoSession that attachDaoSession stores.
 * To-one relations are cached together with the key they were loaded for and reloaded when that
 * foreign key changes, while to-many lists are loaded once and then kept. Every relation getter,
 * getReturnFee, and the delete, update and refresh calls need an attached session and throw
 * DaoException otherwise; validate, getNumberPart and getYear read only the entity's own fields.
 */
package co.torrafen.fiskal.dao;

import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.db.RacuniBase;
import co.torrafen.fiskal.util.Common;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table RACUNI (izdani racuni).
 * Iznosi su u centima, popust u postotcima; DATUM_VRIJEME je u milisekundama.
 * ID_Z je 0 dok racun nije u zakljucku blagajne.
 */
public class Racuni extends RacuniBase {

    /**
     * Null until the invoice is stored; it is also the key passed to the item, PDV, PNP and tax
     * lookups, so the to-many getters on an unsaved invoice pass a null id to those lookups.
     */
    private Long id;
    private Date datumVrijeme;
    private String oznakaPP;
    private String oznakaNpuString;
    /**
     * Foreign key behind getNpu, kept apart from oznakaNpuString, which holds the device label;
     * setNpu changes only this field and not the label.
     */
    private Long oznakaNpu;
    private long oznakaRacuna;
    private long ukupanIznos;
    private long ukupanIznosZaPlatiti;
    /**
     * Stored as a double, unlike the amounts, which are whole longs.
     */
    private double popustPosto;
    private boolean fiskaliziran;
    private boolean naknadnaFiskalizacija;
    private Date vrijemeFiskalizacije;
    private String jir;
    private String zki;
    private String uuid;
    private String greske;
    private boolean pdvJeUsustavu;
    private int r1R2;
    private int formatRacuna;
    private int rokPlacanja;
    private boolean reverseCharge;
    private String napomena;
    private long idNaciniPlacanja;
    private Long idPartneri;
    private Long idOperateri;
    private Long idMoneta;
    /**
     * Foreign key to another RACUNI row, resolved by getStornoRacun through the same RacuniDao.
     */
    private Long stornoRacunId;
    private long idZ;
    private int printCount;
    /**
     * Boxed, so it can be null as well as true or false.
     */
    private Boolean printQr;
    /**
     * These three amounts are nullable, so a missing value stays distinct from zero.
     */
    private Long oslobodjenoPdv;
    private Long marza;
    private Long nePodlijeze;
    private String valuta;
    private long iznosValuta;
    private String paymentJson;
    private Long backupTime;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient RacuniDao myDao;

    private Npu npu;
    /**
     * Each __resolvedKey field records the foreign key value its cached object was loaded for;
     * null means nothing has been resolved yet.
     */
    private Long npu__resolvedKey;

    private NaciniPlacanja paymentMethod;
    private Long paymentMethod__resolvedKey;

    private Partneri partner;
    private Long partner__resolvedKey;

    private Operateri operateri;
    private Long operateri__resolvedKey;

    private Moneta moneta;
    private Long moneta__resolvedKey;

    private Racuni stornoRacun;
    private Long stornoRacun__resolvedKey;

    /**
     * Null until the matching getter first loads them; the fields are private and no method here
     * resets them, so later database changes are not seen through a list that is already loaded.
     */
    private List<RacuniStavke> items;
    private List<RacuniPdv> pdvList;
    private List<RacuniPnp> pnpList;
    private List<RacuniPorezi> poreziList;

    public Racuni() {
    }

    public Racuni(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches columns 0 to 36 as read by RacuniDao.readEntity.
     */
    public Racuni(Long id, Date datumVrijeme, String oznakaPP, String oznakaNpuString, Long oznakaNpu, long oznakaRacuna, long ukupanIznos, long ukupanIznosZaPlatiti, double popustPosto, boolean fiskaliziran, boolean naknadnaFiskalizacija, Date vrijemeFiskalizacije, String jir, String zki, String uuid, String greske, boolean pdvJeUsustavu, int r1R2, int formatRacuna, int rokPlacanja, boolean reverseCharge, String napomena, long idNaciniPlacanja, Long idPartneri, Long idOperateri, Long idMoneta, Long stornoRacunId, long idZ, int printCount, Boolean printQr, Long oslobodjenoPdv, Long marza, Long nePodlijeze, String valuta, long iznosValuta, String paymentJson, Long backupTime) {
        // No values are checked or derived here; null Date and wrapper arguments are stored as
        // given.
        this.id = id;
        this.datumVrijeme = datumVrijeme;
        this.oznakaPP = oznakaPP;
        this.oznakaNpuString = oznakaNpuString;
        this.oznakaNpu = oznakaNpu;
        this.oznakaRacuna = oznakaRacuna;
        this.ukupanIznos = ukupanIznos;
        this.ukupanIznosZaPlatiti = ukupanIznosZaPlatiti;
        this.popustPosto = popustPosto;
        this.fiskaliziran = fiskaliziran;
        this.naknadnaFiskalizacija = naknadnaFiskalizacija;
        this.vrijemeFiskalizacije = vrijemeFiskalizacije;
        this.jir = jir;
        this.zki = zki;
        this.uuid = uuid;
        this.greske = greske;
        this.pdvJeUsustavu = pdvJeUsustavu;
        this.r1R2 = r1R2;
        this.formatRacuna = formatRacuna;
        this.rokPlacanja = rokPlacanja;
        this.reverseCharge = reverseCharge;
        this.napomena = napomena;
        this.idNaciniPlacanja = idNaciniPlacanja;
        this.idPartneri = idPartneri;
        this.idOperateri = idOperateri;
        this.idMoneta = idMoneta;
        this.stornoRacunId = stornoRacunId;
        this.idZ = idZ;
        this.printCount = printCount;
        this.printQr = printQr;
        this.oslobodjenoPdv = oslobodjenoPdv;
        this.marza = marza;
        this.nePodlijeze = nePodlijeze;
        this.valuta = valuta;
        this.iznosValuta = iznosValuta;
        this.paymentJson = paymentJson;
        this.backupTime = backupTime;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void attachDaoSession(DaoSession daoSession) {
        // A null session also clears myDao, which detaches the entity, so later relation loads and
        // delete, update or refresh throw DaoException.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getRacuniDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** DATUM_VRIJEME: vrijeme izdavanja racuna. */
    public Date getDate() {
        return datumVrijeme;
    }

    public void setDate(Date datumVrijeme) {
        this.datumVrijeme = datumVrijeme;
    }

    /** OZNAKA_PP: oznaka poslovnog prostora. */
    @Override
    public String getLocationCode() {
        return oznakaPP;
    }

    public void setLocationCode(String oznakaPP) {
        this.oznakaPP = oznakaPP;
    }

    /** OZNAKA_NPU_STRING: oznaka naplatnog uredjaja. */
    public String getElectronicDeviceId() {
        return oznakaNpuString;
    }

    public void setElectronicDeviceId(String oznakaNpuString) {
        this.oznakaNpuString = oznakaNpuString;
    }

    /** OZNAKA_NPU: id retka u NPU. */
    public Long getOznakaNpu() {
        return oznakaNpu;
    }

    public void setOznakaNpu(Long oznakaNpu) {
        this.oznakaNpu = oznakaNpu;
    }

    /** OZNAKA_RACUNA: redni broj racuna na naplatnom uredjaju. */
    public long getInvoiceNumber() {
        return oznakaRacuna;
    }

    public void setInvoiceNumber(long oznakaRacuna) {
        this.oznakaRacuna = oznakaRacuna;
    }

    /** UKUPAN_IZNOS: iznos racuna. */
    public long getInvoiceAmount() {
        return ukupanIznos;
    }

    public void setInvoiceAmount(long ukupanIznos) {
        this.ukupanIznos = ukupanIznos;
    }

    /** UKUPAN_IZNOS_ZA_PLATITI: iznos za platiti. */
    public long getTotal() {
        return ukupanIznosZaPlatiti;
    }

    public void setTotal(long ukupanIznosZaPlatiti) {
        this.ukupanIznosZaPlatiti = ukupanIznosZaPlatiti;
    }

    /** POPUST_POSTO: popust na cijeli racun. */
    public double getDiscountPercent() {
        return popustPosto;
    }

    public void setDiscountPercent(double popustPosto) {
        this.popustPosto = popustPosto;
    }

    public boolean getFiskaliziran() {
        return fiskaliziran;
    }

    public void setFiskaliziran(boolean fiskaliziran) {
        this.fiskaliziran = fiskaliziran;
    }

    public boolean getNaknadnaFiskalizacija() {
        return naknadnaFiskalizacija;
    }

    public void setNaknadnaFiskalizacija(boolean naknadnaFiskalizacija) {
        this.naknadnaFiskalizacija = naknadnaFiskalizacija;
    }

    public Date getVrijemeFiskalizacije() {
        return vrijemeFiskalizacije;
    }

    public void setVrijemeFiskalizacije(Date vrijemeFiskalizacije) {
        this.vrijemeFiskalizacije = vrijemeFiskalizacije;
    }

    public String getJir() {
        return jir;
    }

    public void setJir(String jir) {
        this.jir = jir;
    }

    public String getZki() {
        return zki;
    }

    public void setZki(String zki) {
        this.zki = zki;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /** GRESKE: poruka zadnje neuspjele fiskalizacije. */
    public String getGreske() {
        return greske;
    }

    public void setGreske(String greske) {
        this.greske = greske;
    }

    /** PDV_JE_USUSTAVU: izdavatelj je bio u sustavu PDV-a. */
    public boolean isVatRegistered() {
        return pdvJeUsustavu;
    }

    public void setVatRegistered(boolean pdvJeUsustavu) {
        this.pdvJeUsustavu = pdvJeUsustavu;
    }

    /** R1_R2: vrsta racuna (2 = R-2). */
    public int getInvoiceType() {
        return r1R2;
    }

    public void setInvoiceType(int r1R2) {
        this.r1R2 = r1R2;
    }

    /** FORMAT_RACUNA: ordinal Common.FormatRacuna. */
    public int getFormat() {
        return formatRacuna;
    }

    public void setFormat(int formatRacuna) {
        this.formatRacuna = formatRacuna;
    }

    /** ROK_PLACANJA: rok placanja u danima. */
    public int getPaymentDueDays() {
        return rokPlacanja;
    }

    public void setPaymentDueDays(int rokPlacanja) {
        this.rokPlacanja = rokPlacanja;
    }

    public boolean isReverseCharge() {
        return reverseCharge;
    }

    public void setReverseCharge(boolean reverseCharge) {
        this.reverseCharge = reverseCharge;
    }

    public String getNapomena() {
        return napomena;
    }

    public void setNapomena(String napomena) {
        this.napomena = napomena;
    }

    /** ID_NACINI_PLACANJA */
    public long getPaymentMethodId() {
        return idNaciniPlacanja;
    }

    public void setPaymentMethodId(long idNaciniPlacanja) {
        this.idNaciniPlacanja = idNaciniPlacanja;
    }

    public Long getIdPartneri() {
        return idPartneri;
    }

    public void setIdPartneri(Long idPartneri) {
        this.idPartneri = idPartneri;
    }

    /** ID_OPERATERI */
    public Long getOperaterId() {
        return idOperateri;
    }

    public void setOperaterId(Long idOperateri) {
        this.idOperateri = idOperateri;
    }

    public Long getIdMoneta() {
        return idMoneta;
    }

    public void setIdMoneta(Long idMoneta) {
        this.idMoneta = idMoneta;
    }

    /** STORNO_RACUN_ID: racun koji ovaj racun stornira. */
    public Long getStornoRacunId() {
        return stornoRacunId;
    }

    public void setStornoRacunId(Long stornoRacunId) {
        this.stornoRacunId = stornoRacunId;
    }

    /** ID_Z: zakljucak blagajne, 0 dok racun nije zakljucen. */
    public long getZId() {
        return idZ;
    }

    public void setZId(long idZ) {
        this.idZ = idZ;
    }

    public int getPrintCount() {
        return printCount;
    }

    public void setPrintCount(int printCount) {
        this.printCount = printCount;
    }

    public Boolean getPrintQr() {
        return printQr;
    }

    public void setPrintQr(Boolean printQr) {
        this.printQr = printQr;
    }

    /** OSLOBODJENO_PDV: iznos oslobodjen PDV-a. */
    public Long getExemptVatAmount() {
        return oslobodjenoPdv;
    }

    public void setExemptVatAmount(Long oslobodjenoPdv) {
        this.oslobodjenoPdv = oslobodjenoPdv;
    }

    /** MARZA: iznos oporezivanja marze. */
    public Long getSpecialTaxAmount() {
        return marza;
    }

    public void setSpecialTaxAmount(Long marza) {
        this.marza = marza;
    }

    /** NE_PODLIJEZE: iznos koji ne podlijeze oporezivanju. */
    public Long getNontaxableAmount() {
        return nePodlijeze;
    }

    public void setNontaxableAmount(Long nePodlijeze) {
        this.nePodlijeze = nePodlijeze;
    }

    /** VALUTA: druga valuta za prikaz iznosa, ili prazno. */
    public String getSecondCurrency() {
        return valuta;
    }

    public void setSecondCurrency(String valuta) {
        this.valuta = valuta;
    }

    /** IZNOS_VALUTA: iznos za platiti u drugoj valuti. */
    public long getSecondCurrencyTotal() {
        return iznosValuta;
    }

    public void setSecondCurrencyTotal(long iznosValuta) {
        this.iznosValuta = iznosValuta;
    }

    /** PAYMENT_JSON: odgovor WSPay placanja (JSON). */
    public String getWsPayData() {
        return paymentJson;
    }

    public void setWsPayData(String paymentJson) {
        this.paymentJson = paymentJson;
    }

    public Long getBackupTime() {
        return backupTime;
    }

    public void setBackupTime(Long backupTime) {
        this.backupTime = backupTime;
    }

    private DaoSession session() {
        // The field is read once into a local so that the null check and the returned value refer
        // to the same session even if attachDaoSession runs meanwhile.
        DaoSession localSession = daoSession;
        if (localSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        return localSession;
    }

    /** To-one relationship, resolved on first access. */
    public Npu getNpu() {
        // The cache is reused only while the resolved key equals the current oznakaNpu. For
        // example, after NPU 5 is loaded, setOznakaNpu(7) makes the next call load row 7. A null
        // key never counts as resolved, so with oznakaNpu null every call goes back to the DAO.
        Long __key = this.oznakaNpu;
        if (npu__resolvedKey == null || !npu__resolvedKey.equals(__key)) {
            Npu npuNew = session().getNpuDao().load(__key);
            // The load runs outside the lock, and only the pair of assignments is synchronized, so
            // the object and its key are replaced together.
            synchronized (this) {
                npu = npuNew;
                npu__resolvedKey = __key;
            }
        }
        return npu;
    }

    public void setNpu(Npu npu) {
        synchronized (this) {
            // Setting object, foreign key and resolved key in one step lets the next getNpu return
            // this object without a database load; a null npu clears oznakaNpu.
            this.npu = npu;
            oznakaNpu = npu == null ? null : npu.getId();
            npu__resolvedKey = oznakaNpu;
        }
    }

    /** To-one relationship, resolved on first access. */
    public NaciniPlacanja getPaymentMethod() {
        // The primitive id is boxed for the equals check; because it is never null, a value of 0
        // is loaded like any other key.
        long __key = this.idNaciniPlacanja;
        if (paymentMethod__resolvedKey == null || !paymentMethod__resolvedKey.equals(__key)) {
            NaciniPlacanja paymentMethodNew = session().getNaciniPlacanjaDao().load(__key);
            synchronized (this) {
                paymentMethod = paymentMethodNew;
                paymentMethod__resolvedKey = __key;
            }
        }
        return paymentMethod;
    }

    /** To-one relationship, resolved on first access. */
    @Override
    public Partneri getPartner() {
        // Overrides the RacuniBase accessor and resolves the partner from idPartneri with the same
        // cache rule as getNpu.
        Long __key = this.idPartneri;
        if (partner__resolvedKey == null || !partner__resolvedKey.equals(__key)) {
            Partneri partnerNew = session().getPartneriDao().load(__key);
            synchronized (this) {
                partner = partnerNew;
                partner__resolvedKey = __key;
            }
        }
        return partner;
    }

    /** To-one relationship, resolved on first access. */
    public Operateri getOperateri() {
        Long __key = this.idOperateri;
        if (operateri__resolvedKey == null || !operateri__resolvedKey.equals(__key)) {
            Operateri operateriNew = session().getOperateriDao().load(__key);
            synchronized (this) {
                operateri = operateriNew;
                operateri__resolvedKey = __key;
            }
        }
        return operateri;
    }

    public void setOperateri(Operateri operateri) {
        synchronized (this) {
            // Mirrors setNpu: a null operator clears idOperateri, and the resolved key matches the
            // new id, so no reload follows.
            this.operateri = operateri;
            idOperateri = operateri == null ? null : operateri.getId();
            operateri__resolvedKey = idOperateri;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Moneta getMoneta() {
        // There is no setMoneta; changing the id through setIdMoneta is what triggers a reload
        // here.
        Long __key = this.idMoneta;
        if (moneta__resolvedKey == null || !moneta__resolvedKey.equals(__key)) {
            Moneta monetaNew = session().getMonetaDao().load(__key);
            synchronized (this) {
                moneta = monetaNew;
                moneta__resolvedKey = __key;
            }
        }
        return moneta;
    }

    /** To-one relationship, resolved on first access. */
    public Racuni getStornoRacun() {
        Long __key = this.stornoRacunId;
        if (stornoRacun__resolvedKey == null || !stornoRacun__resolvedKey.equals(__key)) {
            // Loads through RacuniDao, so the referenced invoice comes from the same table and is
            // cached like the other to-one relations.
            Racuni stornoRacunNew = session().getRacuniDao().load(__key);
            synchronized (this) {
                stornoRacun = stornoRacunNew;
                stornoRacun__resolvedKey = __key;
            }
        }
        return stornoRacun;
    }

    /**
     * To-many relationship, resolved on first access. The totals of RacuniBase are computed when
     * the items are loaded.
     */
    @Override
    public List<RacuniStavke> getItems() {
        if (items == null) {
            // Loads the items for this invoice's id outside the lock; the second null check inside
            // the lock keeps a list that another thread stored first.
            List<RacuniStavke> itemsNew = session().getRacuniStavkeDao().findByIdRacuni(id);
            synchronized (this) {
                if (items == null) {
                    items = itemsNew;
                }
            }
            // calculateTotals runs only on a call that found items null, so later edits to the
            // returned list do not run it again.
            calculateTotals();
        }
        return items;
    }

    /** To-many relationship, resolved on first access. */
    public List<RacuniPdv> getPdvList() {
        if (pdvList == null) {
            // Uses the same load-once pattern as getItems, but with no recalculation afterwards.
            List<RacuniPdv> pdvListNew = session().getRacuniPdvDao().findByIdRacuni(id);
            synchronized (this) {
                if (pdvList == null) {
                    pdvList = pdvListNew;
                }
            }
        }
        return pdvList;
    }

    /** To-many relationship, resolved on first access. */
    public List<RacuniPnp> getPnpList() {
        if (pnpList == null) {
            // Uses the same load-once pattern, keyed by this invoice's id.
            List<RacuniPnp> pnpListNew = session().getRacuniPnpDao().findByIdRacuni(id);
            synchronized (this) {
                if (pnpList == null) {
                    pnpList = pnpListNew;
                }
            }
        }
        return pnpList;
    }

    /** To-many relationship, resolved on first access. */
    public List<RacuniPorezi> getPoreziList() {
        if (poreziList == null) {
            List<RacuniPorezi> poreziListNew = session().getRacuniPoreziDao().findByIdRacuni(id);
            synchronized (this) {
                if (poreziList == null) {
                    poreziList = poreziListNew;
                }
            }
        }
        return poreziList;
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Checks myDao instead of calling session(); attachDaoSession sets both fields together,
        // so a detached entity fails here with the same message.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /** Broj racuna bez godine i prostora. */
    @Override
    public String getNumberPart() {
        // No padding or prefix is added: invoice number 42 gives "42".
        return String.valueOf(oznakaRacuna);
    }

    /** Godina izdavanja racuna. */
    @Override
    public Long getYear() {
        // Uses the device's default time zone, so the year boundary follows local time;
        // datumVrijeme has to be set before this is called.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(datumVrijeme);
        return (long) calendar.get(Calendar.YEAR);
    }

    /**
     * Ukupna povratna naknada racuna u centima: zbroj kolicina (u stotinkama) puta naknada stavke.
     */
    public long getReturnFee() {
        long naknada = 0;
        // getItems loads the items on first use, so this needs an attached session.
        for (RacuniStavke stavka : getItems()) {
            // Each item is rounded on its own before it is added: quantity 250 with fee 10 gives
            // 250 * 10 / 100.0 = 25.0, so 25 is added; the 100.0 forces floating-point division.
            naknada += Common.roundToLong(stavka.getKolicina() * stavka.getRebate() / 100.0);
        }
        return naknada;
    }

    /**
     * Racun mora imati oznaku prostora, oznaku uredjaja i vrijeme izdavanja prije slanja.
     */
    public void validate() throws FiskalException {
        // TextUtils.isEmpty treats null and "" alike, so a missing location or device label fails,
        // while a string of spaces passes.
        if (TextUtils.isEmpty(oznakaPP) || TextUtils.isEmpty(oznakaNpuString) || datumVrijeme == null) {
            throw new FiskalException("Račun nema oznaku prostora, uređaja ili vrijeme izdavanja");
        }
    }

    /**
     * Predlozak ispisa racuna (naslov, tekst zaglavlja i podnozja). Nijedna tablica ga ne cuva, pa
     * racun nema predlozak i ispis koristi zadani naslov.
     */
    public ReceiptTemplate getReceiptTemplate() {
        // Callers always get null from this entity and have to handle it.
        return null;
    }

    /**
     * Only declared here; getReceiptTemplate in this class returns no implementation of it.
     */
    public interface ReceiptTemplate {
        String getTitle();
        String getHeaderText();
        String getFooterText();
    }

}

/*
 * Holds one record of business and general settings. Its forty-five persisted fields run from id
 * to zemails, and the full constructor takes them in that same order. Every persisted field is a
 * wrapper type or a String, so any of them can be null when a setting was never filled in. Several
 * settings that look numeric, such as the copy count, the table count and both timeouts, are kept
 * as text, so turning them into numbers is left to the caller. The transient fields after zemails
 * are set by no constructor. They start as null, false or 0 and last only as long as the object.
 */
package co.torrafen.fiskal.dao;

/**
 * Entity mapped to table "POSTAVKE": one row holding a copy of the business and general settings.
 */
public class Postavke {

    /**
     * The primary key. It is null after the no-argument constructor and is filled only by the id
     * constructor, the full constructor or setId.
     */
    private Long id;
    private String oibPoduzetnika;
    private String nazivPoduzetnika;
    private String emailPoduzetnika;
    private String password;
    /**
     * This and the other Boolean fields have three states, and null is distinct from false.
     * Unboxing one that is null, for example in an if condition, throws a NullPointerException, so
     * callers must check for null first.
     */
    private Boolean demoCert;
    private String oznakaNpu;
    private String oznakaPp;
    /**
     * A Long that may be null. No default number is applied here.
     */
    private Long oznakaPrvogRacuna;
    private Boolean pdvJeUSustavu;
    private String r1r2;
    /**
     * Held as a plain Long. No unit or date conversion happens in this class.
     */
    private Long datumPocetkaPrimjene;
    /**
     * The address is kept in separate parts, and this class never joins them into one line.
     */
    private String adresaUlica;
    private String adresaKbr;
    private String adresaDodatakKbr;
    private String adresaPtt;
    private String adresaNaselje;
    private String adresaOpcina;
    private String adresaOstalo;
    private Boolean adresaJeFizicka;
    /**
     * The three building and cadastral values are Doubles, so a stored 12 reads back as 12.0. It
     * must be converted before it is shown as a whole number.
     */
    private Double adresaBuildingNumber;
    private Double adresaBuildingSectionNumber;
    private Double adresaCadastralNumber;
    private String artikliKaoTipke;
    /**
     * These counts and timeouts are Strings. Text that is not numeric is accepted and stored
     * unchanged.
     */
    private String brojKopijaRacuna;
    private String brojStolova;
    private String connectionTimeOutSec;
    private String socketTimeoutSec;
    /**
     * Eight independent nullable flags. Setting one does not change any other.
     */
    private Boolean dnevnoArtikli;
    private Boolean dnevnoGrupe;
    private Boolean dnevnoOperateri;
    private Boolean dnevnoSati;
    private Boolean periodArtikli;
    private Boolean periodGrupe;
    private Boolean periodOperateri;
    private Boolean periodSati;
    private Boolean fiskalizirajTransakcijski;
    private String racunHeader;
    private String racunFooter;
    private String radniNalogNaslov;
    private String radniNalogFooter;
    private String radnoVrijeme;
    /**
     * Any Integer or null is accepted, and no range is checked here.
     */
    private Integer sortiranjeArtikala;
    private String zmobitel1;
    private String zemails;
    /** Not stored; carried from preferences to preferences only. */
    private transient String valuta;
    /** Not stored; carried from preferences to preferences only. */
    private transient Boolean fiskalizacija;
    /** Not stored. */
    private transient String oznakaSlijednosti;
    /** Not stored; carried from preferences to preferences only. */
    private transient String defaultPrinterRacuna;
    /** Not stored; carried from preferences to preferences only. */
    private transient String defaultPrinterRacuna2;
    /** Not stored; carried from preferences to preferences only. */
    private transient String printerZ2;
    /** Not stored. */
    private transient boolean googleLogin;
    /** Not stored. */
    private transient String refreshToken;
    /** Not stored. */
    private transient long expirationTime;
    /** Marks settings read from a spreadsheet; not stored. */
    private transient boolean imported;

    /**
     * Leaves every persisted field null, the transient flags false and expirationTime 0.
     */
    public Postavke() {
    }

    /**
     * Sets only the key. Every other field keeps its default value.
     */
    public Postavke(Long id) {
        this.id = id;
    }

    /**
     * Assigns the persisted fields in parameter order. Many neighbouring parameters share a type,
     * such as the eight Booleans from dnevnoArtikli to periodSati, so swapped arguments still
     * compile but store values in the wrong fields. The transient fields are not touched.
     */
    public Postavke(Long id, String oibPoduzetnika, String nazivPoduzetnika, String emailPoduzetnika, String password, Boolean demoCert, String oznakaNpu, String oznakaPp, Long oznakaPrvogRacuna, Boolean pdvJeUSustavu, String r1r2, Long datumPocetkaPrimjene, String adresaUlica, String adresaKbr, String adresaDodatakKbr, String adresaPtt, String adresaNaselje, String adresaOpcina, String adresaOstalo, Boolean adresaJeFizicka, Double adresaBuildingNumber, Double adresaBuildingSectionNumber, Double adresaCadastralNumber, String artikliKaoTipke, String brojKopijaRacuna, String brojStolova, String connectionTimeOutSec, String socketTimeoutSec, Boolean dnevnoArtikli, Boolean dnevnoGrupe, Boolean dnevnoOperateri, Boolean dnevnoSati, Boolean periodArtikli, Boolean periodGrupe, Boolean periodOperateri, Boolean periodSati, Boolean fiskalizirajTransakcijski, String racunHeader, String racunFooter, String radniNalogNaslov, String radniNalogFooter, String radnoVrijeme, Integer sortiranjeArtikala, String zmobitel1, String zemails) {
        this.id = id;
        this.oibPoduzetnika = oibPoduzetnika;
        this.nazivPoduzetnika = nazivPoduzetnika;
        this.emailPoduzetnika = emailPoduzetnika;
        this.password = password;
        this.demoCert = demoCert;
        this.oznakaNpu = oznakaNpu;
        this.oznakaPp = oznakaPp;
        this.oznakaPrvogRacuna = oznakaPrvogRacuna;
        this.pdvJeUSustavu = pdvJeUSustavu;
        this.r1r2 = r1r2;
        this.datumPocetkaPrimjene = datumPocetkaPrimjene;
        this.adresaUlica = adresaUlica;
        this.adresaKbr = adresaKbr;
        this.adresaDodatakKbr = adresaDodatakKbr;
        this.adresaPtt = adresaPtt;
        this.adresaNaselje = adresaNaselje;
        this.adresaOpcina = adresaOpcina;
        this.adresaOstalo = adresaOstalo;
        this.adresaJeFizicka = adresaJeFizicka;
        this.adresaBuildingNumber = adresaBuildingNumber;
        this.adresaBuildingSectionNumber = adresaBuildingSectionNumber;
        this.adresaCadastralNumber = adresaCadastralNumber;
        this.artikliKaoTipke = artikliKaoTipke;
        this.brojKopijaRacuna = brojKopijaRacuna;
        this.brojStolova = brojStolova;
        this.connectionTimeOutSec = connectionTimeOutSec;
        this.socketTimeoutSec = socketTimeoutSec;
        this.dnevnoArtikli = dnevnoArtikli;
        this.dnevnoGrupe = dnevnoGrupe;
        this.dnevnoOperateri = dnevnoOperateri;
        this.dnevnoSati = dnevnoSati;
        this.periodArtikli = periodArtikli;
        this.periodGrupe = periodGrupe;
        this.periodOperateri = periodOperateri;
        this.periodSati = periodSati;
        this.fiskalizirajTransakcijski = fiskalizirajTransakcijski;
        this.racunHeader = racunHeader;
        this.racunFooter = racunFooter;
        this.radniNalogNaslov = radniNalogNaslov;
        this.radniNalogFooter = radniNalogFooter;
        this.radnoVrijeme = radnoVrijeme;
        this.sortiranjeArtikala = sortiranjeArtikala;
        this.zmobitel1 = zmobitel1;
        this.zemails = zemails;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOibPoduzetnika() {
        return oibPoduzetnika;
    }

    public void setOibPoduzetnika(String oibPoduzetnika) {
        this.oibPoduzetnika = oibPoduzetnika;
    }

    public String getNazivPoduzetnika() {
        return nazivPoduzetnika;
    }

    public void setNazivPoduzetnika(String nazivPoduzetnika) {
        this.nazivPoduzetnika = nazivPoduzetnika;
    }

    public String getEmailPoduzetnika() {
        return emailPoduzetnika;
    }

    public void setEmailPoduzetnika(String emailPoduzetnika) {
        this.emailPoduzetnika = emailPoduzetnika;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Stores the given String as it is. No encoding or trimming is applied here.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public Boolean getDemoCert() {
        return demoCert;
    }

    public void setDemoCert(Boolean demoCert) {
        this.demoCert = demoCert;
    }

    public String getOznakaNpu() {
        return oznakaNpu;
    }

    public void setOznakaNpu(String oznakaNpu) {
        this.oznakaNpu = oznakaNpu;
    }

    public String getOznakaPp() {
        return oznakaPp;
    }

    public void setOznakaPp(String oznakaPp) {
        this.oznakaPp = oznakaPp;
    }

    public Long getOznakaPrvogRacuna() {
        return oznakaPrvogRacuna;
    }

    /**
     * Accepts null, which clears the value.
     */
    public void setOznakaPrvogRacuna(Long oznakaPrvogRacuna) {
        this.oznakaPrvogRacuna = oznakaPrvogRacuna;
    }

    public Boolean getPdvJeUSustavu() {
        return pdvJeUSustavu;
    }

    public void setPdvJeUSustavu(Boolean pdvJeUSustavu) {
        this.pdvJeUSustavu = pdvJeUSustavu;
    }

    public String getR1r2() {
        return r1r2;
    }

    public void setR1r2(String r1r2) {
        this.r1r2 = r1r2;
    }

    public Long getDatumPocetkaPrimjene() {
        return datumPocetkaPrimjene;
    }

    public void setDatumPocetkaPrimjene(Long datumPocetkaPrimjene) {
        this.datumPocetkaPrimjene = datumPocetkaPrimjene;
    }

    public String getAdresaUlica() {
        return adresaUlica;
    }

    public void setAdresaUlica(String adresaUlica) {
        this.adresaUlica = adresaUlica;
    }

    public String getAdresaKbr() {
        return adresaKbr;
    }

    public void setAdresaKbr(String adresaKbr) {
        this.adresaKbr = adresaKbr;
    }

    public String getAdresaDodatakKbr() {
        return adresaDodatakKbr;
    }

    public void setAdresaDodatakKbr(String adresaDodatakKbr) {
        this.adresaDodatakKbr = adresaDodatakKbr;
    }

    public String getAdresaPtt() {
        return adresaPtt;
    }

    public void setAdresaPtt(String adresaPtt) {
        this.adresaPtt = adresaPtt;
    }

    public String getAdresaNaselje() {
        return adresaNaselje;
    }

    public void setAdresaNaselje(String adresaNaselje) {
        this.adresaNaselje = adresaNaselje;
    }

    public String getAdresaOpcina() {
        return adresaOpcina;
    }

    public void setAdresaOpcina(String adresaOpcina) {
        this.adresaOpcina = adresaOpcina;
    }

    public String getAdresaOstalo() {
        return adresaOstalo;
    }

    public void setAdresaOstalo(String adresaOstalo) {
        this.adresaOstalo = adresaOstalo;
    }

    public Boolean getAdresaJeFizicka() {
        return adresaJeFizicka;
    }

    public void setAdresaJeFizicka(Boolean adresaJeFizicka) {
        this.adresaJeFizicka = adresaJeFizicka;
    }

    public Double getAdresaBuildingNumber() {
        return adresaBuildingNumber;
    }

    public void setAdresaBuildingNumber(Double adresaBuildingNumber) {
        this.adresaBuildingNumber = adresaBuildingNumber;
    }

    public Double getAdresaBuildingSectionNumber() {
        return adresaBuildingSectionNumber;
    }

    public void setAdresaBuildingSectionNumber(Double adresaBuildingSectionNumber) {
        this.adresaBuildingSectionNumber = adresaBuildingSectionNumber;
    }

    public Double getAdresaCadastralNumber() {
        return adresaCadastralNumber;
    }

    public void setAdresaCadastralNumber(Double adresaCadastralNumber) {
        this.adresaCadastralNumber = adresaCadastralNumber;
    }

    public String getArtikliKaoTipke() {
        return artikliKaoTipke;
    }

    public void setArtikliKaoTipke(String artikliKaoTipke) {
        this.artikliKaoTipke = artikliKaoTipke;
    }

    public String getBrojKopijaRacuna() {
        return brojKopijaRacuna;
    }

    public void setBrojKopijaRacuna(String brojKopijaRacuna) {
        this.brojKopijaRacuna = brojKopijaRacuna;
    }

    public String getBrojStolova() {
        return brojStolova;
    }

    public void setBrojStolova(String brojStolova) {
        this.brojStolova = brojStolova;
    }

    public String getConnectionTimeOutSec() {
        return connectionTimeOutSec;
    }

    /**
     * Takes text, so a value that is not a number is stored without error.
     */
    public void setConnectionTimeOutSec(String connectionTimeOutSec) {
        this.connectionTimeOutSec = connectionTimeOutSec;
    }

    public String getSocketTimeoutSec() {
        return socketTimeoutSec;
    }

    public void setSocketTimeoutSec(String socketTimeoutSec) {
        this.socketTimeoutSec = socketTimeoutSec;
    }

    public Boolean getDnevnoArtikli() {
        return dnevnoArtikli;
    }

    public void setDnevnoArtikli(Boolean dnevnoArtikli) {
        this.dnevnoArtikli = dnevnoArtikli;
    }

    public Boolean getDnevnoGrupe() {
        return dnevnoGrupe;
    }

    public void setDnevnoGrupe(Boolean dnevnoGrupe) {
        this.dnevnoGrupe = dnevnoGrupe;
    }

    public Boolean getDnevnoOperateri() {
        return dnevnoOperateri;
    }

    public void setDnevnoOperateri(Boolean dnevnoOperateri) {
        this.dnevnoOperateri = dnevnoOperateri;
    }

    public Boolean getDnevnoSati() {
        return dnevnoSati;
    }

    public void setDnevnoSati(Boolean dnevnoSati) {
        this.dnevnoSati = dnevnoSati;
    }

    public Boolean getPeriodArtikli() {
        return periodArtikli;
    }

    public void setPeriodArtikli(Boolean periodArtikli) {
        this.periodArtikli = periodArtikli;
    }

    public Boolean getPeriodGrupe() {
        return periodGrupe;
    }

    public void setPeriodGrupe(Boolean periodGrupe) {
        this.periodGrupe = periodGrupe;
    }

    public Boolean getPeriodOperateri() {
        return periodOperateri;
    }

    public void setPeriodOperateri(Boolean periodOperateri) {
        this.periodOperateri = periodOperateri;
    }

    public Boolean getPeriodSati() {
        return periodSati;
    }

    public void setPeriodSati(Boolean periodSati) {
        this.periodSati = periodSati;
    }

    public Boolean getFiskalizirajTransakcijski() {
        return fiskalizirajTransakcijski;
    }

    /**
     * Accepts null as well as true and false. Callers that read the value back must handle all
     * three.
     */
    public void setFiskalizirajTransakcijski(Boolean fiskalizirajTransakcijski) {
        this.fiskalizirajTransakcijski = fiskalizirajTransakcijski;
    }

    public String getRacunHeader() {
        return racunHeader;
    }

    public void setRacunHeader(String racunHeader) {
        this.racunHeader = racunHeader;
    }

    public String getRacunFooter() {
        return racunFooter;
    }

    public void setRacunFooter(String racunFooter) {
        this.racunFooter = racunFooter;
    }

    public String getRadniNalogNaslov() {
        return radniNalogNaslov;
    }

    public void setRadniNalogNaslov(String radniNalogNaslov) {
        this.radniNalogNaslov = radniNalogNaslov;
    }

    public String getRadniNalogFooter() {
        return radniNalogFooter;
    }

    public void setRadniNalogFooter(String radniNalogFooter) {
        this.radniNalogFooter = radniNalogFooter;
    }

    public String getRadnoVrijeme() {
        return radnoVrijeme;
    }

    public void setRadnoVrijeme(String radnoVrijeme) {
        this.radnoVrijeme = radnoVrijeme;
    }

    public Integer getSortiranjeArtikala() {
        return sortiranjeArtikala;
    }

    /**
     * Stores any Integer, including null or a negative number, with no check.
     */
    public void setSortiranjeArtikala(Integer sortiranjeArtikala) {
        this.sortiranjeArtikala = sortiranjeArtikala;
    }

    public String getZmobitel1() {
        return zmobitel1;
    }

    public void setZmobitel1(String zmobitel1) {
        this.zmobitel1 = zmobitel1;
    }

    public String getZemails() {
        return zemails;
    }

    public void setZemails(String zemails) {
        this.zemails = zemails;
    }

    /**
     * Returns null unless setValuta was called on this same instance, because this field is not
     * filled by either constructor.
     */
    public String getValuta() {
        return valuta;
    }

    public void setValuta(String valuta) {
        this.valuta = valuta;
    }

    /**
     * May return null, so unboxing it directly into a boolean can throw.
     */
    public Boolean getFiskalizacija() {
        return fiskalizacija;
    }

    public void setFiskalizacija(Boolean fiskalizacija) {
        this.fiskalizacija = fiskalizacija;
    }

    /**
     * Returns null unless setOznakaSlijednosti was called on this instance.
     */
    public String getOznakaSlijednosti() {
        return oznakaSlijednosti;
    }

    public void setOznakaSlijednosti(String oznakaSlijednosti) {
        this.oznakaSlijednosti = oznakaSlijednosti;
    }

    /**
     * The printer names are transient and null until set. Code that expects a default printer must
     * handle null.
     */
    public String getDefaultPrinterRacuna() {
        return defaultPrinterRacuna;
    }

    public void setDefaultPrinterRacuna(String defaultPrinterRacuna) {
        this.defaultPrinterRacuna = defaultPrinterRacuna;
    }

    public String getDefaultPrinterRacuna2() {
        return defaultPrinterRacuna2;
    }

    public void setDefaultPrinterRacuna2(String defaultPrinterRacuna2) {
        this.defaultPrinterRacuna2 = defaultPrinterRacuna2;
    }

    public String getPrinterZ2() {
        return printerZ2;
    }

    public void setPrinterZ2(String printerZ2) {
        this.printerZ2 = printerZ2;
    }

    /**
     * The flag is transient, so it is false on every newly constructed instance until this setter
     * runs.
     */
    public void setGoogleLogin(boolean googleLogin) {
        this.googleLogin = googleLogin;
    }

    /**
     * The token is held only in this object's memory and is gone once the object is discarded.
     */
    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    /**
     * A primitive long, so it reads 0 until set. No unit is applied here.
     */
    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }

    /**
     * Flags settings that were read from a spreadsheet. It stays false for objects created any
     * other way.
     */
    public void setImported(boolean imported) {
        this.imported = imported;
    }

}

/*
 * Holds one PRIJAVE_PP row as nineteen nullable fields, each with its own getter and setter.
 * PrijavePpDao builds instances from a cursor, either through the full constructor or through the
 * setters on an existing object. It reads the fields back through the getters when binding an
 * insert or update. The id stays null until PrijavePpDao.updateKeyAfterInsert copies in the row id
 * SQLite generated.
 */
package co.torrafen.fiskal.dao;

/**
 * Entity mapped to table PRIJAVE_PP: prijave poslovnog prostora poslane poreznoj upravi.
 */
public class PrijavePp {

    /**
     * Null before the first insert; bindValues then leaves the _id parameter unbound, so SQLite
     * assigns the next AUTOINCREMENT value. PrijavePpDao.getKey returns this field as the entity's
     * key.
     */
    private Long id;
    private String oib;
    private String oznakaPp;
    private String ulica;
    private String kucniBroj;
    private String kucniBrojDodatak;
    private String brojPoste;
    private String naselje;
    private String opcina;
    private String ostaliTipoviPp;
    private String radnoVrijeme;
    /**
     * Persisted as Date.getTime() milliseconds in an INTEGER column and rebuilt with new
     * Date(long), so only millisecond precision survives a round trip.
     */
    private java.util.Date pocetakPrimjene;
    private String closingTag;
    private String premiseType;
    private java.util.Date datumVrijemeSlanja;
    private String developerId;
    /**
     * Stored in a REAL column; null is kept as SQL NULL rather than 0.0.
     */
    private Double buildingNumber;
    private Double buildingSectionNumber;
    private Double cadastralNumber;

    /**
     * Leaves every field null, including id, so inserting such an instance creates a new row with
     * a generated id.
     */
    public PrijavePp() {
    }

    /**
     * Argument order matches columns 0 to 18 as read by PrijavePpDao.readEntity.
     */
    public PrijavePp(Long id, String oib, String oznakaPp, String ulica, String kucniBroj, String kucniBrojDodatak, String brojPoste, String naselje, String opcina, String ostaliTipoviPp, String radnoVrijeme, java.util.Date pocetakPrimjene, String closingTag, String premiseType, java.util.Date datumVrijemeSlanja, String developerId, Double buildingNumber, Double buildingSectionNumber, Double cadastralNumber) {
        // Assigns each argument by reference; the Date arguments are stored as the same instances
        // the caller passed.
        this.id = id;
        this.oib = oib;
        this.oznakaPp = oznakaPp;
        this.ulica = ulica;
        this.kucniBroj = kucniBroj;
        this.kucniBrojDodatak = kucniBrojDodatak;
        this.brojPoste = brojPoste;
        this.naselje = naselje;
        this.opcina = opcina;
        this.ostaliTipoviPp = ostaliTipoviPp;
        this.radnoVrijeme = radnoVrijeme;
        this.pocetakPrimjene = pocetakPrimjene;
        this.closingTag = closingTag;
        this.premiseType = premiseType;
        this.datumVrijemeSlanja = datumVrijemeSlanja;
        this.developerId = developerId;
        this.buildingNumber = buildingNumber;
        this.buildingSectionNumber = buildingSectionNumber;
        this.cadastralNumber = cadastralNumber;
    }

    public Long getId() {
        return id;
    }

    /**
     * PrijavePpDao.getKey reads this value, so changing it on a loaded entity points later
     * key-based updates and deletes at a different row.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getOib() {
        return oib;
    }

    public void setOib(String oib) {
        this.oib = oib;
    }

    public String getOznakaPp() {
        return oznakaPp;
    }

    public void setOznakaPp(String oznakaPp) {
        this.oznakaPp = oznakaPp;
    }

    public String getUlica() {
        return ulica;
    }

    public void setUlica(String ulica) {
        this.ulica = ulica;
    }

    public String getKucniBroj() {
        return kucniBroj;
    }

    public void setKucniBroj(String kucniBroj) {
        this.kucniBroj = kucniBroj;
    }

    public String getKucniBrojDodatak() {
        return kucniBrojDodatak;
    }

    public void setKucniBrojDodatak(String kucniBrojDodatak) {
        this.kucniBrojDodatak = kucniBrojDodatak;
    }

    public String getBrojPoste() {
        return brojPoste;
    }

    public void setBrojPoste(String brojPoste) {
        this.brojPoste = brojPoste;
    }

    public String getNaselje() {
        return naselje;
    }

    public void setNaselje(String naselje) {
        this.naselje = naselje;
    }

    public String getOpcina() {
        return opcina;
    }

    public void setOpcina(String opcina) {
        this.opcina = opcina;
    }

    public String getOstaliTipoviPp() {
        return ostaliTipoviPp;
    }

    public void setOstaliTipoviPp(String ostaliTipoviPp) {
        this.ostaliTipoviPp = ostaliTipoviPp;
    }

    public String getRadnoVrijeme() {
        return radnoVrijeme;
    }

    public void setRadnoVrijeme(String radnoVrijeme) {
        this.radnoVrijeme = radnoVrijeme;
    }

    /**
     * Returns the stored Date instance itself, so mutating the result changes this entity's value.
     */
    public java.util.Date getPocetakPrimjene() {
        return pocetakPrimjene;
    }

    public void setPocetakPrimjene(java.util.Date pocetakPrimjene) {
        this.pocetakPrimjene = pocetakPrimjene;
    }

    public String getClosingTag() {
        return closingTag;
    }

    public void setClosingTag(String closingTag) {
        this.closingTag = closingTag;
    }

    public String getPremiseType() {
        return premiseType;
    }

    public void setPremiseType(String premiseType) {
        this.premiseType = premiseType;
    }

    /** Vrijeme slanja prijave. */
    public java.util.Date getDatumVrijemeSlanja() {
        return datumVrijemeSlanja;
    }

    /**
     * Stores the given Date instance as is; a later change to that object by the caller shows up
     * here and in the next bind.
     */
    public void setDatumVrijemeSlanja(java.util.Date datumVrijemeSlanja) {
        this.datumVrijemeSlanja = datumVrijemeSlanja;
    }

    public String getDeveloperId() {
        return developerId;
    }

    public void setDeveloperId(String developerId) {
        this.developerId = developerId;
    }

    public Double getBuildingNumber() {
        return buildingNumber;
    }

    public void setBuildingNumber(Double buildingNumber) {
        this.buildingNumber = buildingNumber;
    }

    public Double getBuildingSectionNumber() {
        return buildingSectionNumber;
    }

    public void setBuildingSectionNumber(Double buildingSectionNumber) {
        this.buildingSectionNumber = buildingSectionNumber;
    }

    public Double getCadastralNumber() {
        return cadastralNumber;
    }

    /**
     * As with the other two Double fields, null here binds nothing, leaving CADASTRAL_NUMBER as
     * SQL NULL on insert or update.
     */
    public void setCadastralNumber(Double cadastralNumber) {
        this.cadastralNumber = cadastralNumber;
    }

}

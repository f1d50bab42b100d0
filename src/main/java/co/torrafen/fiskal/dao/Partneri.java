package co.torrafen.fiskal.dao;

/**
 * Entity mapped to table "PARTNERI". status is a Common.PartnerStatus ordinal, popust a percent, odgodaPlacanja days.
 */
public class Partneri {

    private Long id;
    private String sifra;
    private String oib;
    private String naziv;
    private String adresa;
    private String email;
    private String mobitel;
    private int status;
    private double popust;
    private int odgodaPlacanja;
    private boolean deleted;
    private boolean inserted;
    private boolean changed;
    /** Short name for receipt labels; not stored, so labels fall back to naziv. */
    private transient String kratkiNaziv;

    public Partneri() {
    }

    public Partneri(Long id) {
        this.id = id;
    }

    public Partneri(Long id, String sifra, String oib, String naziv, String adresa, String email, String mobitel, int status, double popust, int odgodaPlacanja, boolean deleted, boolean inserted, boolean changed) {
        this.id = id;
        this.sifra = sifra;
        this.oib = oib;
        this.naziv = naziv;
        this.adresa = adresa;
        this.email = email;
        this.mobitel = mobitel;
        this.status = status;
        this.popust = popust;
        this.odgodaPlacanja = odgodaPlacanja;
        this.deleted = deleted;
        this.inserted = inserted;
        this.changed = changed;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSifra() {
        return sifra;
    }

    public void setSifra(String sifra) {
        this.sifra = sifra;
    }

    public String getOib() {
        return oib;
    }

    public void setOib(String oib) {
        this.oib = oib;
    }

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public String getAdresa() {
        return adresa;
    }

    public void setAdresa(String adresa) {
        this.adresa = adresa;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobitel() {
        return mobitel;
    }

    public void setMobitel(String mobitel) {
        this.mobitel = mobitel;
    }

    public int getStatus() {
        return status;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setStatus(int status) {
        this.status = status;
    }

    public double getPopust() {
        return popust;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setPopust(double popust) {
        this.popust = popust;
    }

    public int getOdgodaPlacanja() {
        return odgodaPlacanja;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setOdgodaPlacanja(int odgodaPlacanja) {
        this.odgodaPlacanja = odgodaPlacanja;
    }

    public boolean getDeleted() {
        return deleted;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean getInserted() {
        return inserted;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setInserted(boolean inserted) {
        this.inserted = inserted;
    }

    public boolean getChanged() {
        return changed;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public String getKratkiNaziv() {
        return kratkiNaziv;
    }

}

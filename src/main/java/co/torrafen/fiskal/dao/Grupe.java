package co.torrafen.fiskal.dao;

/**
 * Entity mapped to table "GRUPE".
 */
public class Grupe {

    private Long id;
    private String naziv;
    private String sifra;
    private long redoslijed;
    private Integer bojaPozadine;
    private Integer bojaTeksta;
    private boolean deleted;
    private boolean inserted;
    private boolean changed;
    /** Set by the Synesis import only; not stored. */
    private transient boolean aktivna;

    public Grupe() {
    }

    public Grupe(Long id) {
        this.id = id;
    }

    public Grupe(Long id, String naziv, String sifra, long redoslijed, Integer bojaPozadine, Integer bojaTeksta, boolean deleted, boolean inserted, boolean changed) {
        this.id = id;
        this.naziv = naziv;
        this.sifra = sifra;
        this.redoslijed = redoslijed;
        this.bojaPozadine = bojaPozadine;
        this.bojaTeksta = bojaTeksta;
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

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public String getSifra() {
        return sifra;
    }

    public void setSifra(String sifra) {
        this.sifra = sifra;
    }

    public long getRedoslijed() {
        return redoslijed;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setRedoslijed(long redoslijed) {
        this.redoslijed = redoslijed;
    }

    public Integer getBojaPozadine() {
        return bojaPozadine;
    }

    public void setBojaPozadine(Integer bojaPozadine) {
        this.bojaPozadine = bojaPozadine;
    }

    public Integer getBojaTeksta() {
        return bojaTeksta;
    }

    public void setBojaTeksta(Integer bojaTeksta) {
        this.bojaTeksta = bojaTeksta;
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

    public void setAktivna(boolean aktivna) {
        this.aktivna = aktivna;
    }

}

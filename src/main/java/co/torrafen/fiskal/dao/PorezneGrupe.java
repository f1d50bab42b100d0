package co.torrafen.fiskal.dao;

/**
 * Entity mapped to table "POREZNE_GRUPE". Rates are in hundredths of a percent (2500 is 25%).
 */
public class PorezneGrupe {

    private Long id;
    private String naziv;
    private String nazivKratko;
    private int stopaPdv;
    private int stopaPnp;
    private boolean deleted;
    private Integer pdv0razlog;
    private boolean inserted;
    private boolean changed;
    private String sifra;
    /** Description built by the import before it becomes naziv; not stored. */
    private transient String opis;

    public PorezneGrupe() {
    }

    public PorezneGrupe(Long id) {
        this.id = id;
    }

    public PorezneGrupe(Long id, String naziv, String nazivKratko, int stopaPdv, int stopaPnp, boolean deleted, Integer pdv0razlog, boolean inserted, boolean changed, String sifra) {
        this.id = id;
        this.naziv = naziv;
        this.nazivKratko = nazivKratko;
        this.stopaPdv = stopaPdv;
        this.stopaPnp = stopaPnp;
        this.deleted = deleted;
        this.pdv0razlog = pdv0razlog;
        this.inserted = inserted;
        this.changed = changed;
        this.sifra = sifra;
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

    public String getNazivKratko() {
        return nazivKratko;
    }

    public void setNazivKratko(String nazivKratko) {
        this.nazivKratko = nazivKratko;
    }

    public int getStopaPdv() {
        return stopaPdv;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setStopaPdv(int stopaPdv) {
        this.stopaPdv = stopaPdv;
    }

    public int getStopaPnp() {
        return stopaPnp;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setStopaPnp(int stopaPnp) {
        this.stopaPnp = stopaPnp;
    }

    public boolean getDeleted() {
        return deleted;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public Integer getPdv0razlog() {
        return pdv0razlog;
    }

    public void setPdv0razlog(Integer pdv0razlog) {
        this.pdv0razlog = pdv0razlog;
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

    public String getSifra() {
        return sifra;
    }

    public void setSifra(String sifra) {
        this.sifra = sifra;
    }

    public String getOpis() {
        return opis;
    }

    public void setOpis(String opis) {
        this.opis = opis;
    }

    /** VAT rate as a fraction: stopaPdv 2500 gives 0.25. */
    public double getPdvKoeficijent() {
        return stopaPdv / 10000.0;
    }

    /** Consumption tax (PNP) rate as a fraction: stopaPnp 300 gives 0.03. */
    public double getPnpKoeficijent() {
        return stopaPnp / 10000.0;
    }

}

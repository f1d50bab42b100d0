package co.torrafen.fiskal.dao;

/**
 * Entity mapped to table "NPU" (cash-register devices). formatRacuna is a Common.FormatRacuna ordinal; dozvoljeniTipoviPlacanja lists the allowed payment types, null allows all.
 */
public class Npu {

    private Long id;
    private String oznakaNpu;
    private String naziv;
    private String adresa;
    private int formatRacuna;
    private boolean neaktivan;
    private String dozvoljeniTipoviPlacanja;

    public Npu() {
    }

    public Npu(Long id) {
        this.id = id;
    }

    public Npu(Long id, String oznakaNpu, String naziv, String adresa, int formatRacuna, boolean neaktivan, String dozvoljeniTipoviPlacanja) {
        this.id = id;
        this.oznakaNpu = oznakaNpu;
        this.naziv = naziv;
        this.adresa = adresa;
        this.formatRacuna = formatRacuna;
        this.neaktivan = neaktivan;
        this.dozvoljeniTipoviPlacanja = dozvoljeniTipoviPlacanja;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOznakaNpu() {
        return oznakaNpu;
    }

    public void setOznakaNpu(String oznakaNpu) {
        this.oznakaNpu = oznakaNpu;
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

    public int getFormatRacuna() {
        return formatRacuna;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setFormatRacuna(int formatRacuna) {
        this.formatRacuna = formatRacuna;
    }

    public boolean getNeaktivan() {
        return neaktivan;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setNeaktivan(boolean neaktivan) {
        this.neaktivan = neaktivan;
    }

    public String getDozvoljeniTipoviPlacanja() {
        return dozvoljeniTipoviPlacanja;
    }

    public void setDozvoljeniTipoviPlacanja(String dozvoljeniTipoviPlacanja) {
        this.dozvoljeniTipoviPlacanja = dozvoljeniTipoviPlacanja;
    }

}

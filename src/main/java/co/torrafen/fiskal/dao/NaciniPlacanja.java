package co.torrafen.fiskal.dao;

/**
 * Entity mapped to table "NACINI_PLACANJA". oznaka is the name shown, oznakaf the fiscal payment type (Common.NACINP_TIP_*).
 */
public class NaciniPlacanja {

    private Long id;
    private String oznaka;
    private String oznakaf;
    private boolean deleted;
    private boolean inserted;
    private boolean changed;
    private String sifra;
    private boolean moneta;
    private String paymentProcessor;

    public NaciniPlacanja() {
    }

    public NaciniPlacanja(Long id) {
        this.id = id;
    }

    public NaciniPlacanja(Long id, String oznaka, String oznakaf, boolean deleted, boolean inserted, boolean changed, String sifra, boolean moneta, String paymentProcessor) {
        this.id = id;
        this.oznaka = oznaka;
        this.oznakaf = oznakaf;
        this.deleted = deleted;
        this.inserted = inserted;
        this.changed = changed;
        this.sifra = sifra;
        this.moneta = moneta;
        this.paymentProcessor = paymentProcessor;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOznaka() {
        return oznaka;
    }

    public void setOznaka(String oznaka) {
        this.oznaka = oznaka;
    }

    public String getOznakaf() {
        return oznakaf;
    }

    public void setOznakaf(String oznakaf) {
        this.oznakaf = oznakaf;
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

    public String getSifra() {
        return sifra;
    }

    public void setSifra(String sifra) {
        this.sifra = sifra;
    }

    public boolean getMoneta() {
        return moneta;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setMoneta(boolean moneta) {
        this.moneta = moneta;
    }

    public String getPaymentProcessor() {
        return paymentProcessor;
    }

    public void setPaymentProcessor(String paymentProcessor) {
        this.paymentProcessor = paymentProcessor;
    }

}

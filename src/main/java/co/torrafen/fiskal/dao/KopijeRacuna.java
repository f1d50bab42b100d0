/*
 * Holds one row of the KOPIJE_RACUNA table: its own key, the id of the receipt it belongs to and a
 * timestamp. All three fields are nullable objects, and the id stays null until the row is
 * inserted.
 */
package co.torrafen.fiskal.dao;

/**
 * Entity mapped to table "KOPIJE_RACUNA": one row per printed copy of a receipt.
 */
public class KopijeRacuna {

    private Long id;
    private Long racunId;
    /**
     * KopijeRacunaDao stores this as epoch milliseconds.
     */
    private java.util.Date receiptDate;

    public KopijeRacuna() {
    }

    public KopijeRacuna(Long id) {
        this.id = id;
    }

    public KopijeRacuna(Long id, Long racunId, java.util.Date receiptDate) {
        this.id = id;
        this.racunId = racunId;
        this.receiptDate = receiptDate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getRacunId() {
        return racunId;
    }

    public void setRacunId(Long racunId) {
        this.racunId = racunId;
    }

    public java.util.Date getReceiptDate() {
        return receiptDate;
    }

    public void setReceiptDate(java.util.Date receiptDate) {
        this.receiptDate = receiptDate;
    }

}

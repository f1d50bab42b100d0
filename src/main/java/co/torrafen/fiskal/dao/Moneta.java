/*
 * Holds the data of one card transaction for the MONETA table: acquirer, issuer and card type
 * names, the amount, a timestamp, mpCode, a reference id, a status, tid and vcn. It only stores
 * values and does no checking or conversion. The two int fields cannot be null, while every other
 * field can.
 */
package co.torrafen.fiskal.dao;

/**
 * Entity mapped to table MONETA: podaci kartične transakcije s Moneta terminala.
 */
public class Moneta {

    private Long id;
    private String acquirerName;
    /**
     * The amount is a String, so it is kept exactly as given, with no rounding or number format
     * applied; arithmetic on it needs parsing first.
     */
    private String amount;
    private String cardType;
    private String issuerName;
    private java.util.Date lastAccess;
    private String mpCode;
    private String referenceId;
    /**
     * status and tid are primitive ints, so they cannot hold null and are 0 when the no-arg
     * constructor is used.
     */
    private int status;
    private int tid;
    private String vcn;

    /**
     * Leaves id and every object field null, and status and tid at 0.
     */
    public Moneta() {
    }

    /**
     * Argument order matches columns 0 to 10 as read by MonetaDao.readEntity.
     */
    public Moneta(Long id, String acquirerName, String amount, String cardType, String issuerName, java.util.Date lastAccess, String mpCode, String referenceId, int status, int tid, String vcn) {
        this.id = id;
        this.acquirerName = acquirerName;
        this.amount = amount;
        this.cardType = cardType;
        this.issuerName = issuerName;
        this.lastAccess = lastAccess;
        this.mpCode = mpCode;
        this.referenceId = referenceId;
        this.status = status;
        this.tid = tid;
        this.vcn = vcn;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAcquirerName() {
        return acquirerName;
    }

    public void setAcquirerName(String acquirerName) {
        this.acquirerName = acquirerName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getIssuerName() {
        return issuerName;
    }

    public void setIssuerName(String issuerName) {
        this.issuerName = issuerName;
    }

    /** Vrijeme transakcije. */
    public java.util.Date getLastAccess() {
        return lastAccess;
    }

    public void setLastAccess(java.util.Date lastAccess) {
        this.lastAccess = lastAccess;
    }

    public String getMpCode() {
        return mpCode;
    }

    public void setMpCode(String mpCode) {
        this.mpCode = mpCode;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public String getVcn() {
        return vcn;
    }

    public void setVcn(String vcn) {
        this.vcn = vcn;
    }

}

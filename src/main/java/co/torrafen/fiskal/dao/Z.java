/*
 * Plain data holder for one row of table Z, with an id, three dates and two invoice ids. ZDao
 * fills it from a cursor and binds its fields back into SQL statements.
 */
package co.torrafen.fiskal.dao;

/**
 * Entity mapped to table "Z" (closing reports).
 */
public class Z {

    /**
     * Stays null until the row is inserted; ZDao.updateKeyAfterInsert then sets it to the SQLite
     * row id.
     */
    private Long id;
    private java.util.Date zaDatum;
    private java.util.Date odDatum;
    private java.util.Date doDatum;
    private Long odRacunId;
    private Long doRacunId;

    public Z() {
    }

    public Z(Long id) {
        this.id = id;
    }

    /**
     * ZDao.readEntity passes cursor columns 0 to 5 in exactly this parameter order, so reordering
     * the parameters would silently swap dates or ids.
     */
    public Z(Long id, java.util.Date zaDatum, java.util.Date odDatum, java.util.Date doDatum, Long odRacunId, Long doRacunId) {
        this.id = id;
        this.zaDatum = zaDatum;
        this.odDatum = odDatum;
        this.doDatum = doDatum;
        this.odRacunId = odRacunId;
        this.doRacunId = doRacunId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public java.util.Date getZaDatum() {
        return zaDatum;
    }

    public void setZaDatum(java.util.Date zaDatum) {
        this.zaDatum = zaDatum;
    }

    public java.util.Date getOdDatum() {
        return odDatum;
    }

    public void setOdDatum(java.util.Date odDatum) {
        this.odDatum = odDatum;
    }

    public java.util.Date getDoDatum() {
        return doDatum;
    }

    public void setDoDatum(java.util.Date doDatum) {
        this.doDatum = doDatum;
    }

    public Long getOdRacunId() {
        return odRacunId;
    }

    public void setOdRacunId(Long odRacunId) {
        this.odRacunId = odRacunId;
    }

    public Long getDoRacunId() {
        return doRacunId;
    }

    public void setDoRacunId(Long doRacunId) {
        this.doRacunId = doRacunId;
    }

}

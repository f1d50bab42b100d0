/*
 * Holds one row of the RACUNI_POREZI table. Unlike RacuniPdv and RacuniPnp, it also carries a
 * nullable naziv text column. RacuniPoreziDao creates it from a cursor, saves it and calls attach
 * with the session. getBaseAmount and getTaxRate fulfil RacuniPoreziBase from osnovica and stopa,
 * and idRacuni holds the linking column.
 */
package co.torrafen.fiskal.dao;

import co.torrafen.fiskal.db.RacuniPoreziBase;

public class RacuniPorezi extends RacuniPoreziBase {

    private Long id;

    private String naziv;

    private long osnovica;

    private long stopa;

    private Long idRacuni;

    private transient DaoSession session;

    private transient RacuniPoreziDao dao;

    public RacuniPorezi() {
    }

    /**
     * Called from RacuniPoreziDao.attachEntity. A null session resets dao to null.
     */
    public void attach(DaoSession daoSession) {
        this.session = daoSession;
        dao = session != null ? session.getRacuniPoreziDao() : null;
    }

    /**
     * Argument order matches the five columns RacuniPoreziDao.readEntity passes, with naziv
     * second.
     */
    public RacuniPorezi(Long id, String naziv, long osnovica, long stopa,
            Long idRacuni) {
        this.id = id;
        this.naziv = naziv;
        this.osnovica = osnovica;
        this.stopa = stopa;
        this.idRacuni = idRacuni;
    }

    @Override
    public long getBaseAmount() {
        return osnovica;
    }

    @Override
    public long getTaxRate() {
        return stopa;
    }

    public Long getId() {
        return id;
    }

    public Long getIdRacuni() {
        return idRacuni;
    }

    public String getNaziv() {
        return naziv;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIdRacuni(Long id) {
        this.idRacuni = id;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public void setOsnovica(long osnovica) { this.osnovica = osnovica; }

    public void setStopa(long stopa) { this.stopa = stopa; }
}

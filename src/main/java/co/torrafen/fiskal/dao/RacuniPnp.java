/*
 * Holds one row of the RACUNI_PNP table, with the same shape as RacuniPdv. RacuniPnpDao fills it
 * from a cursor, persists it and attaches the session. getBaseAmount and getTaxRate answer the
 * RacuniPoreziBase contract from osnovica and stopa, while idRacuni carries the linking column
 * value.
 */
package co.torrafen.fiskal.dao;

import co.torrafen.fiskal.db.RacuniPoreziBase;

public class RacuniPnp extends RacuniPoreziBase {

    private Long id;

    private long osnovica;

    private long stopa;

    private Long idRacuni;

    private transient DaoSession session;

    private transient RacuniPnpDao dao;

    public RacuniPnp() {
    }

    /**
     * Called by RacuniPnpDao.attachEntity. Passing null drops both the session and the dao
     * reference.
     */
    public void attach(DaoSession daoSession) {
        this.session = daoSession;
        dao = session != null ? session.getRacuniPnpDao() : null;
    }

    /**
     * Parameters follow the column order in which RacuniPnpDao.readEntity supplies them.
     */
    public RacuniPnp(Long id, long osnovica, long stopa, Long idRacuni) {
        this.id = id;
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

    public void setId(Long id) {
        this.id = id;
    }

    public void setIdRacuni(Long id) {
        this.idRacuni = id;
    }

    public void setOsnovica(long osnovica) { this.osnovica = osnovica; }

    public void setStopa(long stopa) { this.stopa = stopa; }
}

/*
 * Represents one item line, carrying its quantity, rates, names, discount and amounts together
 * with three foreign keys: racuniId, artikliId and porezneGrupeId. For each key it keeps a cached
 * related object and the key that object was loaded for. getArticle, getPorezneGrupe and
 * getReceipt reuse the cache while the two keys match and otherwise load through the session
 * stored by attach. Calling them before attach has supplied a session throws DaoException. The
 * Stavke and RacuniStavkeBase methods are answered straight from the fields.
 */
package co.torrafen.fiskal.dao;

import co.torrafen.fiskal.db.RacuniStavkeBase;
import co.torrafen.fiskal.db.Stavke;

import de.greenrobot.dao.DaoException;

public class RacuniStavke extends RacuniStavkeBase implements Stavke {

    private Long id;

    private long redniBroj;

    private long kolicina;

    private int stopaPdv;

    private int stopaPnp;

    private String naziv;

    private String sifra;

    private String jedinica;

    private double popustPosto;

    private long povratnaNaknada;

    private Long racuniId;

    private Long artikliId;

    private Long porezneGrupeId;

    private Integer rabatPostotak;

    private long iznos;

    /** Jedinicna cijena u centima (stupac CIJENA). */
    private long jedinicnaCijena;

    /** Cijena iz cjenika u centima (stupac LIST_CIJENA). */
    private long listCijena;

    /** Razlog oslobodjenja od PDV-a (ordinal Common.Pdv0Razlozi), ili null. */
    private Integer pdv0razlog;

    /** Napomena stavke (stupac OPIS). */
    private String opis;

    /** Used to resolve relations */
    private transient DaoSession session;

    private transient RacuniStavkeDao dao;

    /**
     * The cached object is valid only while loadedArtikliId equals artikliId.
     */
    private Artikli artikli;

    /**
     * A null value means nothing has been loaded yet, so the next getArticle goes to the database.
     */
    private Long loadedArtikliId;

    private PorezneGrupe porezneGrupe;

    private Long loadedPorezneGrupeId;

    private Racuni racuni;

    private Long loadedRacuniId;

    public void setArtikli(Artikli artikli) {
        // The object, the foreign key and the loaded key are set together under the lock, so
        // getArticle finds a match and returns this object without a lookup. Passing null clears
        // the key as well.
        synchronized(this) {
            this.artikli = artikli;
            artikliId = artikli == null ? null : artikli.getId();
            loadedArtikliId = artikliId;
        }
    }

    @Override
    public Artikli getArticle() {
        Long __key = this.artikliId;
        // The getter reloads when nothing is cached or the key has changed since the last load.
        // For example, setArtikliId(7) while loadedArtikliId is still 5 triggers a load of article
        // 7.
        if (loadedArtikliId == null || !loadedArtikliId.equals(__key)) {
            DaoSession daoSession = session;
            // The lookup needs the session from attach, and an instance that was only constructed
            // has none.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ArtikliDao targetDao = daoSession.getArtikliDao();
            // The load runs outside the lock; only the swap of the object and its loaded key is
            // synchronized, so the pair always changes together.
            Artikli artikliNew = targetDao.load(__key);
            synchronized (this) {
                artikli = artikliNew;
                loadedArtikliId = __key;
            }
        }
        return artikli;
    }

    public void setPorezneGrupe(PorezneGrupe porezneGrupe) {
        // This mirrors setArtikli for the tax group: storing all three fields together makes the
        // next getPorezneGrupe skip the lookup.
        synchronized(this) {
            this.porezneGrupe = porezneGrupe;
            porezneGrupeId = porezneGrupe == null ? null : porezneGrupe.getId();
            loadedPorezneGrupeId = porezneGrupeId;
        }
    }

    @Override
    public PorezneGrupe getPorezneGrupe() {
        Long __key = this.porezneGrupeId;
        // As in getArticle, a missing or outdated loaded key forces a fresh load of the tax group.
        if (loadedPorezneGrupeId == null || !loadedPorezneGrupeId.equals(__key)) {
            DaoSession daoSession = session;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PorezneGrupeDao targetDao = daoSession.getPorezneGrupeDao();
            PorezneGrupe porezneGrupeNew = targetDao.load(__key);
            synchronized (this) {
                porezneGrupe = porezneGrupeNew;
                loadedPorezneGrupeId = __key;
            }
        }
        return porezneGrupe;
    }

    @Override
    public Racuni getReceipt() {
        Long __key = this.racuniId;
        // The receipt is cached against racuniId by the same rule. No setter takes a Racuni
        // object, so the cache only fills through this load.
        if (loadedRacuniId == null || !loadedRacuniId.equals(__key)) {
            DaoSession daoSession = session;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            RacuniDao targetDao = daoSession.getRacuniDao();
            Racuni receiptNew = targetDao.load(__key);
            synchronized (this) {
                racuni = receiptNew;
                loadedRacuniId = __key;
            }
        }
        return racuni;
    }

    public void attach(DaoSession daoSession) {
        this.session = daoSession;
        dao = session != null ? session.getRacuniStavkeDao() : null;
    }

    public RacuniStavke() {
    }

    /**
     * Fills the fields up to iznos. jedinicnaCijena, listCijena, pdv0razlog and opis keep their
     * defaults of 0 or null until their setters are called.
     */
    public RacuniStavke(Long stavkaId, long rb, long kolicina, int stopaPdv, int stopaPnp, String nazivStavke,
            String sifraStavke, String jedinica, double popustPosto, long povratnaNaknada, Long idRacuni, Long artikliId, Long idPorezneGrupe,
            Integer rabatPostotak, long iznos) {
        this.id = stavkaId;
        this.redniBroj = rb;
        this.kolicina = kolicina;
        this.stopaPdv = stopaPdv;
        this.stopaPnp = stopaPnp;
        this.naziv = nazivStavke;
        this.sifra = sifraStavke;
        this.jedinica = jedinica;
        this.popustPosto = popustPosto;
        this.povratnaNaknada = povratnaNaknada;
        this.racuniId = idRacuni;
        this.artikliId = artikliId;
        this.porezneGrupeId = idPorezneGrupe;
        this.rabatPostotak = rabatPostotak;
        this.iznos = iznos;
    }

    @Override
    public int getTaxPercent() {
        return stopaPdv;
    }

    @Override
    public int getSurchargePercent() {
        return stopaPnp;
    }

    public Long getId() {
        return id;
    }

    public Long getPorezneGrupeId() {
        return porezneGrupeId;
    }

    public Long getRacuniId() {
        return racuniId;
    }

    public long getIznos() {
        return iznos;
    }

    public Integer getRabatPostotak() {
        return rabatPostotak;
    }

    public String getSifra() {
        return sifra;
    }

    public void setKolicina(long kolicina) { this.kolicina = kolicina; }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Changes only the key and leaves the cached artikli alone; the next getArticle notices the
     * mismatch and reloads.
     */
    public void setArtikliId(Long artikliId) {
        this.artikliId = artikliId;
    }

    /**
     * Changing the key alone makes the next getPorezneGrupe reload.
     */
    public void setPorezneGrupeId(Long porezneGrupeId) {
        this.porezneGrupeId = porezneGrupeId;
    }

    /**
     * The next getReceipt sees the new key and loads the matching receipt.
     */
    public void setRacuniId(Long racuniId) {
        this.racuniId = racuniId;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public void setRedniBroj(long redniBroj) {
        this.redniBroj = redniBroj;
    }

    public void setIznos(long iznos) {
        this.iznos = iznos;
    }

    public void setJedinica(String jedinica) { this.jedinica = jedinica; }

    public void setRabatPostotak(Integer rabat) { this.rabatPostotak = rabat; }

    @Override
    public Long getIdArtikli() {
        return this.artikliId;
    }

    @Override
    public String getJedinica() {
        return this.jedinica;
    }

    @Override
    public double getDiscountPercent() {
        return this.popustPosto;
    }

    public void setPopustPosto(double popustPosto) { this.popustPosto = popustPosto; }

    @Override
    public long getKolicina() {
        return this.kolicina;
    }

    /**
     * Returns the same field as getKolicina.
     */
    @Override
    public long getQuantity() {
        return this.kolicina;
    }

    public void setPovratnaNaknada(long povratnaNaknada) { this.povratnaNaknada = povratnaNaknada; }

    public void setSifra(String sifra) { this.sifra = sifra; }

    public void setStopaPdv(int stopaPdv) { this.stopaPdv = stopaPdv; }

    public void setStopaPnp(int stopaPnp) { this.stopaPnp = stopaPnp; }

    @Override
    public String getNaziv() {
        return this.naziv;
    }

    @Override
    public long getRebate() {
        return this.povratnaNaknada;
    }

    public long getRedniBroj() {
        return redniBroj;
    }

    @Override
    public long getUnitPrice() {
        return jedinicnaCijena;
    }

    public void setUnitPrice(long jedinicnaCijena) { this.jedinicnaCijena = jedinicnaCijena; }

    public long getListCijena() {
        return listCijena;
    }

    public void setListCijena(long listCijena) { this.listCijena = listCijena; }

    public Integer getPdv0razlog() {
        return pdv0razlog;
    }

    public void setPdv0razlog(Integer pdv0razlog) { this.pdv0razlog = pdv0razlog; }

    @Override
    public String getNote() {
        return opis;
    }

    public void setOpis(String opis) { this.opis = opis; }
}

package co.torrafen.fiskal.dao;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "ARTIKLI". Prices are in hundredths (cents); pocetnoStanje is the stock in units.
 */
public class Artikli {

    private Long id;
    private String naziv;
    private String nazivZaTipku;
    private String sifra;
    private String jmj;
    private long cijena;
    private long povratnaNaknada;
    private long redoslijed;
    private int favoritRedoslijed;
    private Integer bojaPozadine;
    private Integer bojaTeksta;
    private boolean usluga;
    private boolean uvijekUnosKolicine;
    private double pocetnoStanje;
    private boolean deleted;
    private boolean inserted;
    private boolean changed;
    private Long idGrupe;
    private Long idPorezneGrupe;
    private Long idPrinteri;
    /** Set by the Synesis import only; not stored. */
    private transient String barkod;
    /** Set by the Synesis import only; not stored. */
    private transient String opis;
    /** Set by the Synesis import only; not stored. */
    private transient String napomena;
    /** Line number in the imported Synesis file; not stored. */
    private transient int redniBroj;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ArtikliDao myDao;

    private Grupe grupe;
    private Long grupe__resolvedKey;

    private PorezneGrupe porezneGrupe;
    private Long porezneGrupe__resolvedKey;


    public Artikli() {
    }

    public Artikli(Long id) {
        this.id = id;
    }

    public Artikli(Long id, String naziv, String nazivZaTipku, String sifra, String jmj, long cijena, long povratnaNaknada, long redoslijed, int favoritRedoslijed, Integer bojaPozadine, Integer bojaTeksta, boolean usluga, boolean uvijekUnosKolicine, double pocetnoStanje, boolean deleted, boolean inserted, boolean changed, Long idGrupe, Long idPorezneGrupe, Long idPrinteri) {
        this.id = id;
        this.naziv = naziv;
        this.nazivZaTipku = nazivZaTipku;
        this.sifra = sifra;
        this.jmj = jmj;
        this.cijena = cijena;
        this.povratnaNaknada = povratnaNaknada;
        this.redoslijed = redoslijed;
        this.favoritRedoslijed = favoritRedoslijed;
        this.bojaPozadine = bojaPozadine;
        this.bojaTeksta = bojaTeksta;
        this.usluga = usluga;
        this.uvijekUnosKolicine = uvijekUnosKolicine;
        this.pocetnoStanje = pocetnoStanje;
        this.deleted = deleted;
        this.inserted = inserted;
        this.changed = changed;
        this.idGrupe = idGrupe;
        this.idPorezneGrupe = idPorezneGrupe;
        this.idPrinteri = idPrinteri;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getArtikliDao() : null;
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

    public String getNazivZaTipku() {
        return nazivZaTipku;
    }

    public void setNazivZaTipku(String nazivZaTipku) {
        this.nazivZaTipku = nazivZaTipku;
    }

    public String getSifra() {
        return sifra;
    }

    public void setSifra(String sifra) {
        this.sifra = sifra;
    }

    public String getJmj() {
        return jmj;
    }

    public void setJmj(String jmj) {
        this.jmj = jmj;
    }

    public long getCijena() {
        return cijena;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setCijena(long cijena) {
        this.cijena = cijena;
    }

    public long getPovratnaNaknada() {
        return povratnaNaknada;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setPovratnaNaknada(long povratnaNaknada) {
        this.povratnaNaknada = povratnaNaknada;
    }

    public long getRedoslijed() {
        return redoslijed;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setRedoslijed(long redoslijed) {
        this.redoslijed = redoslijed;
    }

    public int getFavoritRedoslijed() {
        return favoritRedoslijed;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setFavoritRedoslijed(int favoritRedoslijed) {
        this.favoritRedoslijed = favoritRedoslijed;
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

    public boolean getUsluga() {
        return usluga;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setUsluga(boolean usluga) {
        this.usluga = usluga;
    }

    public boolean getUvijekUnosKolicine() {
        return uvijekUnosKolicine;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setUvijekUnosKolicine(boolean uvijekUnosKolicine) {
        this.uvijekUnosKolicine = uvijekUnosKolicine;
    }

    public double getPocetnoStanje() {
        return pocetnoStanje;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setPocetnoStanje(double pocetnoStanje) {
        this.pocetnoStanje = pocetnoStanje;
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

    public Long getIdGrupe() {
        return idGrupe;
    }

    public void setIdGrupe(Long idGrupe) {
        this.idGrupe = idGrupe;
    }

    public Long getIdPorezneGrupe() {
        return idPorezneGrupe;
    }

    public void setIdPorezneGrupe(Long idPorezneGrupe) {
        this.idPorezneGrupe = idPorezneGrupe;
    }

    public Long getIdPrinteri() {
        return idPrinteri;
    }

    public void setIdPrinteri(Long idPrinteri) {
        this.idPrinteri = idPrinteri;
    }

    /** To-one relationship, resolved on first access. */
    public Grupe getGrupe() {
        Long __key = this.idGrupe;
        if (grupe__resolvedKey == null || !grupe__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GrupeDao targetDao = daoSession.getGrupeDao();
            Grupe grupeNew = targetDao.load(__key);
            synchronized (this) {
                grupe = grupeNew;
            	grupe__resolvedKey = __key;
            }
        }
        return grupe;
    }

    public void setGrupe(Grupe grupe) {
        synchronized (this) {
            this.grupe = grupe;
            idGrupe = grupe == null ? null : grupe.getId();
            grupe__resolvedKey = idGrupe;
        }
    }

    /** To-one relationship, resolved on first access. */
    public PorezneGrupe getPorezneGrupe() {
        Long __key = this.idPorezneGrupe;
        if (porezneGrupe__resolvedKey == null || !porezneGrupe__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PorezneGrupeDao targetDao = daoSession.getPorezneGrupeDao();
            PorezneGrupe porezneGrupeNew = targetDao.load(__key);
            synchronized (this) {
                porezneGrupe = porezneGrupeNew;
            	porezneGrupe__resolvedKey = __key;
            }
        }
        return porezneGrupe;
    }

    public void setPorezneGrupe(PorezneGrupe porezneGrupe) {
        synchronized (this) {
            this.porezneGrupe = porezneGrupe;
            idPorezneGrupe = porezneGrupe == null ? null : porezneGrupe.getId();
            porezneGrupe__resolvedKey = idPorezneGrupe;
        }
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

    /** Stock in thousandths, as read from and written to the Synesis article file: pocetnoStanje × 1000. */
    public long getStanje() {
        return Math.round(pocetnoStanje * 1000);
    }

    public void setStanje(long stanje) {
        this.pocetnoStanje = stanje / 1000.0;
    }

    public void setBarkod(String barkod) {
        this.barkod = barkod;
    }

    public void setOpis(String opis) {
        this.opis = opis;
    }

    public void setNapomena(String napomena) {
        this.napomena = napomena;
    }

    public void setRedniBroj(int redniBroj) {
        this.redniBroj = redniBroj;
    }

}

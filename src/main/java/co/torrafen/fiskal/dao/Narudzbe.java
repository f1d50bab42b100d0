/*
 * Holds one row of the NARUDZBE table as an object, which NarudzbeDao reads and writes, and
 * exposes it through the Stavke interface under names such as getUnitPrice, getNote and
 * getDiscountPercent. Once NarudzbeDao attaches a DaoSession, delete and update go through that
 * session's NarudzbeDao. The three to-one getters load Artikli, PorezneGrupe and Operateri by
 * their foreign key and cache the result. Each cached object is paired with the key it was loaded
 * for, so changing an id field through its plain setter makes the next getter call load again.
 */
package co.torrafen.fiskal.dao;

import co.torrafen.fiskal.db.Stavke;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table NARUDZBE.
 */
public class Narudzbe implements Stavke {

    /**
     * Null until the row is inserted; NarudzbeDao.updateKeyAfterInsert then writes the new row id
     * here, and while it is null bindValues leaves parameter 1 unbound.
     */
    private Long id;
    private long kolicina;
    private long cijena;
    private Integer brojStola;
    private long redoslijed;
    private String opis;
    private Boolean naruceno;
    private Long idOperateri;
    private Long idArtikli;
    private Long idPorezneGrupe;
    private double popustPosto;
    /**
     * Primitive, so it can't be null and starts at 0 on a new object;
     * NarudzbeDao.findByNarudzbeHdrId selects rows by this value.
     */
    private long idNarudzbeHdr;

    /**
     * Set only by attachDaoSession, together with dao below; while they are null the to-one
     * getters, delete and update throw DaoException instead of touching the database.
     */
    private transient DaoSession daoSession;

    private transient NarudzbeDao dao;

    private Artikli artikli;
    /**
     * Key the cached artikli was loaded for. It stays null after a load for a null idArtikli, so
     * in that case getArticle loads again on every call.
     */
    private Long artikli__resolvedKey;

    private PorezneGrupe porezneGrupe;
    private Long porezneGrupe__resolvedKey;

    private Operateri operateri;
    private Long operateri__resolvedKey;


    public Narudzbe() {
    }

    public Narudzbe(Long id, long kolicina, long cijena, Integer brojStola, long redoslijed, String opis, Boolean naruceno, Long idOperateri, Long idArtikli, Long idPorezneGrupe, double popustPosto, long idNarudzbeHdr) {
        this.id = id;
        this.kolicina = kolicina;
        this.cijena = cijena;
        this.brojStola = brojStola;
        this.redoslijed = redoslijed;
        this.opis = opis;
        this.naruceno = naruceno;
        this.idOperateri = idOperateri;
        this.idArtikli = idArtikli;
        this.idPorezneGrupe = idPorezneGrupe;
        this.popustPosto = popustPosto;
        this.idNarudzbeHdr = idNarudzbeHdr;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void attachDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears dao, so after detaching, delete and update throw again.
        this.dao = daoSession != null ? daoSession.getNarudzbeDao() : null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        dao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        dao.update(this);
    }

    /** To-one relationship, resolved on first access. */
    @Override
    public Artikli getArticle() {
        Long __key = idArtikli;
        // Loads when nothing is cached or idArtikli has changed since the last load. For example,
        // with cached key 5 and idArtikli now 7 it loads article 7; with key 5 in both it returns
        // the cached object unchanged.
        if (artikli__resolvedKey == null || !artikli__resolvedKey.equals(__key)) {
            DaoSession localSession = daoSession;
            if (localSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ArtikliDao targetDao = localSession.getArtikliDao();
            Artikli artikliNew = targetDao.load(__key);
            // The load runs outside the lock. Only the pair assignment is locked, so artikli and
            // artikli__resolvedKey always change together.
            synchronized (this) {
                artikli = artikliNew;
            	artikli__resolvedKey = __key;
            }
        }
        return artikli;
    }

    /**
     * Sets the object, the foreign key and the cache key in one step, so the next getArticle
     * returns this object without a load. Null clears all three.
     */
    public void setArtikli(Artikli artikli) {
        synchronized (this) {
            this.artikli = artikli;
            idArtikli = artikli == null ? null : artikli.getId();
            artikli__resolvedKey = idArtikli;
        }
    }

    /** To-one relationship, resolved on first access. */
    @Override
    public PorezneGrupe getPorezneGrupe() {
        Long __key = idPorezneGrupe;
        // Same reload rule as getArticle, keyed on idPorezneGrupe.
        if (porezneGrupe__resolvedKey == null || !porezneGrupe__resolvedKey.equals(__key)) {
            DaoSession localSession = daoSession;
            if (localSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PorezneGrupeDao targetDao = localSession.getPorezneGrupeDao();
            PorezneGrupe porezneGrupeNew = targetDao.load(__key);
            synchronized (this) {
                porezneGrupe = porezneGrupeNew;
            	porezneGrupe__resolvedKey = __key;
            }
        }
        return porezneGrupe;
    }

    /** To-one relationship, resolved on first access. */
    public Operateri getOperateri() {
        Long __key = idOperateri;
        // Same reload rule as getArticle, keyed on idOperateri; unlike the other two getters this
        // one carries no @Override.
        if (operateri__resolvedKey == null || !operateri__resolvedKey.equals(__key)) {
            DaoSession localSession = daoSession;
            if (localSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OperateriDao targetDao = localSession.getOperateriDao();
            Operateri operateriNew = targetDao.load(__key);
            synchronized (this) {
                operateri = operateriNew;
            	operateri__resolvedKey = __key;
            }
        }
        return operateri;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public long getKolicina() {
        return kolicina;
    }

    public void setKolicina(long kolicina) {
        this.kolicina = kolicina;
    }

    /**
     * Stavke reads the price from the cijena field; the matching setter keeps the column name,
     * setCijena.
     */
    @Override
    public long getUnitPrice() {
        return cijena;
    }

    public void setCijena(long cijena) {
        this.cijena = cijena;
    }

    public Integer getBrojStola() {
        return brojStola;
    }

    public void setBrojStola(Integer brojStola) {
        this.brojStola = brojStola;
    }

    public long getRedoslijed() {
        return redoslijed;
    }

    public void setRedoslijed(long redoslijed) {
        this.redoslijed = redoslijed;
    }

    /**
     * Returns the opis column, which may be null.
     */
    @Override
    public String getNote() {
        return opis;
    }

    public void setOpis(String opis) {
        this.opis = opis;
    }

    /**
     * Three states: NarudzbeDao stores null as SQL NULL, true as 1 and false as 0.
     */
    public Boolean getNaruceno() {
        return naruceno;
    }

    public void setNaruceno(Boolean naruceno) {
        this.naruceno = naruceno;
    }

    public Long getIdOperateri() {
        return idOperateri;
    }

    public void setIdOperateri(Long idOperateri) {
        this.idOperateri = idOperateri;
    }

    @Override
    public Long getIdArtikli() {
        return idArtikli;
    }

    public void setIdArtikli(Long idArtikli) {
        this.idArtikli = idArtikli;
    }

    public Long getIdPorezneGrupe() {
        return idPorezneGrupe;
    }

    public void setIdPorezneGrupe(Long idPorezneGrupe) {
        this.idPorezneGrupe = idPorezneGrupe;
    }

    /**
     * A double with no range check here; the column is NOT NULL, and a new object starts at 0.0.
     */
    @Override
    public double getDiscountPercent() {
        return popustPosto;
    }

    public void setPopustPosto(double popustPosto) {
        this.popustPosto = popustPosto;
    }

    public long getIdNarudzbeHdr() {
        return idNarudzbeHdr;
    }

    public void setIdNarudzbeHdr(long idNarudzbeHdr) {
        this.idNarudzbeHdr = idNarudzbeHdr;
    }

}

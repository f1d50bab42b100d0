package co.torrafen.fiskal.dao;

import co.torrafen.fiskal.db.NarudzbeHdrBase;

import java.util.List;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table NARUDZBE_HDR.
 */
public class NarudzbeHdr extends NarudzbeHdrBase {

    private Long id;
    private String napomena;
    private Long idPartneri;
    private Long idOperateri;
    private double popustPosto;
    private Integer brojStola;
    private int rokPlacanja;
    private String transactionId;
    private String token;
    private String paymentJson;
    private Long idMoneta;
    private boolean reverseCharge;

    private transient DaoSession daoSession;

    private transient NarudzbeHdrDao dao;

    private Partneri partneri;
    private Long partneri__resolvedKey;

    /**
     * Null means not loaded yet. The list is the DAO result; adding or removing items here is not
     * saved.
     */
    private List<Narudzbe> narudzbeList;

    public NarudzbeHdr() {
    }

    /**
     * Argument order matches columns 0 to 11 as read by NarudzbeHdrDao.readEntity.
     */
    public NarudzbeHdr(Long id, String napomena, Long idPartneri, Long idOperateri, double popustPosto, Integer brojStola, int rokPlacanja, String transactionId, String token, String paymentJson, Long idMoneta, boolean reverseCharge) {
        this.id = id;
        this.napomena = napomena;
        this.idPartneri = idPartneri;
        this.idOperateri = idOperateri;
        this.popustPosto = popustPosto;
        this.brojStola = brojStola;
        this.rokPlacanja = rokPlacanja;
        this.transactionId = transactionId;
        this.token = token;
        this.paymentJson = paymentJson;
        this.idMoneta = idMoneta;
        this.reverseCharge = reverseCharge;

    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void attachDaoSession(DaoSession daoSession) {
        // Null detaches the entity; delete, update and the relation getters then throw
        // DaoException.
        this.daoSession = daoSession;
        this.dao = daoSession != null ? daoSession.getNarudzbeHdrDao() : null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context.
     */
    public void delete() {
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        dao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context.
     */
    public void update() {
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        dao.update(this);
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public Partneri getPartneri() {
        Long __key = idPartneri;
        // Reloads whenever the cached key differs from idPartneri. With a null idPartneri, every
        // call goes to the DAO.
        if (partneri__resolvedKey == null || !partneri__resolvedKey.equals(__key)) {
            DaoSession localSession = daoSession;
            if (localSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PartneriDao targetDao = localSession.getPartneriDao();
            Partneri partneriNew = targetDao.load(__key);
            synchronized (this) {
                partneri = partneriNew;
                partneri__resolvedKey = __key;
            }
        }
        return partneri;
    }

    /**
     * Sets the object, the foreign key and the cache key together, so the next getPartneri returns
     * this object without a load.
     */
    public void setPartneri(Partneri partneri) {
        synchronized (this) {
            this.partneri = partneri;
            idPartneri = partneri == null ? null : partneri.getId();
            partneri__resolvedKey = idPartneri;
        }
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    @Override
    public List<Narudzbe> getNarudzbe() {
        if (narudzbeList == null) {
            DaoSession localSession = daoSession;
            if (localSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // id is unboxed for findByNarudzbeHdrId(long), so calling this before the header has
            // an id throws NullPointerException. The query runs outside the lock.
            List<Narudzbe> narudzbeListNew = localSession.getNarudzbeDao().findByNarudzbeHdrId(id);
            synchronized (this) {
                // Checked again under the lock, so when two threads load at once both return the
                // list stored first.
                if (narudzbeList == null) {
                    narudzbeList = narudzbeListNew;
                }
            }
        }
        return narudzbeList;
    }

    /**
     * Resets the to-many relationship, so it is resolved again on next access.
     */
    @Override
    public synchronized void resetNarudzbe() {
        // Only clears the cache; the query runs on the next getNarudzbe call, not here.
        narudzbeList = null;
    }

    public Long getId() {
        return id;
    }

    public String getNapomena() {
        return napomena;
    }

    public void setNapomena(String napomena) {
        this.napomena = napomena;
    }

    public Long getIdPartneri() {
        return idPartneri;
    }

    /**
     * Changing the key makes the next getPartneri reload.
     */
    public void setIdPartneri(Long idPartneri) {
        this.idPartneri = idPartneri;
    }

    public Long getIdOperateri() {
        return idOperateri;
    }

    public void setIdOperateri(Long idOperateri) {
        this.idOperateri = idOperateri;
    }

    /**
     * Not-null value; ensure this value is available before it is saved to the database.
     */
    public void setPopustPosto(double popustPosto) {
        this.popustPosto = popustPosto;
    }


    public Integer getBrojStola() {
        return brojStola;
    }

    public void setBrojStola(Integer brojStola) {
        this.brojStola = brojStola;
    }

    public int getRokPlacanja() {
        return rokPlacanja;
    }

    /**
     * Not-null value; ensure this value is available before it is saved to the database.
     */
    public void setRokPlacanja(int rokPlacanja) {
        this.rokPlacanja = rokPlacanja;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPaymentJson() {
        return paymentJson;
    }

    public void setPaymentJson(String paymentJson) {
        this.paymentJson = paymentJson;
    }


    public Long getIdMoneta() {
        return idMoneta;
    }

    public void setIdMoneta(Long idMoneta) {
        this.idMoneta = idMoneta;
    }

    /**
     * Not-null value; ensure this value is available before it is saved to the database.
     */
    public boolean getReverseCharge() {
        return reverseCharge;
    }

    /**
     * Not-null value; ensure this value is available before it is saved to the database.
     */
    public void setReverseCharge(boolean reverseCharge) {
        this.reverseCharge = reverseCharge;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * This is the only getter for popustPosto; NarudzbeHdrDao.bindValues writes POPUST_POSTO from
     * it.
     */
    @Override
    public double getDiscountPercent() {
        return popustPosto;
    }
}

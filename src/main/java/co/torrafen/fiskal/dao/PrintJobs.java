package co.torrafen.fiskal.dao;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table PRINT_JOBS: poslovi ispisa koji cekaju pisac (ID_PRINTERI) i datoteke
 * koje cekaju slanje (ID_PRINTERI je null).
 */
public class PrintJobs {

    private Long id;
    private Long idPrinteri;
    private String filePath;
    private String fileName;
    private String mimeType;
    private String heading;
    private String description;
    private String basepath;
    private java.util.Date created;
    private String error;

    /** Used for active entity operations. */
    private transient PrintJobsDao myDao;

    public PrintJobs() {
    }

    /**
     * Argument order matches columns 0 to 9 as read by PrintJobsDao.readEntity.
     */
    public PrintJobs(Long id, Long idPrinteri, String filePath, String fileName, String mimeType, String heading, String description, String basepath, java.util.Date created, String error) {
        this.id = id;
        this.idPrinteri = idPrinteri;
        this.filePath = filePath;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.heading = heading;
        this.description = description;
        this.basepath = basepath;
        this.created = created;
        this.error = error;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void attachDaoSession(DaoSession daoSession) {
        myDao = daoSession != null ? daoSession.getPrintJobsDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPrinterId() {
        return idPrinteri;
    }

    public void setPrinterId(Long idPrinteri) {
        this.idPrinteri = idPrinteri;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /** Naslov posla (izvjestaj ili datoteka). */
    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    /** Opis datoteke za spremanje (Export). */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBasepath() {
        return basepath;
    }

    public void setBasepath(String basepath) {
        this.basepath = basepath;
    }

    public java.util.Date getCreated() {
        return created;
    }

    public void setCreated(java.util.Date created) {
        this.created = created;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

}

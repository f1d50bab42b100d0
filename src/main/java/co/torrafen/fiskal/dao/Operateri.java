package co.torrafen.fiskal.dao;

/**
 * Entity mapped to table "OPERATERI".
 */
public class Operateri {

    private Long id;
    private boolean deleted;
    private String oib;
    private String oznaka;
    private boolean admin;
    private boolean mozeStorno;
    private boolean mozeUnosCijene;
    private boolean mozeX;
    private boolean mozeZ;
    private Integer idStola;
    private String lozinka;
    private boolean inserted;
    private boolean changed;
    private boolean mozeSamoX;
    private String sifra;
    /** Set by the quick setup only; the stored PIN is lozinka. */
    private transient int pin;

    public Operateri() {
    }

    public Operateri(Long id) {
        this.id = id;
    }

    public Operateri(Long id, boolean deleted, String oib, String oznaka, boolean admin, boolean mozeStorno, boolean mozeUnosCijene, boolean mozeX, boolean mozeZ, Integer idStola, String lozinka, boolean inserted, boolean changed, boolean mozeSamoX, String sifra) {
        this.id = id;
        this.deleted = deleted;
        this.oib = oib;
        this.oznaka = oznaka;
        this.admin = admin;
        this.mozeStorno = mozeStorno;
        this.mozeUnosCijene = mozeUnosCijene;
        this.mozeX = mozeX;
        this.mozeZ = mozeZ;
        this.idStola = idStola;
        this.lozinka = lozinka;
        this.inserted = inserted;
        this.changed = changed;
        this.mozeSamoX = mozeSamoX;
        this.sifra = sifra;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean getDeleted() {
        return deleted;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getOib() {
        return oib;
    }

    public void setOib(String oib) {
        this.oib = oib;
    }

    public String getOznaka() {
        return oznaka;
    }

    public void setOznaka(String oznaka) {
        this.oznaka = oznaka;
    }

    public boolean getAdmin() {
        return admin;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean getMozeStorno() {
        return mozeStorno;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setMozeStorno(boolean mozeStorno) {
        this.mozeStorno = mozeStorno;
    }

    public boolean getMozeUnosCijene() {
        return mozeUnosCijene;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setMozeUnosCijene(boolean mozeUnosCijene) {
        this.mozeUnosCijene = mozeUnosCijene;
    }

    public boolean getMozeX() {
        return mozeX;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setMozeX(boolean mozeX) {
        this.mozeX = mozeX;
    }

    public boolean getMozeZ() {
        return mozeZ;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setMozeZ(boolean mozeZ) {
        this.mozeZ = mozeZ;
    }

    public Integer getIdStola() {
        return idStola;
    }

    public void setIdStola(Integer idStola) {
        this.idStola = idStola;
    }

    public String getLozinka() {
        return lozinka;
    }

    public void setLozinka(String lozinka) {
        this.lozinka = lozinka;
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

    public boolean getMozeSamoX() {
        return mozeSamoX;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setMozeSamoX(boolean mozeSamoX) {
        this.mozeSamoX = mozeSamoX;
    }

    public String getSifra() {
        return sifra;
    }

    public void setSifra(String sifra) {
        this.sifra = sifra;
    }

    public void setPin(int pin) {
        this.pin = pin;
    }

}

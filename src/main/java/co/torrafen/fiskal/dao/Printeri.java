/*
 * Holds one printer configuration row as plain fields, one per column, which PrinteriDao binds
 * into and reads out of the PRINTERI table. The 12-argument constructor delegates to the
 * 10-argument one and then sets the enabled and default flags. Objects built through the
 * 10-argument or no-argument constructors therefore keep both flags false until a setter runs.
 * Getter names do not always follow the field names, and PrinteriDao relies on these exact getters
 * when writing each column.
 */
package co.torrafen.fiskal.dao;

/**
 * Entity mapped to table PRINTERI (pisaci).
 * DRIVER je id iz Common.DriverPrinterTip, CODEPAGE ordinal PrinterDevice.Codepage.
 * printer_devices.PrinterDevice nasljeduje ovu klasu i puni je preko konstruktora s 10 argumenata.
 */
public class Printeri {

    /**
     * Null for a printer not yet stored; PrinteriDao.updateKeyAfterInsert fills it with the new
     * row id after an insert.
     */
    private Long id;
    private String name;
    private int driver;
    private String address;
    private int charsPerLine;
    private String printerModel;
    private String description;
    private int codepage;
    private int port;
    private String settings;
    /**
     * Primitive flags default to false, which is what gets written as 0 for a printer whose flags
     * were never set.
     */
    private boolean enabled;
    private boolean defaultPrinter;

    public Printeri() {
    }

    public Printeri(Long id) {
        this.id = id;
    }

    public Printeri(Long id, String name, int driver, String address, int lineWidth, String model, String description, int codepage, int port, String settings) {
        // The lineWidth argument lands in charsPerLine and model in printerModel; enabled and
        // defaultPrinter are not touched here.
        this.id = id;
        this.name = name;
        this.driver = driver;
        this.address = address;
        this.charsPerLine = lineWidth;
        this.printerModel = model;
        this.description = description;
        this.codepage = codepage;
        this.port = port;
        this.settings = settings;
    }

    /**
     * Argument order matches columns 0 to 11 as read by PrinteriDao.readEntity.
     */
    public Printeri(Long id, String name, int driver, String address, int charsPerLine, String printerModel, String description, int codepage, int port, String settings, boolean enabled, boolean defaultPrinter) {
        // Delegating first assigns the ten shared fields in one place before the two flags are
        // set.
        this(id, name, driver, address, charsPerLine, printerModel, description, codepage, port, settings);
        this.enabled = enabled;
        this.defaultPrinter = defaultPrinter;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDriver() {
        return driver;
    }

    public void setDriver(int driver) {
        this.driver = driver;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /** Broj znakova u retku. */
    public int getCharsPerLine() {
        return charsPerLine;
    }

    public void setCharsPerLine(int charsPerLine) {
        this.charsPerLine = charsPerLine;
    }

    /** PRINTER_MODEL: nacin kodiranja ispisa (npr. "ESCPOS"). */
    public String getEncoderMode() {
        // Returns the field written by setPrinterModel; there is no getPrinterModel, so
        // PrinteriDao.bindValues reads the PRINTER_MODEL value through this getter.
        return printerModel;
    }

    public void setPrinterModel(String printerModel) {
        this.printerModel = printerModel;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCodepage() {
        return codepage;
    }

    public void setCodepage(int codepage) {
        this.codepage = codepage;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getSettings() {
        return settings;
    }

    public void setSettings(String settings) {
        this.settings = settings;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** DEFAULT_PRINTER: zadani pisac. */
    public boolean getDefault() {
        // Backs the DEFAULT_PRINTER column, which PrinteriDao stores as 1 or 0.
        return defaultPrinter;
    }

    public void setDefault(boolean defaultPrinter) {
        this.defaultPrinter = defaultPrinter;
    }

}

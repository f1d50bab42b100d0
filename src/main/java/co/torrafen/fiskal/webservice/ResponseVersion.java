package co.torrafen.fiskal.webservice;

/**
 * Odgovor web servisa na upit o najnovijoj verziji aplikacije.
 */
public class ResponseVersion {

    // hitnost ažuriranja: neobavezno, preporučeno (1), kritično
    public static final int SEVERITY_OPTIONAL = 0;
    public static final int SEVERITY_CRITICAL = 2;

    public boolean success;
    public int version;
    public int severity;
    public String urlDownload;
}

package co.torrafen.fiskal.print.google_cloud.api;

/**
 * Ishod spremanja PDF-a na Google disk: uspjeh i poruka (naziv spremljene datoteke ili greška).
 */
public class SavePdfToGoogleDriveResponse {
    public boolean success;
    public String message;
}

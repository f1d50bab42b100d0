/*
 * Gets the PDF text from GoogleApiService.getPdf, turns it into bytes, and uploads it as a new
 * file named fileName plus ".pdf" through a Drive client built from the given credential. An HTTP
 * error reported by Drive becomes a response with success false and the status code and message.
 * Any other exception propagates to the caller, including one thrown while building the PDF.
 */
package co.torrafen.fiskal.print.google_cloud.api;

import co.torrafen.fiskal.printer_devices.GoogleCloudPrinter;
import co.torrafen.fiskal.ui.fragment.DriveFilePickerFragment;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.HttpResponseException;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * "Ispis" na Google disk: od redaka izvještaja složi PDF i spremi ga kao novu datoteku
 * fileName.pdf na korisnikov Google disk.
 */
public class SavePdfToGoogleDrive {
    private static final String MIME_TYPE_PDF = "application/pdf";

    private final GoogleCloudPrinter printer;
    private final String fileName;
    private final List<String> lines;
    private final Credential credential;

    public SavePdfToGoogleDrive(GoogleCloudPrinter printer, String fileName, List<String> lines, Credential credential) {
        this.printer = printer;
        this.fileName = fileName;
        this.lines = lines;
        this.credential = credential;
    }

    /**
     * Greška koju javi Google disk vraća se kao neuspjeh s porukom; ostale greške se bacaju.
     */
    public SavePdfToGoogleDriveResponse getResponse() throws Exception {
        // ISO-8859-1 turns each char from 0 to 255 into exactly that one byte, so the string is
        // read back one char per byte.
        byte[] pdf = GoogleApiService.getPdf(printer, lines).getBytes(StandardCharsets.ISO_8859_1);

        Drive drive = DriveFilePickerFragment.createDrive(credential);
        File metadata = new File();
        metadata.setName(fileName + ".pdf");
        metadata.setMimeType(MIME_TYPE_PDF);

        SavePdfToGoogleDriveResponse response = new SavePdfToGoogleDriveResponse();
        try {
            // files().create adds a new file each time, so saving under the same name twice gives
            // two files on Drive; setFields limits the returned metadata to id and name, and the
            // name becomes the success message.
            File saved = drive.files().create(metadata, new ByteArrayContent(MIME_TYPE_PDF, pdf)).setFields("id, name").execute();
            response.success = true;
            response.message = saved.getName();
        } catch (HttpResponseException e) {
            response.success = false;
            // The message is the code followed by the server's text, for example "403 Forbidden".
            response.message = e.getStatusCode() + " " + e.getStatusMessage();
        }
        return response;
    }
}

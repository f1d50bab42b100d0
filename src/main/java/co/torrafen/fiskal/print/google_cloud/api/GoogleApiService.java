/*
 * Holds an HTTP request factory that adds an OAuth authorization header from the stored credential
 * to every request it builds. getPdf turns report lines into a PDF through InfinitePdfWriter on
 * 595 by 842 point pages at size 12. It strips a two-character marker from lines starting with "@"
 * and escapes PDF string characters. It then either embeds a Base64 bitmap line as an image or
 * writes a text line re-encoded through map437.
 */
package co.torrafen.fiskal.print.google_cloud.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import co.torrafen.fiskal.print.google_cloud.InfinitePdfWriter;
import co.torrafen.fiskal.printer_devices.GoogleCloudPrinter;
import co.torrafen.fiskal.printer_devices.PrinterDevice;
import co.torrafen.fiskal.reports.encoders.ReportLineEncoder;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class GoogleApiService {
    private static final int FONT_SIZE =12;

    /**
     * Built once in the constructor; the token is read in initialize, so each request takes the
     * credential's access token as it is at that moment.
     */
    public HttpRequestFactory gcpRequestFactory;
    private final Credential credential;

    public GoogleApiService(Credential credential) {
        this.credential = credential;
        createRequestFactory();
    }

    private void createRequestFactory() {
        this.gcpRequestFactory =
                AndroidHttp.newCompatibleTransport().createRequestFactory(
                        new HttpRequestInitializer() {
                            @Override
                            public void initialize(HttpRequest request) throws IOException {
                                HttpHeaders headers = new HttpHeaders();
                                // A fresh HttpHeaders replaces all of the request's headers,
                                // leaving only the authorization value.
                                headers.setAuthorization("OAuth "+getCredential().getAccessToken());
                                request.setHeaders(headers);
                            }
                        });
    }

    public static String getPdf(GoogleCloudPrinter destinationPrinter, List<String> content) {
        // 595 by 842 points is A4 in PDF units; the column width comes from the destination
        // printer's characters per line.
        InfinitePdfWriter pdfBuilder = new InfinitePdfWriter(destinationPrinter.getCharsPerLine(), 595, 842, FONT_SIZE);
        for (String lineContent : content) {
            CharSequence line = lineContent;
            // Drops the first two characters, so "@Xtotal" becomes "total"; such a line must be at
            // least two characters long, or subSequence throws.
            if(lineContent.startsWith("@")) {
                line = lineContent.subSequence(2, lineContent.length());
            }
            // The backslash is doubled first, so the backslashes added for parentheses are not
            // doubled again; "a(b" becomes "a\(b".
            String escapedLine = line.toString()
                    .replace("\\", "\\\\")
                    .replace("(", "\\(")
                    .replace(")", "\\)");
            // The check runs on the escaped text; Base64 uses no backslash or parenthesis, so
            // escaping leaves the payload unchanged.
            if(escapedLine.startsWith(ReportLineEncoder.BITMAP_PREFIX)) {
                String bitmapString = escapedLine.substring(ReportLineEncoder.BITMAP_PREFIX.length());
                byte[] decodedString = Base64.decode(bitmapString, Base64.NO_WRAP);
                // decodeByteArray returns null for data it cannot decode, and addImageLine would
                // then fail on getHeight.
                Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                pdfBuilder.addImageLine(bitmap);
            } else {
                byte[] encoded = PrinterDevice.encodeText(PrinterDevice.map437, escapedLine);
                // One char per byte, as the PDF is written.
                String encodedLine = new String(encoded, StandardCharsets.ISO_8859_1);
                pdfBuilder.addTextLine(encodedLine);
            }
        }
        return pdfBuilder.asString();
    }

    private Credential getCredential() {
        return credential;
    }
}

/*
 * Passes report items through as plain text, with no header, footer or line markers. QR content
 * becomes a PNG in Base64 behind BITMAP_PREFIX, instead of the BASE64_PREFIX the ESC/POS encoder
 * uses.
 */
package co.torrafen.fiskal.reports.encoders;

import android.graphics.Bitmap;
import android.util.Base64;

import co.torrafen.fiskal.fiskalizacija.si.FiskalCertificateSi;
import co.torrafen.fiskal.reports.ReportLineItem;

import java.io.ByteArrayOutputStream;

public class PdfEncoder extends ReportLineEncoder {

    public PdfEncoder(int lineWidth) {
        super(lineWidth);
    }

    private CharSequence encodeBitmap(Bitmap image) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.PNG, 100, baos);
            // PNG ignores the quality value; NO_WRAP keeps the payload on one line.
            return BITMAP_PREFIX + Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure, the exception message becomes the line's text.
            return e.getMessage();
        }
    }

    @Override
    CharSequence formatItem(ReportLineItem i) {
        return i.format();
    }

    @Override
    protected String encodeText(String text) {
        return encodeBitmap(FiskalCertificateSi.createQrBitmap(text)).toString();
    }
}

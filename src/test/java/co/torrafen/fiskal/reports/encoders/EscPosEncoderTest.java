/*
 * Encodes one QR line with EscPosEncoder at 32 columns and CP852. The test reads the raster in the
 * second output line and checks every dot of every 24-row band against the bitmap that
 * createQrBitmap draws for the same data.
 */
package co.torrafen.fiskal.reports.encoders;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import co.torrafen.fiskal.fiskalizacija.si.FiskalCertificateSi;
import co.torrafen.fiskal.printer_devices.PrinterDevice;
import co.torrafen.fiskal.reports.ReportLineBase;
import co.torrafen.fiskal.reports.ReportLineQR;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EscPosEncoderTest {

    /** A printer without the ESC/POS QR command gets the code as a 24-dot raster of the same image. */
    @Test
    public void qrRasterPrintsTheCodeImageDotForDot() {
        String data = "https://porezna.gov.hr/rn?zki=abc&datv=20240101_1200&izn=330";
        List<String> lines = new EscPosEncoder(32, PrinterDevice.Codepage.CP852.ordinal(), "")
                .encode(Collections.<ReportLineBase>singletonList(new ReportLineQR(data)));
        // The second encoded line is turned back into bytes with the 437 map so the raster can be
        // read.
        byte[] raster = PrinterDevice.encodeText(PrinterDevice.map437, lines.get(1));
        Bitmap qr = FiskalCertificateSi.createQrBitmap(data);
        int width = qr.getWidth();

        // ESC 3 24, then per band of 24 rows: ESC * 33 nL nH, 3 bytes a column, LF
        int at = 3;
        for (int row = 0; row < qr.getHeight(); row += 24) {
            assertEquals(0x1b, raster[at]);
            assertEquals(0x2a, raster[at + 1]);
            // ESC * 33 nL nH takes five bytes; mode 33 is the 24-dot mode with three bytes per
            // column.
            at += 5;
            for (int x = 0; x < width; x++) {
                for (int k = 0; k < 24 && row + k < qr.getHeight(); k++) {
                    // In each column, dot k is in byte k / 8 with the top dot in bit 7. Row 10 of
                    // a band is byte 1 with mask 0x80 >> 2 = 0x20.
                    boolean dark = (raster[at + x * 3 + k / 8] & (0x80 >> (k % 8))) != 0;
                    // Any pixel other than -1, opaque white, must print as a dark dot.
                    assertEquals("dot " + x + "," + (row + k), qr.getPixel(x, row + k) != -1, dark);
                }
            }
            // Moves past the band's columns and its closing LF.
            at += width * 3 + 1;
        }
        // The raster must end exactly after the last band.
        assertEquals(raster.length, at);
    }
}

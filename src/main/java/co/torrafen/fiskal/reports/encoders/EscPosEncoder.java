/*
 * Turns report lines into ESC/POS printer text. The constructor sets the code-page byte, and
 * getHeader emits reset plus code-page select. formatItem wraps styled items in on/off command
 * bytes, which become Java Strings through new String(byte[]) so they travel in the same line list
 * as text. encodeText renders QR content in one of three ways, chosen by the model string. Binary
 * QR or bitmap payloads are returned as Base64 behind BASE64_PREFIX.
 */
package co.torrafen.fiskal.reports.encoders;

import android.graphics.Bitmap;
import android.util.Base64;

import co.torrafen.fiskal.fiskalizacija.si.FiskalCertificateSi;
import co.torrafen.fiskal.printer_devices.PrinterDevice;
import co.torrafen.fiskal.reports.ReportLineItem;

import timber.log.Timber;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class EscPosEncoder extends ReportLineEncoder {

    /**
     * Compared against the model in encodeText; any other model string takes the bitmap path.
     */
    public static final String MODEL_ESCPOS = "ESCPOS";
    public static final String MODEL_OCOM = "OCOM";

    byte[] initCommand = {0x1b, 0x40};
    /**
     * The third byte is overwritten in the constructor, and each instance holds its own array.
     */
    byte[] codepageSelect = {0x1b, 0x74, 18};
    byte[] underlineOn = {0x1b, 0x2d, 01};
    byte[] underlineOff = {0x1b, 0x2d, 00};
    byte[] boldOn = {0x1b, 0x45, 01};
    byte[] boldOff = {0x1b, 0x45, 00};
    byte[] doubleStrikeOn = {0x1b, 0x47, 01};
    byte[] doubleStrikeOff = {0x1b, 0x47, 00};
    byte[] invertOn = {0x1d, 0x42, 01};
    byte[] invertOff = {0x1d, 0x42, 00};
    byte[] sizeOn = {0x1d, 0x21, 01};
    byte[] sizeOff = {0x1d, 0x21, 00};
    byte[] fontA = {0x1b, 0x4d, 00};
    byte[] fontB = {0x1b, 0x4d, 01};
    byte[] cutPartial = {0x1d, 0x56, 01};
    byte[] cutFull = {0x1d, 0x56, 00};
    byte[] imageHeader = {0x1d, 0x28, 0x6b, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00};
    byte[] qrModel = {0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x43, 0x04};
    byte[] qrErrorCorrection = {0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x45, 0x31};
    /**
     * Bytes 3 and 4 are placeholders; encodeText overwrites them on each call with the payload
     * length.
     */
    byte[] qrData = {0x1d, 0x28, 0x6b, (byte) 0xff, (byte) 0xff, 0x31, 0x50, 0x30};
    byte[] qrPrint = {0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x51, 0x30};
    byte[] qrSymbolSize = {0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x52, 0x30};


    private final String model;

    public EscPosEncoder(int lineWidth, int codepage, String model) {
        super(lineWidth);
        this.model = model;
        int _codepage = codepage;
        // An out-of-range index, e.g. -1 or values().length, falls back to CP852.
        if (_codepage < 0 || _codepage >= PrinterDevice.Codepage.values().length) {
            _codepage = PrinterDevice.Codepage.CP852.ordinal();
        }

        // A code page not listed here keeps the initial byte of 18.
        switch (PrinterDevice.Codepage.values()[_codepage]) {
            case CP1250:
                codepageSelect[2] = 45;
                break;
            case CP852:
                codepageSelect[2] = 18;
                break;
            case CP858:
                codepageSelect[2] = 19;
                break;
            case CP437:
                codepageSelect[2] = 0;
                break;
            case CP8859_2:
                codepageSelect[2] = 39;
                break;
        }
    }

    @Override
    public CharSequence formatItem(ReportLineItem i) {
        StringBuilder result = new StringBuilder();
        byte[] prefix = null;
        byte[] postfix = null;

        // h1 and h2 share the same size command; any other style is emitted without prefix or
        // postfix.
        switch (i.getStyle()) {
            case h1:
                prefix = sizeOn;
                postfix = sizeOff;
                break;
            case h2:
                prefix = sizeOn;
                postfix = sizeOff;
                break;
            case bold:
                prefix = boldOn;
                postfix = boldOff;
                break;
        }

        if (prefix != null) {
            // Every command byte here is below 0x80, so converting it with the default charset
            // keeps its value.
            result.append(new String(prefix));
        }

        result.append(i.format());

        if (postfix != null) {
            result.append(new String(postfix));
        }

        return result;
    }

    private CharSequence encodeBitmap(Bitmap image) {

        int width = image.getWidth();
        int height = image.getHeight();
        // The image is printed in bands of 24 dots. For a height of 50 there are 2 full bands plus
        // a remainder, so the buffer holds 3 * width * 24 pixels.
        int triad = height / 24;
        int[] pixels = new int[((height % 24 > 0) ? (triad + 1) : triad) * width * 24];
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // ESC * 33: 24-dot bit image, width as low/high byte
        byte[] prefix = {0x1b, 0x2a, 0x21, (byte) (width % 256), (byte) (width / 256)};
        final byte[] newLine = {0x0a};
        try {
            image.getPixels(pixels, 0, width, 0, 0, width, height);
            byte[] SPACING_0 = {0x1B, 0x33, 0x18};

            outputStream.write(SPACING_0);

            // Each band emits the prefix, then 3 bytes per column, then a newline.
            for (int row = 0; row < height; row += 24) {
                outputStream.write(prefix);

                for (int imgWidth = 0; imgWidth < width; imgWidth++) {

                    byte slice = 0;
                    // A column's 24 dots are packed top-down, most significant bit first, and
                    // written after i = 7, 15 and 23. No reset is needed, because eight shifts
                    // push the previous byte's bits out of the 8-bit value.
                    for (int i = 0; i < 24; i++) {
                        slice = (byte) (slice << 1);
                        // A pixel value of -1 (opaque white) stays blank and anything else prints.
                        // Rows past the image height in the last band stay blank.
                        if ((row + i) < height && pixels[(row + i) * width + imgWidth] != -1) {
                            slice |= 1;
                        }

                        if (i % 8 == 7) {
                            outputStream.write(slice);
                        }
                    }

                }
                outputStream.write(newLine);
            }
            String qr = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
            // remove the line breaks that Base64.DEFAULT inserts
            qr = qr.replaceAll("\n", "");
            return BASE64_PREFIX + qr;
        } catch( Exception e ){
            Timber.e(e);
            return e.getMessage();
        }
    }

    @Override
    protected String encodeText(String text) {
        String result = text;
        // OCOM gets a 6-byte header in front of the plain text. Byte 4 is the length cast to a
        // byte, e.g. 300 becomes 44.
        if (EscPosEncoder.MODEL_OCOM.equals(model)) {
            byte[] data = new byte[6];
            data[0] = 0x1f;
            data[1] = 0x1c;
            data[2] = 0x6;
            data[3] = 1;
            data[4] = (byte) (text.length());
            data[5] = 0;

            result = new String(data) + text;
        } else if (EscPosEncoder.MODEL_ESCPOS.equals(model)) {

            // The length field counts the text plus 3, split into low and high bytes. For example,
            // 20 chars give 23 and 0, and 300 chars give 47 and 1.
            qrData[3] = (byte) ((text.length() + 0x03) % 0x100);
            qrData[4] = (byte) ((text.length() + 0x03) / 0x100);

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

            try {
                bytes.write(imageHeader);
                bytes.write(qrModel);
                bytes.write(qrErrorCorrection);
                bytes.write(qrData);
                bytes.write(text.getBytes());
                bytes.write(qrPrint);

            } catch (IOException ex) {
                ex.printStackTrace();
            }


            // NO_WRAP keeps the payload on a single line, unlike encodeBitmap, which strips the
            // breaks afterwards.
            String qr = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
            result = BASE64_PREFIX + qr;
        } else {

            // Any model other than OCOM or ESCPOS rasterises the QR code and sends it as a bit
            // image.
            Bitmap qr = FiskalCertificateSi.createQrBitmap(text);
            result = encodeBitmap(qr).toString();
        }
        return result;
    }

    @Override
    public String getFooter() {
        return "\r\n\r\n";
    }

    @Override
    public String getHeader() {
        // The reset comes first, so the code-page select that follows takes effect on the reset
        // printer.
        return new String(initCommand) + new String(codepageSelect);
    }

    @Override
    String getLineEnd() {
        return "\r\n";
    }
}

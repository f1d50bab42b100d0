/*
 * Encodes report lines as PCL printer text. The constructor chooses a code-page selection
 * sequence, and getHeader emits only that sequence. formatItem brackets h1, h2 and bold items with
 * on/off sequences, and the report ends with two blank lines. QR content is not rendered here; the
 * inherited encodeText passes it through as plain text.
 */
package co.torrafen.fiskal.reports.encoders;

import co.torrafen.fiskal.printer_devices.PrinterDevice;
import co.torrafen.fiskal.reports.ReportLineItem;

public class PclEncoder extends ReportLineEncoder {

    byte[] initCommand = {0x1b, 0x45};
    byte[] codepageSelect;
    byte[] underlineOn = {0x1b, 0x26, 0x64, 0x33, 0x44};
    byte[] underlineOff = {0x1b, 0x26, 0x64, 0x30, 0x44};
    byte[] boldOn = {0x1b, 0x28, 0x73, 0x33, 0x42};
    byte[] boldOff = {0x1b, 0x28, 0x73, 0x30, 0x42};
    byte[] fontLarge = {0x1b, 0x28, 0x73, 0x34, 0x42};
    byte[] fontNormal = {0x1b, 0x28, 0x73, 0x30, 0x42};
    byte[] heightLarge = {0x1b, 0x28, 0x73, 0x36, 0x42};
    byte[] heightNormal = {0x1b, 0x28, 0x73, 0x30, 0x42};

    public PclEncoder(int lineWidth, int codepage) {
        super(lineWidth);

        int _codepage = codepage;
        // An index outside the enum range, e.g. -1, falls back to CP852.
        if (_codepage < 0 || _codepage >= PrinterDevice.Codepage.values().length) {
            _codepage = PrinterDevice.Codepage.CP852.ordinal();
        }

        // Each code page gets its own selection sequence of four or five bytes, stored whole
        // instead of patching a single byte.
        switch (PrinterDevice.Codepage.values()[_codepage]) {
            case CP8859_2:
                codepageSelect = new byte[]{0x1b, 0x28, 0x32, 0x4e};
                break;
            case CP437:
                codepageSelect = new byte[]{0x1b, 0x28, 0x31, 0x30, 0x55};
                break;
            case CP858:
                codepageSelect = new byte[]{0x1b, 0x28, 0x31, 0x37, 0x55};
                break;
            case CP852:
                codepageSelect = new byte[]{0x1b, 0x28, 0x31, 0x37, 0x55};
                break;
            case CP1250:
                codepageSelect = new byte[]{0x1b, 0x28, 0x39, 0x45};
                break;
        }
    }

    @Override
    public CharSequence formatItem(ReportLineItem i) {
        StringBuilder result = new StringBuilder();
        byte[] prefix = null;
        byte[] postfix = null;

        // Unlike the ESC/POS encoder, h1 and h2 use different sequences here: a height change for
        // h1 and a font change for h2. Other styles pass through unstyled.
        switch (i.getStyle()) {
            case h1:
                prefix = heightLarge;
                postfix = heightNormal;
                break;
            case h2:
                prefix = fontLarge;
                postfix = fontNormal;
                break;
            case bold:
                prefix = boldOn;
                postfix = boldOff;
                break;
        }

        if (prefix != null) {
            result.append(new String(prefix));
        }

        result.append(i.format());

        if (postfix != null) {
            result.append(new String(postfix));
        }

        return result;
    }

    @Override
    public String getHeader() {
        // The header is only the code-page selection, so it sets the symbol set for all following
        // lines.
        return new String(codepageSelect);
    }

    @Override
    public String getFooter() {
        // CRLF line ends plus one extra blank line end the report.
        return "\r\n\r\n";
    }

    @Override
    String getLineEnd() {
        return "\r\n";
    }
}

/*
 * Turns report line items into a text command stream of "! U1" lines for a printer. getHeader sets
 * up the printer state once, formatItem wraps each item in bold-on and bold-off commands chosen
 * from its style, and encodeText prints a string as a QR code block. Line ends are CRLF
 * throughout, and the footer adds three empty lines.
 */
package co.torrafen.fiskal.reports.encoders;

import co.torrafen.fiskal.reports.ReportLineItem;

public class ZebraEncoder extends ReportLineEncoder {
    final String boldOff = "! U1 SETBOLD 0";
    final String boldOn = "! U1 SETBOLD 1";

    /**
     * Same bold toggles, each preceded by a SETLP line; formatItem uses these pair only for h1
     * items, and the header ends with the off variant.
     */
    final String boldOnSetup = "! U1 SETLP LC7PT.CPF 0 20\r\n" + boldOn;
    final String boldOffSetup = "! U1 SETLP LC7PT.CPF 0 20\r\n" + boldOff;
    final String qrTemplate =
            "! U1 LMARGIN 115\r\n" +
             "! U1 B QR 100 100 M 2 U 5\r\n" +
            "L0A,%s\r\n" +
            "ENDQR\r\n" +
            "! U1 LMARGIN 0";
    public ZebraEncoder(int lineWidth) {
        super(lineWidth);
    }

    @Override
    public CharSequence formatItem(ReportLineItem item) {
        StringBuilder b = new StringBuilder();
        String bold = boldOn;
        String boldEnd = boldOff;
        // h1 gets the setup-prefixed toggles, bold and h2 keep the plain toggles, and every other
        // style gets no bold commands at all.
        switch (item.getStyle()) {
            case h1:
                bold = boldOnSetup;
                boldEnd = boldOffSetup;
                break;
            case bold:
                break;
            case h2:
                break;
            default:
                bold = null;
                boldEnd = null;
                break;
        }
        if (bold != null)
            b.append(bold);
        // non-breaking spaces keep the printer from collapsing the padding
        b.append(item.format().
                toString().
                replace(' ', '\u00A0'));
        if (boldEnd != null)
            b.append(boldEnd);
        return b;
    }

    @Override
    String getLineEnd() {
        return "\r\n";
    }

    @Override
    protected String encodeText(String text) {
        // The text fills the single %s slot of the QR template, between the margin change and
        // ENDQR; the template resets the left margin to 0 afterwards.
        String qr = String.format(qrTemplate, text );
        StringBuffer b = new StringBuffer(qr);
        // Seven CRLFs follow the QR block, so the stream moves past the printed code before the
        // next output.
        int LINES_AFTER_QR = 7;
        for (int i = 0; i < LINES_AFTER_QR; i++) {
            b.append(getLineEnd());
        }
        return b.toString();
    }

    @Override
    public String getFooter() {
        return "\r\n\r\n\r\n";
    }

    @Override
    public String getHeader() {
        return "! U1 JOURNAL\r\n! U1 PW 416\r\n! U1 SETLF 5\r\n! U1 SETSP 0\r\n" + boldOffSetup;
    }
}

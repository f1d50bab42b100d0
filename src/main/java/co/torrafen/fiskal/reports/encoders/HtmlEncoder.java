/*
 * Renders report lines as a centred HTML page. Each line is wrapped in pre, styled items become
 * inline-CSS spans, '=' and '-' rules become hr elements, and QR content becomes an inline PNG
 * data URI at a fixed 125px size. The header opens html, body and a centring div, and the footer
 * closes them.
 */
package co.torrafen.fiskal.reports.encoders;

import android.graphics.Bitmap;
import android.util.Base64;

import co.torrafen.fiskal.fiskalizacija.si.FiskalCertificateSi;
import co.torrafen.fiskal.reports.ReportLineItem;

import java.io.ByteArrayOutputStream;

public class HtmlEncoder extends ReportLineEncoder {

    public HtmlEncoder(int lineWidth) {
        super(lineWidth);
    }

    private CharSequence encodeBitmap(Bitmap image) {
        ByteArrayOutputStream baos  = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100 , baos); // PNG is lossless so the "quality" parameter is ignored.
        // Base64.DEFAULT inserts line breaks into the src value.
        return "<img height='125px' width='125px' src=\"data:image/png;base64," + Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT) + "\" alt=\"image.png\"/>";
    }

    @Override
    public CharSequence formatItem(ReportLineItem i) {
        StringBuilder result = new StringBuilder();
        String prefix = "";

        // Each style maps to inline CSS; any other style gets an empty style attribute.
        switch (i.getStyle()) {
            case italic:
                prefix += "font-style:italic;";
                break;

            case bold:
                prefix += "font-weight:bold; ";
                break;

            case h1:
                prefix += "background-color:darkgray; ";
                break;

            case h2:
                prefix += "font-weight:bold; background-color:gainsboro;";
                break;
        }

        // The item text is appended as is, inside a pre line.
        result.append("<span style='").append(prefix).append("'>").append(i.format()).append("</span>");

        return result;
    }

    @Override
    public CharSequence repeatChar(char ch, int times) {

        // The rule width is 0.61em per character, so a 32-character line gives about 19.52em.
        double percentage = ((double) times * 0.61);
        switch (ch) {
            case '=':
                // '=' draws a 2px double border and '-' a 1px one.
                return "<hr color='#fff' style='border-bottom: 2px double;width:" + percentage + "em;'/>";

            case '-':
                return "<hr color='#fff' style='border-bottom: 1px double;width:" + percentage + "em;'/>";
        }

        // Any other character falls back to the plain repeated string.
        return super.repeatChar(ch, times);
    }

    @Override
    protected String encodeText(String text) {
        return encodeBitmap(FiskalCertificateSi.createQrBitmap(text)).toString();
    }

    @Override
    public String getHeader() {
        // Declares UTF-8 and trims pre margins; the centring div opened here is closed by
        // getFooter.
        return "<html><head><meta http-equiv='Content-Type' content='text/html; charset=utf-8'><style type='text/css'>pre{ margin:2px; } </style></head><body><div style='text-align:center;'>";
    }

    @Override
    public String getFooter() {
        return "</div></body></html>";
    }

    @Override
    String getLineStart() {
        return "<pre>";
    }

    @Override
    String getLineEnd() {
        return "</pre>";
    }
}

// Stand-in for the small PDF page-writer library the code names pdf.PdfPageWriter (not served). It
// builds a real PDF 1.4 document in memory: pages of the given size, Type1 base fonts, text drawn at
// a point (the text is put into the content stream as given, so the caller escapes it), and RGB
// images embedded hex-encoded. asString() returns the document, one char per byte (ISO-8859-1).
package pdf;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PdfPageWriter {
    private final int width;
    private final int height;

    private final List<StringBuilder> pageContents = new ArrayList<>();
    private final List<List<Integer>> pageImages = new ArrayList<>();
    private final Map<String, String> fonts = new LinkedHashMap<>();
    private final List<String> images = new ArrayList<>();
    private String currentFont;

    public PdfPageWriter(int width, int height) {
        this.width = width;
        this.height = height;
        newPage();
    }

    public void newPage() {
        pageContents.add(new StringBuilder());
        pageImages.add(new ArrayList<Integer>());
    }

    public void setFont(String subtype, String baseFont) {
        String definition = "<< /Type /Font /Subtype /" + subtype + " /BaseFont /" + baseFont + " /Encoding /WinAnsiEncoding >>";
        String name = null;
        for (Map.Entry<String, String> e : fonts.entrySet()) {
            if (e.getValue().equals(definition)) {
                name = e.getKey();
            }
        }
        if (name == null) {
            name = "F" + (fonts.size() + 1);
            fonts.put(name, definition);
        }
        currentFont = name;
    }

    public void addText(int left, int bottom, int size, String text) {
        if (currentFont == null) {
            setFont("Type1", "Helvetica");
        }
        current().append("BT /").append(currentFont).append(' ').append(size).append(" Tf ")
                .append(left).append(' ').append(bottom).append(" Td (").append(text).append(") Tj ET\n");
    }

    public void addImage(int left, int bottom, Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        StringBuilder hex = new StringBuilder(w * h * 6 + 1);
        for (int p : pixels) {
            // transparent pixels are laid on white paper
            int a = (p >>> 24) & 0xff;
            for (int shift = 16; shift >= 0; shift -= 8) {
                int c = (p >> shift) & 0xff;
                c = (c * a + 255 * (255 - a)) / 255;
                hex.append(Character.forDigit(c >> 4, 16)).append(Character.forDigit(c & 0xf, 16));
            }
        }
        hex.append('>');
        images.add("<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /ASCIIHexDecode /Length " + hex.length() + " >>\nstream\n"
                + hex + "\nendstream");
        int index = images.size();
        pageImages.get(pageImages.size() - 1).add(index);
        current().append("q ").append(w).append(" 0 0 ").append(h).append(' ').append(left).append(' ').append(bottom)
                .append(" cm /Im").append(index).append(" Do Q\n");
    }

    private StringBuilder current() {
        return pageContents.get(pageContents.size() - 1);
    }

    public String asString() {
        // object numbers: 1 catalog, 2 page tree, then fonts, images, and a page plus its content per page
        int fontBase = 3;
        int imageBase = fontBase + fonts.size();
        int pageBase = imageBase + images.size();
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pageContents.size(); i++) {
            kids.append(pageBase + 2 * i).append(" 0 R ");
        }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pageContents.size() + " >>");
        objects.addAll(fonts.values());
        objects.addAll(images);

        StringBuilder fontResources = new StringBuilder();
        int n = fontBase;
        for (String name : fonts.keySet()) {
            fontResources.append('/').append(name).append(' ').append(n++).append(" 0 R ");
        }
        for (int i = 0; i < pageContents.size(); i++) {
            StringBuilder xobjects = new StringBuilder();
            for (int index : pageImages.get(i)) {
                xobjects.append("/Im").append(index).append(' ').append(imageBase + index - 1).append(" 0 R ");
            }
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height + "]"
                    + " /Resources << /Font << " + fontResources + ">> /XObject << " + xobjects + ">> >>"
                    + " /Contents " + (pageBase + 2 * i + 1) + " 0 R >>");
            String content = pageContents.get(i).toString();
            objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "endstream");
        }

        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString();
    }
}

/*
 * Lays out text and bitmap lines from the top down on fixed-size PDF pages, and starts a new page
 * when the next line would not fit. verticalPosition counts the height already used below the top
 * margin. Each add call converts that count to the bottom-origin y of PDF space with bottomMargin
 * + maxHeight - verticalPosition - lineHeight. The constructor centres a column of maxCharsInLine
 * monospace characters. maxHeight exists only after setMargins has run, so the constructor calls
 * it before any line is added.
 */
package co.torrafen.fiskal.print.google_cloud;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;

import pdf.PdfPageWriter;

public class InfinitePdfWriter extends PdfPageWriter {
    private int bottomMargin;

    private static final int DEFAULT_HORIZONTAL_MARGIN = 0;
    private static final int DEFAULT_VERTICAL_MARGIN = 60;

    private int topMargin;
    private int leftMargin;
    private int rightMargin;

    /**
     * Height in points already used on the current page, measured from the top margin; it is reset
     * to 0 on every new page.
     */
    private int verticalPosition;
    private static final int INITIAL_V_POSITION = 0;


    private int fontSize;

    private final int pageWidth;
    private final int pageHeight;

    /**
     * Derived in setMargins as page size minus both margins; with the defaults on an 842-point
     * page, maxHeight is 842 - 60 - 60 = 722.
     */
    private int maxHeight;
    private int maxWidth;

    public InfinitePdfWriter(int maxCharsInLine, int width, int height, int fontSize) {
        super(width, height);
        this.fontSize = fontSize;
        this.pageWidth = width;
        this.pageHeight = height;
        // Example: if a space measured 7.2 at size 12, 32 characters would take 230.4 points, and
        // the left margin would be (595 - 230.4) / 2, truncated to 182. A column wider than the
        // page gives a negative margin.
        int defaultLeftMargin = (int) ((width - (maxCharsInLine * getFontWidth(fontSize))) / 2.0f);
        setMargins(defaultLeftMargin, DEFAULT_VERTICAL_MARGIN, defaultLeftMargin,  DEFAULT_VERTICAL_MARGIN);
        setPageStyle();
        verticalPosition = INITIAL_V_POSITION;
    }



    /**
     * Uses the width of one space as the width of every character, which holds for a monospace
     * face; it is measured with Android's monospace typeface, not the PDF Courier font.
     */
    public static float getFontWidth(int fontSize) {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL));
        return paint.measureText(" ");
    }


    public void addImageLine(Bitmap bitmap) {
        // With maxHeight 722 and font size 12, a new page starts only once verticalPosition
        // exceeds 710, so a line starting at 710 still fits, ending at 722.
        if(verticalPosition > maxHeight-bitmap.getHeight()) {
            newPage();
            // The font is set again on each new page, as the constructor does for the first one.
            setPageStyle();
            verticalPosition = INITIAL_V_POSITION;
        }

        super.addImage(leftMargin,
                bottomMargin + maxHeight-verticalPosition-bitmap.getHeight(),
                bitmap);
        verticalPosition += bitmap.getHeight();
    }

    public void addTextLine(String line){
        if(verticalPosition > maxHeight-fontSize) {
            newPage();
            setPageStyle();
            verticalPosition = INITIAL_V_POSITION;
        }

        // The first line on a page, with verticalPosition 0 and size 12, gets y = 60 + 722 - 0 -
        // 12 = 770.
        super.addText(leftMargin,
                bottomMargin + maxHeight-verticalPosition-fontSize,
                fontSize,
                line);
        verticalPosition += fontSize;
    }

    public void setMargins(int left, int top, int right, int bottom) {
        leftMargin = left;
        topMargin = top;
        rightMargin = right;
        bottomMargin = bottom;
        maxHeight = pageHeight - topMargin - bottomMargin;
        maxWidth = pageWidth - leftMargin - rightMargin;
    }


    private void setPageStyle() {
        setFont("Type1", "Courier");
    }

    /**
     * Affects only lines added later; the margins computed in the constructor from the first size
     * are not recomputed.
     */
    public void setFontSize(int fontSizeNormal) {
        fontSize = fontSizeNormal;
    }
}

/*
 * One cell of a report line, with text, column width, alignment, style and a separate bold flag.
 * The constructors set width and alignment before setText, because setText clips over-long text by
 * them. With truncate off, setText instead fills the cell with '#' of the cell's width. format
 * pads or clips the stored text to the width through alignText, and withBold returns the same item
 * for chaining.
 */
package co.torrafen.fiskal.reports;

import com.google.common.base.Strings;

public class ReportLineItem {

    /**
     * Independent of Style.bold. It changes only through withBold.
     */
    boolean bold = false;
    int width;
    private String text;
    Alignement alignment;
    Style style;

    public enum Style {normal, bold, italic, h1, h2}

    public enum Alignement { left, right, center }

    public ReportLineItem(int width, Alignement alignement, Style style) {
        this("", width, alignement, style);
    }

    /**
     * Text longer than columns is cut: left and center keep the first columns characters, right
     * keeps the last ones. Shorter text is padded to columns. For center with 10 columns and "abc",
     * ispred is 3 and iza is 4, so an odd leftover goes after the text.
     */
    public CharSequence alignText(int columns) {

        // Replaces the field with its string form, so a null text becomes "" from here on.
        text = getText().toString();

        if (text.length() > columns) {
            switch (alignment) {
                case center:
                case left:
                    return text.subSequence(0, columns);
                case right:
                    return text.subSequence(text.length() - columns, text.length());
            }
        }

        StringBuilder builder = new StringBuilder(text);
        String s;
        switch (alignment) {
            case left:
                s = Strings.repeat(" ", columns - text.length());
                builder.insert(text.length(), s) ;
                break;
            case center:
                int ispred = (columns - text.length()) / 2;
                int iza = columns - text.length() - ispred;
                String sispred = Strings.repeat(" ", ispred);
                String siza = Strings.repeat(" ", iza);

                builder.insert(0, sispred).append(siza);
                break;
            case right:
                s = Strings.repeat(" ", columns - text.length());
                builder.insert(0, s) ;
                break;
        }
        return builder;
    }

    /**
     * Example with width 4 and "12345": right alignment keeps "2345", left or center keeps "1234",
     * and truncate false gives "####".
     */
    protected void setText(String text, boolean truncate) {

        if (text == null) {
            text = "";
        }

        if (text.length() > width) {
            if (truncate) {
                switch (alignment) {

                    case right:
                        this.text = text.substring(text.length() - width);
                        break;
                    case left:
                    case center:
                        this.text = text.substring(0, width);
                        break;
                }
            } else {
                this.text = Strings.repeat(String.valueOf('#'), width);
            }

        } else {
            this.text = text;
        }
    }

    /**
     * The width is taken from the text length, so this text always fits and is never cut.
     */
    public ReportLineItem(String text, Alignement alignement, Style style) {
        this(text, text.length(), alignement, style);
    }

    public ReportLineItem(String text, int width, Alignement alignement, Style style) {
        this.width = width;
        this.alignment = alignement;
        this.style = style;
        setText(text, true);
    }

    public CharSequence format() {
        return alignText(getWidth());
    }

    public Alignement getAlignment() {
        return alignment;
    }

    public boolean isBold() {
        return bold;
    }

    public int getWidth() {
        return width;
    }


    public CharSequence getText() {
        return text==null ? "" : text;
    }

    public Style getStyle() {
        return style;
    }

    public ReportLineItem withBold(boolean on) {
        bold = on;
        return this;
    }


    /**
     * Does not re-clip the stored text. alignText pads or clips it to the new width on output.
     */
    public void setWidth(int width) {
        this.width = width;
    }
}

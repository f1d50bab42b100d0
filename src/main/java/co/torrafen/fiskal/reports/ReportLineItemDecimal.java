/*
 * Number cell formatted in the default locale, with grouping and exactly decimalPlaces fraction
 * digits after rounding.
 */
package co.torrafen.fiskal.reports;

import co.torrafen.fiskal.util.Common;

import java.text.NumberFormat;

public class ReportLineItemDecimal extends ReportLineItem {

    public ReportLineItemDecimal(double value, int decimalPlaces, int width, ReportLineItem.Alignement alignment, ReportLineItem.Style style) {

        super(width, alignment, style);

        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setGroupingUsed(true);
        nf.setMinimumFractionDigits(decimalPlaces);
        nf.setMaximumFractionDigits(decimalPlaces);
        // With truncate false a value too wide for the cell becomes all '#'. For example, 1234.5
        // with 2 places is "1,234.50" in an English locale, which in width 5 shows as "#####".
        setText(nf.format(Common.roundTo(value, decimalPlaces)), false);
    }

}

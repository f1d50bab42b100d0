/*
 * Builds the line list for a work-order printout: shop header, title, an optional customer block,
 * column headings, two or three lines per ordered item, totals with an optional order-wide
 * discount, and a footer of its own. The constructor stores the orders, partner and order
 * discount, and buildLines reads them in one pass. It hands each item's arithmetic and text to the
 * nested FormatiranaStavka and the header to ReportBase.buildHeader. Item quantities and prices
 * arrive in hundredths and are scaled to plain units for display. The running total is kept in
 * whole cents as a long, rounded once per item.
 */
package co.torrafen.fiskal.reports.fiskalreports;

import android.content.res.Resources;
import android.text.TextUtils;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.Narudzbe;
import co.torrafen.fiskal.dao.Partneri;
import co.torrafen.fiskal.reports.ReportDataLine;
import co.torrafen.fiskal.reports.ReportLineBase;
import co.torrafen.fiskal.reports.ReportLineCrta;
import co.torrafen.fiskal.reports.ReportLineItem;
import co.torrafen.fiskal.util.Common;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

public class RadniNalogReport extends ReportBase {
    private final FiskalPreferences settings;
    private final Partneri partner;
    private final List<Narudzbe> orders;
    /**
     * Order-wide discount in percent, so 10 means 10%; buildLines applies it to the summed total.
     */
    private final double discountPercent;
    /**
     * Two decimals with grouping, so 1234.5 prints as 1,234.50 in an English locale; used for the
     * subtotal and the total.
     */
    private final NumberFormat amountFormat = NumberFormat.getNumberInstance();

    public RadniNalogReport(Resources resources, String azOdgovor, FiskalPreferences pref, List<Narudzbe> narudzbe, Partneri partner, double discountPercent) {
        // The title is read from the stored work-order title preference, and is empty when none is
        // set.
        super(resources, pref, pref.getString(R.string.key_radni_nalog_naslov, ""));
        amountFormat.setMinimumFractionDigits(2);
        amountFormat.setMaximumFractionDigits(2);
        amountFormat.setGroupingUsed(true);
        this.settings = pref;
        this.partner = partner;
        orders = narudzbe;
        this.discountPercent = discountPercent;
    }

    @Override
    protected List<ReportLineBase> buildFooter(long currentTimeMillis) {
        // Unlike ReportBase.buildFooter, reads the work-order footer preference and puts a blank
        // line before and after that text.
        List<ReportLineBase> footer = new LinkedList<>();
        footer.add(new ReportLineCrta(' '));

        // The -1 limit keeps empty pieces, so a blank line, a trailing newline or each \r\n pair
        // yields an empty centred line, and an unset preference still gives one empty line.
        for (String s : preferences.getString(R.string.key_radni_nalog_footer, "").split("[\n\r]", -1))
            footer.add(new ReportDataLine(new ReportLineItem(s.trim(), s.trim().length(), ReportLineItem.Alignement.center, ReportLineItem.Style.normal)));

        footer.add(new ReportLineCrta(' '));
        // Prints the time passed in by the caller, not the clock, in the country locale.
        String date = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.MEDIUM, FiskalApplicationBase.mCountry.getLocale()).format(currentTimeMillis);
        footer.add(new ReportDataLine(new ReportLineItem(date, date.length(), ReportLineItem.Alignement.center, ReportLineItem.Style.italic)));

        boolean testno = FiskalApplicationBase.mCountry.isDemoMode();

        footer.add(new ReportDataLine(new ReportLineItem(FiskalApplicationBase.getStringResource(R.string.software_by), 32, ReportLineItem.Alignement.center, ReportLineItem.Style.italic)));

        // The starred test marker appears only in demo mode and when the Croatia preference is on,
        // which counts as on when unset.
        boolean hrvatska = preferences.getBoolean(R.string.key_hrvatska, true);
        if (testno && hrvatska) {
            String staticText = resources.getString(R.string.RacunReport_test);
            footer.add(new ReportDataLine(
                    new ReportLineItem("***", 3, ReportLineItem.Alignement.left, ReportLineItem.Style.normal),
                    new ReportLineItem(staticText, staticText.length(), ReportLineItem.Alignement.center, ReportLineItem.Style.normal).withBold(true),
                    new ReportLineItem("***", 3, ReportLineItem.Alignement.left, ReportLineItem.Style.normal)
            ));
        }


        return footer;
    }

    @Override
    public List<ReportLineBase> buildLines() {
        List<ReportLineBase> reportLines = new LinkedList<>();
        // The tax ID in the header gets its country prefix only when the VAT-registered
        // preference, false by default, is set.
        List<ReportLineBase> racunHeader = buildHeader(preferences.getBoolean(R.string.key_pdv_je_u_sustavu, false));

        if (racunHeader != null)
            reportLines.addAll(racunHeader);

        reportLines.add(new ReportLineCrta(' '));
        reportLines.add(new ReportDataLine(new ReportLineItem(title, 32, ReportLineItem.Alignement.left, ReportLineItem.Style.h2)));

        if (partner != null) {
            reportLines.add(new ReportDataLine(new ReportLineItem(resources.getString(R.string.RacunReport_kupac), 32, ReportLineItem.Alignement.left, ReportLineItem.Style.bold)));
            reportLines.add(new ReportDataLine(new ReportLineItem(partner.getNaziv().trim(), 32, ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));

            if (!TextUtils.isEmpty(partner.getAdresa()))
                reportLines.add(new ReportDataLine(new ReportLineItem(partner.getAdresa().trim(), 32, ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));

            // The partner's tax ID gets the country prefix only when its status is the
            // VAT-registered one, and the line is added only for a non-empty ID.
            String prikazaniOIB = FiskalApplicationBase.mCountry.addCountryPrefix(partner.getOib(), partner.getStatus() == Common.PartnerStatus.UsustavuPDV.ordinal());

            if (!TextUtils.isEmpty(partner.getOib()))
                reportLines.add(new ReportDataLine(new ReportLineItem(resources.getString(R.string.RacunReport_oib) + " " + prikazaniOIB, 32, ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));
        }
        reportLines.add(new ReportLineCrta(' '));
        // Column heading in two rows to match each item: the name alone, then quantity, price and
        // amount in widths 10, 10 and 12, which add up to the 32 used for full lines.
        reportLines.add(new ReportDataLine(new ReportLineItem(resources.getString(R.string.RacunReport_naziv_artikla), 32, ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));

        reportLines.add(new ReportDataLine(
                new ReportLineItem(resources.getString(R.string.RacunReport_kolicina), 10, ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
                new ReportLineItem(resources.getString(R.string.RacunReport_cijena), 10, ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
                new ReportLineItem(resources.getString(R.string.RacunReport_iznos), 12, ReportLineItem.Alignement.right, ReportLineItem.Style.normal)
        ));

        reportLines.add(new ReportLineCrta('-'));
        // Running total in cents, summed from each item's rounded amount before any order-wide
        // discount.
        long ukupno = 0;

        for (Narudzbe narudzba : orders) {
            // Inputs are scaled to plain units: quantity 150 becomes 1.5, price 1250 becomes
            // 12.50, a tax rate stored as 2500 becomes 0.25, and the line discount percent becomes
            // a fraction.
            FormatiranaStavka formattedItem = new FormatiranaStavka(
                    narudzba.getKolicina() / 100.0, narudzba.getUnitPrice() / 100.0,
                    narudzba.getArticle().getPorezneGrupe().getStopaPdv() / 100.0 / 100.0, narudzba.getArticle().getPorezneGrupe().getStopaPnp() / 100.0 / 100.0,
                    narudzba.getArticle().getPovratnaNaknada() / 100.0, narudzba.getDiscountPercent() / 100.0,
                    discountPercent, narudzba.getArticle().getJmj());
            // Quantity times price is in hundredths of a cent, so dividing by 100 gives cents: 150
            // × 1250 = 187500, and /100 is 1875 cents (18.75) with no line discount.
            ukupno += Common.roundToLong((narudzba.getKolicina() * narudzba.getUnitPrice()) * (1 - narudzba.getDiscountPercent() / 100) / 100);
            // Only the article name; false leaves out the article code.
            String imeArtikla = formattedItem.formatName(narudzba.getArticle(), false);
            StringBuilder stringBuilder = new StringBuilder(imeArtikla);

            if (!TextUtils.isEmpty(narudzba.getNote()))
                stringBuilder.append(" (").append(narudzba.getNote()).append(")");

            // The name line is sized to its own text rather than to 32 columns, so the note stays
            // on it.
            reportLines.add(new ReportDataLine(new ReportLineItem(stringBuilder.toString(), stringBuilder.length(), ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));
            // Shows the unit-and-quantity label, the unit price, and quantity × price before the
            // line discount; any discount follows on a line of its own.
            reportLines.add(new ReportDataLine(
                    new ReportLineItem(formattedItem.itemLabel, 10, ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
                    new ReportLineItem(formattedItem.unitPrice, 10, ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
                    new ReportLineItem(formattedItem.totalAmount, 12, ReportLineItem.Alignement.right, ReportLineItem.Style.normal)
            ));

            // Uses the same near-zero test as discountLabel, so this line appears only when that
            // label is not empty.
            if ((Math.abs(narudzba.getDiscountPercent()) > 0.000001D))
                reportLines.add(new ReportDataLine(
                        new ReportLineItem(resources.getString(R.string.RadniNalogReport_popust_aps) + formattedItem.discountLabel, 20, ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
                        new ReportLineItem(formattedItem.discountValue, 12, ReportLineItem.Alignement.right, ReportLineItem.Style.normal)
                ));
        }
        reportLines.add(new ReportLineCrta('-'));
        // The order-wide discount is applied once to the sum: 1875 cents with 10% gives 18.75 ×
        // 0.9 = 16.875, then rounded to cents.
        String ukupnoText = amountFormat.format(Common.roundToCents((double) ukupno / 100 * (1 - discountPercent / 100)));

        // Subtotal and discount rows appear only with an order-wide discount; the percent is
        // printed by Double.toString, so 10 shows as -10.0%.
        if (discountPercent != 0) {
            String pp = this.amountFormat.format(Common.roundToCents((double)ukupno / 100));
            reportLines.add(new ReportDataLine(
                    new ReportLineItem((resources.getString(R.string.RacunReport_medjuzbroj)), 22, ReportLineItem.Alignement.left, ReportLineItem.Style.normal),
                    new ReportLineItem(pp, 10, ReportLineItem.Alignement.right, ReportLineItem.Style.normal)
            ));

            reportLines.add(new ReportDataLine(
                    new ReportLineItem((resources.getString(R.string.RacunReport_popust_posto)), 22, ReportLineItem.Alignement.left, ReportLineItem.Style.normal),
                    new ReportLineItem("-" + discountPercent + "%", 10, ReportLineItem.Alignement.right, ReportLineItem.Style.normal)
            ));
            
        }

        // Label and amount take 22 and 10 columns, 32 in all.
        reportLines.add(new ReportDataLine(
                new ReportLineItem(resources.getString(R.string.RadniNalogReport_ukupno), 22, ReportLineItem.Alignement.left, ReportLineItem.Style.h2),
                new ReportLineItem(ukupnoText, 10, ReportLineItem.Alignement.right, ReportLineItem.Style.h2)
        ));
        // The footer carries the time at which the lines are built.
        List<ReportLineBase> footer = buildFooter(System.currentTimeMillis());

        if (footer != null)
            reportLines.addAll(footer);

        return reportLines;
    }

    /**
     * Turns one item's quantity, gross unit price, tax rates, untaxed extra charge and discounts,
     * all given as plain units or fractions, into formatted strings, all set in the constructor.
     * Several fields hold values other than their names suggest: netAmount is the base total
     * before discount, discountAmount the base after discount, taxAmount the discount total, and
     * vatBase and surtaxBase the tax amounts.
     */
    public static class FormatiranaStavka {
        public String vatBase;
        public String surtaxBase;
        public String basePrice;
        public String totalAmount;
        public String netAmount;
        public String discountAmount;
        public String grossAmount;
        public String discountValue;
        public String netDiscount;
        public String taxAmount;
        public String itemLabel;
        public String discountedPrice;
        public String taxRateLabel;
        public String unitPrice;
        public String discountLabel;
        NumberFormat quantityFormat;
        NumberFormat moneyFormat;

        public FormatiranaStavka(double quantity, double unitPrice, double vatRate, double surtaxRate, double extra, double discountPercent, double extraDiscount, String itemName) {
            this.moneyFormat = NumberFormat.getNumberInstance();
            this.moneyFormat.setMinimumFractionDigits(2);
            this.moneyFormat.setMaximumFractionDigits(2);
            this.moneyFormat.setGroupingUsed(true);
            this.quantityFormat = NumberFormat.getNumberInstance();
            this.quantityFormat.setMinimumFractionDigits(0);
            this.quantityFormat.setMaximumFractionDigits(2);
            this.quantityFormat.setGroupingUsed(true);

            // Price without taxes, after removing the untaxed part
            double basePrice = (unitPrice - extra) / (vatRate + 1 + surtaxRate);
            // Example: price 12.50 with no extra, VAT 0.25 and no surtax gives a base of 10.00,
            // and quantity 2 gives grossTotal 20.00.
            double grossTotal = quantity * basePrice;
            // The combined discount amount, 1 - (1 - a)(1 - b) of grossTotal. For a = 0.1 and
            // b = 0.2 that is 0.28 of grossTotal, and netTotal is the remainder.
            double discountTotal = grossTotal * (1 - (1 - extraDiscount) * (1 - discountPercent));
            double netTotal = grossTotal - discountTotal;
            // Taxes are charged on the discounted base: with discounts of 0.1 and 0.2, 20.00 loses
            // 5.60, so netTotal is 14.40 and vatTotal at 0.25 is 3.60.
            double vatTotal = netTotal * vatRate;
            double surtaxTotal = netTotal * surtaxRate;

            this.unitPrice = this.moneyFormat.format(Common.roundToCents(unitPrice));
            this.basePrice = this.moneyFormat.format(Common.roundToCents(basePrice));
            // Only the line discount counts here; extraDiscount does not affect the discounted
            // price, totalAmount or discountValue.
            this.discountedPrice = this.moneyFormat.format(Common.roundToCents(unitPrice * (1 - discountPercent)));
            this.totalAmount = this.moneyFormat.format(Common.roundToCents(quantity * unitPrice));
            this.netAmount = this.moneyFormat.format(Common.roundToCents(grossTotal));
            this.discountAmount = this.moneyFormat.format(Common.roundToCents(netTotal));
            this.grossAmount = this.moneyFormat.format(Common.roundToCents(netTotal + vatTotal));
            this.discountValue = this.moneyFormat.format(Common.roundToCents(quantity * unitPrice * discountPercent));
            this.netDiscount = this.moneyFormat.format(Common.roundToCents(grossTotal * discountPercent));
            this.taxAmount = this.moneyFormat.format(Common.roundToCents(discountTotal));
            // Empty when the line discount is near zero; 0.1 gives -10.00%.
            this.discountLabel = Math.abs(discountPercent) > 0.000001D ? "-" + this.moneyFormat.format(discountPercent * 100) + "%" : "";
            // A rate of 0.25 prints as 25.00%.
            this.taxRateLabel = this.moneyFormat.format(Common.roundToCents(vatRate * 100)) + "%";
            this.vatBase = this.moneyFormat.format(Common.roundToCents(vatTotal));
            this.surtaxBase = this.moneyFormat.format(Common.roundToCents(surtaxTotal));

            // Up to three characters of the unit, followed by the quantity
            String itemLabel = "";
            itemLabel = TextUtils.isEmpty(itemName) ? itemLabel : itemName.length() > 3 ? itemName.substring(0, 3) + " " : itemName + " ";
            // Unit kom with quantity 2 gives kom 2; without a unit the label is just the quantity,
            // with up to two decimals.
            itemLabel += this.quantityFormat.format(Common.roundToCents(quantity));
            this.itemLabel = itemLabel;
        }
        /**
         * Falls back to a fixed placeholder name for a null article; with showPrefix, a non-empty
         * article code and a space go in front of the name.
         */
        public String formatName(Artikli artikl, boolean showPrefix) {
            String itemName = "NEPOZNATI ARTIKL";
            if (artikl != null) itemName = artikl.getNaziv();
            if (showPrefix && artikl != null && !TextUtils.isEmpty(artikl.getSifra())) itemName = artikl.getSifra() + " " + itemName;
            return itemName;
        }
    }
}

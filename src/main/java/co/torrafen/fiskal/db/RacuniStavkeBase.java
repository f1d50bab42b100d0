/*
 * Does the price, discount and tax arithmetic for one receipt line and builds display strings from
 * it. A subclass supplies the unit price and rebate in cents, the quantity in hundredths, tax and
 * surcharge percents scaled by 100, the line discount percent and the owning receipt. The instance
 * methods form a chain. Base price strips tax and surcharge from the price, the discount amount
 * combines line and receipt discounts, net base subtracts that discount, and tax and total build
 * on net base. The static compute methods follow a similar chain on plain doubles, with rates
 * given as fractions.
 */
package co.torrafen.fiskal.db;

import android.text.TextUtils;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.util.Common;

import java.text.NumberFormat;

/**
 * Base klasa
 *
 */
public abstract class RacuniStavkeBase {
    private final NumberFormat formatter;
    private final NumberFormat amountFormatter;

    public RacuniStavkeBase() {
        // formatter always shows two decimals for money. amountFormatter shows up to two decimals
        // for quantities, so 1.50 prints as 1.5. Both follow the default locale.
        this.formatter = NumberFormat.getNumberInstance();
        this.formatter.setMinimumFractionDigits(2);
        this.formatter.setMaximumFractionDigits(2);
        this.formatter.setGroupingUsed(true);

        this.amountFormatter = NumberFormat.getNumberInstance();
        this.amountFormatter.setMinimumFractionDigits(0);
        this.amountFormatter.setMaximumFractionDigits(2);
        this.amountFormatter.setGroupingUsed(true);
    }

    public abstract double getDiscountPercent();

    public abstract long getUnitPrice();

    public abstract Artikli getArticle();

    public abstract long getQuantity();

    public abstract int getTaxPercent();

    public abstract int getSurchargePercent();

    /**
     * Osnovica artikla, bez poreza
     *
     * @return
     */
    public double getBasePrice() {
        double cijena = getUnitPrice() - getRebate();
        // Example: a unit price of 12500 with no rebate, tax 2500 and surcharge 0 gives 125.00 /
        // 1.25 = 100.00 per unit.
        return cijena / 100.0 / (1.0 + (getTaxPercent() / 100.0 / 100.0) + (getSurchargePercent() / 100.0 / 100.0));
    }

    public abstract String getNaziv();

    /**
     * Iznos popusta
     *
     * @return
     */
    public double getDiscountAmount() {
        double iznos = getQuantity() / 100.0 * (getBasePrice() - getRebate() / 100L);
        // Line and receipt discounts compound: 10% and 10% take 1 − 0.9 × 0.9 = 0.19 of the
        // amount. Because this reads the receipt's discount, getNetBase, getTaxAmount and the
        // totals all depend on getReceipt.
        iznos *= (1.0 - ((1.0 - getDiscountPercent() / 100.0) * (1.0 - getReceipt().getDiscountPercent() / 100.0)));

        return iznos;
    }

    /**
     * Racun kojem stavka pripada
     *
     * @return
     */
    public abstract Racuni getReceipt();

    /**
     * Naziv artikla
     *
     * @return
     */
    public String getArticleName() {
        // Falls back to a localized unknown-article text when the line has no article.
        return getArticle() != null ? getArticle().getNaziv() : FiskalApplicationBase.getStringResource(R.string.errNepoznatiArtikl);
    }

    /**
     * Iznos poreza
     *
     * @return
     */
    public double getTaxAmount() {
        // Tax is charged on the discounted net base, and the percent is scaled by 100, hence the
        // two divisions by 100.
        return getNetBase() * getTaxPercent() / 100.0 / 100.0;
    }

    /**
     * Sifra artikla
     *
     * @return
     */
    public String getArticleCode() {
        String artcode = "";
        // Returns an empty string, not null, when there is no article or no code.
        if (getArticle() != null && !TextUtils.isEmpty(getArticle().getSifra())) {
            artcode = getArticle().getSifra();
        }

        return artcode;
    }

    /**
     * Ukupni iznos sa porezom
     *
     * @return
     */
    public double getTotalAmount() {
        // Equals getNetBase plus getTaxAmount.
        return getQuantity() / 100.0 * getBasePrice() - getDiscountAmount() + getTaxAmount();
    }

    public abstract long getRebate();

    /**
     * Skracena oznaka stavke i formatirana kolicina
     *
     * @return
     */
    public String getFormattedItemLabel() {
        // Names longer than three characters are cut to three, so Kava with quantity 150 becomes
        // "Kav 1.5".
        String artikl = TextUtils.isEmpty(getNaziv()) ? "" :
                (getNaziv().length() > 3 ? getNaziv().substring(0, 3) + " " : getNaziv() + " ");
        double qty = getQuantity();
        return artikl + amountFormatter.format(Common.roundToCents(qty / 100.0));
    }

    /**
     * Formatirani iznos bez poreza i popusta
     *
     * @return
     */
    public String getFormattedNetTotal() {
        return formatter.format(Common.roundToCents(getQuantity() / 100.0 * getBasePrice()));
    }

    public static double computeNetUnit(double price, double rebate, double porez, double prirez) {
        // Rates here are fractions such as 0.25, and the rebate is subtracted after tax is
        // removed, unlike in getBasePrice.
        return price / (1.0 + porez + prirez) - rebate;
    }

    /**
     * Iznos poreza
     */
    public static double computeTax(double stolist, double jedCij, double rabat, double porez, double prirez, double popust, double rabatp) {
        return computeBaseValue(stolist, jedCij, rabat, porez, prirez, popust, rabatp) * porez;
    }

    /**
     * Koji je iznos rabata
     *
     * @return
     */
    public static double computeDiscountTotal(double stolist, double jedCij, double rabat, double porez, double prirez, double popust, double rabatp) {
        // Compounds the two discount fractions the same way getDiscountAmount does.
        return stolist * computeNetUnit(jedCij, rabat, porez, prirez) * (1.0 - ((1.0 - popust) * (1.0 - rabatp)));
    }

    /**
     * Koji je iznos osnovice
     *
     * @return
     */
    public static double computeBaseValue(double stolist, double jedCij, double rabat, double porez, double prirez, double popust, double rabatp) {
        // Example: stolist 2, jedCij 125, rabat 0, porez 0.25, prirez 0, popust 0.1 and rabatp 0
        // give a net unit of 100, a discount of 20, a base of 180 and, through computeTax, a tax
        // of 45.
        return stolist * computeNetUnit(jedCij, rabat, porez, prirez) - computeDiscountTotal(stolist, jedCij, rabat, porez, prirez, popust, rabatp);
    }

    public String getFormattedUnitPrice() {
        return formatter.format(Common.roundToCents(getUnitPrice() / 100.0));
    }

    public String getFormattedPriceAfterDiscount() {
        // The discount applies only to the part above the rebate, which is then added back: price
        // 1000, rebate 200 and 10% give (800 × 0.9 + 200) / 100 = 9.20.
        return formatter.format(Common.roundToCents(((getUnitPrice() - getRebate()) * (1.0 - (getDiscountPercent() / 100.0)) + getRebate()) / 100.0));
    }

    /**
     * Formatirani iznos popusta
     *
     * @return
     */
    public String getFormattedDiscount() {
        return formatter.format(Common.roundToCents(getDiscountAmount()));
    }

    /**
     * Formatirani iznis poreza
     *
     * @return
     */
    public String getFormattedTaxAmount() {
        return formatter.format(Common.roundToCents(getTaxAmount()));
    }

    /**
     * Formatirana osnovica
     *
     * @return
     */
    public String getFormattedBasePrice() {
        return formatter.format(Common.roundToCents(getBasePrice()));
    }

    /**
     * Formatirano ukupno
     *
     * @return
     */
    public String getFormattedTotal() {
        return formatter.format(Common.roundToCents((getQuantity() / 100.0) * getBasePrice() - getDiscountAmount() + getTaxAmount()));
    }

    /**
     * Formatirana neto osnovica (sa popustima)
     *
     * @return
     */
    public String getFormattedNetBase() {
        return formatter.format(Common.roundToCents(getQuantity() / 100.0 * getBasePrice() - getDiscountAmount()));
    }

    /**
     * Formatirani iznos kolicina * cijena
     *
     * @return
     */
    public String getFormattedGrossAmount() {
        // Quantity times unit price, before any rebate, discount or tax is taken out.
        return formatter.format(Common.roundToCents(getQuantity() / 100.0 * getUnitPrice() / 100.0));
    }

    /**
     * Formatirana taksa
     *
     * @return
     */
    public String getFormattedTaxRate() {
        // A tax percent of 2500 prints as 25.00%.
        return formatter.format(Common.roundToCents(getTaxPercent() / 100.0)) + "%";
    }

    /**
     * Formatirani iznos popusta na osnovicu
     *
     * @return
     */
    public String getFormattedMarginTax() {
        return formatter.format(Common.roundToCents(getQuantity() / 100.0 * ((getBasePrice() - getRebate() / 100L) * (getDiscountPercent() / 100.0))));
    }

    /**
     * Formatirani iznos popusta na cijenu
     *
     * @return
     */
    public String getFormattedDiscountTax() {
        return formatter.format(Common.roundToCents(getQuantity() / 100.0 * ((getUnitPrice() - getRebate()) * (getDiscountPercent() / 100.0)) / 100.0));
    }

    /**
     * Formatirani postotak popusta
     *
     * @return
     */
    public String getFormattedDiscountPercent() {
        // Returns an empty string when the discount is effectively zero, and otherwise prefixes a
        // minus, e.g. -10.00%.
        return (Math.abs(getDiscountPercent() / 100.0) > 0.000001 ? "-" + formatter.format(getDiscountPercent()) + "%" : "");
    }

    /**
     * Neto osnovica (sa popustima)
     *
     * @return
     */
    public double getNetBase() {
        // Quantity times base price minus the compounded discount. getTaxAmount and both totals
        // build on this value.
        return getQuantity() / 100.0 * getBasePrice() - getDiscountAmount();
    }
}

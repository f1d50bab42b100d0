/*
 * Computes a tax amount from a base amount and a rate that a subclass supplies, both scaled by
 * 100.
 */
package co.torrafen.fiskal.db;

import co.torrafen.fiskal.util.Common;

import java.text.NumberFormat;

public abstract class RacuniPoreziBase {

    private final NumberFormat formatter;

    public RacuniPoreziBase() {
        this.formatter = NumberFormat.getNumberInstance();
        this.formatter.setMinimumFractionDigits(2);
        this.formatter.setMaximumFractionDigits(2);
        this.formatter.setGroupingUsed(true);
    }

    /**
     * Iznos poreza
     *
     * @return
     */
    public long getTaxAmount() {
        double iznos = getBaseAmount() * getTaxRate();
        // Dividing by 100 twice undoes both scalings: a base of 10000 (100.00) at a rate of 2500
        // (25%) gives 25,000,000 / 10000 = 2500, which is 25.00 in cents.
        return Common.roundToLong(iznos / 100.0 / 100.0);
    }

    public abstract long getBaseAmount(); // osnovica * 100

    public abstract long getTaxRate(); // porez u postocima * 100

}

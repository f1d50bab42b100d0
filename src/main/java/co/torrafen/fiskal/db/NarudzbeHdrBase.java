/*
 * Computes totals and finds the last line for an order header whose order lines a subclass
 * supplies. Each method calls resetNarudzbe before getNarudzbe so it works on a freshly loaded
 * list. Amounts are read as integers: quantities in hundredths and prices in cents.
 */
package co.torrafen.fiskal.db;

import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.dao.Narudzbe;
import co.torrafen.fiskal.util.Common;

import java.util.List;

/**
 * Base klasa
 *
 */
public abstract class NarudzbeHdrBase {

    public double getDiscountedTotal() {
        final double rabat = getDiscountPercent();

        long ukupno = 0;
        resetNarudzbe();
        try {
            // Common.calculateTotals applies the header discount and yields a total in cents. On
            // FiskalException the method returns 0.0.
            ukupno = Common.calculateTotals(getNarudzbe(), rabat).total;
        } catch (FiskalException e) {
            return 0.0;
        }

        return ukupno / 100.0;
    }

    public double getTotal() {
        resetNarudzbe();

        double ukupno = 0.0d;
        for(final Narudzbe ns : getNarudzbe()) {
            // Quantity in hundredths times price in cents: 150 × 1000 = 150000, and dividing by
            // 100 rounds this to 1500 cents, so the final division gives 15.00.
            final double d = ns.getKolicina() * ns.getUnitPrice();
            ukupno += Common.roundToLong(d / 100.0);
        }

        return Common.roundToCents(ukupno / 100.0);
    }

    /**
     * Pronadji zadnju narudzbu
     *
     * @return
     */
    public synchronized Narudzbe getZadnjaStavka() {

        resetNarudzbe();

        // pronadji zadnju narudzbu
        Narudzbe ret = null;
        long red = 0;
        final List<Narudzbe> orders = getNarudzbe();
        if (orders.size() > 0) {
            for (final Narudzbe n : orders) {
                // The strict comparison keeps the first line on ties and never picks a line whose
                // order value is 0 or less. An empty list gives null.
                if (red < n.getRedoslijed()) {
                    ret = n;
                    red = n.getRedoslijed();
                }
            }
        }

        return ret;
    }

    public abstract double getDiscountPercent();

    /**
     * Ucitaj narudzbe prije citanja liste
     */
    public abstract void resetNarudzbe();

    public abstract List<Narudzbe> getNarudzbe();
}

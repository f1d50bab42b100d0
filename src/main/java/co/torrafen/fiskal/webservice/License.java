/*
 * Derives a licence status from the type and expiry stored in preferences, together with an
 * ordered flag. getStatus combines these with getExpirePeriodInDays, which counts whole days
 * between the stored expiry and the current clock.
 */
package co.torrafen.fiskal.webservice;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;

import java.util.Date;

/**
 * Licenca aplikacije: tip i istek zapisuje CheckLicenseIntentService prema odgovoru web servisa.
 * Bez odgovora licenca ostaje DEMO.
 */
public class License {

    public static final int TIP_LICENCE_DEMO = 0;
    public static final int TIP_LICENCE_FREE = 1;
    public static final int TIP_LICENCE_PLUS = 2;

    // broj dana prije isteka od kojeg se upozorava
    private static final int DANA_UPOZORENJA = 30;

    private static final long DAN_MS = 24L * 60 * 60 * 1000;

    public enum Status {
        does_not_matter, licence_valid, new_order, expired, expires_soon, ordered_expires_soon, ordered_expired, ordered_new_order
    }

    /**
     * The checks run in this order. FREE yields does_not_matter. Any type other than PLUS,
     * including DEMO and unknown values, yields a new-order status. Only PLUS reaches the expiry
     * checks. The ordered flag selects the ordered_ variant of each result.
     */
    public static Status getStatus() {
        FiskalPreferences prefs = FiskalApplicationBase.getPrefs();
        int tip = prefs.getInt(R.string.key_licenca_tip, TIP_LICENCE_DEMO);
        boolean naruceno = prefs.getBoolean(R.string.key_licence_ordered, false);

        if (tip == TIP_LICENCE_FREE) {
            return Status.does_not_matter;
        }
        if (tip != TIP_LICENCE_PLUS) {
            return naruceno ? Status.ordered_new_order : Status.new_order;
        }
        // licenca bez datuma isteka
        if (prefs.getLong(R.string.key_licenca_istek, 0) == 0) {
            // A stored expiry of 0 is treated as a licence that never expires.
            return Status.licence_valid;
        }
        int dana = getExpirePeriodInDays();
        if (dana < 0) {
            return naruceno ? Status.ordered_expired : Status.expired;
        }
        // The warning window includes its bound: 30 days left gives expires_soon, while 31 gives
        // licence_valid.
        if (dana <= DANA_UPOZORENJA) {
            return naruceno ? Status.ordered_expires_soon : Status.expires_soon;
        }
        return Status.licence_valid;
    }

    /**
     * Broj dana do isteka licence; negativan kad je licenca istekla.
     */
    public static int getExpirePeriodInDays() {
        long istek = FiskalApplicationBase.getPrefs().getLong(R.string.key_licenca_istek, 0);
        // floorDiv rounds toward negative infinity. An expiry one hour in the past gives -1
        // (expired) rather than 0, and one 36 hours ahead gives 1.
        return (int) Math.floorDiv(istek - System.currentTimeMillis(), DAN_MS);
    }

    public static String getExpireDateFormatted() {
        long istek = FiskalApplicationBase.getPrefs().getLong(R.string.key_licenca_istek, 0);
        return FiskalApplicationBase.mCountry.getShortDateFormat().format(new Date(istek));
    }
}

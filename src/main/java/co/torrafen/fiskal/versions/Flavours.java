/*
 * Ties build flavour values to runtime behaviour. The nested Country enum builds the matching
 * Country implementation. The static checks read FiskalApplicationBase.flavourCountry and
 * flavourPrice to restrict modes, printers and licences depending on whether the build is Croatian
 * or Croatian pro.
 */
package co.torrafen.fiskal.versions;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.webservice.License;

public class Flavours {
    /**
     * Shares its simple name with the abstract Country class, hence the fully qualified return
     * type below; each createCountry call builds a new instance.
     */
    public enum Country {
        hr, si, cs, en, ar;

        public co.torrafen.fiskal.versions.Country createCountry() {
            switch (this) {
                case hr:
                    return new CountryHr();
                case si:
                    return new CountrySi();
                case cs:
                    return new CountryCs();
                case en:
                    return new CountryEn();
                case ar:
                    return new CountryAr();
                default:
                    throw new IllegalArgumentException("unsupported country " + this);
            }
        }
    }

    /**
     * Only the hr flavour in normal mode is unrestricted; every other flavour is restricted in
     * every mode. newMode must be non-null for hr, while other flavours never read it.
     */
    public static boolean isRestrictedMode(String newMode) {
        return !(FiskalApplicationBase.flavourCountry == Country.hr
                && newMode.equals(Common.MODE_NORMAL));
    }

    public static boolean isPrinterAllowed(Common.DriverPrinterTip printerTip) {
        if (FiskalApplicationBase.flavourCountry == Country.hr) return true;
        // Outside hr only ZEBRA is refused, and a null printerTip passes.
        return printerTip != Common.DriverPrinterTip.ZEBRA;
    }

    public enum Price {
        free, pro,
    }

    public enum Partner {
        google_play, infosit, usluno, fiskalphone_si, birokrat, cekincek, aplicom, demo
    }

    public static boolean isProLicenseRestricted(int licenseTip) {
        // True only for the hr pro flavour with any licence other than plus.
        return isHrProFlavour() && (licenseTip != License.TIP_LICENCE_PLUS);
    }

    public static boolean isHrProFlavour() {
        return FiskalApplicationBase.flavourCountry == Country.hr && FiskalApplicationBase.flavourPrice == Price.pro;
    }
}

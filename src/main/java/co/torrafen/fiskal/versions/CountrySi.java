/*
 * Sets up Slovenia: certificates open as FiskalCertificateSi, tax numbers need eight digits ending
 * in a mod 11 check digit, and numbers are zero-padded to eight digits. An "SI" prefix replaces
 * the base class's "HR", and the country prefix, second signature and separate sequence are
 * switched on, while the country reports itself as not VAT registered. Demo mode holds when
 * key_demo_cert is true or the stored mode is not normal, and demo mode or a plus licence allows
 * every printer.
 */
package co.torrafen.fiskal.versions;

import android.content.Context;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;
import co.torrafen.fiskal.fiskalizacija.si.FiskalCertificateSi;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.webservice.License;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class CountrySi extends Country {

    @Override
    public boolean isPrinterSupported(Printeri printeri) {
        // Asks the global FiskalApplicationBase.mCountry rather than this instance. In demo mode
        // any printer is allowed, null included; otherwise only a stored plus licence allows
        // printers, and the demo licence is assumed when none is stored.
        if (FiskalApplicationBase.mCountry.isDemoMode()) return true;
        FiskalPreferences prefs = FiskalApplicationBase.mPrefs;
        int licenseType = prefs.getInt(R.string.key_licenca_tip, License.TIP_LICENCE_DEMO);
        return  licenseType == License.TIP_LICENCE_PLUS;
    }

    @Override
    public FiskalCertificate openCertificate(Context context, InputStream is, String password, String cn, String crl)
            throws FiskalCertificate.FiskalCertificateException, IOException {
        return new FiskalCertificateSi(context, is, password, null, null);
    }

    @Override
    public FiskalCertificate openCertificateFile(Context context, String fileName, String password, String cn, String crl)
            throws FiskalCertificate.FiskalCertificateException, IOException {
        return new FiskalCertificateSi(context, fileName, password, null, null);
    }

    @Override
    public Locale getLocale() {
        return new Locale("sl", "si");
    }

    @Override
    public int getDefaultVatRate() {
        return 2200;
    }

    @Override
    public String addCountryPrefix(String number, boolean vatRegistered) {
        // Unlike the base version, demo mode does not replace the number. "12345678" becomes
        // "SI12345678" when vatRegistered, "SI12345678" stays as it is, and a null number with
        // vatRegistered true throws NullPointerException in the matcher.
        if (vatRegistered && !hasLetterPrefix(number)) {
            return "SI" + number;
        }
        return number;
    }

    @Override
    public boolean hasCountryPrefix() {
        return true;
    }

    @Override
    public boolean requiresSecondSignature() {
        return true;
    }

    @Override
    public boolean isDemoMode() {
        // key_demo_cert defaults to true and the mode defaults to normal; the mode comparison
        // ignores case.
        return FiskalApplicationBase.mPrefs.getBoolean(R.string.key_demo_cert, true)
                || !Common.MODE_NORMAL.equalsIgnoreCase(FiskalApplicationBase.mPrefs.getString(R.string.key_mode, Common.MODE_NORMAL));
    }

    @Override
    public boolean isLiveCertificate() {
        // Returns true whatever isDemoMode gives.
        return true;
    }

    @Override
    public boolean isVatRegistered() {
        return false;
    }

    @Override
    public boolean usesSeparateSequence() {
        return true;
    }

    @Override
    public boolean isValidOperatorCode(String operatorCode) {
        // Letters and digits only, 1 to 20 characters: "A1" passes, while "" and "a-1" fail.
        return operatorCode != null && operatorCode.matches("[a-zA-Z0-9]{1,20}");
    }

    @Override
    public boolean isValidTaxNumber(String taxId) {
        // Only 8 characters that parse as a number with no sign are checked; anything else, null
        // included, fails.
        if (taxId != null && taxId.length() == 8 && Character.isDigit(taxId.charAt(0))) {
            int k = 0;
            try {
                Long.parseLong(taxId);
            } catch (Exception e) {
                return false;
            }

            // weighted sum of the first seven digits (weights 8..2), mod 11 check digit
            char[] digits = taxId.toCharArray();
            // Example with the first seven digits 1,0,0,0,0,0,0: k = 1*8 = 8, control = 11 - 8 =
            // 3, so the eighth digit must be 3.
            for (int i = 0; i < digits.length-1; i++) {
                k += Character.digit(digits[i], 10) * (8-i);
            }
            // A remainder of 0 gives 11, which no digit can match, so such numbers are rejected
            // outright; a remainder of 1 gives 10, which becomes 0.
            int control = 11-(k % 11);
            if (control == 11) {
                return false;
            } else if (control == 10) {
                control = 0;
            }
            return Character.digit(digits[7], 10) == control;
        }
        return false;
    }

    @Override
    public boolean usesTaxRateTable() {
        return false;
    }

    @Override
    public String formatNumber(long number) {
        // Zero-pads to eight digits, so 42 gives "00000042".
        return String.format("%08d", number);
    }
}

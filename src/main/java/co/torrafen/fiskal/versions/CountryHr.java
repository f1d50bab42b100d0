/*
 * Sets up Croatia: certificates open as FiskalCertificateHr, tax numbers must pass an 11-digit
 * check-digit test, numbers are zero-padded to 11 digits and a tax rate table is used. Demo mode
 * comes from the stored key_demo_cert preference, which defaults to true, and isLiveCertificate is
 * its negation. Printer support depends on the stored licence type and mode. Fiscalization counts
 * as active only after a fixed day.
 */
package co.torrafen.fiskal.versions;

import android.content.Context;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;
import co.torrafen.fiskal.fiskalizacija.hr.FiskalCertificateHr;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.webservice.License;

import java.io.IOException;
import java.io.InputStream;

import org.joda.time.LocalDate;

public class CountryHr extends Country {

    @Override
    public boolean isPrinterSupported(Printeri printeri) {
        FiskalPreferences prefs = FiskalApplicationBase.mPrefs;
        // With no stored licence type the demo licence is assumed, and with no stored mode the
        // normal mode. A plus licence, or any mode other than normal, allows every printer.
        int licenseType = prefs.getInt(R.string.key_licenca_tip, License.TIP_LICENCE_DEMO);
        String demo = prefs.getString(R.string.key_mode, Common.MODE_NORMAL);
        if (licenseType == License.TIP_LICENCE_PLUS || !demo.equals(Common.MODE_NORMAL))   return true;
        if (licenseType == License.TIP_LICENCE_FREE) {
            if (printeri == null)   return false;
            // A free licence allows only a Google Cloud printer with 32 characters per line; a
            // null printer, and every printer under any other licence type, is refused.
            return printeri.getDriver() == Common.DriverPrinterTip.GOOGLE_CLOUD.getId()
                    && printeri.getCharsPerLine() == 32;
        }
        return false;
    }

    @Override
    public FiskalCertificate openCertificate(Context context, InputStream is, String password, String cn, String crl)
            throws FiskalCertificate.FiskalCertificateException, IOException {
        // The cn and crl arguments are not passed on; the certificate is always built with null
        // for both.
        return new FiskalCertificateHr(context, is, password, null, null);
    }

    @Override
    public FiskalCertificate openCertificateFile(Context context, String fileName, String password, String cn, String crl)
            throws FiskalCertificate.FiskalCertificateException, IOException {
        return new FiskalCertificateHr(context, fileName, password, null, null);
    }

    @Override
    public int getDefaultVatRate() {
        return 2500;
    }

    @Override
    public boolean hasCertificateCheck() {
        return true;
    }

    @Override
    public boolean isDemoMode() {
        // If the preference has never been written, demo mode is on.
        return FiskalApplicationBase.mPrefs.getBoolean(R.string.key_demo_cert, true);
    }

    @Override
    public boolean isLiveCertificate() {
        return !isDemoMode();
    }

    @Override
    public boolean isVatRegistered() {
        return true;
    }

    @Override
    public boolean isValidTaxNumber(String taxId) {
        // Needs exactly 11 characters that parse as a number with no sign; the last digit must then
        // equal the check digit computed from the first ten.
        if (taxId == null || taxId.length() != 11 || !Character.isDigit(taxId.charAt(0)))  return false;
        try {
            Long.parseLong(taxId);
        } catch (Exception e) {
            return false;
        }

        // ISO 7064 MOD 11,10 check digit
        int a = 10;

        // Each step sets b = (a + digit) mod 10, with 0 replaced by 10, and then a = 2b mod 11.
        // Starting from a = 10 with first digit 3: b = 3 and a = 6. With next digit 4: b = 0
        // becomes 10, and a = 20 mod 11 = 9.
        for (int i = 0; i < 10; i++) {
            int y = Integer.parseInt(taxId.substring(i, i + 1));
            int b = (a + y) % 10;

            if (b == 0) {
                b = 10;
            }
            a = (b * 2) % 11;
        }
        // 2b mod 11 for b from 1 to 10 is never 0, so k lies between 1 and 10. A final a of 1
        // gives 10, which maps to 0, and a final a of 10 gives 1, so the expected digit is always
        // 0 to 9.
        int k = 11 - a;
        if (k == 10) {
            k = 0;
        }
        int control = Integer.parseInt(taxId.substring(taxId.length() - 1));
        return k == control;
    }

    @Override
    public boolean usesTaxRateTable() {
        return true;
    }

    @Override
    public boolean isFiscalizationActive() {
        LocalDate now = LocalDate.now();
        // Joda LocalDate months count from 1. isAfter is strict, so on the cutoff day itself this
        // still returns false.
        return now.isAfter(new LocalDate(2017, 7, 1));
    }

    @Override
    public boolean usesExtendedCertificate() {
        return true;
    }

    @Override
    public String formatNumber(long number) {
        // Zero-pads to 11 digits, so 42 gives "00000000042"; a longer number is not truncated.
        return String.format("%011d", number);
    }
}

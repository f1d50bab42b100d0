/*
 * Sets up a country with the Czech locale that always reports demo mode, is VAT registered and
 * accepts any tax number, while opening a certificate fails with UnsupportedOperationException.
 * Printer support follows the licence type and mode stored in FiskalApplicationBase.mPrefs, with
 * the same rules as CountryHr.
 */
package co.torrafen.fiskal.versions;

import android.content.Context;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.webservice.License;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class CountryCs extends Country {

    final boolean active = true;

    @Override
    public boolean isPrinterSupported(Printeri printeri) {
        // With no stored licence type the demo licence is assumed, and with no stored mode the
        // normal mode. A plus licence, or any mode other than normal, allows every printer.
        FiskalPreferences prefs = FiskalApplicationBase.mPrefs;
        int licenseType = prefs.getInt(R.string.key_licenca_tip, License.TIP_LICENCE_DEMO);
        String demo = prefs.getString(R.string.key_mode, Common.MODE_NORMAL);
        if (licenseType == License.TIP_LICENCE_PLUS || !demo.equals(Common.MODE_NORMAL))   return true;
        // A free licence allows only a printer whose driver is Google Cloud and whose line is 32
        // characters wide. A null printer is refused, and so is every printer under any other
        // licence type.
        if (licenseType == License.TIP_LICENCE_FREE) {
            if (printeri == null)   return false;
            return printeri.getDriver() == Common.DriverPrinterTip.GOOGLE_CLOUD.getId()
                    && printeri.getCharsPerLine() == 32;
        }
        return false;
    }

    @Override
    public FiskalCertificate openCertificate(Context context, InputStream is, String password, String cn, String crl)
            throws FiskalCertificate.FiskalCertificateException, IOException {
        // UnsupportedOperationException is unchecked, so it gets past callers that catch only the
        // declared FiskalCertificateException and IOException.
        throw new UnsupportedOperationException("not supported yet");
    }

    @Override
    public FiskalCertificate openCertificateFile(Context context, String fileName, String password, String cn, String crl)
            throws FiskalCertificate.FiskalCertificateException, IOException {
        throw new UnsupportedOperationException("not supported yet");
    }

    @Override
    public Locale getLocale() {
        // Locale upper-cases the region, giving cs_CZ.
        return new Locale("cs", "cz");
    }

    @Override
    public int getDefaultVatRate() {
        return 2100;
    }

    @Override
    public boolean isDemoMode() {
        return true;
    }

    @Override
    public boolean isLiveCertificate() {
        return false;
    }

    @Override
    public boolean isVatRegistered() {
        return true;
    }

    @Override
    public boolean isValidTaxNumber(String taxId) {
        return true;
    }

    @Override
    public boolean usesTaxRateTable() {
        return false;
    }

    @Override
    public String formatNumber(long number) {
        // Plain decimal without padding, e.g. 42 gives "42".
        return String.valueOf(number);
    }
}

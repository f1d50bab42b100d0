/*
 * Defines per-country behaviour behind one abstract base: how certificates are opened, how numbers
 * and dates are formatted, which tax and operator codes are valid and which features are on.
 * Subclasses implement the abstract hooks and override selected defaults; the defaults here give
 * the Croatian locale and an "HR" prefix. addCountryPrefix checks demo mode on the global
 * FiskalApplicationBase.mCountry rather than on this instance, so its result depends on the
 * application's configured country. The two date formats are static and shared by every subclass
 * instance.
 */
package co.torrafen.fiskal.versions;

import android.content.Context;
import android.text.TextUtils;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Pattern;

public abstract class Country {

    public abstract FiskalCertificate openCertificate(Context context, InputStream is, String password, String cn, String crl)
            throws FiskalCertificate.FiskalCertificateException, IOException;

    public abstract FiskalCertificate openCertificateFile(Context context, String fileName, String password, String cn, String crl)
            throws FiskalCertificate.FiskalCertificateException, IOException;

    public boolean hasCountryPrefix() {
        return false;
    }

    /**
     * A printed copy of a receipt carries its copy number.
     */
    public boolean showsCopyNumber() {
        return true;
    }

    public boolean isQrCodeEnabled() {
        return true;
    }

    public abstract String formatNumber(long number);

    /**
     * Static and shared: the getters return these same objects, so a change such as setTimeZone
     * made through one country affects every caller and every country. Both use two-digit years.
     */
    static SimpleDateFormat shortDateFormat = new SimpleDateFormat("dd.MM.yy");
    static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yy HH:mm:ss");

    public SimpleDateFormat getShortDateFormat() {
        return shortDateFormat;
    }

    public SimpleDateFormat getDateTimeFormat() {
        return dateTimeFormat;
    }

    /**
     * Builds a new Locale on each call; Locale upper-cases the country, giving hr_HR.
     */
    public Locale getLocale() {
        return new Locale("hr", "hr");
    }

    public abstract int getDefaultVatRate();

    /**
     * Matches when the first two characters are ASCII letters, whatever follows: "HR123" matches,
     * while "H1234" and "12HR" do not.
     */
    Pattern letterPrefixPattern = Pattern.compile("[a-zA-Z]{2}.*");

    protected boolean hasLetterPrefix(String number) {
        return letterPrefixPattern.matcher(number).matches();
    }

    /**
     * The demo check asks the global FiskalApplicationBase.mCountry, not this instance. In demo
     * the number becomes formatNumber(0), e.g. "00000000000" for CountryHr, and then
     * "HR00000000000" when vatRegistered. number must be non-null when vatRegistered is true.
     */
    public String addCountryPrefix(String number, boolean vatRegistered) {
        if (FiskalApplicationBase.mCountry.isDemoMode()) {
            number = formatNumber(0);
        }
        if (vatRegistered && !hasLetterPrefix(number)) {
            return "HR" + number;
        }
        return number;
    }

    public boolean hasCertificateCheck() {
        return false;
    }

    public boolean requiresSecondSignature() {
        return false;
    }

    public abstract boolean isDemoMode();

    public abstract boolean isPrinterSupported(Printeri printeri);

    public abstract boolean isLiveCertificate();

    public abstract boolean isVatRegistered();

    public boolean usesSeparateSequence() {
        return false;
    }

    /**
     * Accepts only a positive integer without a leading zero: "7" and "120" pass, while "0",
     * "012", "" and null fail. There is no length limit.
     */
    public boolean isValidOperatorCode(String operatorCode) {
        return operatorCode != null && operatorCode.matches("[1-9][0-9]*");
    }

    public abstract boolean isValidTaxNumber(String taxId);

    /**
     * TextUtils.isEmpty is true for null and for "", so a string of spaces counts as filled.
     */
    public boolean isFilled(String number) {
        return !TextUtils.isEmpty(number);
    }

    public abstract boolean usesTaxRateTable();

    public boolean isFiscalizationActive() {
        return true;
    }

    public boolean usesExtendedCertificate() {
        return false;
    }
}

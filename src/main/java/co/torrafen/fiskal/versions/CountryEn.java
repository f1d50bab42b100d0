/*
 * Sets up a country that always reports demo mode and opens dummy certificates, with the US
 * English locale, VAT registration, acceptance of every tax number and no tax rate table; printer
 * support depends on a fixed calendar day.
 */
package co.torrafen.fiskal.versions;

import android.content.Context;

import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.fiskalizacija.DummyFiskalCertificate;
import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

public class CountryEn extends Country {

    final boolean active = true;

    @Override
    public boolean isPrinterSupported(Printeri printeri) {
        // Calendar.set changes only the year, month and day, so the cutoff keeps the current time
        // of day; months count from 0. Any printeri, null included, is supported only while the
        // current instant is before that cutoff.
        Calendar date = Calendar.getInstance();
        date.set(2017, 6, 30);
        return Calendar.getInstance().before(date);
    }

    @Override
    public FiskalCertificate openCertificate(Context context, InputStream is, String password, String cn, String crl)
            throws FiskalCertificate.FiskalCertificateException, IOException {
        // cn and crl are handed to the dummy certificate unchanged.
        return new DummyFiskalCertificate(context, is, password, cn, crl);
    }

    @Override
    public FiskalCertificate openCertificateFile(Context context, String fileName, String password, String cn, String crl)
            throws FiskalCertificate.FiskalCertificateException, IOException {
        return new DummyFiskalCertificate(context, fileName, password, cn, crl);
    }

    @Override
    public Locale getLocale() {
        // Locale upper-cases the region, giving en_US.
        return new Locale("en", "us");
    }

    @Override
    public int getDefaultVatRate() {
        return 1900;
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
        // Any value passes, null included.
        return true;
    }

    @Override
    public boolean usesTaxRateTable() {
        return false;
    }

    @Override
    public String formatNumber(long number) {
        // Plain decimal without padding: 42 gives "42". With this as the application country, the
        // base addCountryPrefix always substitutes formatNumber(0), giving "0", or "HR0" when
        // vatRegistered.
        return String.valueOf(number);
    }
}

/*
 * Croatian fiscalization on top of FiskalCertificate. It builds the ZKI from the certificate's OIB
 * and invoice fields, fills a signed RacunZahtjev from a Racuni, sends it to CIS through a lazily
 * built CisRestClient, and registers business premises. Network calls run on the base class
 * executor. Invoice and premises outcomes are applied on the main thread through a Handler on the
 * main looper, which ends the invoice with finishFiscalization or posts an event. Whether the
 * client uses the test or production service follows from isDemo, which reads the certificate
 * issuer.
 */
package co.torrafen.fiskal.fiskalizacija.hr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.PrijavePp;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.dao.RacuniPdv;
import co.torrafen.fiskal.dao.RacuniPnp;
import co.torrafen.fiskal.dao.RacuniPorezi;
import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;
import co.torrafen.fiskal.fiskalizacija.RacunIspisNakonFiskalizacije;
import co.torrafen.fiskal.fiskalizacija.events.PrijavaPoslovnogProstoraResponseEventHr;
import co.torrafen.fiskal.fiskalizacija.hr.api.CisRestClient;
import co.torrafen.fiskal.fiskalizacija.hr.xml.Greska;
import co.torrafen.fiskal.fiskalizacija.hr.xml.Zaglavlje;
import co.torrafen.fiskal.fiskalizacija.hr.xml.ZahtjevEnvelope;
import co.torrafen.fiskal.fiskalizacija.hr.xml.poslovni_prostor.PoslovniProstorOdgovor;
import co.torrafen.fiskal.fiskalizacija.hr.xml.poslovni_prostor.PoslovniProstorZahtjev;
import co.torrafen.fiskal.fiskalizacija.hr.xml.racun.Naknada;
import co.torrafen.fiskal.fiskalizacija.hr.xml.racun.Porez;
import co.torrafen.fiskal.fiskalizacija.hr.xml.racun.RacunOdgovor;
import co.torrafen.fiskal.fiskalizacija.hr.xml.racun.RacunZahtjev;

import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStoreException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

import retrofit.client.OkClient;

/**
 * Fiskalizacija u Hrvatskoj: potpisani SOAP zahtjevi prema CIS-u, ZKI i JIR.
 */
public class FiskalCertificateHr extends FiskalCertificate {
    private static final String TAG = "FiskalCertificateHr";

    /**
     * Created on first use by getRestClient and reused for every later request.
     */
    private CisRestClient restClient;

    public FiskalCertificateHr(Context context, String keyStoreName, String keyStorePassword,
                               String keyAlias, String keyAliasPassword)
            throws FiskalCertificateException, IOException {
        super(context, keyStoreName, keyStorePassword, keyAlias, keyAliasPassword);
    }

    public FiskalCertificateHr(Context context, InputStream is, String keyStorePassword,
                               String keyAlias, String keyAliasPassword)
            throws FiskalCertificateException, IOException {
        super(context, is, keyStorePassword, keyAlias, keyAliasPassword);
    }

    @Override
    protected String getSignatureAlgorithm() {
        return "SHA1withRSA";
    }

    /**
     * Demo certifikati izdaje Finin demo CA.
     */
    @Override
    public boolean isDemo() throws KeyStoreException {
        // Uppercasing with Locale.US keeps the check independent of the device language, for
        // example the Turkish dotted i.
        return getCertificate().getIssuerX500Principal().getName().toUpperCase(Locale.US).contains("DEMO");
    }

    /**
     * OIB je prvi niz od 11 znamenki u subjektu certifikata (npr. "VATHR-12345678901").
     */
    @Override
    public String getOib() throws KeyStoreException {
        // find takes the first run of 11 digits, so a 13-digit run yields its first 11. Returns
        // null when the subject has no such run.
        Matcher m = Pattern.compile("(\\d{11})").matcher(getCertificate().getSubjectX500Principal().getName());
        return m.find() ? m.group(1) : null;
    }

    @Override
    public String getSubject() {
        try {
            // A keystore failure gives an empty string instead of an exception.
            return getCertificate().getSubjectX500Principal().getName();
        } catch (KeyStoreException e) {
            return "";
        }
    }

    /**
     * synchronized keeps two executor threads from building two clients. Test or production mode
     * is chosen once here and is not re-checked later.
     */
    private synchronized CisRestClient getRestClient() throws KeyStoreException {
        if (restClient == null) {
            OkHttpClient client = new OkHttpClient();
            // 10 s to connect and 20 s to read. A slower reply ends as an exception in
            // submitRacun, and the invoice is finished with that error.
            client.setConnectTimeout(10, TimeUnit.SECONDS);
            client.setReadTimeout(20, TimeUnit.SECONDS);
            restClient = new CisRestClient(isDemo() ? CisRestClient.MODE_TEST : CisRestClient.MODE_PRODUCTION,
                    new OkClient(client));
        }
        return restClient;
    }

    /**
     * Zaštitni kod izdavatelja: MD5 (hex) RSA-SHA1 potpisa nad OIB-om, vremenom izdavanja, brojem
     * računa, oznakama prostora i uređaja te ukupnim iznosom.
     */
    @Override
    public String createMessage(Racuni racun, FiskalPreferences prefs) throws FiskalCertificateException {
        try {
            // The field order and formats decide the ZKI, so changing any of them changes every
            // code. For example, an amount of 12345 cents formats as "123.45", always with a dot
            // because of Locale.US.
            String medjurezultat = getOib()
                    + new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US).format(racun.getDate())
                    + racun.getInvoiceNumber()
                    + racun.getLocationCode()
                    + racun.getElectronicDeviceId()
                    + String.format(Locale.US, "%.2f", racun.getInvoiceAmount() / 100.0d);
            // sign gives the RSA-SHA1 signature bytes of the UTF-8 string. md5Hex turns them into
            // a 32-character lowercase hex string.
            return DigestUtils.md5Hex(sign(medjurezultat.getBytes(StandardCharsets.UTF_8)));
        } catch (KeyStoreException ex) {
            throw new FiskalCertificateException(ex);
        }
    }

    /**
     * Podaci QR koda na računu: adresa provjere s JIR-om (ili ZKI-om dok JIR nije dobiven),
     * vremenom izdavanja i iznosom u lipama/centima.
     */
    public static String getQrCodeData(Racuni racun) {
        // The JIR is used only when it is non-empty and the invoice is marked fiskaliziran;
        // otherwise the ZKI is used.
        String kod = TextUtils.isEmpty(racun.getJir()) || !racun.getFiskaliziran()
                ? "zki=" + racun.getZki()
                : "jir=" + racun.getJir();
        // izn is the raw amount in cents, not divided by 100. datv has minute precision and no
        // seconds.
        return "https://porezna.gov.hr/rn?" + kod
                + "&datv=" + new SimpleDateFormat("yyyyMMdd_HHmm", Locale.US).format(racun.getDate())
                + "&izn=" + racun.getInvoiceAmount();
    }

    private RacunZahtjev createRacunZahtjev(Racuni racun) throws KeyStoreException {
        RacunZahtjev zahtjev = new RacunZahtjev(Zaglavlje.newInstance());
        zahtjev.oib = getOib();
        zahtjev.uSustPdv = racun.isVatRegistered();
        zahtjev.datVrijeme = LocalDateTime.fromDateFields(racun.getDate());
        // The sequence marking comes from preferences, with a resource default when unset.
        zahtjev.oznSlijed = preferences.getStringRes(R.string.key_oznaka_slijednosti, R.string.default_oznaka_sijednosti);
        zahtjev.brOznRac = String.valueOf(racun.getInvoiceNumber());
        zahtjev.oznPosPr = racun.getLocationCode();
        zahtjev.oznNapUr = racun.getElectronicDeviceId();

        // VAT rows are sent only for VAT-registered invoices. PNP and other taxes are always
        // copied.
        if (racun.isVatRegistered()) {
            for (RacuniPdv pdv : racun.getPdvList()) {
                // Stored values are hundredths, so every rate and amount is divided by 100.0. A
                // base of 10000 becomes 100.0, and a stored rate of 2500 becomes 25.0.
                zahtjev.pdv.add(new Porez(null, pdv.getTaxRate() / 100.0d, pdv.getBaseAmount() / 100.0d, pdv.getTaxAmount() / 100.0d));
            }
        }
        for (RacuniPnp pnp : racun.getPnpList()) {
            zahtjev.pnp.add(new Porez(null, pnp.getTaxRate() / 100.0d, pnp.getBaseAmount() / 100.0d, pnp.getTaxAmount() / 100.0d));
        }
        for (RacuniPorezi porez : racun.getPoreziList()) {
            zahtjev.ostaliPor.add(new Porez(porez.getNaziv(), porez.getTaxRate() / 100.0d, porez.getBaseAmount() / 100.0d, porez.getTaxAmount() / 100.0d));
        }
        // A null or zero optional total leaves its request field at its initial value.
        if (racun.getExemptVatAmount() != null && racun.getExemptVatAmount() != 0) {
            zahtjev.iznosOslobPdv = racun.getExemptVatAmount() / 100.0d;
        }
        if (racun.getSpecialTaxAmount() != null && racun.getSpecialTaxAmount() != 0) {
            zahtjev.iznosMarza = racun.getSpecialTaxAmount() / 100.0d;
        }
        if (racun.getNontaxableAmount() != null && racun.getNontaxableAmount() != 0) {
            zahtjev.iznosNePodlOpor = racun.getNontaxableAmount() / 100.0d;
        }
        // A non-zero return fee is sent as a single Naknada under a localized name.
        if (racun.getReturnFee() != 0) {
            zahtjev.naknade.add(new Naknada(context.getString(R.string.FiskalCertificateHr_povratna_naknada), racun.getReturnFee() / 100.0d));
        }
        zahtjev.iznosUkupno = racun.getInvoiceAmount() / 100.0d;
        // The payment method and operator must be non-null, or building the request throws.
        // submitRacun then catches that and finishes the invoice with the error.
        zahtjev.nacinPlac = racun.getPaymentMethod().getOznakaf();
        zahtjev.oibOper = racun.getOperateri().getOib();
        // The ZKI must already be stored on racun; it is sent here, not computed.
        zahtjev.zastKod = racun.getZki();
        // A null flag counts as false.
        zahtjev.nakDost = Boolean.TRUE.equals(racun.getNaknadnaFiskalizacija());
        return zahtjev;
    }

    /**
     * Šalje račun i čeka JIR. Rezultat se primjenjuje na glavnoj dretvi.
     *
     * @return true ako je JIR dobiven
     */
    private boolean submitRacun(final DaoSession dao, final Racuni racun,
                                final RacunIspisNakonFiskalizacije.RacunOdrediste odrediste,
                                final String drugaKopija, final Handler handler) {
        try {
            RacunZahtjev zahtjev = createRacunZahtjev(racun);
            // Signing comes after all fields above are set, so they are present when the request
            // is signed.
            zahtjev.sign(this);
            RacunOdgovor odgovor = getRestClient().sendRacun(new ZahtjevEnvelope(zahtjev)).getOdgovor();
            // An empty JIR is treated as a failure. The first CIS error's code and message become
            // the exception text, or "JIR?" when the reply lists none, and the catch below handles
            // it like a network error.
            if (TextUtils.isEmpty(odgovor.jir)) {
                throw new FiskalException(opisGreske(odgovor.greske.isEmpty() ? null : odgovor.greske.get(0)));
            }
            final String jir = odgovor.jir;
            // The fiscalization time is taken on the worker thread when the reply arrives, not
            // when the main thread later applies it.
            final Date vrijeme = new Date();
            // The entity changes and finishFiscalization run on the main looper. This method
            // returns true before they run.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    racun.setJir(jir);
                    racun.setVrijemeFiskalizacije(vrijeme);
                    finishFiscalization(dao, racun, odrediste, drugaKopija, null);
                }
            });
            return true;
        } catch (final Exception ex) {
            Log.w(TAG, "fiskalizacija nije uspjela", ex);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Failure also goes through finishFiscalization, with the exception, so both
                    // outcomes end there.
                    finishFiscalization(dao, racun, odrediste, drugaKopija, ex);
                }
            });
            return false;
        }
    }

    private static String opisGreske(Greska greska) {
        return greska == null ? "JIR?" : greska.sifraGreske + " " + greska.porukaGreske;
    }

    /**
     * Iz glavnog sučelja se zahtjev šalje u pozadini i odmah vraća true; inače se šalje odmah i
     * vraća stvarni ishod.
     */
    @Override
    protected boolean doFiskalize(boolean fromMainUi, final DaoSession dao, final Racuni racun,
                                  final RacunIspisNakonFiskalizacije.RacunOdrediste odrediste,
                                  final String drugaKopija) throws FiskalException {
        final Handler handler = new Handler(Looper.getMainLooper());
        if (fromMainUi) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    submitRacun(dao, racun, odrediste, drugaKopija, handler);
                }
            });
            // true here only means the request was queued, not that CIS accepted it.
            return true;
        }
        // On this path the return value is the real outcome, but racun is updated only when the
        // main looper runs the posted task. A caller on the main thread therefore sees the JIR
        // only after returning.
        return submitRacun(dao, racun, odrediste, drugaKopija, handler);
    }

    @Override
    public void sendPrijavaPp(final DaoSession dao, final PrijavePp pp) throws FiskalException {
        final Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    PoslovniProstorZahtjev zahtjev = new PoslovniProstorZahtjev(Zaglavlje.newInstance());
                    zahtjev.oib = pp.getOib();
                    zahtjev.oznPoslProstora = pp.getOznakaPp();
                    zahtjev.ulica = pp.getUlica();
                    zahtjev.kucniBroj = pp.getKucniBroj();
                    zahtjev.kucniBrojDodatak = pp.getKucniBrojDodatak();
                    zahtjev.brojPoste = pp.getBrojPoste();
                    zahtjev.naselje = pp.getNaselje();
                    zahtjev.opcina = pp.getOpcina();
                    zahtjev.ostaliTipoviPP = pp.getOstaliTipoviPp();
                    zahtjev.radnoVrijeme = pp.getRadnoVrijeme();
                    // getPocetakPrimjene must be non-null for LocalDate.fromDateFields; otherwise
                    // the catch below posts the error event.
                    zahtjev.datumPocetkaPrimjene = LocalDate.fromDateFields(pp.getPocetakPrimjene());
                    zahtjev.oznakaZatvaranja = pp.getClosingTag();
                    zahtjev.specNamj = pp.getDeveloperId();
                    zahtjev.sign(FiskalCertificateHr.this);

                    final PoslovniProstorOdgovor odgovor = getRestClient()
                            .prijaviPoslovniProstor(new ZahtjevEnvelope(zahtjev)).getOdgovor();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The record is marked sent whenever CIS returns a reply, before
                            // listeners get the event. On an exception it stays unmarked.
                            markPrijavaPpSent(dao, pp, null);
                            eventBus.post(new PrijavaPoslovnogProstoraResponseEventHr(pp, odgovor));
                        }
                    });
                } catch (final Exception ex) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            eventBus.post(new PrijavaPoslovnogProstoraResponseEventHr(pp, ex));
                        }
                    });
                }
            }
        });
    }

    /**
     * Provjera dostupnosti CIS-a (echo); ishod se samo zapisuje u log.
     */
    @Override
    public void sendEcho(DaoSession dao) throws FiskalException {
        // Runs on the executor and reports only to the log; no event is posted.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i(TAG, "echo: " + getRestClient().sendEcho("test").text);
                } catch (Exception ex) {
                    Log.w(TAG, "echo nije uspio", ex);
                }
            }
        });
    }
}

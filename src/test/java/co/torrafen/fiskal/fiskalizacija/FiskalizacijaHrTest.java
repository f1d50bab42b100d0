package co.torrafen.fiskal.fiskalizacija;

import static co.torrafen.fiskal.fiskalizacija.FiskalTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.PrijavePp;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.fiskalizacija.hr.FiskalCertificateHr;
import co.torrafen.fiskal.fiskalizacija.hr.api.CisRestClient;
import co.torrafen.fiskal.fiskalizacija.hr.xml.Zaglavlje;
import co.torrafen.fiskal.fiskalizacija.hr.xml.poslovni_prostor.PoslovniProstorZahtjev;

import com.squareup.okhttp.OkHttpClient;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit.client.OkClient;
import standin.CisServer;

@RunWith(RobolectricTestRunner.class)
public class FiskalizacijaHrTest {

    private final FiskalApplicationBase app = (FiskalApplicationBase) RuntimeEnvironment.getApplication();
    private CisServer cis;
    private DaoSession session;

    @Before
    public void setUp() throws Exception {
        // Lets the start-up message posted at application creation run before the session is
        // taken.
        shadowOf(Looper.getMainLooper()).idle();
        session = app.getDaoSession();
        cis = new CisServer(0);
        FiskalTestSupport.install(app, FiskalTestSupport.DNAME, "http://127.0.0.1:" + cis.getPort());
    }

    @After
    public void tearDown() {
        cis.stop();
    }

    /**
     * Clears the session cache first so each call reads the row as stored now. waitFor depends on
     * this to see what fiscalization writes.
     */
    private Racuni reload(Racuni racun) {
        session.clear();
        return session.getRacuniDao().load(racun.getId());
    }

    @Test
    public void cashInvoiceGetsAJirAndTheZkiOfItsCertificate() throws Exception {
        FiskalCertificate cert = app.getFiskalCertificate();
        assertTrue(cert instanceof FiskalCertificateHr);
        // The line holds quantity 200 (two pieces) at 1250 cents, giving the total "25.00" used in
        // the ZKI below.
        Racuni racun = FiskalTestSupport.invoice(app, 1250, 1L, new Date());
        // as BlagajnaActivity does when the checkout returns the new invoice
        cert.fiskalize(session, racun.getId(), RacunIspisNakonFiskalizacije.RacunOdrediste.NEMOJ_PRINTATI, null);
        waitFor(() -> reload(racun).getFiskaliziran());

        Racuni r = reload(racun);
        assertEquals("Racun " + r.getJir() + " false", cis.accepted.get(0));
        // Recomputes the ZKI from outside the app. It signs with SHA1withRSA the OIB, the date and
        // time, the invoice number, the location code, the "1" passed to createInvoice and the
        // total, then takes the MD5 hex of the signature.
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new FileInputStream(FiskalTestSupport.keystore(FiskalTestSupport.DNAME)), FiskalTestSupport.PASSWORD.toCharArray());
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initSign((PrivateKey) ks.getKey("fiskal", FiskalTestSupport.PASSWORD.toCharArray()));
        sig.update(("12345678903" + new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US).format(r.getDate())
                + r.getInvoiceNumber() + r.getLocationCode() + "1" + "25.00").getBytes(StandardCharsets.UTF_8));
        assertEquals(DigestUtils.md5Hex(sig.sign()), r.getZki());
    }

    @Test
    public void withTheServiceDownTheInvoiceWaitsForLateFiscalization() throws Exception {
        cis.stop();
        Racuni racun = FiskalTestSupport.invoice(app, 800, 1L, new Date());
        // The ZKI is already set when the invoice is created. It is kept so the test can check
        // that it survives both the failure and the retry.
        String zki = racun.getZki();
        app.getFiskalCertificate().fiskalize(session, racun.getId(), RacunIspisNakonFiskalizacije.RacunOdrediste.NEMOJ_PRINTATI, null);
        // Once greske is set the attempt has ended, leaving the invoice unfiscalized and carrying
        // the replacement JIR text.
        waitFor(() -> reload(racun).getGreske() != null);
        assertFalse(reload(racun).getFiskaliziran());
        assertEquals(app.getString(R.string.Fiskalizacija_jir_nedostupan_jir_replacement_text), reload(racun).getJir());
        assertEquals(zki, reload(racun).getZki());

        cis = new CisServer(0);
        FiskalTestSupport.install(app, FiskalTestSupport.DNAME, "http://127.0.0.1:" + cis.getPort());
        NaknadnoFiskalizirajService service = Robolectric.buildService(NaknadnoFiskalizirajService.class).create().get();
        // onHandleWork is called directly on the built service, without going through the job
        // queue.
        service.onHandleWork(new Intent());
        waitFor(() -> reload(racun).getFiskaliziran());
        assertEquals("Racun " + reload(racun).getJir() + " true", cis.accepted.get(0));
        assertEquals(zki, reload(racun).getZki());
    }

    @Test
    public void aRejectedRequestKeepsTheErrorText() throws Exception {
        // the OIB in this certificate has a wrong check digit
        FiskalTestSupport.install(app, "CN=Fina Demo FISKAL 2, O=KRIVI HR12345678901, C=HR", "http://127.0.0.1:" + cis.getPort());
        Racuni racun = FiskalTestSupport.invoice(app, 500, 1L, new Date());
        app.getFiskalCertificate().fiskalize(session, racun.getId(), RacunIspisNakonFiskalizacije.RacunOdrediste.NEMOJ_PRINTATI, null);
        waitFor(() -> reload(racun).getGreske() != null);
        assertEquals("s005 OIB nije ispravan", reload(racun).getGreske());
        assertFalse(reload(racun).getFiskaliziran());
        assertTrue(cis.accepted.isEmpty());
    }

    @Test
    public void trainingModeUsesTheDemoCertificate() throws Exception {
        // Passing true asks for the demo certificate. The expected OIB is the same value DNAME
        // carries.
        FiskalCertificate demo = FiskalCertificate.create(app, true);
        assertTrue(demo.isDemo());
        assertEquals("12345678903", demo.getOib());
    }

    @Test
    public void theSignatureNamesTheWholeSerialNumberOfItsCertificate() throws Exception {
        FiskalCertificate cert = app.getFiskalCertificate();
        StringBuilder xml = new StringBuilder();
        // Signs a premises request built on a new header. The XML must hold the serial number in
        // full, printed as the decimal string of the BigInteger.
        new PoslovniProstorZahtjev(Zaglavlje.newInstance()).sign(cert).writeXml(xml);
        assertTrue(xml.toString(), xml.toString().contains("<X509SerialNumber>" + cert.getCertificate().getSerialNumber() + "<"));
    }

    @Test
    public void echoReturnsTheTextSent() throws Exception {
        // Builds the client in test mode over OkHttp. The ampersand and the non-ASCII letter check
        // that the text survives encoding both ways.
        CisRestClient client = new CisRestClient(CisRestClient.MODE_TEST, new OkClient(new OkHttpClient()));
        assertEquals("Dobar dan & doviđenja", client.sendEcho("Dobar dan & doviđenja").text);
    }

    @Test
    public void premisesRegistrationIsAcceptedAndRecordedAsSent() throws Exception {
        // The premises record starts with no id. The id filled in after sending shows the record
        // was stored, which is what waitFor polls.
        PrijavePp pp = new PrijavePp(null, "12345678903", "PP1", "Ilica", "1", "", "10000", "Zagreb", "Zagreb", null,
                "pon-pet 8-16", new Date(), null, null, null, "12345678903", 0d, 0d, 0d);
        app.getFiskalCertificate().sendPrijavaPp(session, pp);
        waitFor(() -> pp.getId() != null);
        assertNotNull(session.getPrijavePpDao().load(pp.getId()).getDatumVrijemeSlanja());
        assertEquals("PoslovniProstor PP1", cis.accepted.get(0));
    }
}

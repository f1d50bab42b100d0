/*
 * Robolectric tests that run Slovenian fiscalization end to end against a FursServer listening on
 * a local port. setUp switches the app's country to Slovenia, installs a keystore for one subject
 * and starts the server trusting that keystore's certificate. It also gives operator 1 the tax
 * number from the subject's OU, so signed requests verify unless a test restarts the server with
 * another certificate. Tests start work through the checkout screen, the main menu or
 * FiskalCertificate directly. They then block in FiskalTestSupport.waitFor until the invoice
 * record or the Events list changes, because replies arrive after the call returns.
 */
package co.torrafen.fiskal.fiskalizacija.si;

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
import co.torrafen.fiskal.dao.Operateri;
import co.torrafen.fiskal.dao.PrijavePp;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;
import co.torrafen.fiskal.fiskalizacija.FiskalTestSupport;
import co.torrafen.fiskal.fiskalizacija.RacunIspisNakonFiskalizacije;
import co.torrafen.fiskal.fiskalizacija.events.EchoResponseEventSi;
import co.torrafen.fiskal.fiskalizacija.events.FiskalizacijaResponseEventSi;
import co.torrafen.fiskal.fiskalizacija.events.PrijavaPoslovnogProstoraResponseEventSi;
import co.torrafen.fiskal.ui.activity.BlagajnaActivity;
import co.torrafen.fiskal.ui.activity.DursExportActivity;
import co.torrafen.fiskal.ui.activity.NarudzbaActivity;
import co.torrafen.fiskal.uvoz_izvoz.Export;
import co.torrafen.fiskal.uvoz_izvoz.ExportIntentService;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.versions.Flavours;

import androidx.appcompat.view.menu.MenuBuilder;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import standin.FursServer;

@RunWith(RobolectricTestRunner.class)
public class FiskalizacijaSiTest {

    private final FiskalApplicationBase app = (FiskalApplicationBase) RuntimeEnvironment.getApplication();
    private DaoSession session;
    private FursServer furs;

    /** Events as the app's listeners get them (a public class, as EventBus needs). */
    public static class Events {
        /**
         * Filled in the order events are posted; tests read element 0 only after waitFor has seen
         * the list become non-empty.
         */
        final List<Object> received = new ArrayList<>();

        /**
         * Declared on Object, so this one method takes events of every type the bus hands it; the
         * tests cast or filter by class afterwards.
         */
        @Subscribe
        public void on(Object event) {
            received.add(event);
        }
    }

    /** The signing certificate of the PKCS#12 keystore FiskalTestSupport.keystore makes for the subject. */
    private static X509Certificate makeCertificate(String dname) throws Exception {
        // Loads the file that FiskalTestSupport.keystore writes for this subject with the shared
        // PASSWORD, then takes the certificate of the first alias; an empty store would make
        // nextElement throw.
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream is = new FileInputStream(FiskalTestSupport.keystore(dname))) {
            ks.load(is, FiskalTestSupport.PASSWORD.toCharArray());
        }
        return (X509Certificate) ks.getCertificate(ks.aliases().nextElement());
    }

    @Before
    public void setUp() throws Exception {
        // Drains tasks already queued on the main looper before the static country fields are
        // replaced.
        shadowOf(Looper.getMainLooper()).idle();
        // As a Slovenian flavour sets them.
        FiskalApplicationBase.flavourCountry = Flavours.Country.si;
        // The country enum and the country object it creates are set together, before the locale
        // is applied from them.
        FiskalApplicationBase.mCountry = Flavours.Country.si.createCountry();
        app.applyLocale(app);
        session = app.getDaoSession();

        // The OU value matches the tax number given to operator 1 below, and the same subject
        // serves both the installed keystore and the certificate the server trusts.
        String dname = "CN=Blagajna, OU=12345679, O=Test, C=SI";
        FiskalTestSupport.install(app, dname, null);
        startFurs(makeCertificate(dname));

        Operateri operater = session.getOperateriDao().load(1L);
        operater.setOib("12345679");
        session.getOperateriDao().update(operater);
    }

    private void startFurs(X509Certificate trusted) throws Exception {
        // Only one server runs at a time: a restart stops the previous one first.
        if (furs != null) furs.stop();
        // Port 0 lets the system pick a free port; the URL preference is rewritten with the real
        // port, so each send after this reaches the newest server.
        furs = new FursServer(0, trusted);
        FiskalApplicationBase.getPrefs().saveString(R.string.key_furs_url, "http://127.0.0.1:" + furs.getPort());
    }

    @After
    public void tearDown() {
        // Stops the last server started, which may be one a test restarted with another
        // certificate.
        furs.stop();
    }

    private Events listen() {
        Events events = new Events();
        FiskalApplicationBase.getEventBus().register(events);
        return events;
    }

    @Test
    public void invoiceFromCheckoutGetsItsEorAndZoi() throws Exception {
        // Goes through the real checkout: the button click ends the order screen with a result
        // code and the new invoice's id.
        NarudzbaActivity narudzba = FiskalTestSupport.openOrder(app);
        narudzba.findViewById(R.id.buttonNaplata).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(narudzba);
        assertEquals(NarudzbaActivity.RESULT_KREIRAN_RACUN, shadow.getResultCode());
        // -1 comes back only when the extra is missing, and no invoice would load under it.
        long idRacuna = shadow.getResultIntent().getLongExtra(NarudzbaActivity.EXTRA_ID_RACUNA, -1);

        // What the main screen does with the result: fiscalize the new invoice.
        app.getFiskalCertificate().fiskalize(session, idRacuna, RacunIspisNakonFiskalizacije.RacunOdrediste.NEMOJ_PRINTATI, null);
        Racuni racun = session.getRacuniDao().load(idRacuna);
        // Fiscalization completes asynchronously, so the test polls the loaded invoice's flag
        // instead of checking right after the call.
        FiskalTestSupport.waitFor(racun::getFiskaliziran);

        // 500 is the order total in hundredths, 5.00.
        assertEquals(500, racun.getInvoiceAmount());
        // ZKI must be 32 lower-case hex digits; JIR must be 36 characters of hex and hyphens, the
        // length of a UUID in 8-4-4-4-12 form.
        assertTrue(racun.getZki(), racun.getZki().matches("[0-9a-f]{32}"));
        assertTrue(racun.getJir(), racun.getJir().matches("[0-9a-f-]{36}"));
        assertNotNull(racun.getVrijemeFiskalizacije());
        // Clearing the session drops cached entities, so the reload reads the JIR from the
        // database rather than from the object updated in memory.
        session.clear();
        assertEquals(racun.getJir(), session.getRacuniDao().load(idRacuna).getJir());
    }

    @Test
    public void premiseRegistrationIsAcceptedAndRecorded() throws Exception {
        Events events = listen();
        // The id is null here; the reload at the end by pp.getId() relies on sendPrijavaPp storing
        // the record and giving it an id.
        PrijavePp pp = new PrijavePp(null, "12345679", "PP1", null, null, "", null, null, null, "A", null,
                new Date(), null, null, null, null, 0d, 0d, 0d);
        FiskalCertificate.create(app, false).sendPrijavaPp(session, pp);
        // The registration result is posted on the bus, so the test waits for an event rather than
        // a field.
        FiskalTestSupport.waitFor(() -> !events.received.isEmpty());

        // Expects the first event on the bus to be the registration reply; any other type arriving
        // first fails the cast.
        PrijavaPoslovnogProstoraResponseEventSi event = (PrijavaPoslovnogProstoraResponseEventSi) events.received.get(0);
        assertTrue(event.isSuccess());
        assertNotNull(event.getResponse().Header.MessageID);
        // A send time written to the stored record shows the request was recorded as sent.
        assertNotNull(session.getPrijavePpDao().load(pp.getId()).getDatumVrijemeSlanja());
    }

    @Test
    public void echoAnswers() throws Exception {
        Events events = listen();
        FiskalCertificate.create(app, false).sendEcho(session);
        FiskalTestSupport.waitFor(() -> !events.received.isEmpty());
        // The echo reply is the awaited event, and isOk reports whether the server answered.
        assertTrue(((EchoResponseEventSi) events.received.get(0)).isOk());
    }

    @Test
    public void aRejectedInvoiceStoresTheError() throws Exception {
        // FURS knows another certificate, so the signature does not verify.
        startFurs(makeCertificate("CN=Drugi, OU=12345679, C=SI"));
        // The app's own certificate still signs, but the restarted server checks signatures
        // against another certificate.
        FiskalCertificate cert = app.getFiskalCertificate();
        Racuni racun = Common.createInvoice(app, cert, session, new ArrayList<>(), 1L, 1L, new Date(), null, 0,
                null, "1", false, Common.FormatRacuna.Maloprodajni, null, null, false, null);

        // fiskalizeRacun returns false for this invoice, while the error text arrives later, hence
        // the wait on getGreske.
        assertFalse(cert.fiskalizeRacun(session, racun, null, null));
        FiskalTestSupport.waitFor(() -> racun.getGreske() != null);
        // The stored error is the server's code followed by its message.
        assertEquals("S002 Neispravan potpis", racun.getGreske());
        assertFalse(racun.getFiskaliziran());
        // With no JIR from the server, the invoice holds the replacement text from resources.
        assertEquals(app.getString(R.string.Fiskalizacija_jir_nedostupan_jir_replacement_text), racun.getJir());
    }

    @Test
    public void aFailedInvoicePostsOneResponseEvent() throws Exception {
        startFurs(makeCertificate("CN=Drugi, OU=12345679, C=SI"));
        Events events = listen();
        Racuni racun = FiskalTestSupport.invoice(app, 500, 1L, new Date());
        app.getFiskalCertificate().fiskalizeRacun(session, racun, null, null);
        FiskalTestSupport.waitFor(() -> racun.getGreske() != null);
        // Runs anything posted to the main thread, so a second response event, if posted, would be
        // counted too; exactly one is required.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.received.stream().filter(e -> e instanceof FiskalizacijaResponseEventSi).count());
    }

    @Test
    public void fursExportFromTheMainMenuSendsTheInvoices() throws Exception {
        // A bare invoice inserted straight into the database with only a date and a JIR, which the
        // export output must contain.
        Racuni racun = new Racuni();
        racun.setDate(new Date());
        racun.setJir("EOR-7");
        session.getRacuniDao().insert(racun);

        // setup() takes the activity through create, start and resume.
        BlagajnaActivity blagajna = Robolectric.buildActivity(BlagajnaActivity.class).setup().get();
        MenuBuilder menu = new MenuBuilder(blagajna);
        // A MenuBuilder gives onCreateOptionsMenu a real menu to inflate into, so the item can be
        // found and selected.
        blagajna.onCreateOptionsMenu(menu);
        // The export item must be visible under the Slovenian country set in setUp.
        assertTrue(menu.findItem(R.id.itemDurs).isVisible());
        blagajna.onOptionsItemSelected(menu.findItem(R.id.itemDurs));
        Intent next;
        // Skips other activities the main screen started until DursExportActivity appears; if none
        // is found, next becomes null and the loop throws.
        do {
            next = shadowOf(blagajna).getNextStartedActivity();
        } while (!DursExportActivity.class.getName().equals(next.getComponent().getClassName()));

        DursExportActivity export = Robolectric.buildActivity(DursExportActivity.class, next).setup().get();
        Intent service;
        // The same search, this time among started services, for ExportIntentService.
        do {
            service = shadowOf(export).getNextStartedService();
        } while (!ExportIntentService.class.getName().equals(service.getComponent().getClassName()));
        // The service is told to write under the FURS export folder.
        assertEquals(Export.FOLDER_FURS, service.getStringExtra("basepath"));
        // The file path comes from the service's extras; reading it as UTF-8 and finding the JIR
        // shows the inserted invoice was exported.
        String xml = new String(Files.readAllBytes(new File(service.getStringExtra("file")).toPath()), "UTF-8");
        assertTrue(xml, xml.contains("EOR-7"));
    }
}

/*
 * Drives the receipt screens under Robolectric against three seeded invoices: the control tape
 * (KontrolnaTrakaActivity and its fragment), the paged receipt view in RacunActivity, the shared
 * work order, and the rendered receipt text. setUp switches to training mode and points the CIS
 * URL at a local CisServer, so a storno is fiscalized against that server; tearDown stops it. The
 * helpers open() and shown() build a receipt screen and read back the HTML its WebView page
 * loaded, with the tags stripped. Tests then match amounts and labels in that text, in the SMS
 * body and in what the printer server received.
 */
package co.torrafen.fiskal.ui.activity;

import static co.torrafen.fiskal.fiskalizacija.FiskalTestSupport.received;
import static co.torrafen.fiskal.fiskalizacija.FiskalTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import co.torrafen.fiskal.BuildConfig;
import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.SimpleCursorLoader;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Narudzbe;
import co.torrafen.fiskal.dao.NarudzbeHdr;
import co.torrafen.fiskal.dao.Partneri;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.dao.RacuniStavke;
import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;
import co.torrafen.fiskal.fiskalizacija.FiskalTestSupport;
import co.torrafen.fiskal.ui.fragment.KontrolnaTrakaFragment;
import co.torrafen.fiskal.util.Common;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import de.greenrobot.dao.query.LazyList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.CisServer;
import standin.RawPrinterServer;

@RunWith(RobolectricTestRunner.class)
public class RacuniTest {

    private final FiskalApplicationBase app = (FiskalApplicationBase) RuntimeEnvironment.getApplication();
    private DaoSession session;
    private CisServer cis;
    /**
     * Indexed oldest to newest, and the tests rely on that order when they read tape rows and
     * pager pages.
     */
    private final Racuni[] racuni = new Racuni[3];

    /** Three receipts a minute apart in training mode (demo certificate); the middle one is not fiscalized. */
    @Before
    public void setUp() throws Exception {
        // Runs whatever the application queued on the main looper at start before the database and
        // preferences are touched.
        shadowOf(Looper.getMainLooper()).idle();
        session = app.getDaoSession();
        cis = new CisServer(0);
        FiskalPreferences prefs = FiskalPreferences.getInstance(app);
        prefs.saveString(R.string.key_mode, Common.MODE_TRAINING);
        // The URL is built from getPort(), so it uses the port the server actually listens on.
        prefs.saveString(R.string.key_cis_url, "http://127.0.0.1:" + cis.getPort());
        long now = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) {
            // Worked: for i = 0, 1, 2 the invoice numbers are 1000, 1001, 1002 and the dates are
            // now minus 3, 2 and 1 minutes.
            racuni[i] = FiskalTestSupport.invoice(app, 1000 + i, 1L, new Date(now - (3 - i) * 60000L));
            // Only racuni[1] is left without a JIR.
            if (i != 1) FiskalCertificate.markFiscalized(racuni[i], "JIR-" + i, new Date());
        }
    }

    @After
    public void tearDown() {
        cis.stop();
    }

    /**
     * Takes the fragment the tape placed in android.R.id.content and waits until its list has
     * rows, because the cursor loads off the main thread.
     */
    private KontrolnaTrakaFragment openTape() throws Exception {
        KontrolnaTrakaActivity tape = Robolectric.buildActivity(KontrolnaTrakaActivity.class).setup().get();
        KontrolnaTrakaFragment f = (KontrolnaTrakaFragment) tape.getSupportFragmentManager().findFragmentById(android.R.id.content);
        waitFor(() -> f.getListAdapter() != null && f.getListAdapter().getCount() > 0);
        return f;
    }

    @Test
    public void tapeListsNewestFirstAndMarksTheUnfiscalized() throws Exception {
        ListView list = openTape().getListView();
        assertEquals(3, list.getAdapter().getCount());
        for (int row = 0; row < 3; row++) {
            View v = list.getAdapter().getView(row, null, list);
            // Newest first: row 0 is racuni[2] and row 2 is racuni[0].
            Racuni r = racuni[2 - row];
            assertTrue(((TextView) v.findViewById(R.id.oznaka)).getText().toString().startsWith(r.getInvoiceNumber() + "/"));
            // Only row 1, the unfiscalized racuni[1], shows the alert view.
            assertEquals(row == 1 ? View.VISIBLE : View.GONE, v.findViewById(R.id.alert).getVisibility());
        }
    }

    @Test
    public void tappingTheSecondOpensThatReceipt() throws Exception {
        KontrolnaTrakaFragment tape = openTape();
        // Row 1 of the newest-first tape is racuni[1].
        tape.getListView().performItemClick(null, 1, tape.getListAdapter().getItemId(1));
        Intent intent = shadowOf(tape.getActivity()).getNextStartedActivityForResult().intent;
        // The tap starts RacunActivity for a result and passes the invoice id in EXTRA_IDRACUNA.
        assertEquals((long) racuni[1].getId(), intent.getLongExtra(RacunActivity.EXTRA_IDRACUNA, 0));

        RacunActivity activity = Robolectric.buildActivity(RacunActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.racuniPager);
        // The page index equals the racuni index (racuni[2] opens on page 2 in the storno test),
        // so the middle invoice opens on page 1.
        assertEquals(1, pager.getCurrentItem());
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            String html = Uri.decode(shadowOf((WebView) f.getView()).getLastLoadData().data);
            // Each page fragment carries its invoice id in "idRacuna"; only the page for racuni[1]
            // may contain that invoice's number.
            assertEquals(f.getArguments().getLong("idRacuna") == racuni[1].getId(), html.contains(racuni[1].buildNumber()));
        }
    }

    @Test
    public void tapeLoadRunningWhileTheScreenIsRecreatedReadsTheReceipts() throws Exception {
        ActivityController<KontrolnaTrakaActivity> c = Robolectric.buildActivity(KontrolnaTrakaActivity.class).setup();
        KontrolnaTrakaFragment f = (KontrolnaTrakaFragment) c.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The loader is created before the activity is destroyed and run afterwards, so this
        // checks that it still reads all three invoices once its screen is gone.
        SimpleCursorLoader loader = (SimpleCursorLoader) f.onCreateLoader(0, null);
        c.pause().stop().destroy();
        try (Cursor cursor = loader.loadInBackground()) {
            assertEquals(3, cursor.getCount());
        }
    }

    @Test
    public void receiptScreenShownAgainClosesTheListItReadBefore() {
        Intent intent = new Intent(app, RacunActivity.class).putExtra(RacunActivity.EXTRA_IDRACUNA, racuni[0].getId());
        ActivityController<RacunActivity> c = Robolectric.buildActivity(RacunActivity.class, intent).setup();
        ViewPager pager = c.get().findViewById(R.id.racuniPager);
        // Keeps the LazyList the adapter read first, so the test can check that a restart closes
        // it and leaves the adapter with a new, open list.
        LazyList<?> prva = (LazyList<?>) ((RacunActivity.RacuniPagerAdapter) pager.getAdapter()).racuni;
        c.pause().stop().restart().resume();
        assertTrue(prva.isClosed());
        assertFalse(((LazyList<?>) ((RacunActivity.RacuniPagerAdapter) pager.getAdapter()).racuni).isClosed());
    }

    @Test
    public void stornoMakesAFiscalizedNegativeInvoiceAndTheTapeShowsBoth() throws Exception {
        KontrolnaTrakaFragment tape = openTape();
        Intent intent = new Intent(app, RacunActivity.class).putExtra(RacunActivity.EXTRA_IDRACUNA, racuni[2].getId());
        RacunActivity activity = Robolectric.buildActivity(RacunActivity.class, intent).setup().get();
        // racuni[2], the newest, opens on the last of the three pages.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.racuniPager)).getCurrentItem());
        shadowOf(activity).clickMenuItem(R.id.menu_storno);
        // Storno finishes the receipt screen with RESULT_STORNIRAN.
        assertEquals(RacunActivity.RESULT_STORNIRAN, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // the fiscalization broadcast reloads the open tape
        waitFor(() -> tape.getListAdapter().getCount() == 4);
        // Clears the session's cached entities so that loadAll reads the rows again from the
        // database.
        session.clear();
        // The storno is the fourth row, index 3, after the three seeded invoices.
        Racuni storno = session.getRacuniDao().loadAll().get(3);
        assertTrue(storno.getFiskaliziran());
        assertEquals(racuni[2].getId(), storno.getStornoRacunId());
        // The storno points back to racuni[2] and carries the negative of its total.
        assertEquals(-racuni[2].getTotal(), storno.getTotal());
        // The CIS server recorded the storno as its first accepted request.
        assertEquals("Racun " + storno.getJir() + " false", cis.accepted.get(0));
    }

    @Test
    public void aCopyPrintsOnTheReceiptPrinterAndIsRecorded() throws Exception {
        // The printer server takes a free port and writes everything it receives to racun.bin in
        // the app's files directory.
        try (RawPrinterServer printer = new RawPrinterServer(0, new File(app.getFilesDir(), "racun.bin"))) {
            // The new printer row's id is stored as text, the form in which the default receipt
            // printer setting is kept.
            FiskalPreferences.getInstance(app).saveString(R.string.key_default_printer_racuna, "" + printerAt(printer.getAddress()));
            Intent intent = new Intent(app, RacunActivity.class).putExtra(RacunActivity.EXTRA_IDRACUNA, racuni[0].getId());
            RacunActivity activity = Robolectric.buildActivity(RacunActivity.class, intent).setup().get();
            shadowOf(activity).clickMenuItem(R.id.menu_print);
            waitFor(() -> received(printer, StandardCharsets.ISO_8859_1).contains(racuni[0].buildNumber()));
            String printed = received(printer, StandardCharsets.ISO_8859_1);
            assertTrue(printed.contains(racuni[0].buildNumber()));
            // The first print is the original, so it has no copy label.
            assertFalse(printed.contains("KOPIJA"));
            // The copy record and the print count are written asynchronously, so both are polled;
            // the lambda clears the session on each try so that it reads the updated row.
            waitFor(() -> session.getKopijeRacunaDao().count() == 1);
            waitFor(() -> {
                session.clear();
                return session.getRacuniDao().load(racuni[0].getId()).getPrintCount() == 1;
            });
            // printed again, the receipt is its first copy
            shadowOf(activity).clickMenuItem(R.id.menu_print);
            waitFor(() -> received(printer, StandardCharsets.ISO_8859_1).contains("KOPIJA 1"));
            assertTrue(received(printer, StandardCharsets.ISO_8859_1).contains("KOPIJA 1"));
        }
    }

    @Test
    public void sendOpensTheSmsAppWithTheReceiptText() throws Exception {
        Intent intent = new Intent(app, RacunActivity.class).putExtra(RacunActivity.EXTRA_IDRACUNA, racuni[0].getId());
        RacunActivity activity = Robolectric.buildActivity(RacunActivity.class, intent).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_send);
        // The send item starts an ACTION_SENDTO activity with the receipt text in "sms_body".
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        String text = sms.getStringExtra("sms_body");
        assertTrue(text.contains(racuni[0].buildNumber()));
        assertTrue(text.contains(racuni[0].getItems().get(0).getArticleName()));
    }

    @Test
    public void workOrderIsSharedAsHtml() throws Exception {
        // A work-order header and one order line for the article of racuni[0]'s first item, so the
        // shared HTML must contain that article's name.
        NarudzbeHdr hdr = new NarudzbeHdr();
        hdr.setIdOperateri(1L);
        session.getNarudzbeHdrDao().insert(hdr);
        session.getNarudzbeDao().insert(new Narudzbe(null, 300, 450, 0, 1, null, true, 1L,
                racuni[0].getItems().get(0).getIdArtikli(), 4L, 0, hdr.getId()));
        String naziv = racuni[0].getItems().get(0).getArticle().getNaziv();
        Intent intent = new Intent(app, RadniNalogActivity.class).putExtra(RadniNalogActivity.EXTRA_ID_NARUDZBE, hdr.getId());
        RadniNalogActivity activity = Robolectric.buildActivity(RadniNalogActivity.class, intent).setup().get();

        shadowOf(activity).clickMenuItem(R.id.menu_share);
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // With the file name removed, what is left is the FileProvider authority and the "cache"
        // path.
        assertEquals("content://" + BuildConfig.APPLICATION_ID + ".provider/cache/", uri.toString().replace(uri.getLastPathSegment(), ""));
        // the FileProvider's cache-path: the file the receiving app opens
        String html = new String(Files.readAllBytes(new File(app.getCacheDir(), uri.getLastPathSegment()).toPath()), StandardCharsets.UTF_8);
        assertTrue(html.startsWith("<html") && html.contains(naziv));
    }

    @Test
    public void aReceiptWhosePaymentMethodIsGoneOpensAndIsSentWithThePlaceholder() throws Exception {
        // Deletes payment method 1 and clears the session, so the invoice is read without it and
        // both the screen and the SMS must fall back to the "Način plaćanja #1" label.
        session.getNaciniPlacanjaDao().deleteByKey(1L);
        session.clear();
        RacunActivity activity = open(racuni[0]);
        assertTrue(shown(activity, racuni[0]).contains("Način plaćanja #1"));
        shadowOf(activity).clickMenuItem(R.id.menu_send);
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("sms_body").contains("Način plaćanja #1"));
    }

    @Test
    public void theSmsOfAReceiptWithoutAJirSaysItIsUnavailableAsThePrintDoes() throws Exception {
        // With the reason recorded and no JIR, the SMS must say "JIR: nedostupan".
        FiskalCertificate.markNotFiscalized(racuni[1], "CIS nije dostupan");
        RacunActivity activity = open(racuni[1]);
        shadowOf(activity).clickMenuItem(R.id.menu_send);
        String text = shadowOf(activity).getNextStartedActivity().getStringExtra("sms_body");
        assertTrue(text, text.contains("JIR: nedostupan"));
    }

    @Test
    public void theSubtotalHoldsTheReturnFeeOfEachPiece() throws Exception {
        // two pieces at 10.00, each with a 0.50 return fee, and 10% off the receipt
        RacuniStavke stavka = racuni[0].getItems().get(0);
        // Amounts are kept in hundredths, so 50 is the 0.50 fee.
        stavka.setPovratnaNaknada(50);
        session.getRacuniStavkeDao().update(stavka);
        racuni[0].setDiscountPercent(10);
        racuni[0].update();
        session.clear();
        // (?s) lets .* run across line breaks, and \s+ allows any spacing between the label and
        // the amount, which is written with a decimal comma.
        assertTrue(shown(open(racuni[0]), racuni[0]).matches("(?s).*Međuzbroj\\s+20,00.*"));
    }

    @Test
    public void aBusinessPartnerSeesTheDiscountOnTheBaseOfAPartQuantity() throws Exception {
        Partneri partner = new Partneri();
        partner.setNaziv("Tvrtka d.o.o.");
        partner.setOib("12345678903");
        // The partner status is stored as the enum's ordinal.
        partner.setStatus(Common.PartnerStatus.UsustavuPDV.ordinal());
        session.getPartneriDao().insert(partner);
        // 1.5 pieces at 10.00 (8.00 without the 25% VAT), 10% off the item
        RacuniStavke stavka = racuni[0].getItems().get(0);
        // Quantity in hundredths: 150 is 1.5 pieces.
        stavka.setKolicina(150);
        stavka.setPopustPosto(10);
        session.getRacuniStavkeDao().update(stavka);
        racuni[0].setVatRegistered(true);
        racuni[0].setIdPartneri(partner.getId());
        racuni[0].update();
        session.clear();
        // Worked: 1.5 × 8.00 = 12.00 without VAT, and 10% of that is the 1,20 shown beside the
        // discount line.
        assertTrue(shown(open(racuni[0]), racuni[0]).matches("(?s).*Popust -10,00%\\s+1,20.*"));
    }

    private RacunActivity open(Racuni racun) {
        return Robolectric.buildActivity(RacunActivity.class, new Intent(app, RacunActivity.class).putExtra(RacunActivity.EXTRA_IDRACUNA, racun.getId())).setup().get();
    }

    /** The receipt's text as its page of the receipt screen shows it. */
    private static String shown(RacunActivity activity, Racuni racun) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Finds the page whose "idRacuna" argument is this invoice, URL-decodes the data its
            // WebView last loaded and removes the tags.
            if (f.getArguments().getLong("idRacuna") == racun.getId()) {
                return Uri.decode(shadowOf((WebView) f.getView()).getLastLoadData().data).replaceAll("<[^>]*>", "");
            }
        }
        // Fails the test if no page was created for this invoice.
        throw new AssertionError("račun nije prikazan");
    }

    /** A network receipt printer (raw TCP) at the given address. */
    private long printerAt(String address) {
        Printeri p = new Printeri();
        p.setName("Blagajna");
        // FISKALPHONE driver with 32 characters a line; the row id that insert returns becomes the
        // value of the default printer setting.
        p.setDriver(Common.DriverPrinterTip.FISKALPHONE.getId());
        p.setAddress(address);
        p.setCharsPerLine(32);
        p.setEnabled(true);
        return session.getPrinteriDao().insert(p);
    }
}

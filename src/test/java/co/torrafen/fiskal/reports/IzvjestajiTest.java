/*
 * Drives the report screens and report classes against a small ledger built by Promet. X, Z,
 * periodic, daily and stock reports open through DnevniIzvjestajActivity, their HTML is read from
 * the WebView and cut into text lines, and amounts are parsed in cents to check totals per payment
 * method and VAT rate. Other tests follow the same figures into the shared HTML file, a raw
 * network printer, the Z list and stock levels after closings. They also check that a throwing
 * sub-report ends the load. Helpers are used in order: prikaz waits and decodes, tekst strips
 * tags, then iznos or osnovicaIPdv parse amounts.
 */
package co.torrafen.fiskal.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import co.torrafen.fiskal.Promet;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.TestFiskalPhoneApplication;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.PorezneGrupe;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Npu;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.dao.Z;
import co.torrafen.fiskal.fiskalizacija.FiskalTestSupport;
import co.torrafen.fiskal.printer_devices.PrinterDevice;
import co.torrafen.fiskal.reports.fiskalreports.DnevniReport;
import co.torrafen.fiskal.reports.fiskalreports.NaciniPlacanjaReport;
import co.torrafen.fiskal.reports.fiskalreports.NpuReport;
import co.torrafen.fiskal.util.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.RawPrinterServer;

@RunWith(RobolectricTestRunner.class)
public class IzvjestajiTest {

    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000; the L suffix makes the product long.
     */
    private static final long DAN = 24 * 3600 * 1000L;
    private Promet promet;
    private Artikli kava, juha;

    /** Four invoices in cash (1) and by card (2), at 25% and 13% VAT: 8.27 in all. */
    @Before
    public void setUp() throws Exception {
        // Each test starts with a fresh ledger; prices are in cents (125, 226) and rates in
        // hundredths of a percent (2500 is 25%).
        promet = new Promet();
        PorezneGrupe pdv25 = promet.porez("PDV 25%", 2500);
        PorezneGrupe pdv13 = promet.porez("PDV 13%", 1300);
        kava = promet.artikl("K1", "Kava", 125, pdv25);
        juha = promet.artikl("J1", "Juha", 226, pdv13);
    }

    /**
     * Four bills a second apart, the last a second before now, so all fall on today. Cash holds
     * kava and juha, 125 + 226 = 351. Card holds kava with juha and then kava again, 351 + 125 =
     * 476. That gives 827 in all.
     */
    private void danasnjiPromet() throws Exception {
        long sada = System.currentTimeMillis();
        promet.racun(1, new Date(sada - 4000), kava);
        promet.racun(1, new Date(sada - 3000), juha);
        promet.racun(2, new Date(sada - 2000), kava, juha);
        promet.racun(2, new Date(sada - 1000), kava);
    }

    /**
     * The report kind travels as its enum ordinal and the Z id (0 for the X tests) as a long
     * extra; setup runs the activity through create, start and resume.
     */
    private DnevniIzvjestajActivity izvjestaj(enumIzvjestaj vrsta, long zId) {
        Intent intent = new Intent(promet.app, DnevniIzvjestajActivity.class);
        intent.putExtra(DnevniIzvjestajActivity.EXTRA_IZVJESTAJ, vrsta.ordinal());
        intent.putExtra(DnevniIzvjestajActivity.EXTRA_Z_ID, zId);
        return Robolectric.buildActivity(DnevniIzvjestajActivity.class, intent).setup().get();
    }

    /** The text lines of the report shown in the WebView, once a report other than the given one is loaded. */
    private static List<String> prikaz(DnevniIzvjestajActivity a, Object prethodni) throws InterruptedException {
        // Polls up to 1000 times at 10 ms, about ten seconds, because the report loads off the
        // main thread; each pass idles the main looper so posted results reach the WebView.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            WebView w = a.findViewById(R.id.webview);
            // The test is by reference, not equality: only a new load-data object counts, which
            // lets a caller wait for a reload after noting the previous object.
            if (w != null && shadowOf(w).getLastLoadData() != null && shadowOf(w).getLastLoadData() != prethodni) {
                // The loaded data is URL-encoded, so it is decoded before tags are stripped.
                return tekst(Uri.decode(shadowOf(w).getLastLoadData().data));
            }
            Thread.sleep(10);
        }
        throw new AssertionError("izvještaj se nije učitao");
    }

    static List<String> prikaz(DnevniIzvjestajActivity a) throws InterruptedException {
        return prikaz(a, null);
    }

    /**
     * Splitting at each closing pre tag gives one entry per pre block, plus a final entry for any
     * text after the last one; the remaining tags are removed and each entry is trimmed.
     */
    private static List<String> tekst(String html) {
        List<String> lines = new ArrayList<>();
        for (String pre : html.split("</pre>")) {
            lines.add(pre.replaceAll("<[^>]*>", "").trim());
        }
        return lines;
    }

    /** The last amount on the first line that starts with the label, in cents. */
    private static long iznos(List<String> lines, String label) {
        for (String line : lines) {
            if (line.startsWith(label)) {
                // Amounts have a comma and exactly two decimals, and only the last match on the
                // line is kept. "Gotovina    3,51" gives 3 * 100 + 51 = 351. For "-1,25" the cents
                // are negated too: -100 + 25 * -1 = -125.
                Matcher m = Pattern.compile("(-?\\d+),(\\d\\d)").matcher(line);
                long cents = 0;
                while (m.find()) cents = Long.parseLong(m.group(1)) * 100 + Long.parseLong(m.group(2)) * (m.group(1).startsWith("-") ? -1 : 1);
                return cents;
            }
        }
        throw new AssertionError(label + " nije u " + lines);
    }

    /** Base plus VAT on the line of the rate (the amounts after the rate itself), in cents. */
    private static long osnovicaIPdv(List<String> lines, String stopa) {
        for (String line : lines) {
            if (line.startsWith(stopa)) {
                // The first find skips the rate column itself, such as "25,00"; base and VAT after
                // it are summed. Three kavas at 25% give base 3,00 and VAT 0,75, so 300 + 75.
                Matcher m = Pattern.compile("(\\d+),(\\d\\d)").matcher(line);
                m.find();
                long cents = 0;
                while (m.find()) cents += Long.parseLong(m.group(1)) * 100 + Long.parseLong(m.group(2));
                return cents;
            }
        }
        throw new AssertionError(stopa + " nije u " + lines);
    }

    /**
     * Summing stored bill totals straight from the DAO gives a figure independent of the report
     * code to check its columns against.
     */
    private long ukupnoRacuna() {
        long ukupno = 0;
        for (Racuni r : promet.session.getRacuniDao().loadAll()) ukupno += r.getTotal();
        return ukupno;
    }

    @Test
    public void xReportShowsTotalsPerPaymentMethodAndVatRate() throws Exception {
        danasnjiPromet();
        List<String> x = prikaz(izvjestaj(enumIzvjestaj.X, 0));

        long ukupno = ukupnoRacuna();
        // 827 is the sum traced in danasnjiPromet; the last two assertions require both
        // breakdowns, by payment and by rate, to add up to it.
        assertEquals(827, ukupno);
        assertEquals(351, iznos(x, "Gotovina"));
        assertEquals(476, iznos(x, "Kartice"));
        assertEquals(300 + 75, osnovicaIPdv(x, "25,00"));
        assertEquals(400 + 52, osnovicaIPdv(x, "13,00"));
        assertEquals(ukupno, iznos(x, "Gotovina") + iznos(x, "Kartice"));
        assertEquals(ukupno, osnovicaIPdv(x, "25,00") + osnovicaIPdv(x, "13,00"));
    }

    @Test
    public void closingTheDayMakesZ1AndTheZListReopensIt() throws Exception {
        danasnjiPromet();
        DnevniIzvjestajActivity x = izvjestaj(enumIzvjestaj.X, 0);
        List<String> prije = prikaz(x);
        // The Z menu item asks for confirmation in a dialog; the positive button runs the closing,
        // and the following idle lets it finish so the activity can be seen finishing.
        shadowOf(x).clickMenuItem(R.id.menu_z);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(x.isFinishing());
        // The first closing gets id 1 and every bill is stamped with it, which is why a fresh X
        // report afterwards has no cash line.
        Z z = promet.session.getZDao().load(1L);
        assertNotNull(z);
        for (Racuni r : promet.session.getRacuniDao().loadAll()) assertEquals(1L, r.getZId());
        List<String> novi = prikaz(izvjestaj(enumIzvjestaj.X, 0));
        assertFalse(novi.toString(), novi.toString().contains("Gotovina"));

        ZizvjestajiListActivity lista = Robolectric.buildActivity(ZizvjestajiListActivity.class).setup().get();
        // Waits until the Z list has at least one row.
        ListView listView = PopisiTest.popis(lista, 1);
        assertEquals(1, listView.getCount());
        shadowOf(listView).performItemClick(0);
        Intent otvori = shadowOf(lista).getNextStartedActivity();
        // The intent started by tapping the row opens that Z report, whose columns must equal the
        // X report taken just before closing.
        List<String> zIzvjestaj = prikaz(Robolectric.buildActivity(DnevniIzvjestajActivity.class, otvori).setup().get());
        assertEquals(iznos(prije, "Gotovina"), iznos(zIzvjestaj, "Gotovina"));
        assertEquals(iznos(prije, "Kartice"), iznos(zIzvjestaj, "Kartice"));
        assertEquals(osnovicaIPdv(prije, "25,00"), osnovicaIPdv(zIzvjestaj, "25,00"));
        assertEquals(osnovicaIPdv(prije, "13,00"), osnovicaIPdv(zIzvjestaj, "13,00"));
    }

    @Test
    public void aPeriodicReportOverTwoDaysShowsBoth() throws Exception {
        long sada = System.currentTimeMillis();
        promet.racun(1, new Date(sada - DAN), kava);
        promet.racun(2, new Date(sada), juha);
        DnevniIzvjestajActivity p = izvjestaj(enumIzvjestaj.periodicki, 0);
        prikaz(p);
        // The first load covers the default range; its object is kept so the reload after refresh
        // can be told apart by reference.
        Object prvi = shadowOf((WebView) p.findViewById(R.id.webview)).getLastLoadData();
        // The date fields hold their range as millisecond tags. Widening it from two days back to
        // one day ahead covers both bills: 125 in cash yesterday and 226 by card today.
        p.findViewById(R.id.datumOd).setTag(sada - 2 * DAN);
        p.findViewById(R.id.datumDo).setTag(sada + DAN);
        p.findViewById(R.id.refresh).performClick();
        List<String> lines = prikaz(p, prvi);

        assertEquals(125, iznos(lines, "Gotovina"));
        assertEquals(226, iznos(lines, "Kartice"));
    }

    @Test
    public void theSharedFileIsHtmlHoldingTheReport() throws Exception {
        danasnjiPromet();
        DnevniIzvjestajActivity x = izvjestaj(enumIzvjestaj.X, 0);
        List<String> prikazano = prikaz(x);
        // Sharing writes the report into the cache directory and starts ACTION_SEND with its
        // content URI; the file is found again by the URI's last path segment.
        shadowOf(x).clickMenuItem(R.id.menu_share);

        Intent send = shadowOf(x).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/html", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        String html = new String(Files.readAllBytes(new File(promet.app.getCacheDir(), uri.getLastPathSegment()).toPath()), StandardCharsets.UTF_8);
        assertTrue(html.startsWith("<html>"));
        List<String> podijeljeno = tekst(html);
        assertEquals(iznos(prikazano, "Gotovina"), iznos(podijeljeno, "Gotovina"));
        assertEquals(iznos(prikazano, "Kartice"), iznos(podijeljeno, "Kartice"));
        assertEquals(osnovicaIPdv(prikazano, "13,00"), osnovicaIPdv(podijeljeno, "13,00"));
    }

    @Test
    public void theReportPrintedOnANetworkPrinterHoldsTheSameLines() throws Exception {
        danasnjiPromet();
        // An install without a licence prints only in training mode, on a copy of the day's data.
        DaoSession trening = ((TestFiskalPhoneApplication) promet.app).switchMode(Common.MODE_TRAINING);
        // The server and its output file under the app's files directory are closed by
        // try-with-resources when the test ends, even on failure.
        try (RawPrinterServer pisac = new RawPrinterServer(0, new File(promet.app.getFilesDir(), "izvjestaj.bin"))) {
            Printeri printer = new Printeri();
            printer.setName("Šank");
            printer.setDriver(Common.DriverPrinterTip.FISKALPHONE.getId());
            printer.setAddress(pisac.getAddress());
            // 32 characters a line and code page CP852 match the charset used below to read back
            // what the printer received.
            printer.setCharsPerLine(32);
            printer.setCodepage(PrinterDevice.Codepage.CP852.ordinal());
            trening.getPrinteriDao().insert(printer);

            DnevniIzvjestajActivity x = izvjestaj(enumIzvjestaj.X, 0);
            List<String> prikazano = prikaz(x);
            shadowOf(x).clickMenuItem(R.id.menu_print);
            shadowOf(Looper.getMainLooper()).idle();
            // The print menu lists printers in a dialog; tapping the first entry picks the printer
            // just inserted into the training session.
            shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
            // Printing is asynchronous, so this waits for the cash line padded to the 32-column
            // width: 8 letters, 20 spaces and "3,51".
            FiskalTestSupport.waitFor(() -> FiskalTestSupport.received(pisac, Charset.forName("Cp852")).contains("Gotovina                    3,51"));

            String ispisano = FiskalTestSupport.received(pisac, Charset.forName("Cp852"));
            for (String stavka : new String[]{"Gotovina", "Kartice", "25,00", "13,00"}) {
                for (String line : prikazano) {
                    // the rate's percent sign follows a no-break space, which the printer's code page lacks
                    String stupci = line.substring(line.indexOf('%') + 1);
                    // Each screen line for the four items must appear in the printout from just
                    // after its percent sign. A line without one is kept whole, since indexOf
                    // gives -1 and substring(0) is the line.
                    if (line.startsWith(stavka)) assertTrue(line + " nije u " + ispisano, ispisano.contains(stupci));
                }
            }
            assertTrue(ispisano, ispisano.contains("Gotovina                    3,51"));
        }
    }

    @Test
    public void aMenuItemTappedWhileTheStockReportLoadsWaitsForIt() throws Exception {
        List<Runnable> cekaju = new ArrayList<>();
        // Tasks that AsyncTask would run are collected in the list instead, so the stock report
        // stays loading until they are run by hand.
        ShadowPausedAsyncTask.overrideExecutor(cekaju::add);
        DnevniIzvjestajActivity zalihe = izvjestaj(enumIzvjestaj.zalihe, 0);
        // Share tapped while the report is still loading must start nothing yet.
        shadowOf(zalihe).clickMenuItem(R.id.menu_share);
        assertNull(shadowOf(zalihe).getNextStartedActivity());

        // Running the held tasks completes loading, after which the same menu item does start the
        // send.
        for (Runnable r : cekaju) r.run();
        prikaz(zalihe);
        shadowOf(zalihe).clickMenuItem(R.id.menu_share);
        assertEquals(Intent.ACTION_SEND, shadowOf(zalihe).getNextStartedActivity().getAction());
    }

    @Test
    public void aBillOfAnEarlierClosingIsNotTakenOffStockAgain() throws Exception {
        // Stock tracking is on, so a closing deducts the articles sold from stock.
        promet.prefs.saveBoolean(R.string.key_zalihe_prati, true);
        long sada = System.currentTimeMillis();
        promet.racun(1, new Date(sada - 1000), kava);
        // The first closing covers the first bill; the second bill is dated a second earlier.
        new ZakljucakBlagajne(promet.session).createNextZReport();
        // made after that closing, dated before its last bill: the next closing's range holds both
        promet.racun(1, new Date(sada - 2000), kava);
        new ZakljucakBlagajne(promet.session).createNextZReport();

        // Clearing the session drops cached entities, so the article is read back from the
        // database rather than from memory.
        promet.session.clear();
        // With one kava per bill, -2 means each bill was deducted once; counting the first bill
        // again in the second closing would give -3. The delta compares doubles.
        assertEquals(-2, promet.session.getArtikliDao().load(kava.getId()).getPocetnoStanje(), 1e-9);
    }

    @Test
    public void aFailingSubReportEndsTheWait() throws Exception {
        DnevniReport report = new DnevniReport(promet.app.getResources(), promet.prefs, "X", "X");
        // An anonymous sub-report whose loadData throws, in place of a database failure.
        report.addSubReport(new NaciniPlacanjaReport("", promet.app, promet.session, null, 0, 0) {
            @Override
            public void loadData() {
                throw new IllegalStateException("baza nije dostupna");
            }
        });
        // Loading runs on its own thread, joined with a five-second limit; if the exception left
        // the wait hanging, the thread would still be alive.
        Thread ucitaj = new Thread(report::loadSubReports);
        ucitaj.start();
        ucitaj.join(5000);
        assertFalse(ucitaj.isAlive());
    }

    @Test
    public void theSmsSummaryNamesTheDeviceByItsMark() throws Exception {
        Npu npu = new Npu();
        // The mark "7" is stored both in the NPU table and in preferences; the SMS text must name
        // the device as "#7" followed by a newline.
        npu.setOznakaNpu("7");
        promet.session.getNpuDao().insert(npu);
        promet.prefs.saveString(R.string.key_oznaka_npu, "7");
        promet.racun(1, new Date(), kava);

        NpuReport sms = new NpuReport("", promet.app, promet.session, 0, 0);
        sms.loadData();
        assertTrue(sms.toText(promet.prefs), sms.toText(promet.prefs).contains("#7\n"));
    }

    @Test
    public void aReportFromAZeroStartHoldsTheBillsUpToItsEnd() throws Exception {
        danasnjiPromet();
        Npu npu = new Npu();
        npu.setOznakaNpu(promet.prefs.getOznakaNpu());
        DnevniReport report = new DnevniReport(promet.app.getResources(), promet.prefs, "", "");
        // A range from 0 to now includes the four bills made today, so the totals match the X
        // report: 351 cash and 476 card.
        report.addSubReport(new NaciniPlacanjaReport("", promet.app, promet.session, npu, 0, System.currentTimeMillis()));
        report.loadSubReports();

        // exportHtml at 32 columns is joined and stripped the same way as the screen text.
        List<String> lines = tekst(String.join("", report.exportHtml(32)));
        assertEquals(351, iznos(lines, "Gotovina"));
        assertEquals(476, iznos(lines, "Kartice"));
    }
}

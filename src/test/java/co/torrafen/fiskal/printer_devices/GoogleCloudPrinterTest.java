package co.torrafen.fiskal.printer_devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.TestFiskalPhoneApplication;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.fiskalizacija.RacunIspisNakonFiskalizacije;
import co.torrafen.fiskal.util.Common;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import standin.GoogleServer;
import standin.GoogleTests;

@RunWith(RobolectricTestRunner.class)
public class GoogleCloudPrinterTest {

    private GoogleServer server;
    private DaoSession session;

    @After
    public void stop() {
        // Runs after every test, including one that failed before the server was assigned.
        GoogleTests.reset(server);
    }

    @Test
    public void aReceiptPrintedToTheCloudPrinterLandsAsAPdfOnDrive() throws Exception {
        Racuni racun = printedToTheCloud();

        assertEquals(1, server.files.size());
        GoogleServer.DriveFile pdf = server.files.values().iterator().next();
        // The file name must end with the location code PP1 and invoice number 7 set in
        // printedToTheCloud.
        assertTrue(pdf.name, pdf.name.endsWith("/PP1/7.pdf"));
        assertEquals("application/pdf", pdf.mimeType);
        String content = new String(pdf.content, StandardCharsets.ISO_8859_1);
        assertTrue(content.startsWith("%PDF"));
        assertTrue(content.contains("/PP1/7 "));
        // The amount of 250 must appear on the total line as "2,50".
        assertTrue(content.contains("ZA PLATITI EUR              2,50"));
        // One print of the receipt must raise its stored print count to 1.
        assertEquals(1, session.getRacuniDao().load(racun.getId()).getPrintCount());
    }

    @Test
    public void aFooterLetterOutsideAsciiKeepsItsByteInThePdf() throws Exception {
        // ö is one byte in ISO-8859-1, and the content is decoded that way below, so finding the
        // word shows the byte reached the PDF unchanged.
        FiskalApplicationBase.getPrefs().saveString(R.string.key_racun_footer, "Danke sch\u00f6n");
        printedToTheCloud();

        String content = new String(server.files.values().iterator().next().content, StandardCharsets.ISO_8859_1);
        assertTrue(content.contains("Danke sch\u00f6n"));
    }

    /** Receipt 7 of PP1, 2.50 in cash, printed to a cloud printer set as the receipt printer. */
    private Racuni printedToTheCloud() throws Exception {
        // Sets the fields that the tests and stop use.
        server = GoogleTests.signedIn();
        session = ((TestFiskalPhoneApplication) RuntimeEnvironment.getApplication()).switchMode(Common.MODE_DEMO_KAFIC);
        Printeri printer = new Printeri();
        printer.setName("Google disk");
        printer.setDriver(Common.DriverPrinterTip.GOOGLE_CLOUD.getId());
        printer.setCharsPerLine(32);
        session.getPrinteriDao().insert(printer);
        // The default receipt printer is stored as the id text; insert has just filled in that id.
        FiskalApplicationBase.getPrefs().saveString(R.string.key_default_printer_racuna, printer.getId().toString());

        Racuni racun = new Racuni();
        racun.setDate(new Date());
        racun.setLocationCode("PP1");
        racun.setElectronicDeviceId("1");
        racun.setInvoiceNumber(7);
        racun.setInvoiceAmount(250);
        racun.setTotal(250);
        racun.setPaymentMethodId(1);
        racun.setOperaterId(1L);
        racun.setJir("JIR-7");
        session.getRacuniDao().insert(racun);
        new RacunIspisNakonFiskalizacije(RuntimeEnvironment.getApplication(), session, racun)
                .process(RacunIspisNakonFiskalizacije.RacunOdrediste.PRINTER1, null);
        // Printing finishes asynchronously, so the test waits until the receipt-copy row is
        // written before checking the server.
        GoogleTests.await(() -> session.getKopijeRacunaDao().count() > 0);
        return racun;
    }
}

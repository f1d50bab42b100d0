package co.torrafen.fiskal.printer_devices;

import static co.torrafen.fiskal.fiskalizacija.FiskalTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.LicencaException;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.TestFiskalPhoneApplication;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.MailQueue;
import co.torrafen.fiskal.dao.Narudzbe;
import co.torrafen.fiskal.dao.NarudzbeHdr;
import co.torrafen.fiskal.dao.Partneri;
import co.torrafen.fiskal.dao.PrintJobs;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.fiskalizacija.DummyFiskalCertificate;
import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;
import co.torrafen.fiskal.fiskalizacija.FiskalTestSupport;
import co.torrafen.fiskal.fiskalizacija.RacunIspisNakonFiskalizacije.RacunOdrediste;
import co.torrafen.fiskal.fiskalizacija.hr.FiskalCertificateHr;
import co.torrafen.fiskal.jobs.GoogleJobsTest;
import co.torrafen.fiskal.jobs.ProcessMailQueueJob;
import co.torrafen.fiskal.print.PrintSpooler;
import co.torrafen.fiskal.reports.fiskalreports.RacunReport;
import co.torrafen.fiskal.ui.fragment.NarudzbaFragment;
import co.torrafen.fiskal.util.Common;

import androidx.work.Data;
import androidx.work.WorkManager;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Properties;
import java.util.UUID;

import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import standin.GoogleServer;
import standin.GoogleTests;
import standin.RawPrinterServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PrintingTest.UsbConnectionKeepingBytes.class, PrintingTest.BluetoothDeviceKeepingBytes.class})
public class PrintingTest {

    private static final byte[] QR_PRINT = {0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x51, 0x30};

    private final FiskalApplicationBase app = (FiskalApplicationBase) RuntimeEnvironment.getApplication();
    private final FiskalPreferences prefs = FiskalPreferences.getInstance(app);
    private DaoSession session;

    /** USB: the bytes a printer gets over the shadow's bulk transfers, read as they are written. */
    @Implements(UsbDeviceConnection.class)
    public static class UsbConnectionKeepingBytes extends ShadowUsbDeviceConnection {
        static final ByteArrayOutputStream sent = new ByteArrayOutputStream();

        @Implementation
        @Override
        protected boolean claimInterface(UsbInterface intf, boolean force) {
            boolean claimed = super.claimInterface(intf, force);
            drain(getOutgoingDataStream(), sent);
            return claimed;
        }
    }

    /** Bluetooth: the code opens RFCOMM channel 1 by reflection; the shadow's socket keeps the bytes. */
    @Implements(BluetoothDevice.class)
    public static class BluetoothDeviceKeepingBytes extends ShadowBluetoothDevice {
        static final ByteArrayOutputStream sent = new ByteArrayOutputStream();

        @Implementation
        public BluetoothSocket createRfcommSocket(int channel) throws IOException {
            BluetoothSocket socket = createRfcommSocketToServiceRecord(UUID.randomUUID());
            drain(shadowOf(socket).getOutputStreamSink(), sent);
            return socket;
        }
    }

    private static void drain(final InputStream in, final ByteArrayOutputStream out) {
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[1024];
            try {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    synchronized (out) {
                        out.write(buffer, 0, n);
                    }
                }
            } catch (IOException e) {
                // the writer closed the line
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    @Before
    public void demoMode() throws Exception {
        // the demo database is the state in which the code lets every printer kind print
        session = switchTo(Common.MODE_DEMO_KAFIC);
        // no version check on fiscalization
        prefs.saveLong(R.string.key_verzija_zadnja_provjera, System.currentTimeMillis());
        UsbConnectionKeepingBytes.sent.reset();
        BluetoothDeviceKeepingBytes.sent.reset();
    }

    @Test
    public void fiscalizedReceiptReachesTheNetworkPrinterAsEscPos() throws Exception {
        try (RawPrinterServer printer = new RawPrinterServer(0, new File(app.getFilesDir(), "mreza.bin"))) {
            Printeri p = printer(Common.DriverPrinterTip.FISKALPHONE, printer.getAddress(), "ESCPOS");
            prefs.saveString(R.string.key_default_printer_racuna, "" + p.getId());

            Racuni racun = fiscalizedReceipt(RacunOdrediste.PRINTER1);
            waitFor(() -> session.getKopijeRacunaDao().count() == 1);

            String out = new String(printer.received(), StandardCharsets.ISO_8859_1);
            assertTrue(out.startsWith("\u001b@\u001bt\u0012"));
            assertTrue(out.contains("Espresso") && out.contains("Kava s mlijekom"));
            assertTrue(out.contains("3,30"));
            assertTrue(out.contains(qrCommand(racun)));
            assertEquals(1, session.getRacuniDao().load(racun.getId()).getPrintCount());
            assertEquals(0, session.getPrintJobsDao().count());
        }
    }

    @Test
    public void sameReceiptOnUsbAndBluetoothPrinters() throws Exception {
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usbPrinter(), true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Printeri usbPrinter = printer(Common.DriverPrinterTip.USB, "/dev/bus/usb/001/002", "ESCPOS");
        Printeri btPrinter = printer(Common.DriverPrinterTip.BLUETOOTH, "00:11:22:33:44:55", "ESCPOS");
        prefs.saveString(R.string.key_default_printer_racuna, "" + usbPrinter.getId());

        // the second copy goes to the printer the NPU names
        Racuni racun = fiscalizedReceipt(RacunOdrediste.PRINTER1, "" + btPrinter.getId());
        waitFor(() -> session.getKopijeRacunaDao().count() == 2);

        String overUsb, overBluetooth;
        synchronized (UsbConnectionKeepingBytes.sent) {
            overUsb = UsbConnectionKeepingBytes.sent.toString("ISO-8859-1");
        }
        synchronized (BluetoothDeviceKeepingBytes.sent) {
            overBluetooth = BluetoothDeviceKeepingBytes.sent.toString("ISO-8859-1");
        }
        for (String out : new String[]{overUsb, overBluetooth}) {
            assertTrue(out.startsWith("\u001b@\u001bt\u0012"));
            assertTrue(out.contains("Kava s mlijekom") && out.contains("3,30"));
            assertTrue(out.contains(qrCommand(racun)));
        }
    }

    @Test
    public void aFailedJobWaitsAndIsPrintedAgainOnceThePrinterIsUp() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Printeri p = printer(Common.DriverPrinterTip.FISKALPHONE, "127.0.0.1:" + port, "ESCPOS");
        prefs.saveString(R.string.key_default_printer_racuna, "" + p.getId());

        // printer down: the receipt becomes a print job, with a notification that retries it
        Racuni first = fiscalizedReceipt(RacunOdrediste.PRINTER1);
        waitFor(() -> session.getPrintJobsDao().count() == 1);
        PrintJobs job = session.getPrintJobsDao().loadAll().get(0);
        assertTrue(new File(job.getFilePath()).exists());
        assertEquals(0, session.getKopijeRacunaDao().count());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        Intent retry = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PrintSpooler.class.getName(), retry.getComponent().getClassName());
        assertEquals(job.getId(), (Long) retry.getLongExtra(PrintSpooler.EXTRA_ID_JOB, 0));

        try (RawPrinterServer printer = new RawPrinterServer(port, new File(app.getFilesDir(), "mreza2.bin"))) {
            // the next receipt prints, leaves its copy row and starts the spooler for this driver
            Racuni second = fiscalizedReceipt(RacunOdrediste.PRINTER1);
            waitFor(() -> session.getKopijeRacunaDao().count() == 1);
            assertEquals(second.getId(), session.getKopijeRacunaDao().loadAll().get(0).getRacunId());
            Intent spool = shadowOf(app).getNextStartedService();
            assertEquals(PrintSpooler.class.getName(), spool.getComponent().getClassName());
            byte[] secondOnly = printer.received();

            Robolectric.buildIntentService(PrintSpooler.class, spool).create().handleIntent();
            assertEquals(0, session.getPrintJobsDao().count());
            assertFalse(new File(job.getFilePath()).exists());
            byte[] both = printer.received();
            String reprint = new String(both, secondOnly.length, both.length - secondOnly.length, StandardCharsets.ISO_8859_1);
            // the job's bytes are the first receipt's as it would have printed
            assertTrue(reprint.startsWith("\u001b@\u001bt\u0012"));
            assertTrue(reprint.contains(first.buildNumber()));
            assertTrue(reprint.contains("Espresso") && reprint.contains("\r\n"));
            assertTrue(reprint.contains(qrCommand(first)));
        }
    }

    @Test
    public void pclAndZebraPrintersGetTheirOwnLanguage() throws Exception {
        try (RawPrinterServer pcl = new RawPrinterServer(0, new File(app.getFilesDir(), "pcl.bin"));
             RawPrinterServer zebra = new RawPrinterServer(0, new File(app.getFilesDir(), "zebra.bin"))) {
            Racuni racun = fiscalizedReceipt(RacunOdrediste.NEMOJ_PRINTATI);
            for (Printeri p : new Printeri[]{printer(Common.DriverPrinterTip.PCL, pcl.getAddress(), null),
                    printer(Common.DriverPrinterTip.ZEBRA, zebra.getAddress(), null)}) {
                PrinterDevice device = PrinterDevice.create(app, p);
                RacunReport report = new RacunReport(app.getResources(), prefs, racun);
                device.printAsync(report, 1, new PrintJobFinishedHandler(app, session, device, report));
            }
            waitFor(() -> session.getKopijeRacunaDao().count() == 2);

            String pclOut = new String(pcl.received(), StandardCharsets.ISO_8859_1);
            // ESC E resets the printer before the job, then the CP852 symbol set
            assertTrue(pclOut.startsWith("\u001bE\u001b(17U"));
            assertTrue(pclOut.contains("Kava s mlijekom") && pclOut.contains("3,30"));

            String zebraOut = new String(zebra.received(), StandardCharsets.ISO_8859_1);
            assertTrue(zebraOut.startsWith("! U1 JOURNAL\r\n"));
            // spaces are sent as non-breaking ones
            assertTrue(zebraOut.contains("Kava\u00a0s\u00a0mlijekom") && zebraOut.contains("3,30"));
            assertTrue(zebraOut.contains("! U1 B QR 100 100 M 2 U 5\r\nL0A," + FiskalCertificateHr.getQrCodeData(racun) + "\r\nENDQR"));
        }
    }

    @Test
    public void aPclPrinterOnCodepage437SelectsThePc8SymbolSet() throws Exception {
        try (RawPrinterServer pcl = new RawPrinterServer(0, new File(app.getFilesDir(), "pcl437.bin"))) {
            Printeri p = printer(Common.DriverPrinterTip.PCL, pcl.getAddress(), null);
            p.setCodepage(PrinterDevice.Codepage.CP437.ordinal());
            session.getPrinteriDao().update(p);
            prefs.saveString(R.string.key_default_printer_racuna, "" + p.getId());

            fiscalizedReceipt(RacunOdrediste.PRINTER1);
            waitFor(() -> session.getKopijeRacunaDao().count() == 1);
            // ESC ( 10U is PC-8, the symbol set of code page 437
            assertTrue(new String(pcl.received(), StandardCharsets.ISO_8859_1).startsWith("\u001bE\u001b(10U"));
        }
    }

    @Test
    public void twoReceiptsInARowPrintOnTheBixolonPrinter() throws Exception {
        try (RawPrinterServer printer = new RawPrinterServer(0, new File(app.getFilesDir(), "bixolon.bin"))) {
            Printeri p = printer(Common.DriverPrinterTip.BIXOLON2, printer.getAddress(), "ESCPOS");
            prefs.saveString(R.string.key_default_printer_racuna, "" + p.getId());

            Racuni first = fiscalizedReceipt(RacunOdrediste.PRINTER1);
            waitFor(() -> session.getKopijeRacunaDao().count() == 1);
            Racuni second = fiscalizedReceipt(RacunOdrediste.PRINTER1);
            waitFor(() -> session.getKopijeRacunaDao().count() + session.getPrintJobsDao().count() == 2);
            assertEquals(0, session.getPrintJobsDao().count());
            String out = new String(printer.received(), StandardCharsets.ISO_8859_1);
            assertTrue(out.contains(first.buildNumber()) && out.contains(second.buildNumber()));
        }
    }

    @Test
    public void anUnreachableBixolonPrinterLeavesTheReceiptAsAJobWithTheConnectionError() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Printeri p = printer(Common.DriverPrinterTip.BIXOLON2, "127.0.0.1:" + port, "ESCPOS");
        prefs.saveString(R.string.key_default_printer_racuna, "" + p.getId());

        fiscalizedReceipt(RacunOdrediste.PRINTER1);
        waitFor(() -> session.getPrintJobsDao().count() == 1);
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        assertEquals(app.getString(R.string.errNeuspjesno_spajanje_s_printerom_greska_) + 8,
                notification.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
    }

    @Test
    public void aUsbPrintWithThePermissionHeldLeavesNoReceiverRegistered() throws Exception {
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usbPrinter(), true);
        Printeri p = printer(Common.DriverPrinterTip.USB, "/dev/bus/usb/001/002", "ESCPOS");
        prefs.saveString(R.string.key_default_printer_racuna, "" + p.getId());

        fiscalizedReceipt(RacunOdrediste.PRINTER1);
        waitFor(() -> session.getKopijeRacunaDao().count() == 1);
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("com.android.example.USB_PERMISSION")).isEmpty());
    }

    @Test
    public void aReceiptForAPartnerGoesOutByMail() throws Exception {
        GoogleServer server = GoogleTests.signedIn();
        Partneri partner = new Partneri();
        partner.setNaziv("Obrt Maslina");
        partner.setEmail("racuni@maslina.hr");
        session.getPartneriDao().insert(partner);

        Racuni racun = fiscalizedReceipt(RacunOdrediste.EMAIL, null, partner.getId());
        MailQueue mail = session.getMailQueueDao().loadAll().get(0);
        assertEquals("racuni@maslina.hr", mail.getRecipients());
        assertTrue(mail.getSubject().endsWith(racun.buildNumber()));
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork(ProcessMailQueueJob.TAG).get().size());

        // the queued job sends it; the body as the mail service receives it
        new ProcessMailQueueJob(app, GoogleJobsTest.params(Data.EMPTY)).doWork();
        server.stop();
        MimeMessage sent = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(server.sentMails.get(0)));
        String body = (String) ((Multipart) sent.getContent()).getBodyPart(0).getContent();
        assertTrue(body, body.contains("Račun") && body.contains("Kava s mlijekom") && body.contains("3,30"));
    }

    @Test
    public void anUnlicensedPrinterKindIsRefused() throws Exception {
        session = switchTo(Common.MODE_NORMAL);
        Printeri p = printer(Common.DriverPrinterTip.BLUETOOTH, "00:11:22:33:44:55", "ESCPOS");
        try {
            PrinterDevice.create(app, p);
            fail();
        } catch (LicencaException e) {
            assertEquals(app.getString(R.string.errNemateLicencuZaPrinter) + ":BLUETOOTH", e.getMessage());
        }
    }

    /** The ESC/POS QR command for the receipt: model 2, size, error level, stored data, print. */
    private static String qrCommand(Racuni racun) {
        String data = FiskalCertificateHr.getQrCodeData(racun);
        int n = data.length() + 3;
        return "\u001d(k\u0004\u00001A2\u0000" + "\u001d(k\u0003\u00001C\u0004" + "\u001d(k\u0003\u00001E1"
                + "\u001d(k" + (char) (n % 256) + (char) (n / 256) + "1P0" + data
                + new String(QR_PRINT, StandardCharsets.ISO_8859_1);
    }

    private Printeri printer(Common.DriverPrinterTip driver, String address, String model) {
        Printeri p = new Printeri(null, driver.name(), driver.getId(), address, 32, model, null,
                PrinterDevice.Codepage.CP852.ordinal(), 0, null);
        session.getPrinteriDao().insert(p);
        return p;
    }

    private Racuni fiscalizedReceipt(RacunOdrediste odrediste) throws Exception {
        return fiscalizedReceipt(odrediste, null, null);
    }

    private Racuni fiscalizedReceipt(RacunOdrediste odrediste, String drugaKopija) throws Exception {
        return fiscalizedReceipt(odrediste, drugaKopija, null);
    }

    /**
     * An order of an espresso and a white coffee, paid in cash, made into an invoice by the
     * checkout's own code and fiscalized (the demo certificate sends nothing), which delivers it.
     */
    private Racuni fiscalizedReceipt(RacunOdrediste odrediste, String drugaKopija, Long idPartnera) throws Exception {
        NarudzbeHdr hdr = NarudzbaFragment.findOrCreateHeader(session, 1, 0);
        for (long id = 1; id <= 2; id++) {
            Artikli artikl = session.getArtikliDao().load(id);
            Narudzbe n = new Narudzbe();
            n.setArtikli(artikl);
            n.setIdPorezneGrupe(artikl.getIdPorezneGrupe());
            n.setCijena(artikl.getCijena());
            n.setKolicina(100);
            n.setIdNarudzbeHdr(hdr.getId());
            session.getNarudzbeDao().insert(n);
        }
        hdr.resetNarudzbe();
        FiskalCertificate certificate = certificate();
        Racuni racun = Common.createInvoice(app, certificate, session, hdr.getNarudzbe(), 1L, 1L, new Date(),
                idPartnera, 0, 0, prefs.getOznakaNpu(), false, Common.FormatRacuna.Maloprodajni, null, null, false, null);
        session.getNarudzbeDao().deleteInTx(hdr.getNarudzbe());
        // nothing in the code sets the receipt's QR flag yet
        racun.setPrintQr(true);
        racun.update();
        certificate.fiskalize(session, racun.getId(), odrediste, drugaKopija);
        return racun;
    }

    /** A PKCS#12 key made at run time; the demo certificate class only needs a key to open. */
    private FiskalCertificate certificate() throws Exception {
        try (InputStream in = new FileInputStream(FiskalTestSupport.keystore("CN=Blagajna"))) {
            return new DummyFiskalCertificate(app, in, FiskalTestSupport.PASSWORD, null, null);
        }
    }

    public static UsbDevice usbPrinter() {
        UsbInterface printerInterface = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        printerInterface.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 50);
        configuration.setInterfaces(new UsbInterface[]{printerInterface});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0416, 0x5011, UsbConstants.USB_CLASS_PER_INTERFACE,
                0, 0, "Pisač", "POS-58", "1.0", new UsbConfiguration[]{configuration}, null,
                false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    private DaoSession switchTo(String mode) throws InterruptedException {
        return ((TestFiskalPhoneApplication) app).switchMode(mode);
    }
}

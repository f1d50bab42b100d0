/*
 * Tests import and export through SyncData in the native XML and Synesis fixed-width formats, and
 * the delivery of Z exports by FTP. When FTP delivery fails, the file is kept as a print job and
 * later sent by UploadXMLJob. Each test gets a fresh Promet, whose DAO session all reads and
 * writes go through. zakljucenDan books two receipts and closes the day; izvozZ writes that Z to a
 * file and runs ExportIntentService inline. ftpNa points the FTP preferences at a local port, and
 * naFtpu computes where the upload should land under the server root.
 */
package co.torrafen.fiskal.uvoz_izvoz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.Promet;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.ArtikliDao;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.PorezneGrupe;
import co.torrafen.fiskal.dao.Z;
import co.torrafen.fiskal.jobs.UploadXMLJob;
import co.torrafen.fiskal.reports.ZakljucakBlagajne;
import co.torrafen.fiskal.reports.fiskalreports.ArtikliStanjeReport;
import co.torrafen.fiskal.util.Common;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

import standin.FtpStandIn;

@RunWith(RobolectricTestRunner.class)
public class UvozIzvozTest {

    /**
     * Master data with three articles in two groups, all naming the same tax group at rate 2500,
     * plus one payment method, one admin operator and one partner. Tests edit this text with
     * String.replace, so the replaced fragments must appear here verbatim.
     */
    private static final String MATICNI = "<maticni>"
            + "<artikli>"
            + "<artikl><sifra>K1</sifra><naziv>Kava</naziv><cijena>150</cijena>"
            + "<grupa><sifra>G1</sifra><naziv>Topli napici</naziv></grupa>"
            + "<porezna_grupa><naziv>PDV 25%</naziv><stopa_pdv>2500</stopa_pdv></porezna_grupa></artikl>"
            + "<artikl><sifra>C1</sifra><naziv>Čaj</naziv><cijena>120</cijena>"
            + "<grupa><sifra>G1</sifra><naziv>Topli napici</naziv></grupa>"
            + "<porezna_grupa><naziv>PDV 25%</naziv><stopa_pdv>2500</stopa_pdv></porezna_grupa></artikl>"
            + "<artikl><sifra>S1</sifra><naziv>Sok</naziv><cijena>250</cijena><pocetno_stanje>24</pocetno_stanje>"
            + "<grupa><sifra>G2</sifra><naziv>Sokovi</naziv></grupa>"
            + "<porezna_grupa><naziv>PDV 25%</naziv><stopa_pdv>2500</stopa_pdv></porezna_grupa></artikl>"
            + "</artikli>"
            + "<nacini_placanja><nacin_placanja><sifra_id>9</sifra_id><oznaka>Bon</oznaka><sifra>O</sifra></nacin_placanja></nacini_placanja>"
            + "<operateri><operater><sifra>7</sifra><oznaka>Ana</oznaka><lozinka>1234</lozinka><admin>true</admin></operater></operateri>"
            + "<partneri><partner><sifra>P1</sifra><naziv>Tvrtka d.o.o.</naziv><oib>" + Promet.OIB + "</oib></partner></partneri>"
            + "</maticni>";

    /**
     * Gives each test its own FTP root folder, deleted after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Promet promet;
    private DaoSession session;

    @Before
    public void setUp() throws Exception {
        // A new Promet per test; its session is the one every DAO call in this class uses.
        promet = new Promet();
        session = promet.session;
    }

    /**
     * The XML is encoded as UTF-8 so names such as Čaj reach the parser intact.
     */
    private void importXml(String xml) throws Exception {
        SyncData.create(SyncData.FileSetType.FISKALPHONE_NATIVE_XML, session)
                .importData(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), true);
    }

    @Test
    public void masterDataXmlImportsIntoTheTables() throws Exception {
        importXml(MATICNI);

        // Three articles, and only two groups because Kava and Čaj both name G1.
        assertEquals(3, session.getArtikliDao().count());
        assertEquals(2, session.getGrupeDao().count());
        Artikli sok = session.getArtikliDao().queryBuilder().where(ArtikliDao.Properties.Sifra.eq("S1")).unique();
        assertEquals("Sokovi", sok.getGrupe().getNaziv());
        assertEquals(2500, sok.getPorezneGrupe().getStopaPdv());
        assertEquals(24.0, sok.getPocetnoStanje(), 0);
        // All three articles name the same tax group, yet only one row with rate 2500 must exist
        // afterwards.
        assertEquals(1, session.getPorezneGrupeDao().queryBuilder().where(co.torrafen.fiskal.dao.PorezneGrupeDao.Properties.StopaPdv.eq(2500)).count());
        // deleteAll clears the unused payment methods and partners; admin in the file replaces the operators
        assertEquals("Bon", session.getNaciniPlacanjaDao().loadAll().get(0).getOznaka());
        assertEquals(1, session.getNaciniPlacanjaDao().count());
        assertEquals("Ana", session.getOperateriDao().loadAll().get(0).getOznaka());
        assertEquals(1, session.getOperateriDao().count());
        assertEquals("Tvrtka d.o.o.", session.getPartneriDao().loadAll().get(0).getNaziv());
        // A successful import sets this preference flag.
        assertTrue(promet.prefs.getBoolean(R.string.key_prvi_xml_import_uspjesan, false));
    }

    @Test
    public void aPartnerMarkedPrivateIsStoredAsPrivate() throws Exception {
        // Adds privatni and a status of 1 to the partner; the stored status must then equal the
        // ordinal of PartnerStatus.Privatni.
        importXml(MATICNI.replace("</oib></partner>", "</oib><privatni>true</privatni><status>1</status></partner>"));
        assertEquals(Common.PartnerStatus.Privatni.ordinal(), session.getPartneriDao().loadAll().get(0).getStatus());
    }

    @Test
    public void aBadRowIsReportedAndNothingIsImported() throws Exception {
        // Counted first so the test can show that a failed import leaves the table as it was.
        long artikala = session.getArtikliDao().count();
        try {
            // Drops the price of the third article (S1); the import must fail with a message
            // naming the missing field.
            importXml(MATICNI.replace("<cijena>250</cijena>", ""));
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("cijena"));
        }
        // The count is unchanged, so Kava and Čaj, which precede the bad row, were not kept
        // either.
        assertEquals(artikala, session.getArtikliDao().count());
        // Payment methods stay at five rather than the single one in the file, so that table was
        // not replaced either.
        assertEquals(5, session.getNaciniPlacanjaDao().count());
    }

    /** Two receipts (one with two lines) and a day's close, as the Z screen does it. */
    private Z zakljucenDan() throws Exception {
        // The first receipt is dated a minute back so it comes before the second; together they
        // hold three lines (Kava and Čaj, then Kava).
        PorezneGrupe pdv25 = promet.porez("PDV 25%", 2500);
        Artikli kava = promet.artikl("K1", "Kava", 150, pdv25);
        Artikli caj = promet.artikl("C1", "Čaj", 120, pdv25);
        promet.racun(1, new Date(System.currentTimeMillis() - 60000), kava, caj);
        promet.racun(2, new Date(), kava);
        return new ZakljucakBlagajne(session).createNextZReport();
    }

    @Test
    public void nativeZExportHoldsItsReceiptsAndLines() throws Exception {
        Z z = zakljucenDan();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SyncData.create(SyncData.FileSetType.FISKALPHONE_NATIVE_XML, session).exportData(z, out);
        String xml = out.toString("UTF-8");

        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one is the number
        // of occurrences: two receipts and three lines.
        assertEquals(2, xml.split("<racun>", -1).length - 1);
        assertEquals(3, xml.split("<stavka>", -1).length - 1);
        // Text fields are written as CDATA.
        assertTrue(xml, xml.contains("<naziv><![CDATA[Čaj]]></naziv>"));
    }

    @Test
    public void synesisZExportIsFixedWidthInWindows1250() throws Exception {
        Z z = zakljucenDan();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SyncData.create(SyncData.FileSetType.SYNESIS, session).exportData(z, out);
        // Decoded as windows-1250 and split on CRLF, the record separator of this format.
        String[] lines = new String(out.toByteArray(), Charset.forName("windows-1250")).split("\r\n");

        // One header line plus one line per distinct article.
        assertEquals(3, lines.length);
        // The header ends with the Z id zero-padded to seven digits; an id of 3 gives "0000003".
        assertEquals(15, lines[0].length());
        assertTrue(lines[0].endsWith(String.format("%07d", z.getId())));
        // The field widths in the expected line below add up to 106: 13 + 25 + 6 + 10 + 10 + 12 +
        // 10 + 10 + 10.
        assertEquals(106, lines[1].length());
        assertEquals(106, lines[2].length());
        // C1 Čaj, one piece at 1.20 with 25% VAT: amount 120, VAT 24
        // sorted by name; Kava, two pieces at 1.50 with 25% VAT: amount 3.00, VAT 0.60, no discount
        assertEquals("K1           Kava                     kom  1" + "0000002000" + "0000000150" + "000000000300"
                + "0000000060" + "0000000000" + "1     2500", lines[1]);
        assertTrue(lines[2].startsWith("C1           Čaj                      kom  1"));
        // Č is one byte, 0xC8, in windows-1250
        assertTrue(new String(out.toByteArray(), StandardCharsets.ISO_8859_1).contains("\u00C8aj"));
    }

    /** A Z export file made as the Z screen makes it, then handed to the export service. */
    private File izvozZ(Z z) throws Exception {
        // Builds the file the way the Z screen does: a temp file in the uploads folder, with its
        // name and extension taken from the SyncData format.
        SyncData syncData = SyncData.create(SyncData.FileSetType.FISKALPHONE_NATIVE_XML, session);
        File txtFile = File.createTempFile(syncData.baseFileName(), syncData.fileExtension(), Common.getUploadsFolder(promet.app));
        syncData.exportData(z, new FileOutputStream(txtFile));
        // startExport only queues an intent; the next two lines take that intent from the shadow
        // and run onHandleIntent directly, so the FTP upload finishes before this method returns.
        ExportIntentService.startExport(promet.app, txtFile, syncData.fileName(), "Z " + z.getZaDatum(), null, syncData.mimeType(), Export.FOLDER_FTP);
        Intent intent = shadowOf(promet.app).getNextStartedService();
        Robolectric.buildIntentService(ExportIntentService.class, intent).create().get().onHandleIntent(intent);
        return txtFile;
    }

    private void ftpNa(int port) {
        promet.prefs.saveString(R.string.key_ftp_server, "127.0.0.1");
        promet.prefs.saveInt(R.string.key_ftp_port, port);
        promet.prefs.saveString(R.string.key_ftp_user, "fiskal");
        promet.prefs.saveString(R.string.key_ftp_password, "tajna");
        // The OIB becomes the first folder of the upload path that naFtpu rebuilds.
        promet.prefs.saveString(R.string.key_oib_poduzetnika, Promet.OIB);
    }

    private File naFtpu(File root, File poslano) {
        // an install without a licence runs in demo mode, whose uploads go under <OIB>-DEMO
        String oib = Promet.OIB + (FiskalApplicationBase.mCountry.isDemoMode() ? "-DEMO" : "");
        // For example, an upload named z123.xml is expected at <OIB>/PP1/1/Z/z123.xml under the
        // server root, or under <OIB>-DEMO in demo mode.
        return new File(root, oib + "/PP1/1/Z/" + poslano.getName());
    }

    @Test
    public void aZExportLandsOnTheFtpServer() throws Exception {
        File root = tmp.newFolder("ftp");
        // Port 0 lets the server pick a free port, which is read back with getPort.
        FtpStandIn ftp = new FtpStandIn(root, 0, "fiskal", "tajna");
        try {
            ftpNa(ftp.getPort());
            File poslano = izvozZ(zakljucenDan());
            File primljeno = naFtpu(root, poslano);
            assertTrue(primljeno.getPath(), primljeno.exists());
            // The received bytes must equal the local export byte for byte.
            assertArrayEquals(java.nio.file.Files.readAllBytes(poslano.toPath()), java.nio.file.Files.readAllBytes(primljeno.toPath()));
            // A delivered upload leaves no print job behind.
            assertEquals(0, session.getPrintJobsDao().count());
        } finally {
            ftp.stop();
        }
    }

    @Test
    public void aFileTheFtpServerRefusesWaitsAsAJob() throws Exception {
        File root = tmp.newFolder("ftp");
        FtpStandIn ftp = new FtpStandIn(root, 0, "fiskal", "tajna");
        try {
            ftpNa(ftp.getPort());
            // An empty file is enough, since this test only checks how a refusal is handled.
            File z = tmp.newFile("z.xml");
            // a folder of that name on the server: the server refuses the file
            assertTrue(naFtpu(root, z).mkdirs());
            // The authorization service is null here because only the FTP folder is used;
            // exportFile must report failure.
            assertFalse(new Export(promet.app, session, null).exportFile(z, z.getName(), "Z", null, Export.MIMETYPE_XML, Export.FOLDER_FTP));
            // The refused file is kept as one print job for a later retry.
            assertEquals(1, session.getPrintJobsDao().count());
        } finally {
            ftp.stop();
        }
    }

    @Test
    public void withTheServerDownTheUploadWaitsAsAJobUntilItIsUp() throws Exception {
        int port;
        // The socket is opened and closed only to obtain a free port that nothing listens on, so
        // the first upload fails; the server is started on that same port later.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        ftpNa(port);
        File poslano = izvozZ(zakljucenDan());
        assertEquals(1, session.getPrintJobsDao().count());
        // The failure also schedules exactly one unique work entry under UploadXMLJob.TAG.
        assertEquals(1, WorkManager.getInstance(promet.app).getWorkInfosForUniqueWork(UploadXMLJob.TAG).get().size());

        File root = tmp.newFolder("ftp");
        FtpStandIn ftp = new FtpStandIn(root, port, "fiskal", "tajna");
        try {
            promet.prefs.saveBoolean(R.string.key_google_login, true);
            // Built by hand with run attempt 1 and Runnable::run as the background executor, so
            // doWork runs inline on this thread.
            WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.<String>emptyList(),
                    new WorkerParameters.RuntimeExtras(), 1, 0, Runnable::run, null, null, null, null);
            ListenableWorker.Result result = new UploadXMLJob(promet.app, params).doWork();

            // The retry sends the queued file, which lands where a direct upload would.
            assertTrue(naFtpu(root, poslano).exists());
            assertEquals(ListenableWorker.Result.success(), result);
            // Drops the session's cached entities before checking that the print job was removed.
            session.clear();
            assertEquals(0, session.getPrintJobsDao().count());
        } finally {
            ftp.stop();
        }
    }
    @Test
    public void synesisArticleFileReadsBackAsTheSameArticles() throws Exception {
        // Starts from an empty article table so the file holds exactly the two articles below.
        session.getArtikliDao().deleteAll();
        Artikli kava = promet.artikl("K1", "Kava", 150, promet.porez("PDV 25%", 2500));
        // Kava gets an initial stock of 12; the exported line encodes it and the stock report must
        // show it after the round trip.
        kava.setPocetnoStanje(12);
        session.getArtikliDao().update(kava);
        promet.artikl("C1", "Čaj", 120, promet.porez("PDV 5%", 500));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SyncSynesis(session).exportArticles(out, false);
        // This article file separates records with CR only, unlike the CRLF of the Z export.
        String[] lines = new String(out.toByteArray(), Charset.forName("windows-1250")).split("\r");
        assertEquals(2, lines.length);
        assertEquals("2012000", lines[0].substring(64)); // 2: with stock, 012000: 12 in thousandths

        // Reading the same bytes back must not add rows: the count stays at two.
        SyncData.create(SyncData.FileSetType.SYNESIS, session).importData(new ByteArrayInputStream(out.toByteArray()), false);
        assertEquals(2, session.getArtikliDao().count());
        Artikli caj = session.getArtikliDao().queryBuilder().where(ArtikliDao.Properties.Sifra.eq("C1")).unique();
        assertEquals("Čaj", caj.getNaziv());
        assertEquals(120, caj.getCijena());
        // Čaj's name, price and its 5% rate (500) come back from the file.
        assertEquals(500, caj.getPorezneGrupe().getStopaPdv());
        ArtikliStanjeReport stanje = new ArtikliStanjeReport(null, promet.app, session);
        stanje.loadData();
        // The first line of the stock report must show an initial stock of 12.
        assertEquals(12, ((ArtikliStanjeReport.ArtikliStanjeReportLine) stanje.getDataLines().get(0)).initialStock, 0);
    }
}

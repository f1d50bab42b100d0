/*
 * Robolectric tests for two background jobs that talk to Google services through a GoogleServer
 * that GoogleTests sets up signed in. SpreadsheetUploadJob appends invoice rows under a header in
 * the spreadsheet named in the settings, then marks each uploaded invoice with a backup time.
 * ProcessMailQueueJob sends a queued mail as a MIME message with its attachment, then removes the
 * row and the file. Each job is built directly with params(), and its doWork runs on the test
 * thread. After each test, GoogleTests.reset is given the server.
 */
package co.torrafen.fiskal.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.MailQueue;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.fiskalizacija.FiskalTestSupport;
import co.torrafen.fiskal.fiskalizacija.RacunIspisNakonFiskalizacije;
import co.torrafen.fiskal.ui.activity.SettingsActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import standin.GoogleServer;
import standin.GoogleTests;

@RunWith(RobolectricTestRunner.class)
public class GoogleJobsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final DaoSession session = ((FiskalApplicationBase) app).getDaoSession();
    private GoogleServer server;

    @After
    public void stop() {
        GoogleTests.reset(server);
    }

    /**
     * Builds WorkerParameters with a fresh random id, the given input, no tags and default runtime
     * extras; Runnable::run as the executor runs background work on the calling thread, and the
     * remaining collaborators are null.
     */
    public static WorkerParameters params(Data input) {
        return new WorkerParameters(UUID.randomUUID(), input, Collections.<String>emptyList(), new WorkerParameters.RuntimeExtras(),
                0, 0, Runnable::run, null, null, null, null);
    }

    /**
     * Inserts an invoice of 1250 hundredths (12.50) at premises PP1, device 1, operator 1 and
     * payment method 1; its ZKI, "zki" plus the number, lets each sheet row be matched to its
     * invoice.
     */
    private Racuni racun(long broj) {
        Racuni r = new Racuni();
        r.setDate(new Date());
        r.setLocationCode("PP1");
        r.setElectronicDeviceId("1");
        r.setInvoiceNumber(broj);
        r.setInvoiceAmount(1250);
        r.setTotal(1250);
        r.setPaymentMethodId(1);
        r.setOperaterId(1L);
        r.setZki("zki" + broj);
        session.getRacuniDao().insert(r);
        return r;
    }

    @Test
    public void twoReceiptsAppendTwoRowsUnderTheHeaderAndGetTheirBackupTime() throws Exception {
        server = GoogleTests.signedIn();
        GoogleServer.DriveFile sheet = server.addSpreadsheet("Racuni", "root",
                Collections.singletonMap("List1", (List<List<Object>>) new ArrayList<List<Object>>()));
        // The job writes to the spreadsheet whose id is stored under key_racuni_data_file_id.
        SettingsActivityTest.postavi(SettingsActivityTest.postavke(), R.string.key_racuni_data_file_id, sheet.id);
        // Both invoices are in the database, but only the second is finished through fiskalize.
        Racuni prvi = racun(1), drugi = racun(2);
        // a transaction receipt isn't fiscalized by default: finishing it queues the upload to the sheet set in the settings
        drugi.setPaymentMethodId(3);
        // Persists the changed payment method before fiskalize loads the invoice by its id.
        drugi.update();
        // Installs a keystore so the app has a certificate for fiskalize.
        FiskalTestSupport.install((FiskalApplicationBase) app, FiskalTestSupport.DNAME, null);
        ((FiskalApplicationBase) app).getFiskalCertificate().fiskalize(session, drugi.getId(), RacunIspisNakonFiskalizacije.RacunOdrediste.NEMOJ_PRINTATI, null);

        // the queued job (it waits for a network, which Robolectric doesn't report) run with its own input
        UUID id = WorkManager.getInstance(app).getWorkInfosForUniqueWork(SpreadsheetUploadJob.TAG).get().get(0).getId();
        // Reads the queued job's stored input from WorkManager's database on a separate thread,
        // off the test's main thread, and waits for the result.
        Data input = Executors.newSingleThreadExecutor().submit(() -> WorkManagerImpl.getInstance(app).getWorkDatabase()
                .workSpecDao().getWorkSpec(id.toString()).input).get();
        // The job runs with exactly the input it was queued with; success means the upload
        // completed.
        assertEquals(ListenableWorker.Result.success(), new SpreadsheetUploadJob(app, params(input)).doWork());

        List<List<Object>> rows = server.sheets.get(sheet.id).get("List1");
        // Three rows: the header the job adds to the empty sheet plus one row per invoice, so the
        // first invoice, never passed to fiskalize, is uploaded too.
        assertEquals(3, rows.size());
        // The header has 18 columns; in the rows below, column 11 holds the ZKI and column 6 the
        // amount.
        assertEquals(18, rows.get(0).size());
        assertEquals("zki1", rows.get(1).get(11));
        assertEquals("zki2", rows.get(2).get(11));
        // The 1250 hundredths stored on the invoice appear as 12.5 in the sheet.
        assertEquals(12.5, rows.get(2).get(6));
        // Clearing cached entities makes the loads read the backup times the job wrote to the
        // database.
        session.clear();
        assertNotNull(session.getRacuniDao().load(prvi.getId()).getBackupTime());
        assertNotNull(session.getRacuniDao().load(drugi.getId()).getBackupTime());
    }

    @Test
    public void aQueuedReportMailGoesOutAsMimeWithItsAttachmentAndLeavesTheQueue() throws Exception {
        server = GoogleTests.signedIn();
        // The attachment is a temporary file whose deletion is checked at the end.
        File prilog = File.createTempFile("zakljucak", ".xml");
        Files.write(prilog.toPath(), "<z id=\"5\"/>".getBytes(StandardCharsets.UTF_8));
        MailQueue mail = new MailQueue();
        mail.setMimeType("text/html");
        mail.setBody("<p>Dnevno izvješće</p>");
        // Two addresses in one comma-separated field, expected as two recipients of the sent
        // message.
        mail.setRecipients("vlasnik@example.com, knjigovodja@example.com");
        mail.setSubject("Dnevno izvješće");
        mail.setAttachmentPath(prilog.getAbsolutePath());
        mail.setCreated(new Date());
        session.getMailQueueDao().insert(mail);

        // Data.EMPTY as input: the job finds the mail in the queue table.
        assertEquals(ListenableWorker.Result.success(), new ProcessMailQueueJob(app, params(Data.EMPTY)).doWork());

        assertEquals(1, server.sentMails.size());
        // Parses the raw bytes the server received as a MIME message.
        MimeMessage sent = new MimeMessage(Session.getInstance(new java.util.Properties()), new ByteArrayInputStream(server.sentMails.get(0)));
        assertEquals("Dnevno izvješće", sent.getSubject());
        assertEquals(2, sent.getAllRecipients().length);
        Multipart parts = (Multipart) sent.getContent();
        // Two parts: the HTML body first, then the attachment with the file's name and its exact
        // bytes.
        assertEquals(2, parts.getCount());
        assertTrue(parts.getBodyPart(0).isMimeType("text/html"));
        assertEquals(prilog.getName(), parts.getBodyPart(1).getFileName());
        assertEquals("<z id=\"5\"/>", new String(parts.getBodyPart(1).getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        // A sent mail leaves the queue, and its attachment file is deleted.
        assertEquals(0, session.getMailQueueDao().count());
        assertTrue(!prilog.exists());
    }
}

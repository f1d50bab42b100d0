/*
 * Tests cloud and local backups. Remote config comes from a properties file written into the app's
 * files directory under FirebaseRemoteConfig.REMOTE_FILE_NAME, and uploads land in
 * files/firebase-storage, where the tests read them directly. BackupWorker.schedule queues unique
 * work under UNIQUE_WORK_NAME, and BackupHandler writes a zip with the database, the settings and
 * the encrypted certificate password. backupNow instead hands a gzipped database copy to an export
 * service. The backup_all and backup_delay_hours config values switch cloud backup on and set its
 * delay.
 */
package co.torrafen.fiskal.util.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.jobs.GoogleJobsTest;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.util.SimpleProtector;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    private final FiskalApplicationBase app = (FiskalApplicationBase) RuntimeEnvironment.getApplication();
    /**
     * The directory where uploads land; tests inspect it in place.
     */
    private final File storage = new File(app.getFilesDir(), "firebase-storage");

    private void remoteConfig(String properties) throws Exception {
        // Each test that needs cloud backup writes backup_all=true here first.
        Files.write(new File(app.getFilesDir(), FirebaseRemoteConfig.REMOTE_FILE_NAME).toPath(), properties.getBytes(StandardCharsets.UTF_8));
    }

    @Before
    public void openDatabase() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // Opens the DAO session, so the database file exists before any backup copies it.
        app.getDaoSession();
    }

    private List<WorkInfo> enqueued() throws Exception {
        // Lists the work under the worker's unique name and keeps only the enqueued entries.
        List<WorkInfo> work = new ArrayList<>(WorkManager.getInstance(app).getWorkInfosForUniqueWork(BackupWorker.UNIQUE_WORK_NAME).get());
        work.removeIf(w -> w.getState() != WorkInfo.State.ENQUEUED);
        return work;
    }

    @Test
    public void cloudBackupLeavesAZipWithTheDatabaseAndSettingsInStorage() throws Exception {
        remoteConfig("backup_all=true\n");
        FiskalPreferences prefs = FiskalPreferences.getInstance(app);
        prefs.saveString(R.string.key_oib_poduzetnika, "12345678903");
        prefs.saveString(R.string.key_oznaka_pp, "PP1");
        prefs.saveString(R.string.key_oznaka_npu, "2");

        // as the backup menu item does: the worker runs five seconds later
        BackupWorker.schedule(app, true);
        // Up to 500 rounds, each moving the main looper 100 ms ahead and sleeping 10 ms: the delay
        // passes in about 50 rounds, and the rest leaves time for the upload.
        for (int i = 0; i < 500 && !prefs.isBackedUpInitially(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }

        // Uploads are filed under the package name and then the three values set above, in order.
        File folder = new File(storage, "fiskal-backup/backups/" + app.getPackageName() + "/12345678903/PP1/2");
        // The .metadata files are skipped, which must leave exactly one backup.
        File[] backups = folder.listFiles((dir, name) -> !name.endsWith(".metadata"));
        assertEquals(1, backups.length);
        // The file name ends with the same three values joined by dashes.
        assertTrue(backups[0].getName().endsWith("-12345678903-PP1-2"));
        Set<String> entries = new HashSet<>();
        try (ZipFile zip = new ZipFile(backups[0])) {
            for (ZipEntry e : java.util.Collections.list(zip.entries())) entries.add(e.getName());
            // The shared preferences file is stored under its default name, the package name plus
            // "_preferences.xml".
            String settings = new String(zip.getInputStream(zip.getEntry(app.getPackageName() + "_preferences.xml")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(settings, settings.contains("12345678903"));
        }
        assertTrue(entries.toString(), entries.contains(Common.DBNAME));
        String metadata = new String(Files.readAllBytes(new File(backups[0].getPath() + ".metadata").toPath()), StandardCharsets.UTF_8);
        assertTrue(metadata, metadata.contains("oib=12345678903"));
        assertTrue(prefs.isBackedUpInitially());
    }

    @Test
    public void cloudBackupHoldsTheCertificatePasswordEncrypted() throws Exception {
        remoteConfig("backup_all=true\n");

        new BackupHandler(app).backupAllToStorage();

        // The first file under storage that is not metadata is the backup.
        File backup = Files.walk(storage.toPath()).map(Path::toFile).filter(f -> f.isFile() && !f.getName().endsWith(".metadata")).findFirst().get();
        try (ZipFile zip = new ZipFile(backup)) {
            // The password entry is found by name prefix, and its content must decrypt with
            // SimpleProtector to the demo certificate password.
            ZipEntry password = java.util.Collections.list(zip.entries()).stream().filter(e -> e.getName().startsWith("password")).findFirst().get();
            assertEquals(app.getString(R.string.password_demo_cert),
                    SimpleProtector.decrypt(new String(zip.getInputStream(password).readAllBytes(), StandardCharsets.UTF_8)));
        }
    }

    @Test
    public void aFailedUploadIsRetriedAndNotTakenForTheInitialBackup() throws Exception {
        remoteConfig("backup_all=true\n");
        // An empty file in place of the storage directory makes the upload fail.
        Files.write(storage.toPath(), new byte[0]);

        ListenableWorker.Result result = new BackupWorker(app, GoogleJobsTest.params(Data.EMPTY)).doWork();

        // The worker asks WorkManager to retry, and the initial-backup flag stays unset.
        assertEquals(ListenableWorker.Result.retry(), result);
        assertFalse(FiskalPreferences.getInstance(app).isBackedUpInitially());
    }

    @Test
    public void backupNowHandsTheGzippedDatabaseWithCurrentSettingsToTheExport() throws Exception {
        FiskalPreferences.getInstance(app).saveString(R.string.key_oib_poduzetnika, "12345678903");

        // backupNow needs no remote config; it starts an export service with the file path, name
        // and base path as extras.
        new BackupHandler(app).backupNow(app.getDaoSession(), "kopija");

        Intent export = shadowOf(app).getNextStartedService();
        assertEquals("kopija.db.gz", export.getStringExtra("file_name"));
        assertEquals("backup", export.getStringExtra("basepath"));
        File copy = File.createTempFile("kopija", ".db");
        // The file in the "file" extra is gzip; it is unpacked to a temporary file and opened
        // read-only as SQLite.
        try (InputStream in = new GZIPInputStream(new FileInputStream(export.getStringExtra("file")))) {
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("select count(*) from POSTAVKE where OIB_PODUZETNIKA = ?", new String[] {"12345678903"})) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }
    }

    @Test
    public void backupIsOffUntilRemoteConfigTurnsItOn() throws Exception {
        // Without backup_all, neither call creates the storage directory or enqueues work.
        new BackupHandler(app).backupAllToStorage();
        BackupWorker.schedule(app, false);

        assertFalse(storage.exists());
        assertTrue(enqueued().isEmpty());
    }

    @Test
    public void workerIsEnqueuedForTheConfiguredHours() throws Exception {
        remoteConfig("backup_all=true\nbackup_delay_hours=6\n");

        BackupWorker.schedule(app, false);

        List<WorkInfo> work = enqueued();
        assertEquals(1, work.size());
        // The work spec is read on a separate single-thread executor, not on the test thread.
        long delay = Executors.newSingleThreadExecutor().submit(() -> WorkManagerImpl.getInstance(app).getWorkDatabase()
                .workSpecDao().getWorkSpec(work.get(0).getId().toString()).initialDelay).get();
        // Worked: 6 hours is 21,600,000 ms, so the delay must fall in [21,600,000, 21,660,000), a
        // minute of slack.
        assertTrue(String.valueOf(delay), delay >= TimeUnit.HOURS.toMillis(6) && delay < TimeUnit.HOURS.toMillis(6) + 60000);
    }
}

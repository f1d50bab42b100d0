/*
 * Tests the update check in InstallNewApkService against a local licence server that serves APK
 * files from a temporary directory. A version newer than the installed one is enqueued with the
 * download manager. The test then acts as the download service, fetching the file and broadcasting
 * completion, after which the app starts an installer intent whose content holds the same bytes.
 * An equal version downloads nothing, and a stopped server leads to an error toast.
 */
package co.torrafen.fiskal.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;

import standin.LicencaServer;

@RunWith(RobolectricTestRunner.class)
public class InstallNewApkServiceTest {

    private final FiskalApplicationBase app = (FiskalApplicationBase) RuntimeEnvironment.getApplication();
    /**
     * These bytes are served as the APK and compared byte for byte with what the installer is
     * handed.
     */
    private final byte[] apk = "novi APK".getBytes();
    private File apkDir;
    private LicencaServer server;

    @Before
    public void startWebService() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // Each test gets its own temporary directory of served files, and the server is stopped
        // again after the test.
        apkDir = Files.createTempDirectory("apk").toFile();
        server = new LicencaServer(0, apkDir);
        // Points the app's web service URL at the local server so the check contacts it.
        FiskalPreferences.getInstance(app).saveString(R.string.key_webservice_url, server.getUrl());
        // Both storage permissions are granted to the application before any check runs.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void stopWebService() {
        server.stop();
    }

    private ShadowDownloadManager downloads() {
        // Robolectric's shadow of the download manager records enqueued requests and lets the test
        // read and change them.
        return Shadow.extract(app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private void check() {
        InstallNewApkService service = Robolectric.buildService(InstallNewApkService.class).create().get();
        // The service runs on the test thread with the manual-check flag set; idling afterwards
        // runs toasts and broadcasts posted to the main looper.
        service.onHandleWork(new Intent().putExtra(InstallNewApkService.EXTRA_MANUAL_CHECK, true));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // Version 110200 in the file name is newer than 110100, which the next test shows counts
        // as already installed.
        Files.write(new File(apkDir, app.getPackageName() + "-110200.apk").toPath(), apk);

        check();

        // The service keeps the enqueued download's id under key_download_id, where -1 would mean
        // nothing was stored.
        long id = FiskalPreferences.getInstance(app).getLong(R.string.key_download_id, -1);
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(id));
        // the system's download service: fetch the file to the destination asked, then report it
        File destination = new File(request.getDestination().getPath());
        destination.getParentFile().mkdirs();
        try (InputStream in = new URL(request.getUri().toString()).openStream(); OutputStream out = Files.newOutputStream(destination.toPath())) {
            in.transferTo(out);
        }
        // Marking the request successful and broadcasting DOWNLOAD_COMPLETE with the same id is
        // the signal the app's receiver acts on.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();

        // The installer gets a content URI; reading it through the content resolver checks that it
        // resolves to the downloaded bytes.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(apk, in.readAllBytes());
        }
    }

    @Test
    public void theInstalledVersionDownloadsNothing() throws Exception {
        Files.write(new File(apkDir, app.getPackageName() + "-110100.apk").toPath(), apk);

        check();

        // The same version as installed must enqueue no download.
        assertEquals(0, downloads().getRequestCount());
        assertEquals(app.getString(R.string.errNajnovija_verzija_aplikacije_vec_je_instalirana_na_ovom_uredjaju), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutTheWebServiceTheCheckSaysSo() {
        // With the server stopped, the stored URL leads to nothing listening.
        server.stop();

        check();

        assertEquals(app.getString(R.string.errNeuspjesno_povezivanje_sa_serverom), ShadowToast.getTextOfLatestToast());
        // A failed check must start no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

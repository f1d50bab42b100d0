/*
 * Checks the server for a newer app version and, when one exists, downloads its APK into the
 * public Downloads folder through DownloadManager. Work arrives through enqueueCheck. onHandleWork
 * compares the installed version code with the server's and, on a manual check or a failed
 * connection, shows toasts on the main thread through handler. It then hands the chosen URL to
 * downloadApk. That method asks for storage permissions, and only when they are granted does it
 * remove earlier files and enqueue the download, whose ID is saved in preferences.
 */
package co.torrafen.fiskal.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.JobIntentService;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.webservice.ResponseVersion;
import co.torrafen.fiskal.webservice.WebService;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Calendar;
import java.util.List;

import permissions.PermissionCallback;
import permissions.PermissionRequest;

public class InstallNewApkService extends WakefulIntentService {

    public static final String EXTRA_MANUAL_CHECK = "MANUAL_CHECK";

    /**
     * Created in onCreate, which runs on the main thread, so toasts posted from the worker thread
     * are shown there.
     */
    Handler handler;

    /**
     * Set in onHandleWork before any download starts; startDownload relies on it to save the
     * download ID.
     */
    private FiskalPreferences preferences;

    private void deleteOldApks() {
        File downloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Matches any file in Downloads whose name begins with the package name.
        File[] files = downloadFolder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                return s.startsWith(InstallNewApkService.this.getPackageName());
            }
        });
        // listFiles returns null when the folder cannot be read, and then nothing is deleted.
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private void startDownload(String urlDownload) {
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(urlDownload);
        int versionCode = FiskalPreferences.getInstance(this).getIntRes(R.string.key_verzija_na_serveru, 0);
        // With server version 57 saved under key_verzija_na_serveru, the title becomes the app
        // name followed by -57 and the file name gets .apk appended; a missing value gives -0.
        String fileNameTitle = getString(R.string.app_name) + "-" + versionCode;
        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setAllowedOverRoaming(false)
                .setDescription(getString(R.string.InstallNewApkService_preuzimanje_nove_verzije))
                .setTitle(fileNameTitle)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileNameTitle + ".apk")
                .setMimeType("application/vnd.android.package-archive");

        long downloadId = manager.enqueue(request);
        preferences.saveLong(R.string.key_download_id, downloadId);
    }

    public static void enqueueCheck(Context context, boolean manual) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_MANUAL_CHECK, manual);
        JobIntentService.enqueueWork(context, InstallNewApkService.class, BaseIntentService.JOB_ID_INSTALL_NEW, intent);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void downloadApk(final String url) {
        PermissionRequest.with(this).setCallback(new PermissionCallback() {
            @Override
            public void onGranted() {
                InstallNewApkService.this.deleteOldApks();
                InstallNewApkService.this.startDownload(url);
            }

            @Override
            public void onDenied(List<String> list) {
                // A denial only records an exception; no download happens.
                FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("Korisnik je zabranio download nove verzije"));
            }
        }).setDeniedMessage(getString(R.string.bez_dozvole_nema_instalacije)).setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).check();


    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Stays 0 if the package lookup fails, so any positive server version counts as newer.
        int versionCode = 0;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        preferences = FiskalPreferences.getInstance(this);
        ResponseVersion response = WebService.checkVersion(this, preferences);
        if (!response.success) {
            handler.post(new ToastRunnable(this, getString(R.string.errNeuspjesno_povezivanje_sa_serverom)));
            return;
        }

        // osvježena provjera od sada
        preferences.saveLong(R.string.key_verzija_zadnja_provjera, Calendar.getInstance().getTimeInMillis());

        Bundle extras = intent.getExtras();
        boolean manual = false;
        if (extras != null) {
            manual = extras.getBoolean(EXTRA_MANUAL_CHECK);
        }

        // An installed version equal to or higher than the server's ends the check, and only a
        // manual check tells the user.
        if (versionCode >= response.version) {
            if (manual) {
                handler.post(new ToastRunnable(this, getString(R.string.errNajnovija_verzija_aplikacije_vec_je_instalirana_na_ovom_uredjaju)));
            }
            return;
        }

        if (manual) {
            handler.post(new ToastRunnable(this, getString(R.string.pokrenuto_preuzimanje)));
        }

        String downloadUrl = response.urlDownload;
        // An empty or null URL from the server falls back to a default built from the version
        // number.
        if (TextUtils.isEmpty(downloadUrl)) {
            downloadUrl = WebService.defaultDownloadUrl(response.version);
        }

        downloadApk(downloadUrl);
    }

    private class ToastRunnable implements Runnable {
        private final Context context;
        String message;

        public ToastRunnable(Context context, String message) {
            this.context = context;
            this.message = message;
        }

        @Override
        public void run() {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}

package co.torrafen.fiskal.util.backup;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import org.joda.time.format.ISODateTimeFormat;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Postavke;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.util.Preferences;
import co.torrafen.fiskal.util.SimpleProtector;
import co.torrafen.fiskal.util.Zip;
import co.torrafen.fiskal.uvoz_izvoz.ExportIntentService;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;

import timber.log.Timber;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

import org.joda.time.DateTime;

public class BackupHandler {

    private final Context context;
    private final FiskalPreferences preferences;
    private final String backupFolder = "backups";

    public BackupHandler(Context context) {
        this.context = context;
        this.preferences = FiskalPreferences.getInstance(context);
    }

    /**
     * Compresses the database into a gzip file.
     *
     * @return File pointer to the gzipped database
     */
    private File compressDatabase(DaoSession session) throws IOException {
        // get the database
        File original = new File(session.getDatabase().getPath());

        File gzipped = File.createTempFile("sqlite.db", ".gzip", Common.getUploadsFolder(context));

        // copy the database to gzipped file using the GZIP stream
        InputStream in = new FileInputStream(original);
        OutputStream out = new FileOutputStream(gzipped);
        GZIPOutputStream zipOut = new GZIPOutputStream(new BufferedOutputStream(out));
        byte[] buffer = new byte[2048];
        int len;
        while ((len = in.read(buffer)) > 0) {
            zipOut.write(buffer, 0, len);
        }
        in.close();
        zipOut.close();
        out.close();

        return gzipped;
    }

    private File createBackupZip() throws IOException {
        File database = context.getDatabasePath(Common.DBNAME);
        File preferencesFile = new Preferences(context).getPreferencesFile();

        ArrayList<File> filesForBackup = new ArrayList<>();
        File passwordFile = null;

        String demoPassword = null;

        Timber.d("Creating certificate file...");
        try {
            // copy the assets file to the actual certificate, if already not present
            String certPath = context.getFilesDir() + File.separator + Common.CERTIFIKAT_FILE_NAME;
            File certFile = new File(certPath);

            // backup database & preferences
            filesForBackup.add(database);
            filesForBackup.add(preferencesFile);

            if (!certFile.exists()) {
                InputStream in = context.getAssets().open("demo_cert.pfx");
                OutputStream out = new FileOutputStream(certFile);
                byte[] buffer = new byte[5000];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                in.close();
                out.close();

                demoPassword = context.getString(R.string.password_demo_cert);
            }
            filesForBackup.add(certFile);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        try {

            // generate the passwords file
            passwordFile = File.createTempFile("password", ".txt", Common.getUploadsFolder(context));
            OutputStream out = new FileOutputStream(passwordFile);

            // demo certificate password if the demo certificate was copied, otherwise the stored one
            String passwordToEncrypt = demoPassword != null
                    ? demoPassword
                    : SimpleProtector.decrypt(this.preferences.getString(R.string.key_password, null));
            out.write(SimpleProtector.encrypt(passwordToEncrypt).getBytes());
            out.close();

            filesForBackup.add(passwordFile);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        String backedUpOib = this.preferences.getString(R.string.key_oib_poduzetnika, "oib_nepoznat");

        String prefix = "ZIP";
        if (!TextUtils.isEmpty(backedUpOib) && backedUpOib.length() >= 3) {
            // include OIB/PP/NPU in the filename
            prefix = backedUpOib
                    + "-" + this.preferences.getString(R.string.key_oznaka_pp, "NN")
                    + "-" + this.preferences.getString(R.string.key_oznaka_npu, "1")
                    + "-";
        }

        File zippedBackupFile = File.createTempFile(prefix, ".zip", Common.getUploadsFolder(context));

        Timber.d("Creating ZIP file...");
        File zipped = Zip.zip(filesForBackup, zippedBackupFile);

        // cleanup
        if (passwordFile != null)
            passwordFile.delete();
        preferencesFile.delete();

        return zipped;
    }

    /**
     * Hands the gzipped database over to the export service.
     */
    private void shareBackup(File gzippedDbFile, String prefix) {
        String timeSubject = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, FiskalApplicationBase.mCountry.getLocale())
                .format(System.currentTimeMillis());
        String subject = Common.removeDiacritics(context.getString(R.string.SettingsActivity_gzip_komprimirana_sqlite_baza_stanje_));

        ExportIntentService.startExport(
                context,
                gzippedDbFile,
                prefix + ".db.gz", subject + timeSubject, null, "application/gzip", "backup");
    }


    public void backupAllToStorage() throws Exception {
        RemoteConfig remoteConfig = new RemoteConfig();
        if (!remoteConfig.isBackupAll())
            return;

        String firebaseUrl = remoteConfig.getFirebaseUrl();

        Timber.d("backupAllToStorage firebaseUrl %s", firebaseUrl);

        String oibPoduzetnika = preferences.getString(R.string.key_oib_poduzetnika, "oib_nepoznat");
        String pp = preferences.getString(R.string.key_oznaka_pp, "NN");
        String npu = preferences.getString(R.string.key_oznaka_npu, "1");

        String timestamp = ISODateTimeFormat.basicDateTime().print(new DateTime());
        File backupFile = createBackupZip();

        Timber.d("ZIP file created...");
        StorageReference storageReference = FirebaseStorage.getInstance()
                .getReferenceFromUrl(firebaseUrl)
                .child(String.format("%s/%s/%s/%s/%s", backupFolder, context.getPackageName(), oibPoduzetnika, pp, npu))
                .child(String.format("%s-%s-%s-%s", timestamp, oibPoduzetnika, pp, npu));

        StorageMetadata metadata = new StorageMetadata.Builder()
                .setCustomMetadata("oib", oibPoduzetnika)
                .setCustomMetadata("pp", pp)
                .setCustomMetadata("npu", npu)
                .setCustomMetadata("timestamp", timestamp)
                .build();

        Tasks.await(storageReference.putFile(Uri.fromFile(backupFile), metadata));
    }

    public void backupNow(final DaoSession session, String prefix) throws IOException {
        // replace the stored settings with the current preferences before backup
        FiskalApplicationBase.getAnalytics().logEvent("BACKUP");
        session.runInTx(new Runnable() {
            @Override
            public void run() {
                Postavke settings = preferences.loadSettings(null);
                session.getPostavkeDao().deleteAll();
                session.getPostavkeDao().insert(settings);
            }
        });

        File gzippedDbFile = compressDatabase(session);
        shareBackup(gzippedDbFile, prefix);
    }

}

/*
 * Uploads one file either to an FTP server or to Google Drive, depending on basepath, and shows
 * progress and result in a single notification. Both targets build the remote location from the
 * oib, pp and npu preferences. A successful upload deletes the PrintJobs row it came from, if any.
 * On any exception it stores a new PrintJobs row holding the upload parameters, but only for a
 * first attempt. It then enqueues UploadXMLJob and returns false.
 */
package co.torrafen.fiskal.uvoz_izvoz;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.PrintJobs;
import co.torrafen.fiskal.jobs.UploadXMLJob;
import co.torrafen.fiskal.login.LoginAppAuthActivity;
import co.torrafen.fiskal.ui.fragment.DriveFilePickerFragment;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.FileContent;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import net.openid.appauth.AuthorizationService;

import de.greenrobot.dao.AbstractDao;

public class Export {
    public static final String FOLDER_BACKUP = "backup";
    public static final String FOLDER_Z = "Z";
    public static final String FOLDER_RACUNI = "log";
    public static final String FOLDER_FURS = "furs";
    /**
     * Passed as basepath, this value selects the FTP branch of exportFile instead of naming a
     * Drive folder.
     */
    public static final String FOLDER_FTP = "ftp";
    public static final String MIMETYPE_XML = "text/xml";
    public static final String MIMETYPE_OCTET = "application/octet-stream";

    private final Context context;
    private final DaoSession daoSession;
    private final FiskalPreferences preferences;
    private final AuthorizationService authService;
    private final NotificationManager notificationManager;

    public Export(Context context, DaoSession daoSession, AuthorizationService authService) {
        this.context = context;
        this.daoSession = daoSession;
        preferences = FiskalPreferences.getInstance(context);
        this.authService = authService;
        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Every call posts under the same id, so each notice replaces the previous one. The
     * upload-in-progress calls pass ongoing true, and the success and retry notices pass false.
     * The content intent wraps an empty Intent.
     */
    public void showNotification(CharSequence contentTitle, CharSequence contentText, CharSequence tickerText, boolean ongoing) {
        PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext())
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setTicker(tickerText)
                .setSmallIcon(R.drawable.ic_stat_info)
                .setAutoCancel(true)
                .setOngoing(ongoing)
                .setChannelId("fiskalphone_notification_channel_1")
                .setContentIntent(contentIntent);

        notificationManager.notify(9, builder.build());
    }

    /**
     * A non-null job means this call retries a stored job, and that row is deleted once the upload
     * succeeds. The method returns true on success and false after any exception. An exception is
     * never rethrown to the caller.
     */
    public boolean exportFile(File file, final String fileName, String opis, PrintJobs job, String mimeType, String basepath) {
        com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
        // The device's ANDROID_ID is appended on a new line. The same combined text goes into the
        // Drive description and into any retry job.
        String opisFinal = opis + "\n" + "ANDROID_ID=" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        body.setName(fileName);
        body.setDescription(opisFinal);
        body.setMimeType(mimeType);
        FiskalPreferences prefs = FiskalPreferences.getInstance(context);
        try {
            if (FOLDER_FTP.equals(basepath)) {
                showNotification(context.getString(R.string.Export_spremam_na_ftp_notification), fileName, context.getString(R.string.Export_spremam_na_ftp_notification), true);
                Log.i("FiskalPhone", "spremam na FTP");
                // In demo mode the oib gets a suffix, so "12345" becomes "12345-DEMO" and demo
                // uploads land in separate folders. Slashes and spaces in pp become underscores,
                // so "PP 1/2" becomes "PP_1_2" and stays one path segment.
                String oib = prefs.getString(R.string.key_oib_poduzetnika, "OIB") + (FiskalApplicationBase.mCountry.isDemoMode() ? "-DEMO" : "");
                String pp = prefs.getString(R.string.key_oznaka_pp, "PP").replace('/', '_').replace(' ', '_');
                String npu = prefs.getOznakaNpu();
                // Each FTP setting falls back to a bundled resource value when its preference is
                // absent.
                Ftp ftp = new Ftp(prefs.getStringRes(R.string.key_ftp_server, R.string.ftp_server), prefs.getInt(R.string.key_ftp_port, context.getResources().getInteger(R.integer.ftp_port)), prefs.getStringRes(R.string.key_ftp_user, R.string.ftp_user), prefs.getStringRes(R.string.key_ftp_password, R.string.ftp_password));
                // The oib, pp and npu values become the three directory levels that Ftp creates
                // under the server root.
                ftp.connect(oib, pp, npu);
                // The FTP branch always uploads into FOLDER_Z, whatever basepath is, and keeps
                // the local file; a retried job is done once sent.
                ftp.upload(FOLDER_Z, file, false);
                ftp.disconnect();
                if (job != null) job.delete();

            } else {
                showNotification(context.getString(R.string.Export_spremam_na_gd_notification), fileName, context.getString(R.string.Export_spremam_na_gd_notification), true);
                Log.i("FiskalPhone", "spremam na Google drive");
                // The OAuth credential for Drive is built from the AppAuth service passed to the
                // constructor.
                Credential credential = LoginAppAuthActivity.buildCredential(context, authService);
                // A preference can override the Drive API root URL. Without it, the library
                // default is used.
                Drive drive = new Drive.Builder(AndroidHttp.newCompatibleTransport(), JacksonFactory.getDefaultInstance(), credential)
                        .setRootUrl(prefs.getString(R.string.key_google_api_url, Drive.DEFAULT_ROOT_URL))
                        .setApplicationName(context.getString(R.string.app_name)).build();
                FileContent mediaContent = new FileContent(mimeType, file);
                String oib = prefs.getString(R.string.key_oib_poduzetnika, "OIB") + (FiskalApplicationBase.mCountry.isDemoMode() ? "-DEMO" : "");
                String pp = prefs.getString(R.string.key_oznaka_pp, "PP").replace('/', '_').replace(' ', '_');
                // With oib "12345", pp "PP_1", npu "1" and basepath "Z", this gives
                // "<gd_root_folder>/12345-PP_1-1/Z".
                String filePath = String.format("%s/%s-%s-%s/%s", context.getString(R.string.gd_root_folder), oib, pp, prefs.getOznakaNpu(), basepath);
                // The returned list becomes the parents of the new Drive file, so it is created
                // inside the deepest folder of filePath.
                List<String> roditelji = DriveFilePickerFragment.findOrCreateFolders(drive, filePath);
                body.setParents(roditelji);
                // If execute throws, the local file is not deleted below, so the retry job can
                // still point at it.
                drive.files().create(body, mediaContent).execute();
                mediaContent.getInputStream().close();
                // The local copy is removed only after Drive accepted the upload and the stream
                // was closed.
                file.delete();
                if (job != null) job.delete();
            }
            // This non-ongoing notice replaces the ongoing upload notice from either branch.
            showNotification(context.getString(R.string.Export_uspjesno_spremljeno_notification), fileName, null, false);
        } catch (Exception e) {
            e.printStackTrace();
            // Only a first attempt gets stored. A failed retry keeps its existing job row and is
            // simply enqueued again below.
            if (job == null) {
                // store the upload as a print job so it can be retried later
                try {
                    AbstractDao jobs = daoSession.getPrintJobsDao();
                    PrintJobs newJob = new PrintJobs();
                    newJob.setMimeType(mimeType);
                    // The retry reads the file back from this absolute path, so the file must
                    // still be on disk.
                    newJob.setFilePath(file.getAbsolutePath());
                    newJob.setCreated(Calendar.getInstance().getTime());
                    newJob.setFileName(fileName);
                    newJob.setHeading("job " + fileName);
                    newJob.setDescription(opisFinal);
                    newJob.setBasepath(basepath);
                    newJob.setError(null);
                    jobs.insert(newJob);

                    showNotification(context.getString(R.string.Export_pokusat_cemo_kasnije_notification), fileName, null, false);

                } catch (Exception e1) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
            // This is reached on every failure, including failed retries and failures to store the
            // job.
            UploadXMLJob.enqueue(context);
            return false;
        }
        return true;
    }

}

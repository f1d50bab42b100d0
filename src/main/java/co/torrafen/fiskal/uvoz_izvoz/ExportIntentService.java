/*
 * Runs file uploads on the IntentService worker thread. startExport packs its arguments into
 * intent extras. onHandleIntent rebuilds them, reloads the retry job by id when one was given, and
 * passes everything to Export.exportFile. It uses a fresh authorization service, which is disposed
 * afterwards.
 */
package co.torrafen.fiskal.uvoz_izvoz;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.PrintJobs;

import java.io.File;

import net.openid.appauth.AuthorizationService;

/**
 * Salje jednu datoteku u pozadini preko Export.exportFile: na FTP (basepath Export.FOLDER_FTP) ili
 * na Google Drive. Neuspjelo slanje Export sprema kao posao za kasnije.
 */
public class ExportIntentService extends IntentService {
    /**
     * Extra keys shared by startExport and onHandleIntent; both sides must use the same names.
     */
    private static final String EXTRA_FILE = "file";
    private static final String EXTRA_FILE_NAME = "file_name";
    private static final String EXTRA_OPIS = "opis";
    private static final String EXTRA_JOB_ID = "job_id";
    private static final String EXTRA_MIME_TYPE = "mime_type";
    private static final String EXTRA_BASEPATH = "basepath";

    public ExportIntentService() {
        super("ExportIntentService");
    }

    /**
     * Argumenti su isti kao kod Export.exportFile; job je null za prvo slanje.
     */
    public static void startExport(Context context, File file, String fileName, String opis, PrintJobs job, String mimeType, String basepath) {
        Intent intent = new Intent(context, ExportIntentService.class);
        // Only the path travels in the intent, so the file must still exist when the service
        // handles it.
        intent.putExtra(EXTRA_FILE, file.getAbsolutePath());
        intent.putExtra(EXTRA_FILE_NAME, fileName);
        intent.putExtra(EXTRA_OPIS, opis);
        if (job != null) {
            // The job goes by id and is reloaded in onHandleIntent. The job must already be saved,
            // because a null id throws here.
            intent.putExtra(EXTRA_JOB_ID, job.getId().longValue());
        }
        intent.putExtra(EXTRA_MIME_TYPE, mimeType);
        intent.putExtra(EXTRA_BASEPATH, basepath);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DaoSession daoSession = ((FiskalApplicationBase) getApplicationContext()).getDaoSession();
        // hasExtra separates a retry from a first send, so the default 0 is never used. If the job
        // row has vanished meanwhile, load yields null and the export runs as a first attempt.
        PrintJobs job = intent.hasExtra(EXTRA_JOB_ID) ? daoSession.getPrintJobsDao().load(intent.getLongExtra(EXTRA_JOB_ID, 0)) : null;
        AuthorizationService authService = FiskalApplicationBase.createAuthorizationService(getApplicationContext());
        // Intents are handled one at a time on a worker thread, so this blocking upload does not
        // run on the main thread.
        try {
            new Export(getApplicationContext(), daoSession, authService).exportFile(
                    new File(intent.getStringExtra(EXTRA_FILE)),
                    intent.getStringExtra(EXTRA_FILE_NAME),
                    intent.getStringExtra(EXTRA_OPIS),
                    job,
                    intent.getStringExtra(EXTRA_MIME_TYPE),
                    intent.getStringExtra(EXTRA_BASEPATH));
        } finally {
            // Disposed in finally, so it is released even when exportFile throws.
            authService.dispose();
        }
    }
}

/*
 * Exports pending XML print records, meaning rows with no printer ID, through Export as a
 * WorkManager job. enqueue schedules one unique, network-constrained run with exponential backoff
 * starting at 30 seconds. doWork calls uploadPendingXml, which opens the database for the current
 * app mode, exports each pending file when Google login is on, deletes records whose file is gone,
 * and counts the pending records that remain. A count above zero, or an exception, makes the job
 * retry.
 */
package co.torrafen.fiskal.jobs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoMaster;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.PrintJobs;
import co.torrafen.fiskal.dao.PrintJobsDao;
import co.torrafen.fiskal.db.FiskalOpenHelper;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.uvoz_izvoz.Export;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.openid.appauth.AuthorizationService;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import timber.log.Timber;

public class UploadXMLJob extends Worker {

    public final static String TAG = "UploadXMLJob";

    public UploadXMLJob(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Chooses the database by the stored mode. Training and each demo mode use a database named by
     * their mode constant, and any other value uses Common.DBNAME. A new session is opened here
     * rather than using the application's shared one.
     */
    private DaoSession openDatabase() {
        SQLiteDatabase db;
        String mode = FiskalPreferences.getInstance(getApplicationContext()).getStringRes(R.string.key_mode, R.string.default_mode);
        if (mode.equals(Common.MODE_TRAINING)) {
            db = new FiskalOpenHelper(getApplicationContext(), Common.MODE_TRAINING, null).getWritableDatabase();
        } else if (mode.equals(Common.MODE_DEMO_KAFIC)) {
            db = new FiskalOpenHelper(getApplicationContext(), Common.MODE_DEMO_KAFIC, null).getWritableDatabase();
        } else if (mode.equals(Common.MODE_DEMO_FRIZER)) {
            db = new FiskalOpenHelper(getApplicationContext(), Common.MODE_DEMO_FRIZER, null).getWritableDatabase();
        } else if (mode.equals(Common.MODE_DEMO_PLIN)) {
            db = new FiskalOpenHelper(getApplicationContext(), Common.MODE_DEMO_PLIN, null).getWritableDatabase();
        } else if (mode.equals(Common.MODE_DEMO_AUTOPRAONA)) {
            db = new FiskalOpenHelper(getApplicationContext(), Common.MODE_DEMO_AUTOPRAONA, null).getWritableDatabase();
        } else {
            db = new FiskalOpenHelper(getApplicationContext(), Common.DBNAME, null).getWritableDatabase();
        }
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public static void enqueue(Context context) {
        final Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        final OneTimeWorkRequest job = new OneTimeWorkRequest.Builder(UploadXMLJob.class)
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .build();
        WorkManager.getInstance(context).enqueueUniqueWork(TAG, ExistingWorkPolicy.REPLACE, job);
    }

    private long uploadPendingXml() {
        // Without Google login nothing is exported, but the remaining count is still returned, so
        // doWork keeps retrying while pending records exist.
        boolean googleLogin = FiskalPreferences.getInstance(getApplicationContext()).getBoolean(R.string.key_google_login, false);
        DaoSession daoSession = openDatabase();

        if (googleLogin) {
            List<PrintJobs> pendingXml = daoSession
                    .getPrintJobsDao()
                    .queryBuilder()
                    .where(PrintJobsDao.Properties.IdPrinteri.isNull())
                    .list();

            if (pendingXml != null && pendingXml.size() > 0) {
                // submit XML to Export
                AuthorizationService authService = FiskalApplicationBase.createAuthorizationService(getApplicationContext());
                // A new Export is built for each file, all sharing one authorization service.
                for (PrintJobs xml: pendingXml) {
                    File file = new File(xml.getFilePath());
                    if (file.exists()) {
                        (new Export(getApplicationContext(), daoSession, authService)).exportFile(file, xml.getFileName(), xml.getDescription(), xml, xml.getMimeType(), xml.getBasepath());
                    } else {
                        // A record whose file no longer exists is deleted, so it stops counting as
                        // pending and cannot keep the job retrying.
                        xml.delete();
                    }
                }
            }
        }

        // return number of queued jobs
        return daoSession
                .getPrintJobsDao()
                .queryBuilder()
                .where(PrintJobsDao.Properties.IdPrinteri.isNull())
                .count();
    }

    @NonNull
    @Override
    public Result doWork() {
        Timber.i("starting XML racuni upload");

        try {
            long remaining = uploadPendingXml();
            // Any record that still has a null printer ID after the export pass keeps the job
            // scheduled through WorkManager's backoff.
            if (remaining > 0) {
                // retry while jobs remain queued
                return Result.retry();
            }
            return Result.success();
        } catch (Exception e) {
            Timber.e(e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return Result.retry();
        }
    }
}

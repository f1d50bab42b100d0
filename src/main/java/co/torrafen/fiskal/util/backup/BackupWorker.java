package co.torrafen.fiskal.util.backup;

import android.content.Context;

import androidx.work.BackoffPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import co.torrafen.fiskal.FiskalPreferences;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import timber.log.Timber;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

import org.joda.time.ReadableInstant;

public class BackupWorker extends Worker {
    public static final String TAG = BackupWorker.class.getCanonicalName();
    public static final String UNIQUE_WORK_NAME = BackupWorker.class.getCanonicalName();

    public static void schedule(Context applicationContext, boolean immediate) {
        RemoteConfig remoteConfig = new RemoteConfig();
        if (!remoteConfig.isBackupAll())
            return;

        final OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(BackupWorker.class)
                .addTag(TAG)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.MINUTES);

        OneTimeWorkRequest workRequest;

        if (immediate) {
            // run the backup shortly after scheduling
            workRequest = builder
                    .setInitialDelay(5, TimeUnit.SECONDS)
                    .build();
        } else {
            // delay taken from the remote config
            long hoursOffset = remoteConfig.getBackupDelayHours();
            if (hoursOffset == 0L || hoursOffset < 0L) {
                return;
            }

            ReadableInstant currentTime = DateTime.now();

            DateTime scheduledTime = DateTime.now()
                    .plusHours((int)hoursOffset);

            workRequest = builder
                    .setInitialDelay(scheduledTime.getMillis() - currentTime.getMillis(), TimeUnit.MILLISECONDS)
                    .build();
        }

        WorkManager
                .getInstance(applicationContext)
                .enqueueUniqueWork(UNIQUE_WORK_NAME,
                        immediate ? ExistingWorkPolicy.REPLACE : ExistingWorkPolicy.KEEP,
                        workRequest);
    }

    public BackupWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        BackupHandler backupHandler = new BackupHandler(getApplicationContext());
        try {
            backupHandler.backupAllToStorage();
            FiskalPreferences.getInstance(getApplicationContext())
                    .setBackedUpInitially(true);

            return ListenableWorker.Result.success();
        } catch (Exception e) {
            Timber.e(e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return ListenableWorker.Result.retry();
    }
}

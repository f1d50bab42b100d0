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

import e9.a_2;

import java.util.concurrent.TimeUnit;

import org.joda.time.b_2;

import y8.e_2;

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
                    .g(5, TimeUnit.SECONDS)
                    .build();
        } else {
            // delay taken from the remote config
            long hoursOffset = remoteConfig.getBackupDelayHours();
            if (hoursOffset == 0L || hoursOffset < 0L) {
                return;
            }

            e_2 currentTime = b_2.I();

            b_2 scheduledTime = b_2.I()
                    .J((int)hoursOffset);

            workRequest = builder
                    .g(scheduledTime.h() - currentTime.h(), TimeUnit.MILLISECONDS)
                    .build();
        }

        WorkManager
                .getInstance(applicationContext)
                .d(UNIQUE_WORK_NAME,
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
            backupHandler.backupAllToFirestore();
            FiskalPreferences.getInstance(getApplicationContext())
                    .setBackedUpInitially(true);

            return ListenableWorker.Result.c();
        } catch (Exception e) {
            a_2.g(e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return ListenableWorker.Result.b();
    }
}

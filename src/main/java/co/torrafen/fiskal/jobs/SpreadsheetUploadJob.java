/*
 * Copies invoices that have not been backed up into a Google Sheet as a WorkManager job. enqueue
 * schedules one unique, network-constrained run and passes the sheet ID as input data. doWork
 * hands that ID to uploadRecords. uploadRecords rewrites the header row, then appends one row per
 * invoice whose BackupTime is null and stamps BackupTime after each confirmed append. Because only
 * unstamped invoices are queried, a retried run skips rows that were already uploaded. An
 * IOException anywhere makes the job retry, with no attempt limit.
 */
package co.torrafen.fiskal.jobs;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.dao.RacuniDao;
import co.torrafen.fiskal.dao.RacuniPdv;
import co.torrafen.fiskal.dao.RacuniPnp;
import co.torrafen.fiskal.dao.RacuniStavke;
import co.torrafen.fiskal.login.LoginAppAuthActivity;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.json.jackson2.JacksonFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import com.google.api.services.sheets.v4.Sheets;
import com.google.api.services.sheets.v4.model.AppendValuesResponse;
import com.google.api.services.sheets.v4.model.UpdateValuesResponse;
import com.google.api.services.sheets.v4.model.ValueRange;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import timber.log.Timber;

public class SpreadsheetUploadJob extends Worker {

    public final static String TAG = "SpreadsheetUploadJob";
    
    public SpreadsheetUploadJob(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    /**
     * A null or empty sheet ID schedules nothing. The "sheet_id" key must match the key read in
     * doWork, and REPLACE drops a pending run together with its older sheet ID.
     */
    public static void enqueue(Context context, String sheetId) {
        if (TextUtils.isEmpty(sheetId)) {
            return;
        }

        final Data data = new Data.Builder()
                .putString("sheet_id", sheetId)
                .build();
        final Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        final OneTimeWorkRequest job = new OneTimeWorkRequest.Builder(SpreadsheetUploadJob.class)
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 15, TimeUnit.SECONDS)
                .setInputData(data)
                .build();
        WorkManager.getInstance(context).enqueueUniqueWork(TAG, ExistingWorkPolicy.REPLACE, job);
    }

    // converts epoch millis to a spreadsheet serial date in local time
    private double toSheetsDate(long millisSinceEpoch) {
        TimeZone tz = TimeZone.getDefault();

        // Shifts the instant by the zone's standard offset so the resulting millis read as local
        // wall-clock time; for example, in UTC+1 the instant 0 becomes 3,600,000.
        Date date = new Date(millisSinceEpoch + tz.getRawOffset());

        // if we are now in DST, we need to add the offset
        if (tz.inDaylightTime(date)) {
            Date dst = new Date(date.getTime() + tz.getDSTSavings());

            // The extra DST amount is added only if the shifted instant is also in daylight time,
            // which keeps values near a DST transition from being moved twice.
            if (tz.inDaylightTime(dst)) {
                date = dst;
            }
        }

        // 25569 is the serial day number of 1970-01-01 in the spreadsheet epoch. Continuing the
        // UTC+1 example with no DST, 25569 + 3,600,000 / 86,400,000 = 25569.0417, which is 01:00
        // on that day.
        return 25569d + ((double) date.getTime() / (60 * 60 * 24 * 1000));
    }

    private void uploadRecords(String sheetId) throws IOException {
        DaoSession daoSession = ((FiskalApplicationBase) getApplicationContext()).getDaoSession();

        // Build a new authorized API client service.
        Credential credential = LoginAppAuthActivity.buildCredential(getApplicationContext(), FiskalApplicationBase.createAuthorizationService(getApplicationContext()));
        // The API root URL can be overridden through preferences and otherwise defaults to
        // Sheets.DEFAULT_ROOT_URL, the same pattern as the mail job.
        Sheets sheets = new Sheets.Builder(AndroidHttp.newCompatibleTransport(), JacksonFactory.getDefaultInstance(), credential)
                .setRootUrl(FiskalApplicationBase.getPrefs().getString(R.string.key_google_api_url, Sheets.DEFAULT_ROOT_URL))
                .setApplicationName(getApplicationContext().getString(R.string.app_name))
                .build();

        ValueRange row = new ValueRange();

        List<List<Object>> values = new ArrayList<>();
        values.add(Arrays.asList(
                getApplicationContext().getString(R.string.racuni_data_vrijeme_izdavanja),
                getApplicationContext().getString(R.string.racuni_data_pp),
                getApplicationContext().getString(R.string.racuni_data_npu),
                getApplicationContext().getString(R.string.racuni_data_oznaka),
                getApplicationContext().getString(R.string.racuni_data_materijal),
                getApplicationContext().getString(R.string.racuni_data_usluga),
                getApplicationContext().getString(R.string.racuni_data_iznos),
                getApplicationContext().getString(R.string.racuni_data_nacin_placanja),
                getApplicationContext().getString(R.string.racuni_data_kupac),
                getApplicationContext().getString(R.string.racuni_data_operater_oib),
                getApplicationContext().getString(R.string.racuni_data_operater),
                getApplicationContext().getString(R.string.racuni_data_zki),
                getApplicationContext().getString(R.string.racuni_data_jir),
                getApplicationContext().getString(R.string.racuni_data_pdvo),
                getApplicationContext().getString(R.string.racuni_data_pdvi),
                getApplicationContext().getString(R.string.racuni_data_pnpo),
                getApplicationContext().getString(R.string.racuni_data_pnpi),
                getApplicationContext().getString(R.string.racuni_data_backup)
        ));
        row.setValues(values);

        // The header is written with update at A1 instead of append, so each run overwrites the
        // same first row rather than stacking headers. The 18 labels set the column order that the
        // data rows must follow.
        UpdateValuesResponse r = sheets.spreadsheets().values().update(sheetId, "A1", row).setValueInputOption("USER_ENTERED").execute();

        Timber.i(r.toString());

        // Selects only invoices never uploaded; BackupTime is set further down once Sheets
        // confirms the row.
        List<Racuni> data = daoSession
                .getRacuniDao()
                .queryBuilder()
                .where(RacuniDao.Properties.BackupTime.isNull())
                .build()
                .list();

        for (Racuni record : data) {
            long uploadTime = System.currentTimeMillis();
            // values and row are reused for every invoice, so clearing them makes each append call
            // carry exactly one row.
            values.clear();
            double pdvo = 0, pdvi = 0, pnpo = 0, pnpi = 0, m = 0, u = 0;
            for (RacuniPdv pdv : record.getPdvList()) {
                // Tax base and tax amounts are stored in hundredths and converted here; for
                // example, 12550 becomes 125.5.
                pdvo += pdv.getBaseAmount() / 100d;
                pdvi += pdv.getTaxAmount() / 100d;
            }

            for (RacuniPnp pnp : record.getPnpList()) {
                pnpo += pnp.getBaseAmount() / 100d;
                pnpi += pnp.getTaxAmount() / 100d;
            }

            for (RacuniStavke item : record.getItems()) {
                // Items whose article reports getUsluga() as true add to u, and all others add to
                // m.
                if (item.getArticle().getUsluga())
                    u += item.getTotalAmount();
                else
                    m += item.getTotalAmount();
            }

            // These 18 values must stay in the same order as the header labels. Payment falls back
            // to the raw payment-method ID when the related object is not loaded, and a missing
            // partner or JIR becomes an empty string.
            values.add(Arrays.asList(
                    toSheetsDate(record.getDate().getTime()),
                    record.getLocationCode(),
                    record.getElectronicDeviceId(),
                    record.buildNumber(),
                    m,
                    u,
                    record.getInvoiceAmount() / 100d,
                    (record.getPaymentMethod() != null) ? record.getPaymentMethod().getSifra() : record.getPaymentMethodId(),
                    (record.getPartner() == null) ? "" : record.getPartner().getNaziv(),
                    record.getOperateri().getOib(),
                    record.getOperateri().getOznaka(),
                    record.getZki(),
                    (record.getJir() == null) ? "" : record.getJir(),
                    pdvo, pdvi,
                    pnpo, pnpi,
                    toSheetsDate(uploadTime)
            ));
            row.setValues(values);

            // Appending from A2 with INSERT_ROWS adds a new row below the existing table instead
            // of overwriting cells under the header.
            AppendValuesResponse response = sheets.spreadsheets().values().append(sheetId,
                    "A2",
                    row)
                    .setValueInputOption("USER_ENTERED")
                    .setInsertDataOption("INSERT_ROWS")
                    .execute();

            // update local DB
            if ((response.getUpdates() != null) && (response.getUpdates().getUpdatedRows() > 0)) {
                record.setBackupTime(uploadTime);
                record.update();
            } else {
                // If the response reports no updated rows, the invoice keeps a null BackupTime and
                // is sent again on the next run.
                FirebaseCrashlytics.getInstance().recordException(new IOException(response.toString()));
            }

            Timber.i(response.toString());
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            // Only IOException is caught and retried. There is no attempt cap, so a failing sheet
            // keeps retrying with exponential backoff.
            uploadRecords(getInputData().getString("sheet_id"));
            return Result.success();
        } catch (IOException e) {
            Timber.e(e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return Result.retry();
        }
    }
}

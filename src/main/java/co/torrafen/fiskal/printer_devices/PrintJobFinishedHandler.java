/*
 * Handles the outcome message of a background print and decides what happens next. On failure it
 * saves the report as a stored print job and posts a notification; tapping that notification hands
 * the job id to PrintSpooler for a retry. On success it adds a copy row for receipts and starts
 * the spooler for the printer's driver. For the Google Cloud driver the notifications are
 * reversed: only success is notified, never failure.
 */
package co.torrafen.fiskal.printer_devices;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.KopijeRacuna;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.print.PrintSpooler;
import co.torrafen.fiskal.reports.fiskalreports.RacunReport;
import co.torrafen.fiskal.reports.fiskalreports.ReportBase;
import co.torrafen.fiskal.util.Common;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.greenrobot.dao.AbstractDao;

/**
 * Uses the Handler default constructor, so it binds to the Looper of the thread that creates it
 * and must be created on a thread that has one; printAsync in PrinterDevice sends it WHAT_OK or
 * WHAT_ERROR.
 */
public class PrintJobFinishedHandler extends Handler {
    private final PrinterDevice printerDevice;
    ReportBase report;
    private final Context context;
    private final DaoSession daoSession;

    public PrintJobFinishedHandler(Context context, DaoSession daoSession, PrinterDevice printerDevice, ReportBase report) {

        this.printerDevice = printerDevice;
        this.report = report;
        this.context = context;
        this.daoSession = daoSession;
    }

    public static void showPrintJobNotification(Context context, Exception ex, PrinterDevice printerDevice, Long printJobId) {
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Success and failure differ in three ways: the message text, the sub-text (empty on
        // success, the exception message on failure), and the tap target chosen below.
        String message = ex == null ? context.getString(R.string.PrintJobFinishedHandler_ispisUspjesnoDovrsen_message_notification) : context.getString(R.string.PrintJobFinishedHandler_ispisNeuspjesan_message_notification);
        String header = ex == null ? "" : ex.getMessage();
        String printerName = context.getString(R.string.PrintJobFinishedHandler_nepoznati_pisac_notification);
        if (printerDevice != null) {
            printerName = printerDevice.getName();
        }
        PendingIntent pendingIntent;
        if (ex == null) {
            Intent intent = new Intent();
            ComponentName cn = new ComponentName(context.getPackageName(), context.getPackageName() + ".BlagajnaActivity");
            intent.setComponent(cn);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // On success, a tap opens the activity named BlagajnaActivity directly under the app's
            // package name, and CLEAR_TOP brings an existing instance forward.
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            // Tapping the notification retries the stored print job
            Intent intent = new Intent(context, PrintSpooler.class);
            intent.putExtra(PrintSpooler.EXTRA_ID_JOB, printJobId);
            // Request code 0 with FLAG_CANCEL_CURRENT replaces the previous pending intent,
            // because extras do not count in that match, so only the latest failed job is retried
            // from the notification.
            pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context.getApplicationContext())
                        .setSmallIcon(R.drawable.ic_stat_printer)
                        .setContentTitle(printerName)
                        .setContentText(message)
                        .setSubText(header).setAutoCancel(true).setChannelId("fiskalphone_notification_channel_1").setContentIntent(pendingIntent);

        // The fixed id 2 makes each new notification overwrite the previous one rather than stack.
        mNotifyMgr.notify(2, mBuilder.build());
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // On WHAT_OK the obj is null, so ex is null here; any what value other than WHAT_ERROR
        // takes the success branch.
        Exception ex = (Exception) msg.obj;
        if (msg.what == PrinterDevice.WHAT_ERROR) {
            try {
                // Re-encodes the report and stores it as a file plus a PrintJobs row, which gives
                // the id for the retry intent; if this throws, the error is only logged and
                // reported and no notification is shown.
                Long printJobID = printerDevice.createPrintJob(Common.getUploadsFolder(context), daoSession.getPrintJobsDao(), report);
                if (printerDevice.getDriver() != Common.DriverPrinterTip.GOOGLE_CLOUD.getId()) {
                    showPrintJobNotification(context, ex, printerDevice, printJobID);
                }
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {
            // Each successful print of a receipt adds one KopijeRacuna row with the receipt id and
            // date, on top of the print count increment done in printAsync.
            if (report instanceof RacunReport) {
                Racuni r = ((RacunReport) report).getRacun();
                AbstractDao entityDao = daoSession.getKopijeRacunaDao();
                KopijeRacuna kopijeracuna = new KopijeRacuna();
                kopijeracuna.setReceiptDate(((RacunReport) report).getReceiptDate());
                kopijeracuna.setRacunId(r.getId());
                entityDao.insert(kopijeracuna);
            }
            if (printerDevice.getDriver() == Common.DriverPrinterTip.GOOGLE_CLOUD.getId()) {
                showPrintJobNotification(context, null, printerDevice, null);
            }
            // Runs after every successful print, whatever the driver.
            PrintSpooler.start(context, printerDevice.getDriver(), 0);
        }
    }
}

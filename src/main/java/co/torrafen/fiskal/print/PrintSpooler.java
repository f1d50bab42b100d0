package co.torrafen.fiskal.print;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.PrintJobs;
import co.torrafen.fiskal.dao.PrintJobsDao;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.dao.PrinteriDao;
import co.torrafen.fiskal.printer_devices.PrintJobFinishedHandler;
import co.torrafen.fiskal.printer_devices.PrinterDevice;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Ponovni ispis spremljenih poslova ispisa (PrintJobs s pisačem). Datoteka posla drži već kodirane
 * retke, pa se šalju pisaču kakvi jesu. Ispisan posao se briše zajedno s datotekom; neuspjeli
 * ostaje i javlja se obavijesti s koje se može ponoviti.
 * S EXTRA_ID_JOB ispisuje se samo taj posao, inače svi poslovi pisača zadanog drivera.
 */
public class PrintSpooler extends IntentService {
    public static final String EXTRA_ID_JOB = "id_job";
    public static final String EXTRA_DRIVER = "driver";
    public static final String EXTRA_DELAY = "delay";

    public PrintSpooler() {
        super("PrintSpooler");
    }

    /**
     * Ispisuje poslove na čekanju za pisače s tim driverom, nakon delaySeconds sekundi.
     */
    public static void start(Context context, int driver, int delaySeconds) {
        Intent intent = new Intent(context, PrintSpooler.class);
        intent.putExtra(EXTRA_DRIVER, driver);
        intent.putExtra(EXTRA_DELAY, delaySeconds);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        SystemClock.sleep(intent.getIntExtra(EXTRA_DELAY, 0) * 1000L);
        DaoSession daoSession = ((FiskalApplicationBase) getApplication()).getDaoSession();
        PrintJobsDao printJobsDao = daoSession.getPrintJobsDao();

        List<PrintJobs> jobs = new ArrayList<>();
        if (intent.hasExtra(EXTRA_ID_JOB)) {
            PrintJobs job = printJobsDao.load(intent.getLongExtra(EXTRA_ID_JOB, 0));
            if (job != null) {
                jobs.add(job);
            }
        } else {
            List<Printeri> printers = daoSession.getPrinteriDao().queryBuilder()
                    .where(PrinteriDao.Properties.Driver.eq(intent.getIntExtra(EXTRA_DRIVER, -1))).list();
            for (Printeri printer : printers) {
                jobs.addAll(printJobsDao.queryBuilder()
                        .where(PrintJobsDao.Properties.IdPrinteri.eq(printer.getId()))
                        .orderAsc(PrintJobsDao.Properties.Id).list());
            }
        }

        for (PrintJobs job : jobs) {
            PrinterDevice printerDevice = null;
            try {
                printerDevice = PrinterDevice.create(this, daoSession.getPrinteriDao().load(job.getPrinterId()));
                File file = new File(job.getFilePath());
                // Svaki redak je zapisan s "\n" iza sebe, a redak sam može završiti s "\r\n" ili "\n"
                // enkodera: razdjelnik je "\n" iza kojeg ne slijedi "\n" i pred kojim nije "\r".
                String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                List<String> lines = Arrays.asList(content.split("(?<!\r)\n(?!\n)"));
                printerDevice.printLines(lines, 1, printerDevice.getPort());
                printJobsDao.delete(job);
                file.delete();
            } catch (Exception e) {
                Log.e("FiskalPhone", "Ponovni ispis nije uspio", e);
                PrintJobFinishedHandler.showPrintJobNotification(this, e, printerDevice, job.getId());
            }
        }
    }
}

/*
 * Fetches the cloud printer list through GetPrinters on the IntentService worker thread and adds a
 * Printeri row for each cloud printer whose id is not yet stored as the address of a
 * GOOGLE_CLOUD-driver printer. Rows that already exist are left untouched, and printers missing
 * from the reply are not removed. When the loop finishes, a broadcast with the printers-refresh
 * action tells listeners the list may have changed. Any exception ends the run with a log entry
 * and no broadcast, and printers inserted before the failure stay in the database.
 */
package co.torrafen.fiskal.print;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.dao.PrinteriDao;
import co.torrafen.fiskal.print.google_cloud.api.GetPrinters;
import co.torrafen.fiskal.print.google_cloud.api.SearchResponse;
import co.torrafen.fiskal.printer_devices.PrinterDevice;
import co.torrafen.fiskal.util.Common;

/**
 * Osvježava popis pisača u oblaku: za svaki pisač koji vrati GetPrinters, a kojeg još nema u bazi,
 * doda zapis s driverom GOOGLE_CLOUD. Na kraju javi promjenu popisa pisača.
 */
public class PrinteriRefreshService extends IntentService {

    public PrinteriRefreshService() {
        super("PrinteriRefreshService");
    }

    /**
     * Starts the service with an empty intent; onHandleIntent reads no extras, so each start does
     * the same full refresh.
     */
    public static void start(Context context) {
        context.startService(new Intent(context, PrinteriRefreshService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            DaoSession daoSession = ((FiskalApplicationBase) getApplication()).getDaoSession();
            SearchResponse response = new GetPrinters(null, null).getResponse();
            for (SearchResponse.Printer cloudPrinter : response.printers) {
                // A printer counts as known only when both driver and address match, so the same
                // id stored under another driver does not stop the insert.
                long postoji = daoSession.getPrinteriDao().queryBuilder()
                        .where(PrinteriDao.Properties.Driver.eq(Common.DriverPrinterTip.GOOGLE_CLOUD.getId()),
                                PrinteriDao.Properties.Address.eq(cloudPrinter.id))
                        .count();
                if (postoji == 0) {
                    Printeri printer = new Printeri();
                    printer.setDriver(Common.DriverPrinterTip.GOOGLE_CLOUD.getId());
                    printer.setAddress(cloudPrinter.id);
                    printer.setName(cloudPrinter.displayName);
                    // New cloud printers get fixed defaults: 32 characters per line, CP437 stored
                    // as its enum ordinal (so reordering Codepage would change what stored rows
                    // mean), enabled and not default.
                    printer.setCharsPerLine(32);
                    printer.setCodepage(PrinterDevice.Codepage.CP437.ordinal());
                    printer.setEnabled(true);
                    printer.setDefault(false);
                    daoSession.getPrinteriDao().insert(printer);
                }
            }
            // Sent only after every printer in the reply has been checked; an exception anywhere
            // above skips it.
            sendBroadcast(new Intent(getString(R.string.key_broadcast_action_printers_refresh)));
        } catch (Exception e) {
            Log.e("FiskalPhone", "Osvježavanje pisača nije uspjelo", e);
        }
    }
}

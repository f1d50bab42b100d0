package co.torrafen.fiskal.fiskalizacija;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.printer_devices.PrintJobFinishedHandler;
import co.torrafen.fiskal.printer_devices.PrinterDevice;
import co.torrafen.fiskal.reports.fiskalreports.RacunReport;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Ispis računa nakon fiskalizacije na odabrani pisač, i druga kopija na pisač zadan uz NPU.
 */
public class RacunIspisNakonFiskalizacije {

    /**
     * Redni broj se sprema u postavke (key_odrediste_racuna) i u extra ODREDISTE.
     */
    public enum RacunOdrediste {
        PRINTER1, PRINTER2, NEMOJ_PRINTATI, PITAJ_SVAKI_PUT
    }

    private final Context context;
    private final DaoSession dao;
    private final Racuni racun;
    private final FiskalPreferences preferences;

    public RacunIspisNakonFiskalizacije(Context context, DaoSession dao, Racuni racun) {
        this.context = context;
        this.dao = dao;
        this.racun = racun;
        this.preferences = FiskalPreferences.getInstance(context);
    }

    /**
     * @param odrediste   pisač računa iz postavki, ili bez ispisa
     * @param drugaKopija id pisača (Printeri) za drugu kopiju, ili null
     */
    public void process(RacunOdrediste odrediste, String drugaKopija) {
        if (odrediste == RacunOdrediste.PRINTER1) {
            print(preferences.getString(R.string.key_default_printer_racuna, null));
        } else if (odrediste == RacunOdrediste.PRINTER2) {
            print(preferences.getString(R.string.key_default_printer_racuna2, null));
        }

        if (odrediste != RacunOdrediste.NEMOJ_PRINTATI) {
            print(drugaKopija);
        }
    }

    private void print(String printerId) {
        if (TextUtils.isEmpty(printerId)) {
            return;
        }
        try {
            Printeri printer = dao.getPrinteriDao().load(Long.parseLong(printerId));
            if (printer == null) {
                Log.w("FiskalPhone", "nema pisača " + printerId);
                return;
            }
            PrinterDevice printerDevice = PrinterDevice.create(context, printer);
            RacunReport report = new RacunReport(context.getResources(), preferences, racun);
            int kopije = Integer.parseInt(preferences.getString(R.string.key_broj_kopija, "1"));
            printerDevice.printAsync(report, kopije,
                    new PrintJobFinishedHandler(context, dao, printerDevice, report));
        } catch (Exception e) {
            Log.w("FiskalPhone", "ispis računa nije uspio " + e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}

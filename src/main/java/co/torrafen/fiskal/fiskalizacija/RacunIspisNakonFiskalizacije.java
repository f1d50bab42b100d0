/*
 * After a receipt is fiscalized, sends it to one output chosen by RacunOdrediste and optionally
 * prints a second copy. print loads a Printeri row by id, builds a RacunReport and hands it to the
 * device for asynchronous printing. email renders the report as HTML and queues it in MailQueue
 * for a background job. print catches every exception and only logs it and records it with
 * Crashlytics.
 */
package co.torrafen.fiskal.fiskalizacija;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.MailQueue;
import co.torrafen.fiskal.dao.Partneri;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.jobs.ProcessMailQueueJob;
import co.torrafen.fiskal.printer_devices.PrintJobFinishedHandler;
import co.torrafen.fiskal.printer_devices.PrinterDevice;
import co.torrafen.fiskal.reports.encoders.HtmlEncoder;
import co.torrafen.fiskal.reports.fiskalreports.RacunReport;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Date;

/**
 * Ispis računa nakon fiskalizacije na odabrani pisač ili slanje mailom, i druga kopija na pisač zadan uz NPU.
 */
public class RacunIspisNakonFiskalizacije {

    /**
     * Redni broj se sprema u postavke (key_odrediste_racuna) i u extra ODREDISTE.
     */
    public enum RacunOdrediste {
        /**
         * The ordinal is what gets stored, so reordering or inserting constants would change the
         * meaning of saved values.
         */
        PRINTER1, PRINTER2, NEMOJ_PRINTATI, PITAJ_SVAKI_PUT, EMAIL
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
        // PITAJ_SVAKI_PUT has no branch here, so no main copy is printed, although the second copy
        // still is.
        if (odrediste == RacunOdrediste.PRINTER1) {
            print(preferences.getString(R.string.key_default_printer_racuna, null));
        } else if (odrediste == RacunOdrediste.PRINTER2) {
            print(preferences.getString(R.string.key_default_printer_racuna2, null));
        } else if (odrediste == RacunOdrediste.EMAIL) {
            email();
        }

        // Only NEMOJ_PRINTATI skips the second copy. EMAIL and PITAJ_SVAKI_PUT still print it, and
        // a null or empty drugaKopija makes print return at once.
        if (odrediste != RacunOdrediste.NEMOJ_PRINTATI) {
            print(drugaKopija);
        }
    }

    /**
     * Račun u HTML-u ide u red za slanje mailom partneru računa; bez e-mail adrese partnera ništa.
     */
    private void email() {
        Partneri partner = racun.getPartner();
        if (partner == null || TextUtils.isEmpty(partner.getEmail())) {
            return;
        }
        RacunReport report = new RacunReport(context.getResources(), preferences, racun);
        StringBuilder body = new StringBuilder();
        // The encoded lines are joined with no separator into one mail body.
        for (String line : new HtmlEncoder(32).encode(report.buildLines())) {
            body.append(line);
        }
        MailQueue mail = new MailQueue();
        mail.setMimeType("text/html; charset=utf-8");
        mail.setBody(body.toString());
        mail.setRecipients(partner.getEmail());
        mail.setSubject(report.getTitle());
        mail.setCreated(new Date());
        // The row is inserted before the job is scheduled, so the job can find it.
        dao.getMailQueueDao().insert(mail);
        ProcessMailQueueJob.scheduleJob(context);
    }

    private void print(String printerId) {
        if (TextUtils.isEmpty(printerId)) {
            return;
        }
        try {
            // Long.parseLong throws on a non-numeric id. The catch below turns that into a log
            // entry, like a device or report failure.
            Printeri printer = dao.getPrinteriDao().load(Long.parseLong(printerId));
            if (printer == null) {
                Log.w("FiskalPhone", "nema pisača " + printerId);
                return;
            }
            PrinterDevice printerDevice = PrinterDevice.create(context, printer);
            RacunReport report = new RacunReport(context.getResources(), preferences, racun);
            // The copy count is a string preference, with "1" when unset. A non-numeric value ends
            // in the catch, and nothing is printed.
            int kopije = Integer.parseInt(preferences.getString(R.string.key_broj_kopija, "1"));
            printerDevice.printAsync(report, kopije,
                    new PrintJobFinishedHandler(context, dao, printerDevice, report));
        } catch (Exception e) {
            Log.w("FiskalPhone", "ispis računa nije uspio " + e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}

/*
 * Shows one of several sales or stock reports in a WebView and lets the user print, share, mail or
 * close the period from it. onCreate reads the report type, given as an ordinal in the launching
 * intent's extras, and sets up the views. onStart then runs a PeriodReportTask, or a
 * StockReportTask for the zalihe type. The task builds the report on the UI thread, loads its
 * sub-reports in the background, and renders them as HTML. The shared report field feeds every
 * menu action, and those actions are ignored until it has loaded. The Z menu item leads through a
 * yes/no dialog to onDaNeOdgovor, which creates the next Z, prints it, sends SMS and mail, exports
 * files and finishes.
 */
package co.torrafen.fiskal.reports;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.LicencaException;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Z;
import co.torrafen.fiskal.dao.MailQueue;
import co.torrafen.fiskal.dao.Npu;
import co.torrafen.fiskal.dao.NpuDao;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.fiskalizacija.NaknadnoFiskalizirajService;
import co.torrafen.fiskal.jobs.ProcessMailQueueJob;
import co.torrafen.fiskal.jobs.UploadXMLJob;
import co.torrafen.fiskal.printer_devices.PrintJobFinishedHandler;
import co.torrafen.fiskal.printer_devices.PrinterDevice;
import co.torrafen.fiskal.reports.encoders.HtmlEncoder;
import co.torrafen.fiskal.reports.fiskalreports.ArtikliReport;
import co.torrafen.fiskal.reports.fiskalreports.ArtikliStanjeReport;
import co.torrafen.fiskal.reports.fiskalreports.DnevniReport;
import co.torrafen.fiskal.reports.fiskalreports.GrupeReport;
import co.torrafen.fiskal.reports.fiskalreports.NaciniPlacanjaReport;
import co.torrafen.fiskal.reports.fiskalreports.NpuReport;
import co.torrafen.fiskal.reports.fiskalreports.OdDoReport;
import co.torrafen.fiskal.reports.fiskalreports.OperateriReport;
import co.torrafen.fiskal.reports.fiskalreports.OtvoreniStoloviReport;
import co.torrafen.fiskal.reports.fiskalreports.PdvReport;
import co.torrafen.fiskal.reports.fiskalreports.PnpReport;
import co.torrafen.fiskal.reports.fiskalreports.PoDanimaReport;
import co.torrafen.fiskal.reports.fiskalreports.SatiReport;
import co.torrafen.fiskal.ui.activity.BazniActivity;
import co.torrafen.fiskal.ui.fragment.DaNeDialogFragment;
import co.torrafen.fiskal.ui.fragment.DatePickerFragment;
import co.torrafen.fiskal.ui.fragment.OdabirPrinteraDialogFragment;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.util.backup.BackupHandler;
import co.torrafen.fiskal.util.backup.BackupWorker;
import co.torrafen.fiskal.uvoz_izvoz.ExportIntentService;
import co.torrafen.fiskal.uvoz_izvoz.SyncData;
import co.torrafen.fiskal.versions.Flavours;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Receives four kinds of callbacks: the yes/no answer, the printer choice, view clicks and the
 * picked date. All of them act on the fields below, on the UI thread.
 */
public class DnevniIzvjestajActivity extends BazniActivity implements DaNeDialogFragment.OnDaNeDialogListener, OdabirPrinteraDialogFragment.OnOdabirPrinteraDialogListener, View.OnClickListener, DatePickerFragment.OnDatePickerListener {
    /**
     * Holds the ordinal of enumIzvjestaj, read with default 0 in onCreate. The launching intent
     * must carry extras, because getExtras() is dereferenced directly.
     */
    public static final String EXTRA_IZVJESTAJ = "IZVJESTAJ";
    /**
     * Id of the Z row used by the Z type, both in onStart and when sharing the export file. It is
     * read as a long with default 0.
     */
    public static final String EXTRA_Z_ID = "Z_ID";
    /**
     * Period start and end in milliseconds. onStart reads these two extras only for the
     * dnevni_promet type, and an absent extra becomes 0.
     */
    public static final String EXTRA_TIME1_MS = "T1";
    public static final String EXTRA_TIME2_MS = "T2";

    /**
     * The tags on these buttons hold the selected period as Long milliseconds. Tags are set only
     * for the periodicki type (restoreDateRange, onDateSet). For any other type they stay null,
     * which is why onSaveInstanceState checks them.
     */
    private Button fromButton;
    private Button toButton;

    /**
     * Short date format in the country locale. It is used only for the labels on the two date
     * buttons.
     */
    private DateFormat dateFormat;
    /**
     * Assigned from mDaoSession in onCreate, so both names refer to the same session.
     */
    private DaoSession session;
    private FiskalPreferences preferences;
    /**
     * Left package-private so the inner tasks can read it. onPreExecute passes it to buildReports.
     */
    enumIzvjestaj reportType;
    private Long zId;
    private WebView webView;
    /**
     * Rebuilt on every task run. It is null until the first task assigns it, and
     * onOptionsItemSelected ignores all items until it is non-null and loaded.
     */
    private DnevniReport report;
    /**
     * Container that receives webView on the first render. It is looked up in onCreate.
     */
    private ViewGroup fragmentHolder;

    /**
     * Unlike PeriodReportTask, this task creates the report inside doInBackground. The report
     * field is therefore assigned on the worker thread, and buildReports is never called on this
     * path.
     */
    class StockReportTask extends AsyncTask<Void, Long, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // The stock sub-report gets a null title and the base session mDaoSession.
            ArtikliStanjeReport artStanjeReport = new ArtikliStanjeReport(null, DnevniIzvjestajActivity.this, mDaoSession);
            report = new DnevniReport(getResources(), preferences, getString(R.string.DnevniIzvjestajActivity_title_stanje_zaliha), getString(R.string.DnevniIzvjestajActivity_stanje_zaliha_filename));
            report.addSubReport(artStanjeReport);
            report.loadSubReports();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            StringBuilder builder = new StringBuilder();
            // The encoder gets 32, the same value PeriodReportTask passes to exportHtml. Stock and
            // period reports are therefore rendered the same way.
            HtmlEncoder encoder = new HtmlEncoder(32);

            // renderiramo ih
            for (String line : encoder.encode(report.buildLines())) {
                builder.append(line);
            }

            String data = builder.toString();
            // WebView.loadData treats its data as URL-encoded unless it is base64. Uri.encode
            // keeps characters such as '%' or '#' in the HTML from being read as escapes or a
            // fragment.
            webView.loadData(Uri.encode(data), "text/html; charset=utf-8", "utf-8");
            // The WebView is added only once. Later refreshes replace its content instead of
            // stacking new views.
            if (fragmentHolder.findViewById(webView.getId()) == null) {
                fragmentHolder.addView(webView);
            }

            // Re-runs onPrepareOptionsMenu, so the Z and XML-share items get their visibility for
            // the loaded type.
            DnevniIzvjestajActivity.this.supportInvalidateOptionsMenu();
            setSupportProgressBarIndeterminateVisibility(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * time1 and time2 are kept only so onPreExecute can hand them to buildReports. The X case in
     * onStart passes 0 for both.
     */
    class PeriodReportTask extends AsyncTask<Void, Long, Void> {
        private final long time1;
        private final long time2;

        public PeriodReportTask(long time1, long time2) {
            this.time1 = time1;
            this.time2 = time2;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on the worker thread. It loads every sub-report that buildReports added in
            // onPreExecute.
            report.loadSubReports();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            StringBuilder builder = new StringBuilder();

            try {
                // exportHtml can throw FiskalException. In that case the error is shown, the
                // WebView keeps its previous content and the progress indicator stays on.
                List<String> lines = report.exportHtml(32);
                for (String line : lines) {
                    builder.append(line);
                }

                String data = builder.toString();
                webView.loadData(Uri.encode(data), "text/html; charset=utf-8", "utf-8");
                if (fragmentHolder.findViewById(webView.getId()) == null) {
                    fragmentHolder.addView(webView);
                }

                supportInvalidateOptionsMenu();
                setSupportProgressBarIndeterminateVisibility(false);
            } catch (FiskalException e) {
                Common.showError(DnevniIzvjestajActivity.this, e);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground. The report field is
            // therefore replaced and filled with sub-reports, using the current reportType, before
            // any loading starts.
            buildReports(time1, time2, reportType);
        }
    }

    /**
     * Sets inserted and changed to 0 in six tables inside one transaction. If any statement
     * throws, endTransaction runs without setTransactionSuccessful and every update is rolled
     * back. onDaNeOdgovor calls this after the export file for a new Z has been written.
     */
    public static void resetSyncFlags(DaoSession mDaoSession) {
        SQLiteDatabase db = mDaoSession.getDatabase(); // dohvati konekciju na bazu

        // resetiraj oznake inserted/changed
        try {
            db.beginTransaction();
            db.execSQL("update OPERATERI set inserted=0, changed=0 ");
            db.execSQL("update PARTNERI set inserted=0, changed=0 ");
            db.execSQL("update ARTIKLI set inserted=0, changed=0 ");
            db.execSQL("update GRUPE set inserted=0, changed=0 ");
            db.execSQL("update POREZNE_GRUPE set inserted=0, changed=0 ");
            db.execSQL("update NACINI_PLACANJA set inserted=0, changed=0 ");

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Clears the session's cached entities. Objects loaded before the SQL updates would
        // otherwise still carry their old inserted/changed values.
        mDaoSession.clear();
    }

    /**
     * Picks the period from the first source available: the saved instance bundle, then the
     * activity's own SharedPreferences, then the whole previous calendar month. Stored values that
     * are missing read as 0, and a 0 in either one falls back to the default for both ends.
     */
    private void restoreDateRange(Bundle savedInstanceState) {
        fromButton.setOnClickListener(this);
        toButton.setOnClickListener(this);

        long from = 0, to = 0;
        if (savedInstanceState == null) {
            // use the saved preferences date range by default
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            from = prefs.getLong("time1", 0);
            to = prefs.getLong("time2", 0);

            if (from == 0 || to == 0) {
                // postavi prvi i zadnji dan prethodnog mjeseca
                Calendar tmp = Calendar.getInstance();
                tmp.set(Calendar.DAY_OF_MONTH, 1);
                tmp.set(Calendar.HOUR, 0);
                tmp.set(Calendar.MINUTE, 0);
                tmp.set(Calendar.SECOND, 0);

                tmp.add(Calendar.DAY_OF_MONTH, -1); // ide na zadnji dan prethodnog mjeseca
                tmp.set(Calendar.HOUR, 11);
                tmp.set(Calendar.MINUTE, 59);
                tmp.set(Calendar.SECOND, 59);
                tmp.set(Calendar.AM_PM, Calendar.PM);

                to = tmp.getTimeInMillis();

                tmp.set(Calendar.DAY_OF_MONTH, 1);
                tmp.set(Calendar.HOUR, 0);
                tmp.set(Calendar.MINUTE, 0);
                tmp.set(Calendar.SECOND, 0);
                tmp.set(Calendar.AM_PM, Calendar.AM);

                from = tmp.getTimeInMillis();
            }
        } else {
            from = savedInstanceState.getLong("time1");
            to = savedInstanceState.getLong("time2");
        }

        // The tag holds the raw millis and the label its short-date text. format accepts the long
        // because DateFormat.format(Object) takes any Number.
        toButton.setTag(to);
        toButton.setText(dateFormat.format(to));

        fromButton.setTag(from);
        fromButton.setText(dateFormat.format(from));
    }

    @Override
    public void onPrinterSelected(Printeri printer) {
        try {
            PrinterDevice printerDevice = PrinterDevice.create(this, printer);

            PrintJobFinishedHandler handler = new PrintJobFinishedHandler(this, session, printerDevice, report);
            printerDevice.printAsync(report, 1, handler);
        } catch (PrinterDevice.PrinterException e) {
            Common.showError(this, e);
        } catch (LicencaException e) {
            Common.showError(this, e);
        }
    }

    /**
     * Fills a new report from preference toggles and the given range. periodicki uses the period
     * keys, including the per-day section. Every other type uses the daily keys, so poDanimaReport
     * stays false. The zalihe type reaches the default branch and throws, which is why onStart
     * sends it to StockReportTask instead.
     */
    void buildReports(long time1, long time2, enumIzvjestaj reportType) {
        setSupportProgressBarIndeterminateVisibility(true);

        boolean operaterReport = false;
        boolean artikliReport = false;
        boolean grupeReport = false;
        boolean satiReport = false;
        boolean poDanimaReport = false;

        // koji dnevni izvjesci su ukljuceni
        if (reportType == enumIzvjestaj.periodicki) {
            operaterReport = preferences.getBooleanRes(R.string.key_period_operateri, R.string.default_period_operateri);
            artikliReport = preferences.getBooleanRes(R.string.key_period_artikli, R.string.default_period_artikli);
            grupeReport = preferences.getBooleanRes(R.string.key_period_grupe, R.string.default_period_grupe);
            satiReport = preferences.getBooleanRes(R.string.key_period_sati, R.string.default_period_sati);
            poDanimaReport = preferences.getBooleanRes(R.string.key_period_po_danima, R.string.default_period_po_danima);
        }else {
            operaterReport = preferences.getBooleanRes(R.string.key_dnevno_operateri, R.string.default_dnevno_operateri);
            artikliReport = preferences.getBooleanRes(R.string.key_dnevno_artikli, R.string.default_dnevno_artikli);
            grupeReport = preferences.getBooleanRes(R.string.key_dnevno_grupe, R.string.default_dnevno_grupe);
            satiReport = preferences.getBooleanRes(R.string.key_dnevno_sati, R.string.default_dnevno_sati);
        }

        String title1, title2;

        // napuni glavni subreport date formatom
        java.text.DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, FiskalApplicationBase.mCountry.getLocale());

        switch (reportType) {
            case X:
                title1 = getString(R.string.DnevniIzvjestajActivity_title_dnevno_izvjesce) + " (X)";
                // For X the second title is stamped with the current time. For Z it carries the
                // zId, and the remaining types show the formatted from - to range.
                title2 = title1 +
                        " u " +
                        dateFormat.format(System.currentTimeMillis());
                break;
            case  Z:
                title1 = getString(R.string.DnevniIzvjestajActivity_title_dnevno_izvjesce) + " (Z)";
                title2 = title1 +
                        " " +
                        zId;

                break;
            case dnevni_promet:
                title1 = getString(R.string.DnevniIzvjestajActivity_title_dnevni_promet);
                title2 = title1 +
                        " " +
                        dateFormat.format(time1) +
                        " - " +
                        dateFormat.format(time2);

                break;
            case periodicki:
                    title1 = getString(R.string.DnevniIzvjestajActivity_title_periodicko_izvjesce) + " " + "(Z)";
                    title2 = title1 +
                            " " +
                            dateFormat.format(time1) +
                            " - " +
                            dateFormat.format(time2);

                    break;

            default:
                throw new IllegalArgumentException(getString(R.string.errNepoznati_tip_izvjesca_) + reportType);
        }

        // Replaces any previous report. Sub-reports are appended below in the order they will be
        // loaded.
        report = new DnevniReport(getResources(), preferences, title1, title2);

        // ako je X izvjestaj i postaviti je da koristi stolove...
        if (reportType == enumIzvjestaj.X) {
            String brojStolova = preferences.getStringRes(R.string.key_broj_stolova, R.string.default_broj_stolova);
            // The open-tables section is added only for X, and only when the table-count
            // preference is anything other than the string "0".
            if (!"0".equals(brojStolova)) {
                // ukljuci otvorene racune...
                report.addSubReport(
                        new OtvoreniStoloviReport(
                                getString(R.string.DnevniIzvjestajActivity_title_otvorene_naruddzbe),
                                this,
                                session,
                                time1,
                                time2));
            }
        }

        // dohvati sve aktivne npuove
        // greenDAO 2 gives an empty result as the immutable EMPTY_LIST, so it is copied before the add.
        List<Npu> npusList = new java.util.ArrayList<>(mDaoSession.getNpuDao()
                .queryBuilder()
                .where(NpuDao.Properties.Neaktivan.eq(false))
                .list());

        // dodaj npu iz postavki na pocetak liste
        String npu = preferences.getOznakaNpu();
        // An unsaved Npu built from preferences and put at index 0, so the block for the
        // configured mark always comes first. The active database rows follow it unfiltered, so a
        // database row with the same mark still gets its own block.
        Npu dummyNpu = new Npu();
        dummyNpu.setOznakaNpu(npu);
        dummyNpu.setNaziv(getString(R.string.NpuOdabirFragment_npu_prefix)  + " " + npu);
        dummyNpu.setNeaktivan(false);
        // The receipt format is stored as an int ordinal, with Common.FormatRacuna.Maloprodajni's
        // ordinal as the default.
        dummyNpu.setFormatRacuna(preferences.getInt(R.string.key_format_racuna, Common.FormatRacuna.Maloprodajni.ordinal()));
        npusList.add(0, dummyNpu);

        for (Npu apNpu : npusList) {
            // dodaj sub report
            // Every NPU block starts with this sub-report under an empty title. VAT and payment
            // method sections are always added, and PNP only for countries that have it.
            report.addSubReport(new OdDoReport("", this, session, apNpu, time1, time2));

            if (artikliReport) {
                // Two article sections are built: the first with false and the second with true.
                // The second is titled with the services string.
                report.addSubReport(
                        new ArtikliReport(false, getString(R.string.DnevniIzvjestajActivity_title_promet_po_artiklima), this, session, apNpu, time1, time2));
                report.addSubReport(
                        new ArtikliReport(true, getString(R.string.DnevniIzvjestajActivity_title_promet_po_artiklima_usluge), this, session, apNpu, time1, time2));
            }

            if (grupeReport) {
                report.addSubReport(
                        new GrupeReport(getString(R.string.DnevniIzvjestajActivity_title_promet_po_grupama), this, session, apNpu, time1, time2));
            }

            if (satiReport) {
                report.addSubReport(
                        new SatiReport(getString(R.string.DnevniIzvjestajActivity_title_promet_po_satima), this, session, apNpu, time1, time2));
            }

            if (operaterReport) {
                report.addSubReport(
                        new OperateriReport(getString(R.string.DnevniIzvjestajActivity_title_promet_po_operaterima), this, session, apNpu, time1, time2));
            }

            if (poDanimaReport) {
                report.addSubReport(
                        new PoDanimaReport(getString(R.string.DnevniIzvjestajActivity_title_promet_po_danima), this, session, apNpu, time1, time2));
            }

            report.addSubReport(
                    new PdvReport(getString(R.string.DnevniIzvjestajActivity_title_porezi_pdv), this, session, apNpu, time1, time2));

            // Whether the PNP section is added depends on the country object, not on a preference.
            if (FiskalApplicationBase.mCountry.usesTaxRateTable()) {
                report.addSubReport(
                        new PnpReport(getString(R.string.DnevniIzvjestajActivity_title_porezi_pnp), this, session, apNpu, time1, time2));
            }

            report.addSubReport(
                    new NaciniPlacanjaReport(getString(R.string.DnevniIzvjestajActivity_title_promet_po_nacinima_placanja), this, session, apNpu, time1, time2));
        }
    }

    /**
     * Stavlja Z izvjestaj u red za slanje mailom, s izvozom zakljucka kao privitkom.
     */
    public void emailReport(final Z zakljucakBlagajne, final String recipient) throws IOException {
        try {
            if (!TextUtils.isEmpty(recipient)) {
                de.greenrobot.dao.AbstractDao<MailQueue, Long> mailQueueDao = session.getMailQueueDao();

                // Uses the report currently loaded in the activity, not one built from the given
                // Z. Callers must make sure it has loaded.
                List<String> outputLines = report.exportHtml(80);

                StringBuilder builder = new StringBuilder();
                for (String line : outputLines) {
                    builder.append(line);
                }

                MailQueue mail = new MailQueue();
                mail.setMimeType("text/html; charset=utf-8");
                mail.setBody(builder.toString());
                mail.setRecipients(recipient);
                String oib = preferences.getString(R.string.key_oib_poduzetnika, "");
                String oznakaPp = preferences.getString(R.string.key_oznaka_pp, "");
                String npu = preferences.getOznakaNpu();
                mail.setSubject(getString(R.string.DnevniIzvjestajActivity_title_dnevno_izvjesce)
                        + " "
                        + SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, FiskalApplicationBase.mCountry.getLocale()).format(zakljucakBlagajne.getZaDatum())
                        + " (" + oib + "/" + oznakaPp + "/" + npu + ")");
                mail.setCreated(new Date());

                // The format is stored as an ordinal of FileSetType, with native XML as the
                // default. A stored value outside values() would throw
                // ArrayIndexOutOfBoundsException.
                int exportFormat = preferences.getInt(R.string.key_export_format, SyncData.FileSetType.FISKALPHONE_NATIVE_XML.ordinal());
                SyncData syncData = SyncData.create(SyncData.FileSetType.values()[exportFormat], session);

                File cacheDir = Common.getUploadsFolder(this);
                // The file goes into the uploads folder rather than being deleted. The queued mail
                // only keeps its path, and the mail job reads it later.
                File exportFile = File.createTempFile(syncData.baseFileName(), syncData.fileExtension(), cacheDir);
                FileOutputStream fos = new FileOutputStream(exportFile);

                syncData.exportData(zakljucakBlagajne, fos);
                mail.setAttachmentPath(exportFile.getAbsolutePath());
                mail.setAttachmentMimeType(syncData.mimeType());

                // Only after the row is inserted is the job scheduled, so the job finds the new
                // mail when it runs.
                long id = mailQueueDao.insert(mail);
                Log.d("FiskalPhone", "mailq new id=" + id);
                ProcessMailQueueJob.scheduleJob(this);
            }
        } catch (FiskalException e) {
            Common.showError(this, e);
        }
    }

    /**
     * Salje sazetak Z izvjestaja SMS-om na zarezom odvojene brojeve.
     */
    public void sendBySms(final String recipients, final long closingReportId) {
        // Loads the Z first, so an unknown id throws IllegalArgumentException even when there are
        // no recipients. When no SMS app is available or the recipients string is empty, nothing
        // else happens.
        boolean smsAvailable = Common.isSmsAppAvailable(this);

        Z zakljucakBlagajne = mDaoSession.getZDao().load(closingReportId);
        if (zakljucakBlagajne == null) {
            throw new IllegalArgumentException(getString(R.string.errNepostojeci_z_izvjestaj_id_) + closingReportId);
        }

        if (smsAvailable && !TextUtils.isEmpty(recipients)) {
            // The summary covers the Z's od..do range. It is built here but loaded on the worker
            // thread below.
            final NpuReport smsReport = new NpuReport("", this, session, zakljucakBlagajne.getOdDatum().getTime(), zakljucakBlagajne.getDoDatum().getTime());

            // The callback runs on the looper of the thread that created the Handler, which is the
            // UI thread when called from onDaNeOdgovor. Toasts are therefore raised there, and a
            // message without an exception is consumed silently.
            Handler.Callback c = new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.obj != null) {
                        Toast.makeText(DnevniIzvjestajActivity.this, ((Exception)msg.obj).getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    return true;
                }
            };

            final Handler handler = new Handler(c);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Splits on a comma followed by any number of spaces. For example, "0911,
                    // 0922,0933" gives three numbers. A leading comma yields an empty entry, which
                    // the isEmpty check below skips.
                    String[] numbers = recipients.split(", *");

                    // vrti sve primatelje i salji smsove
                    smsReport.loadData(); // smsreport odmah ucitaj...
                    for (String phoneNumber : numbers) {
                        if (!TextUtils.isEmpty(phoneNumber)) {
                            try {
                                // The permission is checked for each number. With SEND_SMS the
                                // text is split and sent directly. Without it, the SMS app is
                                // opened prefilled, so one activity is started per number.
                                if (hasSmsPermission()) {
                                    SmsManager smgr = SmsManager.getDefault();
                                    smgr.sendMultipartTextMessage(phoneNumber, null, smgr.divideMessage(smsReport.toText(preferences)), null, null);
                                } else {
                                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.putExtra("sms_body", smsReport.toText(preferences));
                                    intent.putExtra("address", phoneNumber);
                                    intent.setData(Uri.parse("sms:"));
                                    startActivity(intent);
                                }
                            } catch (final Exception e) {
                                // send exception over uithread...
                                e.printStackTrace();

                                // A failure on one number is reported through the handler and the
                                // loop continues with the next number.
                                Message msg = handler.obtainMessage();
                                msg.obj = e;
                                msg.sendToTarget();
                            }
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Postavi from date i to date
     */
    @Override
    public void onDateSet(int id, DatePicker picker, int year, int monthOfYear, int dayOfMonth) {
        Calendar fromDay = Calendar.getInstance();
        Calendar toDay = Calendar.getInstance();
        fromDay.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
        fromDay.set(Calendar.MILLISECOND, 0);

        toDay.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
        toDay.set(Calendar.MILLISECOND, 999);

        SharedPreferences.Editor edit = getPreferences(MODE_PRIVATE).edit();
        if(id == R.id.datumOd) {
            long mills = fromDay.getTimeInMillis();
            fromButton.setTag(mills);
            fromButton.setText(dateFormat.format(mills));

            edit.putLong("time1", mills);
            Log.d("FiskalPhone", "time1: " + fromDay.getTimeInMillis());
        } else if (id == R.id.datumDo) {
            long mills = toDay.getTimeInMillis();
            toButton.setTag(mills);
            toButton.setText(dateFormat.format(mills));

            edit.putLong("time2", mills);
            Log.d("FiskalPhone", "time2: " + toDay.getTimeInMillis());
        }

        // commit writes synchronously, so the value is on disk before the picker closes.
        edit.commit();
    }

    @Override
    public void onClick(View v) {
        // Each date button opens a picker seeded with the Long in its tag, and the picker's answer
        // comes back through onDateSet.
        if (v.getId() == R.id.datumOd) {
            DatePickerFragment pickerFragment = DatePickerFragment.newInstance(R.id.datumOd, (Long) fromButton.getTag());
            pickerFragment.show(getSupportFragmentManager(), "datePicker");
        } else if(v.getId() == R.id.datumDo)  {
            DatePickerFragment pickerFragment = DatePickerFragment.newInstance(R.id.datumDo, (Long) toButton.getTag());
            pickerFragment.show(getSupportFragmentManager(), "datePicker");
        } else   if(v.getId() == R.id.refresh) {
            // refresh period report
            long time1 = (Long) fromButton.getTag();
            long time2 = (Long) toButton.getTag();

            // validiraj od dat - do datum....
            boolean validate = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Validation runs only for the hr flavour. Both time1 >= time2 checks set the same
            // message. The currency check runs last, so its message wins when a range is reversed
            // and also spans the cutoff year in the check.
            if (FiskalApplicationBase.flavourCountry == Flavours.Country.hr) {
                if (time1 >= time2) {
                    validate = false;
                    builder.setMessage("Datum DO mora biti veći od datuma OD");
                }

                // period ne smije obuhvatiti razdoblje prije i poslije 2023.
                Calendar cal = Calendar.getInstance();

                cal.setTime(new Date(time1));
                int year1 = cal.get(Calendar.YEAR);

                cal.setTime(new Date(time2));
                int year2 = cal.get(Calendar.YEAR);

                if (time1 >= time2) {
                    builder.setMessage("Datum DO mora biti veći od datuma OD");
                    validate = false;
                }

                // Rejects a range that starts before the cutoff year and ends in or after it.
                // Ranges lying wholly on one side pass.
                if (year2 >= 2023 && year1 < 2023) {
                    builder.setMessage("Nije dozvoljeno preklapanje razdoblja u kojem su korištene različite valute");
                    validate = false;
                }
            }

            if (!validate) {
                // A rejected range shows only an OK dialog, and the current report is left
                // unchanged.
                builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {})
                        .show();
            } else {
                // Each refresh starts a new task, which rebuilds and reloads the report for the
                // chosen range.
                new PeriodReportTask(time1, time2).execute();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView add content.
        // Moving this call later would throw.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);

        this.preferences = FiskalApplicationBase.getPrefs();
        setSupportProgressBarIndeterminateVisibility(false);
        setContentView(R.layout.activity_dnevni_izvjestaj);
        findViewById(R.id.refresh).setOnClickListener(this);

        dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT, FiskalApplicationBase.mCountry.getLocale());
        // An ordinal outside enumIzvjestaj.values() throws here. The switch below rejects any
        // constant it has no title for.
        reportType = enumIzvjestaj.values()[getIntent().getExtras().getInt(EXTRA_IZVJESTAJ, 0)];
        zId = getIntent().getExtras().getLong(EXTRA_Z_ID, 0);
        session = mDaoSession;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // show back button

        String title = "";
        switch (reportType) {
            case X:
                title = getString(R.string.DnevniIzvjestajActivity_title_dnevno_izvjesce);
                break;
            case Z:
                title = getString(R.string.DnevniIzvjestajActivity_title_dnevno_izvjesce);
                break;
            case dnevni_promet:
                title = getString(R.string.DnevniIzvjestajActivity_title_dnevni_promet);
                break;
            case zalihe:
                title = getString(R.string.DnevniIzvjestajActivity_title_stanje_zaliha);
                break;
            case periodicki:
                title = getString(R.string.DnevniIzvjestajActivity_title_periodicko_izvjesce);
                break;

            default:
                throw new IllegalArgumentException(getString(R.string.errNepoznati_tip_izvjesca_) + reportType.toString());
        }

        getSupportActionBar().setTitle(title);

        View oddo = findViewById(R.id.oddo);
        fromButton = (Button) oddo.findViewById(R.id.datumOd);
        toButton = (Button) oddo.findViewById(R.id.datumDo);

        // The WebView is created in code with an id but is not attached here. The first
        // onPostExecute adds it to fragmentHolder.
        this.webView = new WebView(this);
        this.webView.setId(R.id.webview);
        this.webView.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));

        fragmentHolder = (ViewGroup) findViewById(R.id.fragment_holder);
        // The date row and its restored range exist only for periodicki. For other types the
        // button tags stay null.
        if (reportType == enumIzvjestaj.periodicki) {
            oddo.setVisibility(View.VISIBLE);
            restoreDateRange(savedInstanceState);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_dnevni_izvjestaj, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDaNeOdgovor(int id, boolean value) {
        if (value) {
            if (id == 0) {
                BackupHandler bh = new BackupHandler(this);
                BackupWorker.schedule(this, true);

                try {
                    Z zakljucakBlagajne = new ZakljucakBlagajne(session).createNextZReport();
                    long zId = zakljucakBlagajne.getId();

                    // postavke printera i primatelja izvjestaja
                    FiskalPreferences prefs = FiskalPreferences.getInstance(this);
                    String printerId = prefs.getString(R.string.key_default_printer_racuna, null);
                    String printerZ2Id = prefs.getString(R.string.key_printer_z2, null);
                    String mobileId = prefs.getString(R.string.key_mobitel_z1, null);

                    java.text.DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, FiskalApplicationBase.mCountry.getLocale());

                    String ttl = getString(R.string.DnevniIzvjestajActivity_title_dnevno_izvjesce) + " " + "(Z)";
                    // The loaded report keeps its X data and only its two titles are replaced, so
                    // the printout uses the X figures already on screen.
                    report.title = ttl;
                    report.title2 = ttl +  " " + dateFormat.format(zakljucakBlagajne.getZaDatum());

                    try {
                        // The receipt printer and an optional second printer each get one copy.
                        // Printer errors are caught here, so SMS and mail still run after a failed
                        // print. A printer id that is not numeric throws NumberFormatException,
                        // which the outer catch handles, skipping everything after it.
                        if (!TextUtils.isEmpty(printerId)) {
                            Printeri printer = mDaoSession.getPrinteriDao().load(Long.parseLong(printerId));
                            PrinterDevice printerDevice = PrinterDevice.create(this, printer);
                            PrintJobFinishedHandler handler = new PrintJobFinishedHandler(this, session, printerDevice, report);
                            printerDevice.printAsync(report, 1, handler);
                        }

                        if (!TextUtils.isEmpty(printerZ2Id)) {
                            Printeri printer = mDaoSession.getPrinteriDao().load(Long.parseLong(printerZ2Id));
                            PrinterDevice printerDevice = PrinterDevice.create(this, printer);
                            PrintJobFinishedHandler handler = new PrintJobFinishedHandler(this, session, printerDevice, report);
                            printerDevice.printAsync(report, 1, handler);
                        }
                    } catch (PrinterDevice.PrinterException e) {
                        Common.showError(this, e);
                    }

                    // An empty or null mobile setting sends nothing, but the new Z id must exist
                    // or sendBySms throws.
                    sendBySms(mobileId, zId);

                    // ako je s googlelogina da posalje mailom
                    boolean enableGoogleLogin = prefs.getBoolean(R.string.key_google_login, false);

                    // The google-login flag is the default for both backup toggles. With google
                    // login on and the toggles never set, both the export and the database backup
                    // run.
                    boolean backupTxt = prefs.getBoolean(R.string.key_backup_txt_export_z, enableGoogleLogin);

                    boolean backupSqlite = prefs.getBoolean(R.string.key_backup_sql_baze_z, enableGoogleLogin);
                    String email = prefs.getString(R.string.key_mail_z1, null);

                    if (enableGoogleLogin) {
                        // salji mail sa barem txtom
                        emailReport(zakljucakBlagajne, email);
                    }

                    // The export block runs when google login is on or the FTP resource flag is
                    // set, and only if at least one backup toggle is on.
                    if (enableGoogleLogin || getResources().getBoolean(R.bool.ftp_slanje_Z_izvjestaja)) {
                        if (backupSqlite || backupTxt) {
                            String salt = String.valueOf(System.currentTimeMillis());

                            File txtFile = null;
                            try {
                                if (backupTxt) {
                                    int exportFormat = preferences.getInt(R.string.key_export_format, SyncData.FileSetType.FISKALPHONE_NATIVE_XML.ordinal());
                                    SyncData syncData = SyncData.create(SyncData.FileSetType.values()[exportFormat], session);

                                    // napravi izvjestaj...
                                    File cacheDir = Common.getUploadsFolder(this);
                                    // The export goes to a temp file in the uploads folder. The
                                    // same file is then handed to one or both export destinations.
                                    txtFile = File.createTempFile(syncData.baseFileName(), syncData.fileExtension(), cacheDir);
                                    syncData.exportData(zakljucakBlagajne, new FileOutputStream(txtFile));

                                    String today = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, FiskalApplicationBase.mCountry.getLocale()).format(zakljucakBlagajne.getZaDatum());
                                    String description =  getString(R.string.DnevniIzvjestajActivity_filedescription_z_zakljucak_blagajne_);
                                    description = Common.removeDiacritics(description);

                                    if (enableGoogleLogin) {
                                        // izvezi zakljucak na odrediste "Z"
                                        ExportIntentService.startExport(this, txtFile, syncData.fileName(), description + today, null, syncData.mimeType(), "Z");
                                    }

                                    if (getResources().getBoolean(R.bool.ftp_slanje_Z_izvjestaja)) {
                                        ExportIntentService.startExport(this, txtFile, syncData.fileName(), description + today, null, syncData.mimeType(), "ftp");
                                    }

                                    // Sync flags are cleared only after the export file has been
                                    // written. If the export throws, the flags keep their values.
                                    resetSyncFlags(session);
                                }

                                // The database backup needs google login in addition to its own
                                // toggle. The timestamp salt is passed to it.
                                if (backupSqlite && enableGoogleLogin) {
                                    // najprije baci na backup...
                                    bh.backupNow(session, salt);
                                }

                                Toast.makeText(DnevniIzvjestajActivity.this, getString(R.string.DnevniIzvjestajActivity_spremanje_podataka_dovrseno_toast), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                // On any failure in this block the temp file is deleted and the
                                // error is rethrown as FiskalException. The outer catch shows it,
                                // and finish() is skipped.
                                if (txtFile != null) {
                                    // txt file exception
                                    txtFile.delete();
                                }

                                throw new FiskalException(e);
                            }
                        }
                    }

                    finish(); // go back...
                } catch (Exception e) {
                    Common.showError(this, e);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Until the report has loaded, every item is consumed without action, including the up
        // arrow.
        if (report == null || !report.isLoaded()) {
            return true;
        }

        if (item.getItemId() == R.id.menu_print) {
            // Opens the printer chooser. The choice returns through onPrinterSelected.
            OdabirPrinteraDialogFragment fragment = OdabirPrinteraDialogFragment.newInstance(0);
            fragment.show(getSupportFragmentManager(), "printdialog");
            return true;
        } else if (item.getItemId() == R.id.menu_z) {
            // The XML upload job is queued before the check, whichever way the check goes.
            UploadXMLJob.enqueue(this);

            boolean fiskalizirajTransakcijske = preferences.getBoolean(R.string.key_fiskaliziraj_transakcijske, getResources().getBoolean(R.bool.fiskaliziraj_transakcijske_default));

            // With a live certificate, closing is refused while receipts are still waiting for
            // fiscalization. Otherwise the yes/no dialog with id 0 leads to onDaNeOdgovor.
            if (NaknadnoFiskalizirajService.getRacuniToFiskalize(session, fiskalizirajTransakcijske).size() > 0 &&
                    FiskalApplicationBase.mCountry.isLiveCertificate()) {
                Toast.makeText(this,
                        getString(R.string.DnevniIzvjestajActivity_nije_dozvoljen_zakljucak_blagajne_toast),
                        Toast.LENGTH_LONG).show();
            } else {
                String title = getString(R.string.DnevniIzvjestajActivity_zakljucivanjeBlagajne_dialog_title);
                String message = getString(R.string.DnevniIzvjestajActivity_zakljucivanjeBlagajne_dialog_message);
                DaNeDialogFragment dialogFragment = DaNeDialogFragment.newInstance(title, message, 0);
                dialogFragment.show(getSupportFragmentManager(), "dialog");
            }

            // Deferred fiscalization is queued on every Z tap when the network is up, whether or
            // not the dialog was shown.
            if (Common.isNetworkAvailable(this)) {
                // daj naknadno fiskalizirati neposlane racune
                NaknadnoFiskalizirajService.enqueue(this, null);
            }
        } else if (item.getItemId() == R.id.menu_share_xml) {
            File exportFile = null;

            try {
                // This item is visible only for the Z type, which set zId from the intent.
                Z zakljucakBlagajne = session.getZDao().load(zId);

                // prebaci report na cache/datum...xml
                int exportFormat = preferences.getInt(R.string.key_export_format, SyncData.FileSetType.FISKALPHONE_NATIVE_XML.ordinal());
                SyncData syncData = SyncData.create(SyncData.FileSetType.values()[exportFormat], session);

                File cacheDir = Common.getCacheDirectory(this);

                // Written to the cache directory and shared through a file URI. The file is
                // removed only if some step throws.
                exportFile = File.createTempFile(syncData.baseFileName(), syncData.fileExtension(), cacheDir);
                FileOutputStream fos = new FileOutputStream(exportFile);

                syncData.exportData(zakljucakBlagajne, fos);

                // share....
                String oib = preferences.getString(R.string.key_oib_poduzetnika, "");
                String oznakaPp = preferences.getString(R.string.key_oznaka_pp, "");
                String npu = preferences.getOznakaNpu();

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String zaDatumDateStr = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, FiskalApplicationBase.mCountry.getLocale()).format(zakljucakBlagajne.getZaDatum());
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.DnevniIzvjestajActivity_dnevni_z_subject) + " za " + zaDatumDateStr + " " + "(" + oib + "/" + oznakaPp + "/" + npu+ ")");

                sendIntent.putExtra(Intent.EXTRA_STREAM, FiskalApplicationBase.getFileUri(this, exportFile));

                sendIntent.setType("text/html");
                startActivity(sendIntent);
            } catch (Exception e) {
                Common.showError(this, e);

                // obrisi fajl ako postoji
                if (exportFile != null) {
                    exportFile.delete();
                }
            }
        } else if (item.getItemId() == R.id.menu_share) {
            String reportName, fileName;

            // Picks the subject and file prefix per type. The final branch handles the remaining
            // types and formats the range from the button tags, which only periodicki sets.
            if (reportType == enumIzvjestaj.X) {
                reportName = getString(R.string.DnevniIzvjestajActivity_dnevni_x_subject);
                fileName = getString(R.string.DnevniIzvjestajActivity_dnevni_x_filename);
            } else if (reportType == enumIzvjestaj.Z) {
                reportName = getString(R.string.DnevniIzvjestajActivity_dnevni_z_subject);
                fileName = getString(R.string.DnevniIzvjestajActivity_dnevni_z_filename);
            } else if (reportType == enumIzvjestaj.dnevni_promet) {
                reportName = getString(R.string.DnevniIzvjestajActivity_dnevni_promet_subject);
                fileName = getString(R.string.DnevniIzvjestajActivity_dnevni_promet_filename);
            } else if (reportType == enumIzvjestaj.zalihe) {
                reportName = getString(R.string.DnevniIzvjestajActivity_stanje_zaliha_subject);
                fileName = getString(R.string.DnevniIzvjestajActivity_stanje_zaliha_filename);
            } else {
                java.text.DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT, FiskalApplicationBase.mCountry.getLocale());
                String range = dateFormat.format(fromButton.getTag()) + "-" + dateFormat.format(toButton.getTag());

                reportName = getString(R.string.DnevniIzvjestajActivity_periodicki_subject) + range;
                fileName = getString(R.string.DnevniIzvjestajActivity_periodicki_filename);
            }

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, reportName);

            // write report to file
            try {
                File tmpReportFile = File.createTempFile(fileName, ".html", Common.getCacheDirectory(DnevniIzvjestajActivity.this));
                FileWriter fileWriter = new FileWriter(tmpReportFile);

                // Exports at width 80, the same width the mail body uses, and writes it as a temp
                // .html file for the share intent.
                for (String line : report.exportHtml(80)) {
                    fileWriter.append(line);
                }

                fileWriter.close();
                sendIntent.putExtra(Intent.EXTRA_STREAM, FiskalApplicationBase.getFileUri(this, tmpReportFile));
                sendIntent.setType("text/html");
                startActivity(sendIntent);
            } catch (IOException e) {
                Common.showError(this, e);
            } catch (ActivityNotFoundException e) {
                Common.showError(this, e);
            } catch (Exception e) {
                Common.showError(this, e);
            }
        }

        // Print returns early. The Z and share branches fall through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The Z item is shown only on an X report and only to an operator who may close or is an
        // admin. XML sharing is shown only on a Z report.
        menu.findItem(R.id.menu_z).setVisible(reportType == enumIzvjestaj.X  && (mOperater.getMozeZ() || mOperater.getAdmin()));
        menu.findItem(R.id.menu_share_xml).setVisible(reportType == enumIzvjestaj.Z);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // spremi odabrani period
        Long time;
        // Tags are null outside periodicki, so nothing is saved there. restoreDateRange is called
        // only for periodicki, which always has both tags.
        time = (Long)fromButton.getTag();
        if (time != null) {
            outState.putLong("time1", time);
        }

        time = (Long)toButton.getTag();
        if (time != null) {
            outState.putLong("time2", time);
        }
    }

    @Override
    protected void onStart() {
        // Runs on every start, so coming back to the activity rebuilds and reloads the report from
        // scratch.
        super.onStart();

        long time1 = 0, time2 = 0;
        switch (reportType) {
            case X:
                // X passes 0 for both ends of the range.
                new PeriodReportTask(time1, time2).execute();
                break;
            case Z:
                // The Z is loaded by the intent's id and its od/do dates become the range. A
                // missing row makes getOdDatum throw.
                Z zakljucakBlagajne = session.getZDao().load(zId);
                time1 = zakljucakBlagajne.getOdDatum().getTime();
                time2 = zakljucakBlagajne.getDoDatum().getTime();

                new PeriodReportTask(time1, time2).execute();
                break;
            case periodicki:
                // dohvati vrijeme tagova
                time1 = (Long) fromButton.getTag();
                time2 = (Long) toButton.getTag();

                new PeriodReportTask(time1, time2).execute();

                break;
            case dnevni_promet:
                // Absent extras give 0 for either end.
                time1 = getIntent().getExtras().getLong(EXTRA_TIME1_MS, 0);
                time2 = getIntent().getExtras().getLong(EXTRA_TIME2_MS, 0);
                new PeriodReportTask(time1, time2).execute();
                break;
            case zalihe:
                new StockReportTask().execute();
                break;
            default:
                throw new IllegalArgumentException(getString(R.string.errNepoznati_tip_izvjesca_) + reportType.toString());
        }
    }

    /**
     * Uses checkCallingOrSelfPermission on SEND_SMS. It is called from the SMS worker thread for
     * every number.
     */
    private boolean hasSmsPermission() {
        int status = checkCallingOrSelfPermission(Manifest.permission.SEND_SMS);
        if (status != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        return true;
    }
}

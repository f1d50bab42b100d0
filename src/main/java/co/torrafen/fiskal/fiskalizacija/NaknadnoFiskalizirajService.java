/*
 * Retries fiscalization of invoices not yet marked fiscalized, as queued work started through
 * enqueue. onCreate prepares the certificate, preferences and database session. onHandleWork
 * checks network, certificate and session, waits the requested delay, and then fiskalizeAll sends
 * the invoices one by one through FiskalCertificate.fiskalizeRacun. A static lock keeps two runs
 * from fiscalizing at once. A progress notification with id 7 shows how many invoices remain; a
 * full success ends it with a toast and cancels it, and any other result replaces it with an error
 * notification.
 */
package co.torrafen.fiskal.fiskalizacija;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.NaciniPlacanja;
import co.torrafen.fiskal.dao.NaciniPlacanjaDao;
import co.torrafen.fiskal.dao.Operateri;
import co.torrafen.fiskal.dao.OperateriDao;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.dao.RacuniDao;
import co.torrafen.fiskal.service.NotificationHelper;
import co.torrafen.fiskal.service.WakefulIntentService;
import co.torrafen.fiskal.ui.activity.KontrolnaTrakaActivity;
import co.torrafen.fiskal.util.Common;

import de.greenrobot.dao.query.QueryBuilder;

import timber.log.Timber;

import java.util.HashSet;
import java.util.List;

/**
 * Naknadna fiskalizacija računa koji nisu fiskalizirani
 * <p/>
 */
public class NaknadnoFiskalizirajService extends WakefulIntentService
{
    /**
     * Intent extra holding the wait in seconds before fiscalization starts; when it is absent the
     * wait is 0.
     */
    public static final String EXTRA_DELAY_SEC = "DELAY_SEC";

    /**
     * Static, so every instance of the service in the process shares one lock.
     */
    static Object lock=new Object();

    private Handler handler;
    private FiskalCertificate certificate;
    private DaoSession session;
    private FiskalPreferences preferences;

    @Override
	public void onCreate()
	{
		super.onCreate();

        // Created in onCreate, so the handler is bound to the main thread's looper, which lets the
        // worker thread post toasts.
        handler = new Handler();
        preferences = FiskalPreferences.getInstance(this);

        session = ((FiskalApplicationBase) getApplication()).getDaoSession();

		try 
		{
			// A failure is only reported to Crashlytics, and certificate stays null; onHandleWork
			// then returns early for every job.
			certificate = FiskalCertificate.create(this);
		} 
		catch (FiskalCertificate.FiskalCertificateException ex) 
		{
            FirebaseCrashlytics.getInstance().recordException(ex);
		}
	}

    @Override
    protected void onHandleWork(Intent intent)
    {
        int sekExtraDelay = intent.getIntExtra(EXTRA_DELAY_SEC, 0);

        // ako nemamo mrežu, certifikat ili dao objekt nemamo smisla nastaviti s obradom
        if (!Common.isNetworkAvailable(this) || certificate == null || session == null) {
            Timber.w("Pokušaj naknadne fiskalizacije neuspješan, uvjeti nisu zadovoljeni. Network: %b, " +
                    "FiskalCertificate: %b, DaoSession: %b",
                    Common.isNetworkAvailable(this),
                    certificate != null,
                    session != null
                    );
            return;
        }

        // Example: EXTRA_DELAY_SEC of 30 means a 30000 ms sleep first. An interrupt during the
        // sleep is logged, and this run is skipped.
        try {
            // pauza nakon koje se pokušava naknadna fiskalizacija
            Thread.sleep(sekExtraDelay*1000L);
            fiskalizeAll(session, certificate, sekExtraDelay);
        } catch (InterruptedException e) {
            Timber.e(e);
        }
    }

    private void fiskalizeAll(DaoSession domena, FiskalCertificate cert, int sekOdgode)
    {
        // sinkroniziraj da se ne bi obavljale dvije fiskalizacije istovremeno
        synchronized (lock)
        {
            // Checked inside the lock, so a run with fiscalization switched off returns without
            // posting any notification.
            if (!FiskalApplicationBase.mCountry.isFiscalizationActive()) {
                return;
            }

            final NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            Intent resultIntent = new Intent(this, KontrolnaTrakaActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, resultIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            // Ongoing progress notification that the user cannot swipe away; its count is
            // refreshed before each invoice.
            final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(R.drawable.ic_stat_upload)
                    .setContentTitle(getString(R.string.NaknadnoFiskalizirajService_naknadnaFiskalizacija_notification))
                    .setContentText(getString(R.string.NaknadnoFiskalizirajService_naknadnaFiskalizacija_text_notification))
                    .setTicker(getString(R.string.NaknadnoFiskalizirajService_fiskalizacijaUtijeku_notification))
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setChannelId(NotificationHelper.CHANNEL_ID)
                    .setContentIntent(contentIntent);

            // Uses the same transactional-invoice preference and default as
            // FiskalCertificate.fiskalize, so transactional invoices left out there are also left
            // out here.
            List<Racuni> sviRacuni = getRacuniToFiskalize(domena, preferences.getBoolean(R.string.key_fiskaliziraj_transakcijske, getResources().getBoolean(R.bool.fiskaliziraj_transakcijske_default)));

            int brojUspjesnihFiskalizacija = 0;

            for (Racuni nf : sviRacuni)
            {
                try
                {
                    // ako OIB operatera računa nije valjan
                    // dodijeli računu prvog operatera s unesenim OIB-om
                    if (!FiskalApplicationBase.mCountry.isValidTaxNumber(nf.getOperateri().getOib())) {
                        // Looks for one operator whose OIB is neither empty nor null. The invoice
                        // is reassigned and saved only if such an operator exists; otherwise it is
                        // sent with its original operator.
                        QueryBuilder<Operateri> queryBuilder = domena.getOperateriDao().queryBuilder();
                        List<Operateri> operateri = queryBuilder.where(
                                OperateriDao.Properties.Oib.notEq(""),
                                OperateriDao.Properties.Oib.isNotNull()).limit(1).list();
                        if (!operateri.isEmpty()) {
                            nf.setOperateri(operateri.get(0));
                            domena.update(nf);
                        }
                    }

                    Log.v("FiskalPhone", "saljem na fiskalizaciju račun id=" + nf.getId());

                    // The number shows invoices not yet fiscalized successfully: with 5 invoices
                    // and 2 successes so far it shows 3. Failed invoices keep counting as
                    // outstanding.
                    mBuilder.setNumber(sviRacuni.size() - brojUspjesnihFiskalizacija);
                    notificationManager.notify(7, mBuilder.build());

                    try {
                        // idemo fiskalizirati
                        nf.setNaknadnaFiskalizacija(true);

                        // Passes null for the destination and the copy. Only a true result counts
                        // as a success.
                        if (cert.fiskalizeRacun(domena, nf,
                                null, null)) {
                            brojUspjesnihFiskalizacija++;
                            Log.v("FiskalPhone", "fiskalizirano " + nf.getJir());
                        } else {
                            Log.v("FiskalPhone", "neuspješno");
                        }
                    } catch (Exception ex) {
                        // An invoice that fails fiscalization is logged, and the loop moves on to
                        // the next one.
                        ex.printStackTrace();
                        if (ex.getMessage() != null) {
                            Log.v("FiskalPhone", "neuspješno " + ex.getMessage());
                        }
                    }
                } catch (Exception e) {
                    // The outer catch covers the operator check and reassignment, for example an
                    // invoice without an operator, so only that invoice is skipped.
                    e.printStackTrace();
                    if (e.getMessage() != null) {
                        Log.v("FiskalPhone", "neuspješno " + e.getMessage());
                    }
                }
            }

            // fiskalizirali smo sve račune
            if (sviRacuni.size() == brojUspjesnihFiskalizacija)
            {
                // obavijesti korisnika da su fiskalizirani svi dugovani računi
                if (sviRacuni.size() > 0)
                {
                    // The toast goes through the main-thread handler because this code runs on the
                    // work thread. An empty list closes the notification without a toast.
                    handler.post(new ToastRunnable(getString(R.string.NaknadnoFiskalizirajService_svi_racuni_uspjesno_fiskalizirani_toast)));
                }

                // zatvori notifikaciju
                notificationManager.cancel(7);
            } else  // nisu fiskalizirani svi računi
            {
                // Replaces the progress notification under the same id 7 with an error
                // notification that stays until a later full success cancels it.
                final NotificationCompat.Builder mBuilder2 = new NotificationCompat.Builder(getApplicationContext())
                        .setContentText(getString(R.string.NaknadnoFiskalizirajService_naknadnaFiskalizacija_text_notification))
                        .setSmallIcon(R.drawable.ic_stat_jir_error)
                        .setAutoCancel(false)
                        .setOngoing(true)
                        .setChannelId(NotificationHelper.CHANNEL_ID)
                        .setContentIntent(contentIntent);

                notificationManager.notify(7, mBuilder2.build());
            }

            // refreshaj prikaz kontrolne trake
            Intent local = new Intent();
            // The control-strip screen is told to refresh whether or not all invoices succeeded.
            local.setAction(getString(R.string.key_broadcast_action_fiskalizacija_refresh));
            sendBroadcast(local);
        }
    }

    /**
     * Shows its message as a short toast with the service as context; posted through the handler.
     */
    private class ToastRunnable implements Runnable {
        String message;

        public ToastRunnable(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            Toast.makeText(NaknadnoFiskalizirajService.this, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void enqueue(Context ctx, Integer delaySec) {
        // With a null delay no extra is added, and onHandleWork falls back to 0 seconds.
        Intent workIntent = new Intent();
        if (delaySec != null) {
            workIntent.putExtra(EXTRA_DELAY_SEC, delaySec);
        }
        JobIntentService.enqueueWork(ctx, NaknadnoFiskalizirajService.class, JOB_ID_NAKNADNO_FISKALIZIRAJ, workIntent);
    }

    /**
     * Dohvati sve račune koji nisu fiskalizirani
     *
     * @param fiskalizirajTransakcijske fiskalizirati transakcijske račune
     * @return lista računa za naknadnu fiskalizaciju
     */
    public static List<Racuni> getRacuniToFiskalize(DaoSession dao, boolean fiskalizirajTransakcijske) {
        // Ids of payment methods to exclude; the set stays empty when transactional invoices are
        // to be fiscalized, so notIn excludes nothing.
        @SuppressWarnings("unchecked")
        HashSet<Long> izuzetiNaciniPlacanja = new HashSet(0);

        // gledamo koji je id transakcijskog načina plaćanja - parametrizirano je u bazi tako da se ne mora hardcoda-ti takva stvar
        if (!fiskalizirajTransakcijske) {
            QueryBuilder<NaciniPlacanja> npTransakcijski = dao.getNaciniPlacanjaDao().queryBuilder().where(NaciniPlacanjaDao.Properties.Oznakaf.eq(Common.NACINP_TIP_TRANSAKCIJSKI));
            List<NaciniPlacanja> lNpTransakcijski = npTransakcijski.list();
            for (NaciniPlacanja np : lNpTransakcijski )
            {
                izuzetiNaciniPlacanja.add(np.getId());
            }
        }
        
        QueryBuilder<Racuni> query = dao.getRacuniDao().queryBuilder();
        // Selects invoices whose Fiskaliziran is not true and whose payment method is not
        // excluded, in ascending IdZ order.
        return query.where(
                RacuniDao.Properties.Fiskaliziran.notEq(Boolean.TRUE),
                RacuniDao.Properties.IdNaciniPlacanja.notIn(izuzetiNaciniPlacanja))
                .orderAsc(RacuniDao.Properties.IdZ).build().list();
    }
}

/*
 * Posts status-bar notifications on the channel from NotificationHelper. showRacunNotification
 * builds a pending intent that opens RacunActivity for one invoice and hands it to
 * showNotification. showNotification ensures the channel exists, builds the notification and posts
 * it under the given id.
 */
package co.torrafen.fiskal.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.service.NotificationHelper;
import co.torrafen.fiskal.ui.activity.RacunActivity;

/**
 * Obavijesti u traci obavijesti.
 */
public class Notifikacije {

    private final Context context;

    public Notifikacije(Context context) {
        this.context = context;
    }

    /**
     * Serves as both the notification id and the pending-intent request code, so each new invoice
     * notification replaces the previous one.
     */
    private static final int ID_RACUN = 8;

    /**
     * Obavijest o zadnjem računu (npr. dobiveni JIR); dodir otvara račun.
     */
    public static void showRacunNotification(Context context, Racuni racun, String naslov, String tekst) {
        Intent intent = new Intent(context, RacunActivity.class);
        // The invoice must already be saved; a null id throws here.
        intent.putExtra(RacunActivity.EXTRA_IDRACUNA, racun.getId().longValue());
        // FLAG_UPDATE_CURRENT with the same request code refreshes the extras of the existing
        // pending intent, so tapping always opens the latest invoice.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, ID_RACUN, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        new Notifikacije(context).showNotification(ID_RACUN, naslov, tekst,
                R.drawable.ic_stat_upload, true, pendingIntent, false);
    }

    public void showNotification(int id, String naslov, String tekst, int ikona, boolean autoCancel,
                                 PendingIntent pendingIntent, boolean ongoing) {
        // The channel is ensured before building, because the builder is given its id.
        NotificationHelper.createChannel(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationHelper.CHANNEL_ID)
                .setSmallIcon(ikona)
                .setContentTitle(naslov)
                .setContentText(tekst)
                .setAutoCancel(autoCancel)
                .setOngoing(ongoing)
                .setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, builder.build());
    }
}

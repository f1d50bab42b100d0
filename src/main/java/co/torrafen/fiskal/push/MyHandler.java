/*
 * Turns each received push message into a notification instead of opening a screen directly. The
 * whole message bundle goes into an intent for PushActivity, and tapping the notification opens
 * that activity with the bundle.
 */
package co.torrafen.fiskal.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.util.Notifikacije;

import notifications.PushNotificationHandler;

public class MyHandler extends PushNotificationHandler {

	/**
	 * Every push notification is posted under this one fixed id.
	 */
	private static final int ID_PUSH = 10;

	Context context;

	@Override
	public void onMessageReceived(Context context, Bundle data) {
		// The context is stored first because startPushActivity reads it from the field, not from
		// a parameter.
		this.context = context;
		startPushActivity(data);
	}

	private void startPushActivity(Bundle dataBundle) {
		Intent intent = new Intent(context, PushActivity.class);
		intent.putExtra(PushActivity.EXTRA_DATA, dataBundle);
		// Because the PendingIntent uses request code 0 and FLAG_UPDATE_CURRENT, each new message
		// replaces the extras of the existing one, so the notification opens the latest bundle.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Android 10+ ne pokreće aktivnost iz pozadine: poruka se otvara iz obavijesti.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		new Notifikacije(context).showNotification(ID_PUSH, context.getString(R.string.app_name),
				context.getString(R.string.push_nova_poruka), R.drawable.ic_stat_info, true, pendingIntent, false);
	}
}

// Stand-in for the push notifications library's message receiver (not served): it takes each
// arriving push message (GCM RECEIVE broadcast) and hands its extras to the app's handler, the
// PushNotificationHandler class named by the receiver's meta-data "handler" in the manifest.
package notifications;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

public class PushNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String handler = context.getPackageManager()
                    .getReceiverInfo(new ComponentName(context, getClass()), PackageManager.GET_META_DATA)
                    .metaData.getString("handler");
            ((PushNotificationHandler) Class.forName(handler).getDeclaredConstructor().newInstance())
                    .onMessageReceived(context, intent.getExtras());
        } catch (Exception e) {
            Log.w("PushNotifications", "message not handled", e);
        }
    }
}

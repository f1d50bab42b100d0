// Stand-in for the push notifications library's handler base (not served): the host hands each
// received message to onMessageReceived.
package notifications;

import android.content.Context;
import android.os.Bundle;

public abstract class PushNotificationHandler {
    public abstract void onMessageReceived(Context context, Bundle data);
}

package co.torrafen.fiskal.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import notifications.PushNotificationHandler;

public class MyHandler extends PushNotificationHandler {

	Context context;

	/**
	 * Keeps the context of the latest message, which startPushActivity needs to build and launch
	 * the intent.
	 */
	@Override
	public void onMessageReceived(Context context, Bundle data) {
		this.context = context;
		startPushActivity(data);
	}

	private void startPushActivity(Bundle dataBundle) {
		Intent intent = new Intent(context, PushActivity.class);
		intent.putExtra(PushActivity.EXTRA_DATA, dataBundle);
		// NEW_TASK is required to start an activity from a non-activity context. CLEAR_TOP closes
		// activities above an existing PushActivity in the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
}

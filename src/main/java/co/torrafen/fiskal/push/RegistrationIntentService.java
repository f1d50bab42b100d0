package co.torrafen.fiskal.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.core.app.JobIntentService;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.service.BaseIntentService;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import logging.AppLog;
import notificationhub.NotificationHubClient;

public class RegistrationIntentService extends BaseIntentService {

    /**
     * JobIntentService requires the same job id, here 1006, for every enqueue of this class.
     */
    public static void start(Context context) {
        JobIntentService.enqueueWork(context, RegistrationIntentService.class, JOB_ID_REGISTRATION, new Intent());
    }

    /**
     * Fetches a GCM token and registers it with the notification hub. After an id is saved, later
     * runs fetch the token but skip the hub until the token changes.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(getString(R.string.push_gcm_sender_id),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            AppLog.info("Got GCM Registration Token");

            // The stored registration id acts as the done flag. Registration runs only when it is
            // absent or was made for another token.
            String regId = sharedPreferences.getString(SentTokenToServerKey, null);
            if (regId == null || !token.equals(sharedPreferences.getString(RegisteredTokenKey, null))) {
                NotificationHubClient hub = new NotificationHubClient(
                        getString(R.string.push_hub_name),
                        getString(R.string.push_hub_listen_connection_string), this);

                AppLog.info("Attempting to register with NH using token");
                regId = hub.register(token).getRegistrationId();

                AppLog.info("Registered Successfully - RegId : " + regId);

                // The id is saved only after register returns, so a failed registration is tried
                // again on the next run.
                sharedPreferences.edit().putString(SentTokenToServerKey, regId).putString(RegisteredTokenKey, token).apply();
            }
        } catch (Exception e) {
            // Failures from the token fetch or the hub call are only logged, and the work ends
            // normally.
            AppLog.error("Failed to complete token refresh", e);
        }
    }

    /**
     * Preference key under which the hub registration id is stored.
     */
    private static final String SentTokenToServerKey = "registrationID";

    /**
     * Preference key under which the token of that registration is stored.
     */
    private static final String RegisteredTokenKey = "registrationToken";
}

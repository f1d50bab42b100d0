/*
 * Exercises push handling under Robolectric in three parts. At startup the app schedules a job for
 * RegistrationIntentService, which stores a registration ID in the default shared preferences.
 * Clearing the instance-ID preferences forces a new token, and so a new ID. A RECEIVE broadcast
 * with a JSON payload under "data_link" posts one notification whose content intent opens
 * PushActivity, which shows the title, message and button and opens the payload's url on click.
 * Tests share only the application context and expect the main looper drained before they start.
 */
package co.torrafen.fiskal.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import co.torrafen.fiskal.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Every test reads preferences and system services through this context, and Robolectric
     * resets it per test, so no test sees another's stored ID.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        // Runs tasks queued during application startup, such as the job scheduling the first test
        // checks, before any test inspects the state they leave.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theAppsStartRegistersTheDeviceWithTheHubOnce() {
        // getPendingJob returns null when no job with ID 1006 was scheduled, so a missing schedule
        // fails on the next line.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1006);
        assertEquals(RegistrationIntentService.class.getName(), job.getService().getClassName());

        // onHandleWork is called directly instead of through the scheduled job, so the
        // registration runs synchronously on the test thread.
        Robolectric.buildService(RegistrationIntentService.class).create().get().onHandleWork(new Intent());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        String registrationId = prefs.getString("registrationID", null);
        assertNotNull(registrationId);

        // A second run with the token unchanged must leave the stored ID as it was, showing
        // registration happens once per token.
        Robolectric.buildService(RegistrationIntentService.class).create().get().onHandleWork(new Intent());
        assertEquals(registrationId, prefs.getString("registrationID", null));
    }

    @Test
    public void aRefreshedTokenIsRegisteredWithTheHub() {
        Robolectric.buildService(RegistrationIntentService.class).create().get().onHandleWork(new Intent());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        String registrationId = prefs.getString("registrationID", null);

        // the token is refreshed: the stand-in InstanceID makes a new one
        app.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE).edit().clear().commit();
        // With the instance-ID preferences cleared, this run obtains a new token before
        // registering.
        Robolectric.buildService(RegistrationIntentService.class).create().get().onHandleWork(new Intent());

        assertNotNull(prefs.getString("registrationID", null));
        // The new ID must differ from the first, so a refreshed token is registered again rather
        // than the stored ID being reused.
        assertNotEquals(registrationId, prefs.getString("registrationID", null));
    }

    @Test
    public void aPushMessageShowsANotificationThatOpensPushActivityWithItsText() {
        // The payload is a JSON string under one extra, with title, message, button label and url
        // keys that the later assertions read back.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("data_link", "{\"title\":\"Obavijest\",\"message\":\"Nova verzija je stigla\",\"button\":\"Otvori\",\"url\":\"https://127.0.0.1/\"}"));
        // Receiver delivery is queued on the main looper, and idling runs it before the
        // notifications are read.
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notifications.size());
        // getSavedIntent recovers the intent inside the notification's PendingIntent, which is
        // then used to launch the activity as a tap would.
        Intent opens = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        assertEquals(PushActivity.class.getName(), opens.getComponent().getClassName());

        PushActivity activity = Robolectric.buildActivity(PushActivity.class, opens).setup().get();
        assertEquals("Nova verzija je stigla", ((TextView) activity.findViewById(R.id.push_message)).getText().toString());
        assertEquals("Otvori", ((TextView) activity.findViewById(R.id.push_button)).getText().toString());
        assertEquals("Obavijest", activity.getSupportActionBar().getTitle().toString());

        // The click must start an activity whose data is exactly the payload's url.
        activity.findViewById(R.id.push_button).performClick();
        assertEquals("https://127.0.0.1/", shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void aMessageWithoutALinkClosesTheScreen() {
        // An empty bundle under EXTRA_DATA carries no url, and the activity is expected to finish
        // itself during setup.
        Intent opens = new Intent(app, PushActivity.class).putExtra(PushActivity.EXTRA_DATA, new android.os.Bundle());
        PushActivity activity = Robolectric.buildActivity(PushActivity.class, opens).setup().get();
        assertTrue(activity.isFinishing());
    }
}

/*
 * Background job that first retries a pending installation registration, then asks the web service
 * for the licence and records when the check ran.
 */
package co.torrafen.fiskal.webservice;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.service.BaseIntentService;

/**
 * Provjera licence na web servisu; usput se ponavlja registracija instalacije koja nije uspjela.
 */
public class CheckLicenseIntentService extends BaseIntentService {

    public static void start(Context context) {
        JobIntentService.enqueueWork(context, CheckLicenseIntentService.class, JOB_ID_CHECK_LICENSE, new Intent());
    }

    @Override
    protected void onHandleWork(Intent intent) {
        FiskalPreferences preferences = FiskalPreferences.getInstance(this);

        // The pending flag is cleared only after register returns true. A failed attempt leaves it
        // set, so the next run tries again.
        if (preferences.getBoolean(R.string.key_registracija_ceka, false)
                && WebService.register(preferences, this)) {
            preferences.saveBoolean(R.string.key_registracija_ceka, false);
        }

        WebService.checkLicense(this, preferences);
        // The timestamp is written even when checkLicense returns false, so it marks the last
        // attempt rather than the last successful answer.
        preferences.saveLong(R.string.key_licenca_last_check, System.currentTimeMillis());
    }
}

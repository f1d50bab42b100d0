package co.torrafen.fiskal.webservice;

import android.content.Context;

import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.service.InstallNewApkService;

/**
 * Povremena provjera nove verzije aplikacije.
 */
public class NewVersion {

    // najviše jedna automatska provjera dnevno
    private static final long INTERVAL_MS = 24L * 60 * 60 * 1000;

    private final Context context;

    public NewVersion(Context context) {
        this.context = context;
    }

    /**
     * Kad je prošao dan od zadnje provjere, pokreće provjeru; nova verzija se preuzima i nudi za
     * instalaciju (InstallNewApkService).
     */
    public void checkVersionAndDownloadIfRequired() {
        FiskalPreferences preferences = FiskalPreferences.getInstance(context);
        long now = System.currentTimeMillis();
        if (now - preferences.getLong(R.string.key_verzija_zadnja_provjera, 0) > INTERVAL_MS) {
            preferences.saveLong(R.string.key_verzija_zadnja_provjera, now);
            InstallNewApkService.enqueueCheck(context, false);
        }
    }
}

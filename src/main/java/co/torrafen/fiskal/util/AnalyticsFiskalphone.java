package co.torrafen.fiskal.util;

import android.content.Context;
import android.util.Pair;

import co.torrafen.fiskal.dao.DaoSession;

import timber.log.Timber;

/**
 * Bilježenje događaja korištenja aplikacije. Nema poslužitelja za analitiku: događaji se
 * zapisuju u log, uz način rada i OIB iz trenutne baze.
 */
public class AnalyticsFiskalphone {

    private final Context context;
    private DaoSession daoSession;

    public AnalyticsFiskalphone(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Sesija baze s kojom se radi (mijenja se pri promjeni načina rada).
     */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        Timber.tag("Analytics").i("baza: %s", daoSession == null ? "-" : daoSession.getDatabase().getPath());
    }

    public void logEvent(String event) {
        Timber.tag("Analytics").i("%s", event);
    }

    public void logEvent(String event, Pair<String, String> param) {
        Timber.tag("Analytics").i("%s %s=%s", event, param.first, param.second);
    }

    public void trackEvent(String category, String action, String label) {
        Timber.tag("Analytics").i("%s / %s / %s", category, action, label);
    }
}

package co.torrafen.fiskal.util;

import android.content.Context;
import android.util.Pair;

import co.torrafen.fiskal.dao.DaoSession;

import timber.log.Timber;

/**
 * Bilježenje događaja korištenja aplikacije. Nema poslužitelja za analitiku: događaji se
 * zapisuju u log, a promjena baze (načina rada) s njezinom putanjom.
 */
public class AnalyticsFiskalphone {

    public AnalyticsFiskalphone(Context context) {
    }

    /**
     * Sesija baze s kojom se radi (mijenja se pri promjeni načina rada).
     */
    public void setDaoSession(DaoSession daoSession) {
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

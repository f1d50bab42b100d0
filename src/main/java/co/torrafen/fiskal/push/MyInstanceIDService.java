package co.torrafen.fiskal.push;

import com.google.android.gms.iid.InstanceIDListenerService;

import logging.AppLog;

public class MyInstanceIDService extends InstanceIDListenerService {

    /**
     * Each token refresh enqueues a registration run. The hub is contacted only if no registration
     * id is stored yet or the token has changed.
     */
    @Override
    public void onTokenRefresh() {
        AppLog.info("Refreshing GCM Registration Token");
        RegistrationIntentService.start(this);
    }
}

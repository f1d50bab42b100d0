package co.torrafen.fiskal.util.backup;

import co.torrafen.fiskal.R;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RemoteConfig {

    private final FirebaseRemoteConfig remoteConfig;

    public RemoteConfig() {
        this.remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L)
                .build();

        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        remoteConfig.setConfigSettingsAsync(settings);

        remoteConfig.fetchAndActivate();
    }

    public boolean isBackupAll() {
        return remoteConfig.getBoolean("backup_all");
    }

    public long getBackupDelayHours() {
        return remoteConfig.getLong("backup_delay_hours");
    }

    public boolean isDefaultShowQr() {
        return remoteConfig.getBoolean("default_show_qr");
    }

    public String getFirebaseUrl() {
        return remoteConfig.getString("firebase_url");
    }
}

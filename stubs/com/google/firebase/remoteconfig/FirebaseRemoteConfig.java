// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served). Defaults come
// from the app's defaults XML (<defaultsMap><entry><key/><value/></entry>...). The remote side is a
// file on this machine: fetchAndActivate() lays the entries of <filesDir>/remote_config.properties,
// when that file exists, over the defaults (without it, the defaults alone count).
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static final String TAG = "RemoteConfig";
    public static final String REMOTE_FILE_NAME = "remote_config.properties";

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized void setDefaultsAsync(int resourceId) {
        try {
            XmlResourceParser parser = applicationContext().getResources().getXml(resourceId);
            String key = null;
            String tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    if ("key".equals(tag)) key = parser.getText().trim();
                    else if ("value".equals(tag) && key != null) defaults.put(key, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName())) key = null;
                    tag = null;
                }
            }
            parser.close();
        } catch (Exception e) {
            Log.w(TAG, "defaults not read", e);
        }
    }

    /** The fetch interval has no meaning for a file on this machine. */
    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
    }

    /**
     * Runs at once and returns nothing, while Firebase's fetchAndActivate returns a Task<Boolean>
     * that completes later. active is cleared first, so a missing or unreadable file leaves only
     * the defaults.
     */
    public synchronized void fetchAndActivate() {
        File file = new File(applicationContext().getFilesDir(), REMOTE_FILE_NAME);
        active.clear();
        if (!file.exists()) {
            return;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
            for (String name : properties.stringPropertyNames()) {
                active.put(name, properties.getProperty(name).trim());
            }
        } catch (Exception e) {
            Log.w(TAG, "fetch failed", e);
        }
    }

    private synchronized String value(String key) {
        if (active.containsKey(key)) return active.get(key);
        return defaults.get(key);
    }

    public boolean getBoolean(String key) {
        String v = value(key);
        // Fewer spellings count as true here than in Firebase, which also reads "t" and "y" as
        // true.
        return v != null && (v.equalsIgnoreCase("true") || v.equals("1") || v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("on"));
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(value(key));
        } catch (Exception e) {
            return 0L;
        }
    }

    public String getString(String key) {
        String v = value(key);
        return v == null ? "" : v;
    }

    private static Context applicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }
}

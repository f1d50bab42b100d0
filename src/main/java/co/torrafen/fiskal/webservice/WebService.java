/*
 * Builds GET requests to the configured service, reads each body as UTF-8 and parses it with Gson.
 * The calls share request, which adds the base URL and app id, and withPremises, which adds the
 * OIB, premises and device parameters. checkVersion and checkLicense write what they receive to
 * preferences only on success. Each of the three network calls catches its own exceptions and
 * reports failure through its return value.
 */
package co.torrafen.fiskal.webservice;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import co.torrafen.fiskal.BuildConfig;
import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.util.Common;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Web servis za verzije, licence i registraciju instalacija. Adresa servisa je postavka
 * key_webservice_url; odgovori su JSON objekti s poljem "success".
 * <ul>
 * <li>GET version?app=&amp;version= : {success, version, severity, urlDownload}</li>
 * <li>GET licence?app=&amp;oib=&amp;pp=&amp;npu= : {success, tip, istek (ms, 0 = bez isteka)}</li>
 * <li>GET register?app=&amp;oib=&amp;pp=&amp;npu=&amp;email=&amp;tvrtka= : {success}</li>
 * </ul>
 */
public class WebService {

    private static final String TAG = "FiskalPhone";
    /**
     * Applied to both connect and read, so a stalled server can hold a call for up to about 15
     * seconds per phase.
     */
    private static final int TIMEOUT_MS = 15000;

    private static String baseUrl(FiskalPreferences preferences) {
        String url = preferences.getStringRes(R.string.key_webservice_url, R.string.default_webservice_url);
        // Normalising the trailing slash lets paths be appended directly: a base of a/b becomes
        // a/b/ before version is appended.
        return url.endsWith("/") ? url : url + "/";
    }

    private static Uri.Builder request(FiskalPreferences preferences, String path) {
        return Uri.parse(baseUrl(preferences) + path).buildUpon()
                .appendQueryParameter("app", BuildConfig.APPLICATION_ID);
    }

    /**
     * An unset OIB or premises mark is still sent, as an empty parameter.
     */
    private static Uri.Builder withPremises(Uri.Builder builder, FiskalPreferences preferences) {
        return builder
                .appendQueryParameter("oib", preferences.getString(R.string.key_oib_poduzetnika, ""))
                .appendQueryParameter("pp", preferences.getString(R.string.key_oznaka_pp, ""))
                .appendQueryParameter("npu", preferences.getOznakaNpu());
    }

    /**
     * Blocks on the network, so it must not run on the main thread; the intent service calls it
     * from background work.
     */
    private static String get(Uri uri) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            // Any status other than 200 becomes an IOException, which each caller catches and
            // treats as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Common.copyStream(in, out);
            in.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Disconnecting in finally releases the connection even when the status check throws.
            connection.disconnect();
        }
    }

    /**
     * Najnovija verzija na serveru; verzija i hitnost ažuriranja spremaju se u postavke.
     * Kod greške success je false.
     */
    public static ResponseVersion checkVersion(Context context, FiskalPreferences preferences) {
        try {
            Uri uri = request(preferences, "version")
                    .appendQueryParameter("version", String.valueOf(BuildConfig.VERSION_CODE))
                    .build();
            // Gson fills only the fields present in the JSON and leaves the rest at Java defaults.
            // For example, a missing severity stays 0, which is SEVERITY_OPTIONAL.
            ResponseVersion response = new Gson().fromJson(get(uri), ResponseVersion.class);
            // An empty body makes Gson return null, hence the null check before reading success.
            if (response != null && response.success) {
                preferences.saveInt(R.string.key_verzija_na_serveru, response.version);
                preferences.saveInt(R.string.key_verzija_severity, response.severity);
                return response;
            }
        } catch (Exception e) {
            Log.w(TAG, "provjera verzije nije uspjela", e);
        }
        // A fresh ResponseVersion has success false and its other fields zero or null, so callers
        // can test success alone.
        return new ResponseVersion();
    }

    public static String defaultDownloadUrl(int version) {
        // For version 42 this gives the base URL, then download/, the application id and -42.apk.
        return baseUrl(FiskalApplicationBase.getPrefs()) + "download/" + BuildConfig.APPLICATION_ID + "-" + version + ".apk";
    }

    /**
     * Provjera licence poslovnog prostora i naplatnog uređaja. Tip i istek licence spremaju se
     * samo iz uspješnog odgovora.
     *
     * @return true kad je servis odgovorio
     */
    public static boolean checkLicense(Context context, FiskalPreferences preferences) {
        try {
            Uri uri = withPremises(request(preferences, "licence"), preferences).build();
            JsonObject response = new Gson().fromJson(get(uri), JsonObject.class);
            // A missing or false success field counts as failure, and the stored licence values
            // are left untouched.
            if (response != null && response.has("success") && response.get("success").getAsBoolean()) {
                // A successful answer without tip resets the type to DEMO. One without istek
                // stores 0, which License reads as no expiry.
                preferences.saveInt(R.string.key_licenca_tip, response.has("tip") ? response.get("tip").getAsInt() : License.TIP_LICENCE_DEMO);
                preferences.saveLong(R.string.key_licenca_istek, response.has("istek") ? response.get("istek").getAsLong() : 0L);
                return true;
            }
        } catch (Exception e) {
            Log.w(TAG, "provjera licence nije uspjela", e);
        }
        return false;
    }

    /**
     * Registracija instalacije (OIB, poslovni prostor, naplatni uređaj, kontakt).
     *
     * @return true kad je registracija prihvaćena
     */
    public static boolean register(FiskalPreferences preferences, Context context) {
        // Sends the e-mail and company name on top of the premises parameters. Nothing is stored;
        // the result is only the success flag.
        try {
            Uri uri = withPremises(request(preferences, "register"), preferences)
                    .appendQueryParameter("email", preferences.getString(R.string.key_email, ""))
                    .appendQueryParameter("tvrtka", preferences.getString(R.string.key_tvrtka, ""))
                    .build();
            JsonObject response = new Gson().fromJson(get(uri), JsonObject.class);
            return response != null && response.has("success") && response.get("success").getAsBoolean();
        } catch (Exception e) {
            Log.w(TAG, "registracija nije uspjela", e);
        }
        return false;
    }
}

package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;

import java.util.function.BooleanSupplier;

/** What the Google tests share: the stand-in on loopback, a signed-in account, waiting. */
public final class GoogleTests {
    private GoogleTests() {
    }

    /** Starts the stand-in and points the app's Google API root at it, as after a sign-in. */
    public static GoogleServer signedIn() throws Exception {
        GoogleServer server = new GoogleServer(0, false);
        FiskalApplicationBase.getPrefs().saveString(R.string.key_google_api_url, server.url());
        FiskalApplicationBase.getPrefs().saveString(R.string.key_access_token, "at-test");
        FiskalApplicationBase.getPrefs().saveBoolean(R.string.key_google_login, true);
        return server;
    }

    /**
     * Stops the stand-in, if the test started one. The settings need no clearing: each test starts
     * with fresh preferences (see TestFiskalPhoneApplication).
     */
    public static void reset(GoogleServer server) {
        if (server != null) server.stop();
    }

    /** Idles the main looper until the condition holds (background threads answer through it). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

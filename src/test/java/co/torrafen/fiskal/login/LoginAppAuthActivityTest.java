/*
 * Robolectric tests of LoginAppAuthActivity signing in through AppAuth, with a GoogleServer
 * serving the authorization and token endpoints over HTTPS. The @Before method wires the whole
 * start: endpoints in preferences, a browser package AppAuth can pick, and the login opened from
 * the settings entry. It then builds AppAuth's management activity from the intent the login
 * started and keeps the consent URL from the browser intent. One test follows the consent page's
 * redirect back through RedirectUriReceiverActivity and expects stored tokens; the other resumes
 * AppAuth with no answer and expects a cancel. Activities started by the app are taken in order
 * through next().
 */
package co.torrafen.fiskal.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.fiskalizacija.FiskalTestSupport;
import co.torrafen.fiskal.ui.activity.SettingsActivityTest;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.RedirectUriReceiverActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import standin.GoogleServer;
import standin.GoogleTests;

@RunWith(RobolectricTestRunner.class)
public class LoginAppAuthActivityTest {

    private final FiskalApplicationBase app = (FiskalApplicationBase) RuntimeEnvironment.getApplication();
    private final FiskalPreferences prefs = FiskalPreferences.getInstance(app);
    private GoogleServer server;
    private ActivityController<LoginAppAuthActivity> login;
    /** AppAuth's own activity, paused under the browser that it opened on the stand-in's consent page. */
    private ActivityController<AuthorizationManagementActivity> appAuth;
    private Uri consent;

    /**
     * With a browser on the device and the stand-in's endpoints in the settings, the settings entry
     * starts the sign-in, which opens the consent page in the browser through AppAuth's activity.
     */
    @Before
    public void signInFromTheSettings() throws Exception {
        server = new GoogleServer(0, true);
        // Sets the process-wide default socket factory from the server's SSL context, so
        // HttpsURLConnection, including the token request, accepts its certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.sslContext().getSocketFactory());
        // The sign-in reads its authorization and token endpoints from these preferences, so its
        // requests go to the local server.
        prefs.saveString(R.string.key_google_auth_endpoint, server.url() + "auth");
        prefs.saveString(R.string.key_google_token_endpoint, server.url() + "token");

        // A browser package with a version and a signature is installed with an activity that
        // views http and https links as BROWSABLE, so AppAuth's search for a browser finds it.
        PackageInfo browser = new PackageInfo();
        browser.packageName = "org.example.browser";
        browser.versionName = "120.0";
        browser.signatures = new Signature[] {new Signature("0102")};
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(browser);
        ComponentName activity = new ComponentName(browser.packageName, browser.packageName + ".Browser");
        pm.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        pm.addIntentFilterForActivity(activity, filter);

        // The sign-in starts from the intent the settings entry gives; setup() runs it to resumed,
        // and it then starts AppAuth's activity.
        login = Robolectric.buildActivity(LoginAppAuthActivity.class,
                SettingsActivityTest.odaberi(R.string.postavke_google_prijava)).setup();
        // The first started activity is AppAuth's management activity; setting it up makes it open
        // the consent page.
        appAuth = Robolectric.buildActivity(AuthorizationManagementActivity.class, next()).setup();
        Intent page = next();
        // The consent page must be sent to the installed browser.
        assertEquals(browser.packageName, page.getPackage());
        consent = page.getData();
        // Paused as if the browser now covers it; each test later resumes it, with or without an
        // answer.
        appAuth.pause();
    }

    @After
    public void stop() {
        GoogleTests.reset(server);
    }

    private Intent next() {
        // Pops the next activity started from the application, oldest first; returns null when
        // none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    /** AppAuth's answer reaches the sign-in that is waiting under it, as a new intent. */
    private LoginAppAuthActivity answer() throws InterruptedException {
        // The answer must carry both CLEAR_TOP and SINGLE_TOP; masking ignores any other flags.
        Intent answer = next();
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        assertEquals(flags, answer.getFlags() & flags);
        // Delivered with newIntent, as a single-top activity already on the stack would receive
        // it; the test then waits until the login finishes.
        login.newIntent(answer);
        FiskalTestSupport.waitFor(login.get()::isFinishing);
        return login.get();
    }

    @Test
    public void theConsentEndsTheSignInWithTheTokens() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(consent.toString()).openConnection();
        // Redirects are not followed, so the Location header of the consent reply holds the app's
        // redirect address with the code.
        c.setInstanceFollowRedirects(false);
        // the browser follows the consent page back to the app's redirect address
        Robolectric.buildActivity(RedirectUriReceiverActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(c.getHeaderField("Location")))).setup();
        // The receiver started AppAuth's activity again; that intent goes to the paused instance,
        // and resuming it completes the exchange.
        appAuth.newIntent(next()).resume();
        Activity activity = answer();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String accessToken = shadowOf(activity).getResultIntent().getStringExtra(LoginAppAuthActivity.KEY_ACCESS_TOKEN);
        // The server issues tokens starting with "at-code-", which shows the code was exchanged.
        assertTrue(accessToken, accessToken.startsWith("at-code-"));
        // The token is also saved in preferences, along with the login flag and the serialized
        // AuthState.
        assertEquals(accessToken, prefs.getString(R.string.key_access_token, null));
        assertTrue(prefs.getBoolean(R.string.key_google_login, false));
        AuthState state = AuthState.jsonDeserialize(prefs.getString(R.string.key_auth_state, null));
        assertTrue(state.isAuthorized());
        // buildCredential, working from the stored state, gives back the same access token.
        assertEquals(accessToken, LoginAppAuthActivity.buildCredential(app, FiskalApplicationBase.createAuthorizationService(app)).getAccessToken());
    }

    @Test
    public void backFromTheBrowserWithoutAnAnswerCancelsTheSignIn() throws Exception {
        // Resuming AppAuth with no new intent is what returning from the browser without an answer
        // looks like, and AppAuth answers with a cancel.
        appAuth.resume();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(answer()).getResultCode());
        // A cancelled sign-in leaves the login flag false.
        assertFalse(prefs.getBoolean(R.string.key_google_login, false));
    }
}

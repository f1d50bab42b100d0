package co.torrafen.fiskal.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.fiskalizacija.FiskalTestSupport;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationServiceConfiguration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

import standin.GoogleServer;
import standin.GoogleTests;

@RunWith(RobolectricTestRunner.class)
public class LoginAppAuthActivityTest {

    private GoogleServer server;

    @After
    public void stop() {
        GoogleTests.reset(server);
    }

    /**
     * The browser part of the flow (consent, then the redirect back to the app) is played against
     * the stand-in's authorization endpoint; the activity then exchanges the code at its token
     * endpoint, both read from the settings.
     */
    @Test
    public void signInEndsWithAnAuthorizedStateAndTheTokens() throws Exception {
        server = new GoogleServer(0, true);
        HttpsURLConnection.setDefaultSSLSocketFactory(server.sslContext().getSocketFactory());
        FiskalApplicationBase app = (FiskalApplicationBase) RuntimeEnvironment.getApplication();
        FiskalPreferences prefs = FiskalPreferences.getInstance(app);
        prefs.saveString(R.string.key_google_auth_endpoint, server.url() + "auth");
        prefs.saveString(R.string.key_google_token_endpoint, server.url() + "token");

        AuthorizationServiceConfiguration config = new AuthorizationServiceConfiguration(
                Uri.parse(prefs.getString(R.string.key_google_auth_endpoint, null)),
                Uri.parse(prefs.getString(R.string.key_google_token_endpoint, null)), null);
        AuthorizationRequest request = new AuthorizationRequest.Builder(config, app.getString(R.string.google_api_client_id),
                "code", Uri.parse("co.torrafen.fiskal.pro:/oauth2callback"))
                .setScopes(Arrays.asList("https://www.googleapis.com/auth/drive")).build();
        HttpURLConnection consent = (HttpURLConnection) new URL(request.toUri().toString()).openConnection();
        consent.setInstanceFollowRedirects(false);
        Uri redirect = Uri.parse(consent.getHeaderField("Location"));
        Intent intent = new AuthorizationResponse.Builder(request).fromUri(redirect).build().toIntent()
                .setClass(app, LoginAppAuthActivity.class)
                .setAction(LoginAppAuthActivity.ACTION_HANDLE_AUTHORIZATION)
                .putExtra("start_auth", true);

        Activity activity = Robolectric.buildActivity(LoginAppAuthActivity.class, intent).setup().get();
        FiskalTestSupport.waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String accessToken = shadowOf(activity).getResultIntent().getStringExtra(LoginAppAuthActivity.KEY_ACCESS_TOKEN);
        assertEquals("at-" + redirect.getQueryParameter("code"), accessToken);
        assertEquals(accessToken, prefs.getString(R.string.key_access_token, null));
        assertTrue(prefs.getBoolean(R.string.key_google_login, false));
        AuthState state = AuthState.jsonDeserialize(prefs.getString(R.string.key_auth_state, null));
        assertTrue(state.isAuthorized());
        assertEquals(accessToken, LoginAppAuthActivity.buildCredential(app, FiskalApplicationBase.createAuthorizationService(app)).getAccessToken());
    }
}

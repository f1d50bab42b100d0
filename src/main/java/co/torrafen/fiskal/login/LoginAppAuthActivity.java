/*
 * Runs a browser-based OAuth authorization-code login through AppAuth and returns the resulting
 * tokens to the calling activity. A caller launches it with startLogin. onCreate passes the
 * launching intent to handleIntent, which starts the authorization request. The browser's
 * completion or cancellation comes back as a new intent whose action decides whether it becomes a
 * token exchange or an error finish. A successful exchange saves the AuthState JSON and the tokens
 * in preferences and finishes with RESULT_OK and token extras, while failures clear stored tokens
 * and finish with RESULT_CANCELED. buildCredential lets other screens turn the stored tokens into
 * a Google API credential.
 */
package co.torrafen.fiskal.login;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.print.PrinteriRefreshService;
import co.torrafen.fiskal.ui.activity.BazniActivity;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Arrays;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenResponse;

import org.json.JSONException;

import timber.log.Timber;

public class LoginAppAuthActivity extends BazniActivity {

  /**
   * Actions set on the pending intents in startAuthorization; handleIntent matches on them to tell
   * a completed authorization from a cancelled one.
   */
  public static final String ACTION_HANDLE_AUTHORIZATION = "com.fiskalphone.HANDLE_AUTHORIZATION_RESPONSE";
  public static final String ACTION_HANDLE_AUTHORIZATION_CANCEL = "com.fiskalphone.HANDLE_AUTHORIZATION_CANCEL_RESPONSE";
  /**
   * Extra keys of the result intent: tokens and expiration time on RESULT_OK, the error message on
   * RESULT_CANCELED.
   */
  public static final String KEY_ACCESS_TOKEN = "access_token";
  public static final String KEY_REFRESH_TOKEN = "refresh_token";
  public static final String KEY_EXPIRATION_TIME = "expiration_time";
  public static final String KEY_ERROR_MESSAGE = "error_message";

  /**
   * Dispatches by action. A null intent or any other action falls through to starting a new
   * authorization, which is the path taken for the first launch from startLogin.
   */
  private void handleIntent(Intent intent) {
    if (intent != null) {
      if (ACTION_HANDLE_AUTHORIZATION.equals(intent.getAction())) {
        handleAuthorizationResponse(intent);
        return;
      } else if (ACTION_HANDLE_AUTHORIZATION_CANCEL.equals(intent.getAction())) {
        finishWithError(new Exception("Authorization canceled"));
        return;
      }
    }

    startAuthorization();
  }

  /**
   * Restores the saved AuthState from JSON, or uses an empty one when nothing is saved or the JSON
   * cannot be parsed. It asks AppAuth to act with fresh tokens, saving the access token in the
   * callback. It then fills a GoogleCredential with the access and refresh tokens currently in
   * preferences, using empty strings when either is absent.
   */
  public static Credential buildCredential(Context ctx, AuthorizationService authService) {
    FiskalPreferences prefs = FiskalPreferences.getInstance(ctx);

    String authJson = prefs.getString(R.string.key_auth_state, null);
    AuthState authState;
    try {
      authState = authJson == null ? new AuthState() : AuthState.jsonDeserialize(authJson);
    } catch (JSONException e) {
      Timber.e(e);
      authState = new AuthState();
    }

    authState.performActionWithFreshTokens(authService, new AuthState.AuthStateAction() {
      @Override
      public void execute(String accessToken,String idToken,AuthorizationException ex) {
        // On a refresh failure the stored access token is left as it was.
        if (ex != null) {
          Timber.e(ex);
          return;
        }
        prefs.saveString(R.string.key_access_token, accessToken);
      }
    });

    String accessToken = prefs.getString(R.string.key_access_token, "");
    String refreshToken = prefs.getString(R.string.key_refresh_token, "");

    GoogleCredential credential = new GoogleCredential.Builder()
            .setJsonFactory(new JacksonFactory())
            .setTransport(new NetHttpTransport())
            .setClientSecrets(
              ctx.getString(R.string.google_api_client_id),
              ctx.getString(R.string.google_api_client_secret)
                  ).build();
    credential.setAccessToken(accessToken);
    credential.setRefreshToken(refreshToken);

    return credential;
  }

  /**
   * Reads AppAuth's response and exception from the redirect intent. An exception leads to an
   * error finish, and with no response there is no code to exchange. Otherwise the authorization
   * code is sent to the token endpoint, and the callback finishes either with the tokens or with
   * an error.
   */
  private void handleAuthorizationResponse(Intent intent) {
    final AuthorizationResponse authResponse = AuthorizationResponse.fromIntent(intent);
    AuthorizationException authResponseEx = AuthorizationException.fromIntent(intent);
    final AuthState authState = new AuthState(authResponse, authResponseEx);

    if (authResponseEx != null) {
      finishWithError(authResponseEx);
    }
    if (authResponse == null) {
      return;
    }
    authService.performTokenRequest(authResponse.createTokenExchangeRequest(), new AuthorizationService.TokenResponseCallback() {
      @Override
      public void onTokenRequestCompleted(TokenResponse tokenResponse, AuthorizationException authTokenEx) {
        if (authTokenEx != null) {
          Timber.i("Token Exchange failed", authTokenEx);
          reportError(LoginAppAuthActivity.this, authTokenEx);
        } else if (tokenResponse != null) {
          // Folding the token response into the AuthState before serializing it puts the new
          // tokens into the saved JSON that buildCredential later restores.
          authState.update(tokenResponse, authTokenEx);
          mPrefs.saveString(R.string.key_auth_state, authState.jsonSerializeString());
          Timber.i("Token Exchange success");
          // A missing expiration time is passed on as 0.
          reportTokens(LoginAppAuthActivity.this, tokenResponse.accessToken, tokenResponse.refreshToken,
              tokenResponse.accessTokenExpirationTime == null ? 0 : tokenResponse.accessTokenExpirationTime);
        } else {
          Timber.i("Token Exchange failed");
          reportError(LoginAppAuthActivity.this, new Exception("Token exchange failed"));
        }
      }
    });
  }

  /**
   * Drops the stored access token, refresh token and expiration so later reads find no login. It
   * also returns the exception's message under KEY_ERROR_MESSAGE with RESULT_CANCELED.
   */
  private void finishWithError(Exception error) {
    FirebaseCrashlytics.getInstance().recordException(error);
    mPrefs.removeKey(R.string.key_access_token);
    mPrefs.removeKey(R.string.key_refresh_token);
    mPrefs.removeKey(R.string.key_expiration_time);
    FirebaseCrashlytics.getInstance().recordException(error);

    Intent result = new Intent();
    result.putExtra(KEY_ERROR_MESSAGE, error.getMessage());
    setResult(Activity.RESULT_CANCELED, result);
    finish();
  }

  /**
   * Besides returning the tokens to the caller, it stores them with their expiration and the
   * google-login flag, then starts the printer refresh service before closing.
   */
  private void finishWithTokens(String accessToken, String refreshToken, long expirationTime) {
    Intent result = new Intent();
    result.putExtra(KEY_ACCESS_TOKEN, accessToken);
    result.putExtra(KEY_REFRESH_TOKEN, refreshToken);
    result.putExtra(KEY_EXPIRATION_TIME, expirationTime);
    setResult(Activity.RESULT_OK, result);
    mPrefs.saveString(R.string.key_access_token, accessToken);
    mPrefs.saveString(R.string.key_refresh_token, refreshToken);
    mPrefs.saveLong(R.string.key_expiration_time, expirationTime);
    mPrefs.saveBoolean(R.string.key_google_login, true);
    PrinteriRefreshService.start(this);
    finish();
  }

  /**
   * startAuth must be true for onCreate to begin authorization; with false the activity opens
   * without starting a flow.
   */
  public static void startLogin(Activity activity, boolean startAuth, int requestCode) {
    Intent i = new Intent(activity, LoginAppAuthActivity.class);
    i.putExtra("start_auth", startAuth);
    activity.startActivityForResult(i, requestCode);
  }

  private void startAuthorization() {
    CookieSyncManager.createInstance(this);
    CookieManager.getInstance().removeAllCookie();

    // Both endpoints come from preferences, falling back to the default string resources; no
    // registration endpoint is given.
    AuthorizationServiceConfiguration config = new AuthorizationServiceConfiguration(
        Uri.parse(mPrefs.getStringRes(R.string.key_google_auth_endpoint, R.string.default_google_auth_endpoint)),
        Uri.parse(mPrefs.getStringRes(R.string.key_google_token_endpoint, R.string.default_google_token_endpoint)),
        null);

    // The redirect URI travels with the request and has to match the one configured for this
    // client on the authorization server.
    Uri redirectUri = Uri.parse("co.torrafen.fiskal.pro:/oauth2callback");

    // The "code" response type asks for an authorization code, which handleAuthorizationResponse
    // later exchanges for tokens.
    AuthorizationRequest.Builder builder =
      new AuthorizationRequest.Builder(
        config,
        getString(R.string.google_api_client_id),
        "code",
        redirectUri);

    // Requests Drive access, sending mail through Gmail and reading the user's email address.
    AuthorizationRequest req = builder.setScopes(
        Arrays.asList(
          "https://www.googleapis.com/auth/drive",
          "https://www.googleapis.com/auth/gmail.send",
          "https://www.googleapis.com/auth/userinfo.email"))
      .build();

    Intent completionIntent = new Intent(this, LoginAppAuthActivity.class).setAction(ACTION_HANDLE_AUTHORIZATION)
        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    Intent cancelIntent = new Intent(this, LoginAppAuthActivity.class).setAction(ACTION_HANDLE_AUTHORIZATION_CANCEL)
        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    // Both pending intents target this activity (cleared to the top, not started again), so the
    // outcome comes back through onNewIntent and is dispatched by its action.
    authService.performAuthorizationRequest(
        req,
        PendingIntent.getActivity(this, 1, completionIntent, 0),
        PendingIntent.getActivity(this, 1, cancelIntent, 0));
  }


  /**
   * Delivers the completion or cancel intent to this already-running instance.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    handleIntent(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (!isAuthEnabled()) {
      finish();
      return;
    }

    // Only on a fresh start, so a recreated activity does not launch a second authorization.
    if (savedInstanceState == null) {
      boolean startAuth = getIntent().getBooleanExtra("start_auth", false);
      if (startAuth) {
        handleIntent(getIntent());
      }
    }
  }

  private boolean isAuthEnabled() {
    return true;
  }

  /**
   * Static entry points the token callback uses to finish the given activity with an error or with
   * tokens.
   */
  static void reportError(LoginAppAuthActivity loginActivity, Exception error) {
    loginActivity.finishWithError(error);
  }

  static void reportTokens(LoginAppAuthActivity loginAppAuthActivity, String accessToken, String
      refreshToken, long expirationTime) {
      loginAppAuthActivity.finishWithTokens(accessToken, refreshToken, expirationTime);
  }
}

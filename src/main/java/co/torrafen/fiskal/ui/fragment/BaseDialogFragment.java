/*
 * Gives dialog fragments an AuthorizationService while attached. It is created in onAttach through
 * FiskalApplicationBase and disposed in onDestroy. Any exception from disposal is recorded to
 * Crashlytics instead of being rethrown.
 */
package co.torrafen.fiskal.ui.fragment;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;

import co.torrafen.fiskal.FiskalApplicationBase;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import net.openid.appauth.AuthorizationService;

public class BaseDialogFragment extends DialogFragment {
    protected AuthorizationService authService;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        authService = FiskalApplicationBase.createAuthorizationService(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            authService.dispose();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}

/*
 * Checks, on a fresh application under Robolectric, that the package's launch intent resolves to
 * an alias whose target is BlagajnaActivity, and that starting that activity at once asks
 * EulaActivity for a result under request code 23.
 */
package co.torrafen.fiskal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import co.torrafen.fiskal.ui.activity.BlagajnaActivity;
import co.torrafen.fiskal.ui.activity.EulaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void aFreshInstallOpensTheCashRegisterAndAsksForTheEula() {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        // The launch intent names an activity-alias, so the check reads targetActivity rather than
        // the resolved entry's own name.
        assertEquals(BlagajnaActivity.class.getName(),
                ctx.getPackageManager().resolveActivity(launch, 0).activityInfo.targetActivity);

        BlagajnaActivity activity = Robolectric.buildActivity(BlagajnaActivity.class, launch).setup().get();
        ShadowActivity.IntentForResult eula = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EulaActivity.class.getName(), eula.intent.getComponent().getClassName());
        // The test pins the request code to 23, the value BlagajnaActivity passes when it asks for
        // the EULA.
        assertEquals(23, eula.requestCode);
    }
}

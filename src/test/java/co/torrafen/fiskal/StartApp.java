/*
 * Drives the app from its launch intent through the screens it opens by itself, then dumps the
 * final screen. launch resolves an intent, following an alias to its target, and builds the
 * activity. start follows each started intent: the EULA's result goes back to the screen that
 * asked, while any other screen becomes the current one. When nothing is pending, start answers
 * the "odabir_demo" picker with its first item and waits for the activity to finish. ownerOf
 * limits the printed and drawn dialog to one owned by the final activity, and printTexts walks the
 * view tree.
 */
package co.torrafen.fiskal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import co.torrafen.fiskal.ui.activity.EulaActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as a user would on a fresh install: the launcher activity that
 * the manifest names, then each screen it starts in turn. Prints the texts on the last screen and
 * writes it as target/screenshot.png. Run: mvn -B test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Runs the test class through JUnitCore so it can start as a plain program. Each failure's
     * trace is printed, and the exit status is 0 only when every test passed.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        Activity activity = launch(intent);
        // Follows the screens the app starts by itself (first-run steps): the EULA is accepted and
        // its answer goes back to the screen that asked; in the working-mode choice the user
        // picks normal work, which restarts the screen.
        for (int i = 0; i < 6; i++) {
            // There are at most six rounds. Each round either follows one started activity or
            // answers the mode picker, and the loop stops early when neither is pending.
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            // Only intents with an explicit component are followed. An implicit one falls through
            // to the picker check below.
            if (next != null && next.intent.getComponent() != null) {
                System.out.println("-> " + next.intent.getComponent().getClassName());
                Activity child = launch(next.intent);
                // The EULA does not replace the current screen: the accept button's result code
                // and intent are delivered to the activity that asked, which stays current.
                if (child instanceof EulaActivity) {
                    child.findViewById(R.id.prihvacam).performClick();
                    shadowOf(activity).receiveResult(next.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
                    System.out.println("<- " + activity.getClass().getName());
                } else {
                    // Any other started screen becomes the one watched in the next round.
                    activity = child;
                }
                continue;
            }
            // The picker is found by its fragment tag. An activity that is not a FragmentActivity
            // cannot hold it, so it counts as absent.
            DialogFragment odabir = activity instanceof FragmentActivity ? (DialogFragment)
                    ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("odabir_demo") : null;
            // With no started activity and no showing picker the app has settled, so the walk
            // stops.
            if (odabir == null || odabir.getDialog() == null || !odabir.getDialog().isShowing()) break;
            ListView nacini = ((AlertDialog) odabir.getDialog()).getListView();
            System.out.println("Dialog: " + nacini.getItemAtPosition(0));
            // Clicking position 0 picks the choice printed on the line above.
            nacini.performItemClick(null, 0, 0);
            // Polls up to 500 times at 10 ms, about five seconds, for the activity to start
            // finishing. The main looper is idled between sleeps so that work posted from other
            // threads runs.
            for (int w = 0; w < 500 && !activity.isFinishing(); w++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // A last idle lets posted work and layout settle before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
        View root = activity.getWindow().getDecorView();
        printTexts(root, "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may belong to an earlier activity in the walk, so it is kept only if
        // its context unwraps to the current activity.
        if (dialog != null && ownerOf(dialog) != activity) dialog = null;
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView(), "  ");
        }
        // The bitmap takes the decor view's laid-out size. A dialog has its own window, which
        // drawing the root leaves out, so it is drawn on top, centred.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        // A relative path, so the file lands in target/ under the working directory of the run.
        File out = new File("target/screenshot.png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // An activity-alias (the launcher) names its target activity.
        android.content.pm.ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo;
        // For a plain activity targetActivity is null, and the entry's own name is the class to
        // build.
        String name = info.targetActivity != null ? info.targetActivity : info.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        // setup takes the activity through create, start, resume and visible, so the returned
        // activity is on screen.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Unwraps ContextWrapper layers, such as theme wrappers, until an Activity appears. Returns
     * null if the chain ends in a context that is not an activity.
     */
    private static Activity ownerOf(Dialog dialog) {
        android.content.Context c = dialog.getContext();
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    /**
     * Prints each non-empty TextView text in depth-first order. A view that is not VISIBLE is
     * skipped along with its whole subtree. The indent is passed down unchanged, so the output is
     * flat.
     */
    private static void printTexts(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) System.out.println(indent + t);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i), indent);
        }
    }
}

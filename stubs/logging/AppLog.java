// Stand-in for the small logging helper the code names logging.AppLog (not served): it hands each
// call on to android.util.Log under one tag.
package logging;

import android.util.Log;

public final class AppLog {
    private static final String TAG = "FiskalPhone";

    private AppLog() {
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String message, Exception e) {
        Log.e(TAG, message, e);
    }

    public static void logException(Exception e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}

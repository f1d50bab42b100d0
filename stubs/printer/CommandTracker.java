// Stand-in for the printer vendor SDK's command tracker (the SDK is not served): in the SDK it matches
// the printer's answers to the commands sent. The stand-in transport never answers, so there is
// nothing to match and nothing is kept.
package printer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class CommandTracker {
    public CommandTracker(BluetoothPrinter printer, Context context, Handler handler) {
        this(printer, context, handler, null);
    }

    public CommandTracker(BluetoothPrinter printer, Context context, Handler handler, Looper looper) {
    }

    public void clear() {
    }

    public void addSentCommand(int command) {
    }
}

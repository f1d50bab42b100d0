// Stand-in for the printer vendor SDK's command tracker (the SDK is not served): it keeps, in order,
// the commands sent to the printer so that answers can be matched to them. The stand-in transport
// never answers, so the commands only wait in the list until clear().
package printer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class CommandTracker {
    private final List<Integer> sentCommands = new ArrayList<>();

    public CommandTracker(BluetoothPrinter printer, Context context, Handler handler) {
        this(printer, context, handler, null);
    }

    public CommandTracker(BluetoothPrinter printer, Context context, Handler handler, Looper looper) {
    }

    public synchronized void clear() {
        sentCommands.clear();
    }

    public synchronized void addSentCommand(int command) {
        sentCommands.add(command);
    }
}

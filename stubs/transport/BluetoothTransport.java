// Stand-in for the printer vendor SDK's Bluetooth transport (the SDK is not served; there is no
// Bluetooth printer here). Every write is appended, in order, to the file
// bluetooth_transport.bin in the app's files directory, so a test can read what was sent.
package transport;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import printer.CommandTracker;

public class BluetoothTransport {
    private final File sink;

    public BluetoothTransport(Context context, CommandTracker commandTracker) {
        this.sink = new File(context.getFilesDir(), "bluetooth_transport.bin");
    }

    public synchronized void write(byte[] data) {
        try (FileOutputStream out = new FileOutputStream(sink, true)) {
            out.write(data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void writeText(String text) {
        write(text.getBytes(Charset.forName("Cp437")));
    }

    /**
     * Writes go straight to the sink, so no unsent data is ever queued.
     */
    public void clearQueue() {
    }
}

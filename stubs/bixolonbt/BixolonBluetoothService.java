// Stand-in for the printer vendor SDK's Bluetooth printer service (the SDK is not served). connect()
// opens, on its own thread, connection.AddressedPrinterConnection to the address (host[:port], port
// 9100 when not given) and reports to the handler as the SDK does: what=1 (state change) with
// arg1=2 (connected), or what=8 (connection failed). print() writes the bytes to that connection.
package bixolonbt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import connection.AddressedPrinterConnection;

import java.io.IOException;

public class BixolonBluetoothService {
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_CONNECTION_FAILED = 8;
    public static final int STATE_CONNECTED = 2;

    private final Handler handler;
    private AddressedPrinterConnection connection;

    public BixolonBluetoothService(Context context, Handler handler, Looper looper) {
        this.handler = handler;
    }

    public void connect(final String address) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AddressedPrinterConnection c = new AddressedPrinterConnection(address);
                try {
                    c.open();
                    connection = c;
                    handler.obtainMessage(MESSAGE_STATE_CHANGE, STATE_CONNECTED, 0).sendToTarget();
                } catch (IOException e) {
                    handler.obtainMessage(MESSAGE_CONNECTION_FAILED).sendToTarget();
                }
            }
        }).start();
    }

    public void print(byte[] data, boolean async) {
        try {
            connection.writeAll(data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void disconnect() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (IOException e) {
            // socket is gone either way
        }
        connection = null;
    }
}

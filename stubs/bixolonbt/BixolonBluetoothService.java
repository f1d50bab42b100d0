// Stand-in for the printer vendor SDK's Bluetooth printer service (the SDK is not served). connect()
// opens, on its own thread, a TCP socket to the address read as host[:port] (port 9100 when not
// given) and reports to the handler as the SDK does: what=1 (state change) with arg1=2 (connected),
// or what=8 (connection failed). print() writes the bytes to that socket.
package bixolonbt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class BixolonBluetoothService {
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_CONNECTION_FAILED = 8;
    public static final int STATE_CONNECTED = 2;

    private static final int DEFAULT_PORT = 9100;
    private static final int CONNECT_TIMEOUT = 5000;

    private final Handler handler;
    private Socket socket;
    private OutputStream out;

    public BixolonBluetoothService(Context context, Handler handler, Looper looper) {
        this.handler = handler;
    }

    public void connect(final String address) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String host = address;
                int port = DEFAULT_PORT;
                int i = address.lastIndexOf(':');
                if (i > 0 && address.indexOf(':') == i && address.substring(i + 1).matches("[0-9]+")) {
                    host = address.substring(0, i);
                    port = Integer.parseInt(address.substring(i + 1));
                }
                try {
                    Socket s = new Socket();
                    s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
                    socket = s;
                    out = s.getOutputStream();
                    handler.obtainMessage(MESSAGE_STATE_CHANGE, STATE_CONNECTED, 0).sendToTarget();
                } catch (IOException e) {
                    handler.obtainMessage(MESSAGE_CONNECTION_FAILED).sendToTarget();
                }
            }
        }).start();
    }

    public void print(byte[] data, boolean async) {
        try {
            out.write(data);
            out.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void disconnect() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // socket is gone either way
        }
        socket = null;
        out = null;
    }
}

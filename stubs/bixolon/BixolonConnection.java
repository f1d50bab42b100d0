// Stand-in for the printer vendor's Android SDK service class (the SDK is not served). connect()
// reads the address as host[:port] (port 9100 when not given) and opens a TCP socket; the result is
// 0 on success and an error code otherwise, as in the SDK. There is no paired default printer here,
// so connectDefault() answers NO_DEFAULT_PRINTER.
package bixolon;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class BixolonConnection {
    public static final int SUCCESS = 0;
    public static final int CONNECT_FAILED = 1001;
    public static final int NO_DEFAULT_PRINTER = 1002;

    private static final int DEFAULT_PORT = 9100;
    private static final int CONNECT_TIMEOUT = 5000;

    private Socket socket;
    private OutputStream out;

    public BixolonConnection() {
    }

    public int connectDefault() {
        return NO_DEFAULT_PRINTER;
    }

    public int connect(String address) {
        String host = address;
        int port = DEFAULT_PORT;
        int i = address.lastIndexOf(':');
        if (i > 0 && address.indexOf(':') == i && address.substring(i + 1).matches("[0-9]+")) {
            host = address.substring(0, i);
            port = Integer.parseInt(address.substring(i + 1));
        }
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            out = socket.getOutputStream();
            return SUCCESS;
        } catch (IOException e) {
            socket = null;
            return CONNECT_FAILED;
        }
    }

    public void write(byte[] data) throws IOException {
        if (out == null) {
            throw new IOException("not connected");
        }
        out.write(data);
        out.flush();
    }

    public void disconnect() throws IOException {
        if (socket != null) {
            socket.close();
            socket = null;
            out = null;
        }
    }
}

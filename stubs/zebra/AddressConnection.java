// Stand-in for the older Zebra SDK's address-based printer connection (the SDK is not served). The
// address is read as host[:port] (port 9100 when not given) and the bytes go over a TCP socket; a
// Bluetooth MAC address is no host here, so opening it fails as an unreachable printer. The
// connection can be opened again after close(), as the PCL printer does.
package zebra;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class AddressConnection implements ZebraConnection {
    private static final int DEFAULT_PORT = 9100;
    private static final int CONNECT_TIMEOUT = 5000;

    private final String address;
    private Socket socket;
    private OutputStream out;

    public AddressConnection(String address) {
        this.address = address;
    }

    @Override
    public void open() throws IOException {
        String host = address;
        int port = DEFAULT_PORT;
        int i = address.lastIndexOf(':');
        if (i > 0 && address.indexOf(':') == i && address.substring(i + 1).matches("[0-9]+")) {
            host = address.substring(0, i);
            port = Integer.parseInt(address.substring(i + 1));
        }
        socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
        out = socket.getOutputStream();
    }

    @Override
    public void write(byte[] data, int offset, int length) throws IOException {
        out.write(data, offset, length);
        out.flush();
    }

    @Override
    public void close() throws IOException {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}

// Stand-in for the printer vendor's Android SDK service class (the SDK is not served). connect()
// opens connection.AddressedPrinterConnection (host[:port], port 9100 when not given); the result is
// 0 on success and an error code otherwise, as in the SDK. There is no paired default printer here,
// so connectDefault() answers NO_DEFAULT_PRINTER.
package bixolon;

import connection.AddressedPrinterConnection;

import java.io.IOException;

public class BixolonConnection {
    public static final int SUCCESS = 0;
    public static final int CONNECT_FAILED = 1001;
    public static final int NO_DEFAULT_PRINTER = 1002;

    private AddressedPrinterConnection connection;

    public BixolonConnection() {
    }

    public int connectDefault() {
        return NO_DEFAULT_PRINTER;
    }

    public int connect(String address) {
        AddressedPrinterConnection c = new AddressedPrinterConnection(address);
        try {
            c.open();
            connection = c;
            return SUCCESS;
        } catch (IOException e) {
            connection = null;
            return CONNECT_FAILED;
        }
    }

    public void write(byte[] data) throws IOException {
        if (connection == null) {
            throw new IOException("not connected");
        }
        connection.writeAll(data);
    }

    public void disconnect() throws IOException {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }
}

// Stand-in for the older Zebra SDK's printer-connection interface (the SDK is not served).
package zebra;

import java.io.IOException;

public interface ZebraConnection {
    void open() throws IOException;

    void write(byte[] data, int offset, int length) throws IOException;

    void close() throws IOException;
}

// Stand-in for the printer vendor SDK's connection interface (the SDK is not served): open, write
// and close a connection to one printer.
package connection;

import java.io.IOException;

public interface PrinterConnection {
    void open() throws IOException;

    void write(byte[] data, int offset, int length) throws IOException;

    void writeAll(byte[] data) throws IOException;

    void close() throws IOException;
}

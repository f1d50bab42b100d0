// Stand-in for the older Zebra SDK's address-based printer connection (the SDK is not served). It is
// the address connection of the printer-connection stand-in (connection.AddressedPrinterConnection):
// host[:port] over a TCP socket, port 9100 when not given. The connection can be opened again after
// close(), as the PCL printer does.
package zebra;

import connection.AddressedPrinterConnection;

public class AddressConnection extends AddressedPrinterConnection implements ZebraConnection {

    public AddressConnection(String address) {
        super(address);
    }
}

/*
 * Sends PCL-encoded lines to a Zebra AddressConnection at the stored address, using two sessions.
 * The first session writes ESC E, waits 500 ms and closes. The second reopens, waits 500 ms,
 * writes every line encoded through charMap for each copy, and closes in finally after another 500
 * ms.
 */
package co.torrafen.fiskal.printer_devices;

import android.util.Log;

import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.reports.encoders.PclEncoder;

import java.util.List;

import zebra.AddressConnection;
import zebra.ZebraConnection;

public class PclPrinter extends PrinterDevice {
    @Override
    public void sendToPrinter(String title, List<String> content, int copies, int feedLines) throws Exception {
        String printerAddress = getAddress();
        /* Instantiate connection for the printer at given address */
        ZebraConnection printerConnection = new AddressConnection(printerAddress);

        Log.v("FiskalPhone", "PclPrinter (Zebra) open connection");

        /* Open the connection - physical connection is established here. */
        printerConnection.open();

        // send ESC E before printing
        byte[] configLabel = new byte[]{(byte)0x1B, (byte)0x45};
        printerConnection.write(configLabel, 0, 2);
        Thread.sleep(500);
        printerConnection.close();

        /* Open the connection - physical connection is established here. */
        printerConnection.open();

        try {
            try {
                // An interrupt during this wait is swallowed and printing continues.
                Thread.sleep(500);
            } catch (InterruptedException e) {}

            // Copies are written back to back, with no feed or separator between them.
            for (int i = 0; i < copies; i++) {
                for (String s : content) {
                    byte[] toPrint = PrinterDevice.encodeText(charMap, s);
                    printerConnection.write(toPrint, 0, toPrint.length);
                }
            }
        } catch (Exception e) {
            // Error during printing
            throw e;
        }
        finally {
            // Also runs when writing fails, before the exception propagates.
            Thread.sleep(500);
            printerConnection.close();
        }
    }

    /**
     * The encoder takes only characters per line and code page from the record.
     */
    protected PclPrinter(Printeri printeriDeviceSource) {
        super(printeriDeviceSource, new PclEncoder(printeriDeviceSource.getCharsPerLine(), printeriDeviceSource.getCodepage()));
    }
}

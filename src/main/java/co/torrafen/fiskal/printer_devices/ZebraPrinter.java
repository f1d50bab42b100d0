/*
 * Prints lines produced by a ZebraEncoder, whose width is the printer's chars per line, over a
 * connection opened to the printer's address. Each copy writes every encoded line with writeAll.
 * The code waits one second after the last copy before closing.
 */
package co.torrafen.fiskal.printer_devices;

import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.reports.encoders.ZebraEncoder;

import java.util.List;

import connection.AddressedPrinterConnection;
import connection.PrinterConnection;

public class ZebraPrinter extends PrinterDevice {

	protected ZebraPrinter(Printeri printer) {
		super(printer, new ZebraEncoder(printer.getCharsPerLine()));
	}

	@Override
	public void sendToPrinter(String jobName, List<String> lines, final int copies, int feedLines) throws Exception {

		String address = getAddress();

		PrinterConnection printerConnection = new AddressedPrinterConnection(address);
		printerConnection.open();

		try {
			for (int i = 0; i < copies; i++) {
				for (String line : lines) {
					byte[] data = encodeText(charMap, line);
					printerConnection.writeAll(data);
				}
			}

			// The one-second pause comes only after all copies are written, just before the
			// connection is closed.
			Thread.sleep(1000);
		} finally {
			// A failed write closes the connection too.
			printerConnection.close();
		}
	}
}

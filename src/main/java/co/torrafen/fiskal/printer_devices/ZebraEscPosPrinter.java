/*
 * Prints ESC/POS-encoded lines over a connection opened to the address that getAddress returns.
 * Each copy writes every encoded line and then feedLines line breaks. The code waits 500 ms after
 * opening and 500 ms before closing. A failure during the writes is logged and rethrown, and the
 * finally block closes the connection.
 */
package co.torrafen.fiskal.printer_devices;

import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.reports.encoders.EscPosEncoder;
import co.torrafen.fiskal.reports.encoders.ReportLineEncoder;

import java.util.List;

import connection.AddressedPrinterConnection;
import connection.PrinterConnection;
import logging.AppLog;

/**
 * Zebra printer sa ESC POS naredbama
 */
public class ZebraEscPosPrinter extends PrinterDevice {

	/**
	 * Uses the ESC/POS encoder built from the printer's line width, codepage and encoder mode. The
	 * second constructor accepts any other encoder.
	 */
	protected ZebraEscPosPrinter(Printeri printer) {
		this(printer, new EscPosEncoder(printer.getCharsPerLine(), printer.getCodepage(), printer.getEncoderMode()));
	}

	protected ZebraEscPosPrinter(Printeri printer, ReportLineEncoder encoder) {
		super(printer, encoder);

	}

	@Override
	public void sendToPrinter(String jobName, List<String> lines, final int copies, int feedLines) throws Exception {

		String address = getAddress();

		PrinterConnection printerConnection = new AddressedPrinterConnection(address);
		AppLog.debug("StarMicronicsPrinter (Zebra) open connection");
		printerConnection.open();

		try {
			try {
				// dopustiti printeru malo vremena
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}

			for (int i = 0; i < copies; i++) {
				for (String line : lines) {
					byte[] data = encodeText(charMap, line);
					printerConnection.write(data, 0, data.length);
				}
				for (int j = 0; j < feedLines; j++) {
					printerConnection.write(lineBreak, 0, lineBreak.length);
				}
			}

		} catch (Exception ex) {
			AppLog.logException(ex);
			throw ex;
		} finally {
			Thread.sleep(500);
			printerConnection.close();
		}
	}
}

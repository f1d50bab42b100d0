/*
 * ESC/POS variant fixed to CP852 and the ESCPOS QR path. Its header places an extra two-byte
 * command between reset and code-page select, and its lines end with a bare newline.
 */
package co.torrafen.fiskal.reports.encoders;

import co.torrafen.fiskal.printer_devices.PrinterDevice;

public class InnerPrinterEncoder extends EscPosEncoder {

    byte[] subInitCommand = {0x1C, 0x2E};

    public InnerPrinterEncoder(int lineWidth) {
        super(lineWidth, PrinterDevice.Codepage.CP852.ordinal(), MODEL_ESCPOS);
    }

    @Override
    public String getHeader() {
        return new String(initCommand) + new String(subInitCommand) + new String(codepageSelect);
    }

    @Override
    String getLineEnd() {
        return "\n";
    }
}

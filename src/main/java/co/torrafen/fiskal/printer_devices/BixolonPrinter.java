/*
 * Prints ESC/POS lines through a BixolonConnection opened for each job. It connects to the stored
 * address, or to the default device when the address is empty, and treats any nonzero result as a
 * failure carrying that code. Each line is encoded through charMap and written with a 20 ms pause,
 * for the given number of copies. Any exception is recorded to Crashlytics and rethrown, and the
 * finally block waits 500 ms, disconnects and clears the field.
 */
package co.torrafen.fiskal.printer_devices;

import android.text.TextUtils;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.reports.encoders.EscPosEncoder;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import bixolon.BixolonConnection;

import java.util.List;

public class BixolonPrinter extends PrinterDevice {
    /**
     * Created at the start of each sendToPrinter and cleared in finally, so one instance must not
     * run two jobs at once.
     */
    private BixolonConnection connection;

    protected BixolonPrinter(Printeri printeriDeviceSource) {
        // The encoder is built from the record's characters per line, code page and encoder mode.
        super(printeriDeviceSource, new EscPosEncoder(printeriDeviceSource.getCharsPerLine(), printeriDeviceSource.getCodepage(), printeriDeviceSource.getEncoderMode()));
    }

    @Override
    public void sendToPrinter(String title, List<String> content, int copies, int feedLines) throws Exception {
        connection = new BixolonConnection();
        try {
            int result = 0;
            if (TextUtils.isEmpty(getAddress())) {
                result = connection.connectDefault();
            } else {
                result = connection.connect(getAddress());
            }

            // Only 0 counts as a successful connect; the code is appended to the error text.
            if (result != 0) {
                throw new FiskalException(FiskalApplicationBase.getStringResource(R.string.errNeuspjesno_spajanje_s_printerom_greska_) + result);
            }


            for (int i = 0; i < copies; i++) {
                for (String s : content) {
                    byte[] toPrint = PrinterDevice.encodeText(charMap, s);
                    connection.write(toPrint);
                    Thread.sleep(20);
                }
                // feedLines blank lines are fed after each copy, not once per job.
                for (int skip = 0; skip < feedLines; skip++) {
                    connection.write(PrinterDevice.lineBreak);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            throw e;
        } finally {
            // Also runs after a failed connect, so disconnect is called on a connection that never
            // opened.
            Thread.sleep(500);
            connection.disconnect();
            connection = null;
        }
    }
}

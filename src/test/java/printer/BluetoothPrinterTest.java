/*
 * Robolectric tests of BluetoothPrinter, with a handler that records any messages the printer
 * posts. The first test sends a packet start, text, numbered commands and a stored logo, then
 * expects their bytes in order in bluetooth_transport.bin in the app's files directory. It also
 * expects exactly one message, for the refused command. The second test checks that no descriptor
 * of this process stays open on the logo file after it is sent.
 */
package printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import commands.PrinterCommands;

@RunWith(RobolectricTestRunner.class)
public class BluetoothPrinterTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void commandsTextAndAStoredLogoReachTheTransportInOrder() throws Exception {
        final List<Message> answers = new ArrayList<>();
        BluetoothPrinter printer = new BluetoothPrinter(1, app, new Handler(Looper.getMainLooper(), m -> {
            // Copied because the looper recycles a message after it is dispatched, which would
            // clear its fields before the assertions read them.
            answers.add(Message.obtain(m));
            return true;
        }), null);
        // The logo is stored in the external files directory; the test expects sendData(21, name)
        // to find it there by name.
        File logo = new File(app.getExternalFilesDir(null), "logo.bin");
        try (FileOutputStream out = new FileOutputStream(logo)) {
            out.write(new byte[]{0x1d, 0x76, 0x30});
        }

        printer.sendPacket(PrinterCommands.START_PACKET, false);
        printer.writeText("Racun 1\n");
        // Expected to appear in the output as PrinterCommands.FEED_3.
        printer.sendCommand(5, 3);
        printer.sendData(21, "logo.bin".getBytes(StandardCharsets.US_ASCII));
        // a file outside the app's directory is not sent
        printer.sendData(21, "../../shared_prefs/x.xml".getBytes(StandardCharsets.US_ASCII));
        // Expected to appear in the output as PrinterCommands.CUT.
        printer.sendCommand(13, 0);
        // this printer model does not take a codepage table: the handler hears it refused
        printer.sendCommand(11, 7);
        // Delivers the messages posted to the main looper, so answers holds them before the
        // assertions below.
        shadowOf(Looper.getMainLooper()).idle();

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(PrinterCommands.START_PACKET);
        expected.write("Racun 1\n".getBytes(StandardCharsets.US_ASCII));
        expected.write(PrinterCommands.FEED_3);
        expected.write(new byte[]{0x1d, 0x76, 0x30});
        expected.write(PrinterCommands.CUT);
        // The path outside the directory adds no bytes, and the refused command adds none either.
        assertArrayEquals(expected.toByteArray(), Files.readAllBytes(new File(app.getFilesDir(), "bluetooth_transport.bin").toPath()));
        assertEquals(1, answers.size());
        assertEquals(3, answers.get(0).what);
        assertEquals(11, answers.get(0).arg1);
        // The message names the refused command in arg1 (11) and carries -1 in arg2; the selected
        // level is -1 as well.
        assertEquals(-1, answers.get(0).arg2);
        assertEquals(-1, printer.getSelectedLevel());
    }

    @Test
    public void aStoredLogoIsClosedOnceItIsSent() throws Exception {
        BluetoothPrinter printer = new BluetoothPrinter(1, app, new Handler(Looper.getMainLooper()), null);
        File logo = new File(app.getExternalFilesDir(null), "logo.bin");
        Files.write(logo.toPath(), new byte[]{0x1d, 0x76, 0x30});

        printer.sendData(21, "logo.bin".getBytes(StandardCharsets.US_ASCII));
        // no descriptor of this process is left on the file
        try (DirectoryStream<Path> descriptors = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : descriptors) {
                if (Files.isSymbolicLink(fd)) {
                    // The link holds the resolved path, so it is compared with the logo's
                    // canonical path rather than the path as built.
                    assertNotEquals(logo.getCanonicalPath(), Files.readSymbolicLink(fd).toString());
                }
            }
        }
    }
}

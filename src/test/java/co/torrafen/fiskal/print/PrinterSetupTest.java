/*
 * Robolectric tests for how printer rows reach the Printeri table and how a printer is chosen for
 * printing. Each test works on the application's own DaoSession, taken in startUp. The tests check
 * stored rows, the printer-refresh broadcast and the bytes a local raw printer server receives. A
 * USB printer arrives through UsbDetectedActivity and a cloud printer through
 * PrinteriRefreshService. A work order is printed through RadniNalogActivity's print menu and its
 * dialog list. A paired Bluetooth device comes back through BluetoothDeviceOdabirFragment's
 * listener.
 */
package co.torrafen.fiskal.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Narudzbe;
import co.torrafen.fiskal.dao.NarudzbeHdr;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.dao.PrinteriDao;
import co.torrafen.fiskal.printer_devices.PrinterDevice;
import co.torrafen.fiskal.printer_devices.PrintingTest;
import co.torrafen.fiskal.ui.activity.RadniNalogActivity;
import co.torrafen.fiskal.ui.fragment.BluetoothDeviceOdabirFragment;
import co.torrafen.fiskal.util.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import standin.RawPrinterServer;

@RunWith(RobolectricTestRunner.class)
public class PrinterSetupTest {

    private final FiskalApplicationBase app = (FiskalApplicationBase) RuntimeEnvironment.getApplication();
    private DaoSession session;

    @Before
    public void startUp() {
        // Runs the tasks already queued on the main looper, so the session is read only after that
        // work has run.
        shadowOf(Looper.getMainLooper()).idle();
        session = app.getDaoSession();
    }

    @Test
    public void aPluggedInUsbPrinterIsStoredOnce() {
        // The device name of PrintingTest.usbPrinter() is "/dev/bus/usb/001/002", which is the
        // address the stored row must carry.
        Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, PrintingTest.usbPrinter());
        // setup() takes the activity through create, start and resume, so it has handled the
        // attach intent when this call returns.
        Robolectric.buildActivity(UsbDetectedActivity.class, attached).setup();
        List<Printeri> usb = session.getPrinteriDao().queryBuilder()
                .where(PrinteriDao.Properties.Driver.eq(Common.DriverPrinterTip.USB.getId())).list();
        assertEquals(1, usb.size());
        assertEquals("/dev/bus/usb/001/002", usb.get(0).getAddress());
        assertEquals(PrinterDevice.Codepage.CP437.ordinal(), usb.get(0).getCodepage());
        assertTrue(usb.get(0).getEnabled());
        // The row change must be announced by the printer-refresh broadcast, and it must be the
        // first broadcast the application sent.
        assertEquals(app.getString(R.string.key_broadcast_action_printers_refresh),
                shadowOf(app).getBroadcastIntents().get(0).getAction());

        // unplugged printers were switched off; the next attach switches them on, with no new row
        usb.get(0).setEnabled(false);
        session.getPrinteriDao().update(usb.get(0));
        // The same device is attached again; a count of one shows the existing row was matched and
        // switched on rather than a second row added.
        Robolectric.buildActivity(UsbDetectedActivity.class, attached).setup();
        assertEquals(1, session.getPrinteriDao().count());
        // Clearing the session drops its cached entities, so loadAll reads the enabled flag from
        // the database and not from the object disabled above.
        session.clear();
        assertTrue(session.getPrinteriDao().loadAll().get(0).getEnabled());
    }

    @Test
    public void theWorkOrderPrintsOnThePrinterPickedFromTheList() throws Exception {
        // the demo database is the state in which the code lets every printer kind print
        FiskalPreferences.getInstance(app).saveString(R.string.key_mode, Common.MODE_DEMO_KAFIC);
        // Port 0 lets the server take any free port, and getAddress reports it for the printer
        // row.
        try (RawPrinterServer printer = new RawPrinterServer(0, new File(app.getFilesDir(), "nalog.bin"))) {
            // The name "Šank" is the entry the print dialog must list first; the row is an ESCPOS
            // printer on code page CP852.
            Printeri p = new Printeri(null, "Šank", Common.DriverPrinterTip.FISKALPHONE.getId(), printer.getAddress(),
                    32, "ESCPOS", null, PrinterDevice.Codepage.CP852.ordinal(), 0, null);
            session.getPrinteriDao().insert(p);
            NarudzbeHdr hdr = new NarudzbeHdr();
            hdr.setIdOperateri(1L);
            session.getNarudzbeHdrDao().insert(hdr);
            Artikli artikl = new Artikli();
            artikl.setNaziv("Zamjena ulja");
            // The work order must show this price as "45,00", so 4500 is the amount in hundredths.
            artikl.setCijena(4500);
            artikl.setIdPorezneGrupe(4L);
            session.getArtikliDao().insert(artikl);
            Narudzbe n = new Narudzbe();
            n.setArtikli(artikl);
            n.setCijena(artikl.getCijena());
            n.setKolicina(100);
            n.setIdNarudzbeHdr(hdr.getId());
            session.getNarudzbeDao().insert(n);

            RadniNalogActivity activity = Robolectric.buildActivity(RadniNalogActivity.class,
                    new Intent(app, RadniNalogActivity.class).putExtra(RadniNalogActivity.EXTRA_ID_NARUDZBE, hdr.getId())).setup().get();
            // The print menu opens a dialog listing the printers; idling the looper lets it show
            // before it is read.
            shadowOf(activity).clickMenuItem(R.id.menu_print);
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            assertEquals("Šank", list.getAdapter().getItem(0));
            // Picking position 0 chooses "Šank"; the view argument may be null for this click.
            list.performItemClick(null, 0, 0);

            String out = "";
            // Printing runs off the test thread, so the received bytes are polled every 10 ms, up
            // to 1000 times, until the article name appears.
            for (int i = 0; i < 1000 && !out.contains("Zamjena ulja"); i++) {
                Thread.sleep(10);
                out = new String(printer.received(), StandardCharsets.ISO_8859_1);
            }
            // Output must open with ESC @ and then ESC t with 0x12, the ESC/POS code table for the
            // row's CP852.
            assertTrue(out.startsWith("\u001b@\u001bt\u0012"));
            assertTrue(out.contains("Zamjena ulja") && out.contains("45,00"));
        }
    }

    @Test
    public void pairedBluetoothDevicesAreOfferedAndThePickGoesBack() {
        BluetoothDevice paired = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(paired));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A lambda cannot assign local variables, so the device and position it receives are
        // stored in this two-element array.
        final Object[] picked = new Object[2];
        // The 3 given here must come back as the listener's position, even though row 0 of the
        // list is clicked.
        BluetoothDeviceOdabirFragment fragment = BluetoothDeviceOdabirFragment.newInstance(3);
        fragment.setListener((device, position) -> {
            picked[0] = device;
            picked[1] = position;
        });
        fragment.show(activity.getSupportFragmentManager(), "bt");
        shadowOf(Looper.getMainLooper()).idle();

        // The fragment's whole view is the ListView of bonded devices, one row for the single
        // paired device.
        ListView list = (ListView) fragment.getView();
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals(paired, picked[0]);
        assertEquals(3, picked[1]);
    }

    @Test
    public void theCloudPrinterListAddsItsPrinterOnce() {
        // Running the service twice and still finding one GOOGLE_CLOUD row shows a second run does
        // not add a duplicate.
        Robolectric.buildIntentService(PrinteriRefreshService.class, new Intent(app, PrinteriRefreshService.class)).create().handleIntent();
        Robolectric.buildIntentService(PrinteriRefreshService.class, new Intent(app, PrinteriRefreshService.class)).create().handleIntent();
        List<Printeri> cloud = session.getPrinteriDao().queryBuilder()
                .where(PrinteriDao.Properties.Driver.eq(Common.DriverPrinterTip.GOOGLE_CLOUD.getId())).list();
        assertEquals(1, cloud.size());
        assertEquals(app.getString(R.string.key_broadcast_action_printers_refresh),
                shadowOf(app).getBroadcastIntents().get(0).getAction());
    }
}

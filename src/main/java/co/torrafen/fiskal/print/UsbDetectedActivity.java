/*
 * Handles a USB-attached launch intent by turning it into printer records, then closes without
 * showing anything. When the intent carries an attached device, every stored printer whose driver
 * is USB is enabled and saved. If no USB printer is stored yet, a new record is inserted whose
 * address is the device name, with defaults of 32 characters per line and code page CP437.
 * Listeners are then told to reload printers through a refresh broadcast.
 */
package co.torrafen.fiskal.print;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.util.Log;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.dao.PrinteriDao;
import co.torrafen.fiskal.printer_devices.PrinterDevice;
import co.torrafen.fiskal.ui.activity.BazniActivity;
import co.torrafen.fiskal.util.Common;

import java.util.List;

import de.greenrobot.dao.query.QueryBuilder;

public class UsbDetectedActivity extends BazniActivity {
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action is compared without regard to case; any other action goes straight to finish.
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equalsIgnoreCase(getIntent().getAction())) {
            UsbDevice usbDevice = getIntent().getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (usbDevice != null) {
                Log.i("FiskalPhone", "USB device detected: "+usbDevice.getDeviceName());
                QueryBuilder<Printeri> qb = mDaoSession.getPrinteriDao().queryBuilder();
                List<Printeri> printers = qb
                        .where(PrinteriDao.Properties.Driver.eq(Common.DriverPrinterTip.USB.getId()))
                        .list();
                // Each existing USB-driver record is enabled and saved with the address it already
                // has; the new device's name is not written to it.
                if(printers.size()>0) {
                    for (Printeri printer : printers) {
                        printer.setEnabled(true);
                        mDaoSession.update(printer);
                    }
                } else {
                    // new USB printer
                    Printeri printer = new Printeri();
                    printer.setDriver(Common.DriverPrinterTip.USB.getId());
                    printer.setCharsPerLine(32);
                    printer.setAddress(usbDevice.getDeviceName());
                    printer.setEnabled(true);
                    printer.setName("");
                    printer.setCodepage(PrinterDevice.Codepage.CP437.ordinal());
                    printer.setDefault(false);
                    // The refresh broadcast is sent only after an insert, not when existing
                    // records are re-enabled.
                    mDaoSession.getPrinteriDao().insert(printer);
                    Intent intent = new Intent();
                    intent.setAction(getString(R.string.key_broadcast_action_printers_refresh));
                    sendBroadcast(intent);
                }
            }
        }
        // Runs on every path, including a null device or a non-matching action.
        finish();
    }
}

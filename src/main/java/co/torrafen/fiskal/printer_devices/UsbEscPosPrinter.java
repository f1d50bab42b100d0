/*
 * Finds an attached USB printer and prints ESC/POS-encoded lines to it through the Android USB
 * host API. The constructor picks the device once, and every instance holds a non-null device.
 * printAsync sends the job to the base class when USB permission is already held. Otherwise it
 * asks for permission, and an inner receiver resumes the job when the grant is broadcast.
 * sendToPrinter picks the device's printer-class interface and its first OUT endpoint, claims the
 * interface and bulk-writes the encoded lines for each copy, followed by the feed lines.
 */
package co.torrafen.fiskal.printer_devices;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.reports.encoders.EscPosEncoder;
import co.torrafen.fiskal.reports.fiskalreports.ReportBase;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

/**
 * Fiskalna na USB-u
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class UsbEscPosPrinter extends PrinterDevice {

	/**
	 * The same action string builds the permission PendingIntent and the receiver's IntentFilter,
	 * so the receiver matches the broadcast that answers the permission request.
	 */
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

	private final Context context;
	private final UsbManager usbManager;
	private final UsbDevice usbDevice;

	@SuppressWarnings("deprecation")
	protected UsbEscPosPrinter(Context context, Printeri printer) throws PrinterException {
		// The encoder is configured from the printer record: line width, codepage and encoder
		// mode.
		super(printer, new EscPosEncoder(printer.getCharsPerLine(), printer.getCodepage(), printer.getEncoderMode()));
		this.context = context;
		usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
		// The device is chosen here once, and later calls use it without looking it up again.
		usbDevice = findUsbDevice(usbManager);
		if (usbDevice == null) {
			throw new PrinterException(context.getString(R.string.errEscPosPrinterNijePronadjen));
		}
	}

	/**
	 * Scans every attached device and accepts it either when its device class is printer or, when
	 * the class is per-interface, when any of its interfaces is printer class. The inner break
	 * leaves only the interface loop, so a later per-interface match replaces an earlier one,
	 * while a device-level printer ends the scan. For example, per-interface printers A then B
	 * give B, and A then a device-class printer C give C. The result is null when nothing matches.
	 */
	@SuppressWarnings("deprecation")
	static UsbDevice findUsbDevice(UsbManager manager) {
		UsbDevice retval = null;
		for (UsbDevice device : manager.getDeviceList().values()) {
			Log.i("FiskalPhone", "Usb name=" + device.getDeviceName() + " class=" + device.getDeviceClass() + " vendorid=" + device.getVendorId() + " productid=" + device.getProductId());

			if (device.getDeviceClass() == UsbConstants.USB_CLASS_PER_INTERFACE) {
				for (int i = 0; i < device.getInterfaceCount(); i++) {
					if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
						retval = device;
						break;
					}
				}
			} else if (device.getDeviceClass() == UsbConstants.USB_CLASS_PRINTER) {
				retval = device;
				break;
			}
		}
		return retval;
	}

	@Override
	public void printAsync(ReportBase report, int copies, Handler handler) {
		// Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse the same PendingIntent
		// rather than create a new one.
		PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_UPDATE_CURRENT);
		IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
		// The receiver keeps the report, copy count and handler so that it can start the job later
		// from the broadcast.
		BroadcastReceiver usbReceiver = new UsbPermissionReceiver(report, copies, handler);
		context.registerReceiver(usbReceiver, filter);

		// If permission is already held, the job goes straight to the base class and no broadcast
		// comes for the receiver. Otherwise printing waits for the permission broadcast.
		if (usbManager.hasPermission(usbDevice)) {
			// No permission broadcast will arrive in this branch, so the receiver is removed at
			// once.
			context.unregisterReceiver(usbReceiver);
			super.printAsync(report, copies, handler);
		} else {
			// The user's answer comes back as the ACTION_USB_PERMISSION broadcast, with
			// EXTRA_PERMISSION_GRANTED set.
			usbManager.requestPermission(usbDevice, permissionIntent);

			// Each time permission has to be requested, the vendor and product ids are logged and
			// recorded in Crashlytics as a non-fatal exception.
			String msg = "vendorId=" + usbDevice.getVendorId() + " productId=" + usbDevice.getProductId();
			Log.i("FiskalPhone", "Unknown USB device " + msg);
			FirebaseCrashlytics.getInstance().recordException(new IllegalAccessError(msg));
		}
	}

	/**
	 * Takes the first interface of printer class and, from it, the first endpoint whose direction
	 * is OUT. Either one missing throws FiskalException before the device is opened.
	 */
	@Override
	public void sendToPrinter(String jobName, List<String> lines, int copies, int feedLines) throws Exception {

		UsbInterface printerInterface = null;
		for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {

			Log.i("FiskalPhone", "Intf class " + usbDevice.getInterface(i).getInterfaceClass());

			if (usbDevice.getInterface(i).getInterfaceClass() == android.hardware.usb.UsbConstants.USB_CLASS_PRINTER) {
				printerInterface = usbDevice.getInterface(i);
				break;
			}
		}

		if (printerInterface == null) {
			throw new FiskalException("gre\u0161ka u USB komunikaciji - no interface found (USB_CLASS_PRINTER)");
		}

		UsbEndpoint ep = null;
		for (int i = 0; i < printerInterface.getEndpointCount(); i++) {

			Log.i("FiskalPhone", "Endpont dir " + printerInterface.getEndpoint(i).getDirection());

			if (printerInterface.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_OUT) {
				ep = printerInterface.getEndpoint(i);
				break;
			}
		}
		if (ep == null) {
			throw new FiskalException(context.getString(R.string.errEscPosGreska_u_usb_komunikaciji_no_usb_dir_out_endpoint_));
		}

		// The true flag on claimInterface forces the claim, detaching a kernel driver if one holds
		// the interface.
		UsbDeviceConnection usbConnection = usbManager.openDevice(usbDevice);
		usbConnection.claimInterface(printerInterface, true);

		// For copies=2, three lines and feedLines=4, this makes six line transfers and eight
		// line-break transfers, and each copy gets its feed lines after its text.
		for (int i = 0; i < copies; i++) {
			for (String line : lines) {
				byte[] data = encodeText(charMap, line);
				// Lines that encode to no bytes are skipped instead of being sent as zero-length
				// transfers.
				if (data.length > 0) {
					// Each bulk transfer has a 3000 ms timeout, and the returned byte count is
					// only logged, so a short or failed transfer does not stop the loop.
					int transferred = usbConnection.bulkTransfer(ep, data, data.length, 3000);
					Log.v("FiskalPhone", "line " + line + " transferred " + transferred);
				}
			}
			for (int j = 0; j < feedLines; j++) {
				usbConnection.bulkTransfer(ep, lineBreak, lineBreak.length, 3000);
			}
		}

		// Waits one second after the last transfer before releasing the interface and closing the
		// connection.
		Thread.sleep(1000);

		usbConnection.releaseInterface(printerInterface);
		usbConnection.close();

	}

	/**
	 * A one-shot receiver: after any broadcast it unregisters itself, so each printAsync call
	 * prints at most once through it.
	 */
	private class UsbPermissionReceiver extends BroadcastReceiver {
		ReportBase report;

		public UsbPermissionReceiver(ReportBase report, int copies, Handler handler) {
			this.report = report;
			this.copies = copies;
			this.handler = handler;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (ACTION_USB_PERMISSION.equals(action)) {
				synchronized (this) {
					UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					// A missing grant extra counts as denied, and a denied request only logs, so
					// nothing is printed.
					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						if (device != null) {
							// Calls the base class's printAsync directly, so the permission check
							// in this class's override is not run again.
							UsbEscPosPrinter.super.printAsync(report, copies, handler);
						}
					} else {
						Log.d("FiskalPhone", "permission denied for device " + device);
					}
				}
			} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			}
			// Runs for every received broadcast, whatever its action.
			context.unregisterReceiver(this);
		}

		private final int copies;
		private final Handler handler;

	}

}

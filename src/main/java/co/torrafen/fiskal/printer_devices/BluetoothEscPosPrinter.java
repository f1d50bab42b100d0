/*
 * Sends ESC/POS lines over a Bluetooth RFCOMM socket to the device at the stored address. The
 * constructor resolves the device and creates the socket through the hidden createRfcommSocket
 * method on channel 1. A failure there closes any partial socket and is wrapped in a
 * FiskalException. sendToPrinter connects, writes each encoded line with a flush and a 20 ms
 * pause, and feeds blank lines and waits 500 ms after each copy. It then closes the stream and the
 * socket, so the socket made by the constructor is closed after the first call.
 */
package co.torrafen.fiskal.printer_devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.SystemClock;

import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.reports.encoders.EscPosEncoder;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.List;

public class BluetoothEscPosPrinter extends PrinterDevice {
    private final BluetoothAdapter bluetoothAdapter;
    private final BluetoothDevice remoteDevice;
    private BluetoothSocket socket = null;

    protected BluetoothEscPosPrinter(Printeri printeriDeviceSource) throws FiskalException {
        super(printeriDeviceSource, new EscPosEncoder(printeriDeviceSource.getCharsPerLine(), printeriDeviceSource.getCodepage(), printeriDeviceSource.getEncoderMode()));
        try {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // Discovery is cancelled because an ongoing scan slows an RFCOMM connect; it is
            // cancelled again just before connecting.
            bluetoothAdapter.cancelDiscovery();
            remoteDevice = bluetoothAdapter.getRemoteDevice(printeriDeviceSource.getAddress());
            // Reflection selects the createRfcommSocket(int) overload so that a fixed channel is
            // used instead of a service lookup by UUID.
            Method createRfcommSocketMethod = remoteDevice.getClass().getMethod("createRfcommSocket", new Class[]{Integer.TYPE});
            socket = (BluetoothSocket) createRfcommSocketMethod.invoke(remoteDevice, new Object[]{1});
        } catch (Exception e) {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            throw new FiskalException(e);
        }
    }

    @Override
    public void sendToPrinter(String title, List<String> content, int copies, int feedLines) throws Exception {
        OutputStream outputStream = null;
        try {
            bluetoothAdapter.cancelDiscovery();
            socket.connect();
            outputStream = socket.getOutputStream();
            outputStream.flush();

            for (int i = 0; i < copies; i++) {
                for (String s : content) {
                    byte[] toPrint = PrinterDevice.encodeText(charMap, s);
                    // Empty encoded lines are not written, but the flush and the 20 ms pause still
                    // happen.
                    if(toPrint.length>0) {
                        outputStream.write(toPrint);
                    }
                    outputStream.flush();
                    Thread.sleep(20);
                }

                for (int skip = 0; skip < feedLines; skip++) {
                    outputStream.write(PrinterDevice.lineBreak);
                }
                outputStream.flush();
                Thread.sleep(500);
            }
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }

            if (socket != null) {
                socket.close();
            }
            // Waits one second after closing on every path, including after an exception.
            SystemClock.sleep(1000);
        }
    }
}

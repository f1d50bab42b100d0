/*
 * Prints over a Bixolon Bluetooth service that reports its progress as messages. sendToPrinter
 * starts a HandlerThread, gives the service a MessageHandler bound to that thread's looper, and
 * then connects. It blocks in join until the handler quits the looper. A message with what 1 and
 * arg1 2 prints all copies, waits 500 ms, disconnects and quits. A message with what 8
 * disconnects, quits and throws; the thread's uncaught-exception handler catches that throw, and
 * sendToPrinter rethrows it as a PrinterException.
 */
package co.torrafen.fiskal.printer_devices;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import bixolonbt.BixolonBluetoothService;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.reports.encoders.EscPosEncoder;

import java.util.List;

public class BixolonPrinter2 extends PrinterDevice {
    /**
     * Replaced by each sendToPrinter call; MessageHandler and printContent write through whichever
     * service is current.
     */
    BixolonBluetoothService connection;
    private final Context context;

    protected BixolonPrinter2(Printeri printeriDeviceSource, Context context) {
        super(printeriDeviceSource, new EscPosEncoder(printeriDeviceSource.getCharsPerLine(), printeriDeviceSource.getCodepage(), printeriDeviceSource.getEncoderMode()));
        this.context = context;
    }

    @Override
    public void sendToPrinter(String title, List<String> content, int copies, int feedLines) throws Exception {
        // A quit Looper cannot loop again, so each print loops on a thread of its own, and what
        // the handler throws there is thrown here.
        final Throwable[] failure = new Throwable[1];
        HandlerThread looperThread = new HandlerThread("Bixolon");
        // Set before start so that an exception thrown from handleMessage is caught by the
        // thread's handler.
        looperThread.setUncaughtExceptionHandler((thread, e) -> failure[0] = e);
        looperThread.start();
        Log.v("FiskalPhone", "printaj addres="+ getAddress());
        MessageHandler messageHandler = new MessageHandler(looperThread.getLooper(), content, copies);
        connection = new BixolonBluetoothService(context, messageHandler, null);
        connection.connect(getAddress());
        // Returns only after the looper quits, which happens on what 1 with arg1 2 or on what 8;
        // until one of these arrives, this call keeps waiting.
        looperThread.join();
        // The PrinterException takes the message of the thrown IllegalStateException.
        if (failure[0] != null) {
            throw new PrinterException(failure[0].getMessage());
        }
    }


    private class MessageHandler extends Handler {
        private final List<String> messages;
        private final int copies;

        public MessageHandler(Looper looper, List<String> messages, int copies) {
            super(looper);
            this.messages = messages;
            this.copies = copies;
        }

        @Override
        public void handleMessage(Message message) {
            Log.v("FiskalPhone", "Bixolon handler, what="+message.what+" arg1="+message.arg1);
            switch (message.what)
            {
                case 1:
                    // print once the reported state is 2, then disconnect
                    if (message.arg1 == 2)
                    {
                        // The feed count comes from getPort(), as in printAsync.
                        printWithCopies(BixolonPrinter2.this, messages, copies, getPort());
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        connection.disconnect();
                        Looper.myLooper().quit();
                    }
                    break;

                // Re-sends the message with what changed to 2, as a copy, since this one is still
                // being dispatched.
                case 5:
                    Message copy = Message.obtain(message);
                    copy.what=2;
                    copy.sendToTarget();
                    break;

                // Disconnects and ends the loop, so sendToPrinter throws without printing.
                case 8:
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    connection.disconnect();
                    Looper.myLooper().quit();
                    // message.what is always 8 here, so the error text ends in 8.
                    throw new IllegalStateException(context.getString(R.string.errNeuspjesno_spajanje_s_printerom_greska_) + message.what);
            }
        }
    }

    /**
     * Static entry that forwards to the instance method, taking the list as a raw type.
     */
    static void printWithCopies(BixolonPrinter2 bixolonPrinter, List list, int copies, int feedLines) {
        bixolonPrinter.printContent(list, copies, feedLines);
    }

    /**
     * Writes each encoded line through the service without waiting between lines.
     */
    private void printContent(List<String> content, int copies, int feedLines) {
        for (int i = 0; i < copies; i++) {
            for (String s : content) {
                byte[] toPrint = PrinterDevice.encodeText(charMap, s);
                connection.print(toPrint, false);
            }

            // The blank lines are fed after each copy, as in the other printers.
            for (int skip = 0; skip < feedLines; skip++) {
                connection.print(PrinterDevice.lineBreak, false);
            }
        }
    }
}

package co.torrafen.fiskal.printer_devices;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import bixolonbt.BixolonBluetoothService;

import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.reports.encoders.EscPosEncoder;

import java.util.List;

public class BixolonPrinter2 extends PrinterDevice {
    BixolonBluetoothService connection;
    private final Context context;

    protected BixolonPrinter2(Printeri printeriDeviceSource, Context context) {
        super(printeriDeviceSource, new EscPosEncoder(printeriDeviceSource.getCharsPerLine(), printeriDeviceSource.getCodepage(), printeriDeviceSource.getEncoderMode()));
        this.context = context;
    }

    @Override
    public void sendToPrinter(String title, List<String> content, int copies, int jShiftCharCount) {
        // Throws if this thread already has a Looper, so it must run on a plain worker thread.
        Looper.prepare();
        Log.v("FiskalPhone", "printaj addres="+ getAddress());
        MessageHandler messageHandler = new MessageHandler(content, copies);
        connection = new BixolonBluetoothService(context, messageHandler, null);
        connection.connect(getAddress());
        // Blocks until the handler quits the Looper on state 2 or message 8.
        Looper.loop();
    }


    private class MessageHandler extends Handler {
        private final List<String> messages;
        private final int copies;

        public MessageHandler(List<String> messages, int copies) {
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
                        // The feed count comes from getFeedLineCount().
                        printWithCopies(BixolonPrinter2.this, messages, copies, getPort());
                        try {
                            // 500 ms pass before disconnecting after printing.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        connection.disconnect();
                        Looper.myLooper().quit();
                    }
                    break;

                // Re-sends the same message with what changed to 2.
                case 5:
                    message.what=2;
                    message.sendToTarget();
                    break;

                // Disconnects and ends the loop, so sendToPrinter returns without printing.
                case 8:
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    connection.disconnect();
                    Looper.myLooper().quit();
                    // Queued to this handler's already-quit Looper.
                    message.what=1;
                    message.sendToTarget();
                    break;
            }
        }
    }

    static void printWithCopies(BixolonPrinter2 bixolonPrinter, List list, int copies, int jShiftCharCount) {
        bixolonPrinter.printContent(list, copies, jShiftCharCount);
    }

    private void printContent(List<String> content, int copies, int jShiftCharCount) {
        for (int i = 0; i < copies; i++) {
            for (String s : content) {
                byte[] toPrint = PrinterDevice.encodeText(charMap, s);
                // Each line is handed to the service as its own call, followed by the feed lines
                // per copy.
                connection.print(toPrint, false);
            }

            for (int skip = 0; skip < jShiftCharCount; skip++) {
                connection.print(PrinterDevice.lineBreak, false);
            }
        }
    }
}

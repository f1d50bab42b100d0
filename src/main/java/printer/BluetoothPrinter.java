/*
 * Drives one Bluetooth printer by turning numeric command codes into fixed byte sequences from
 * PrinterCommands and writing them through a BluetoothTransport. Most paths record the code with
 * the CommandTracker just before the write, so the tracker can match replies to requests. The
 * tracker and transport are built together in the constructor and the transport is handed the
 * tracker, and reset clears both. The model code set by detectModel gates the code-page, language
 * and correction-level commands, so detectModel must run before those are sent. Some rejected
 * requests are reported as a Handler message, and chosen parameter values are kept in fields for
 * later reads through the getters.
 */
package printer;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import transport.BluetoothTransport;
import commands.PrinterCommands;

public final class BluetoothPrinter {

    private final int deviceId;
    /**
     * -1 means no level has been chosen; reset puts it back to -1 and cases 10, 11 and 27 of
     * sendCommand overwrite it with the caller's parameter.
     */
    private int selectedLevel = -1;
    private int densityLevel;
    private int contrastLevel;
    /**
     * Stays 0 until detectModel matches a model string, and 0 matches none of the model checks in
     * sendCommand.
     */
    private int modelCode; // model code of printer
    private BluetoothTransport connection; // connection object
    private CommandTracker commandTracker;
    private Context context;
    private Handler handler;

    public BluetoothPrinter(int deviceId, Context context, Handler handler, Looper looper) {
        this.context = context;
        this.handler = handler;
       this.deviceId = deviceId;
        // Without a looper the tracker is built with the shorter constructor, otherwise it is
        // given the looper as well.
        if (looper == null) commandTracker = new CommandTracker(this, this.context, this.handler);
        else commandTracker = new CommandTracker(this, this.context, this.handler, looper);

        // The transport gets the same tracker instance, so the codes recorded here and whatever
        // the transport reports reach one shared object.
        connection = new BluetoothTransport(this.context, commandTracker);


    }

    int getDeviceId() {
        return deviceId;
    }

    /**
     * Clear command queue and reset command sent flag
     */
    public void reset() {
        // Clears the chosen level, the tracker's recorded commands and the transport's pending
        // writes together, so none of the three refers to a command the others have dropped.
        selectedLevel = -1;

        commandTracker.clear();

        connection.clearQueue();
    }



    /**
     * Add commands to the command sent queue
     *
     * @param command command to be sent
     * @param paramValue parameter for with command
     */
    public void sendCommand(int command, int paramValue) {

        // Each case records the code with the tracker and writes one byte sequence; a code with no
        // case does nothing at all, with no write and no message.
        switch (command) {

            case 3:
                commandTracker.addSentCommand(command);
                connection.write(PrinterCommands.STATUS);
                break;

            case 4:
                commandTracker.addSentCommand(command);
                connection.write(PrinterCommands.STATUS_EJECT);
                break;



            case 7:
            case 8:
            case 25:
                commandTracker.addSentCommand(command);
                connection.write(PrinterCommands.PAPER_FEED);
                break;

            case 13:
                commandTracker.addSentCommand(command);
                connection.write(PrinterCommands.CUT);
                break;
            case 18:
                commandTracker.addSentCommand(command);
                connection.write(PrinterCommands.DATA_RECEIVE_ACK);
                break;
            case 29:
                commandTracker.addSentCommand(command);
                connection.write(PrinterCommands.PRINT);
                break;
            case 5:
                // The feed command takes its bytes from paramValue; with any value outside the
                // listed cases the buffer stays zero-filled at FEED_1's length, and those zero
                // bytes are written.
                byte[] feed = PrinterCommands.FEED_1;
                ByteBuffer feedBuffer = ByteBuffer.allocate(feed.length);
                switch (paramValue) {
                    case 1:
                        feedBuffer = ByteBuffer.wrap(PrinterCommands.FEED_1);
                        break;
                    case 2:
                        feedBuffer = ByteBuffer.wrap(PrinterCommands.FEED_2);
                        break;
                    case 3:
                        feedBuffer = ByteBuffer.wrap(PrinterCommands.FEED_3);
                        break;
                    case 65:
                        feedBuffer = ByteBuffer.wrap(PrinterCommands.FEED_65);
                        break;
                    case 66:
                        feedBuffer = ByteBuffer.wrap(PrinterCommands.FEED_66);
                        break;
                    case 67:
                        feedBuffer = ByteBuffer.wrap(PrinterCommands.FEED_67);
                        break;
                    case 69:
                        // A paramValue of 69 sends the cut bytes under the feed code, so the
                        // tracker records 5, not 13.
                        feedBuffer = ByteBuffer.wrap(PrinterCommands.CUT);
                        break;
                }
                commandTracker.addSentCommand(command);
                connection.write(feedBuffer.array());
                break;

            case 31:
                commandTracker.addSentCommand(command);
                connection.write(PrinterCommands.LOGO_SELECT);
                break;


            case 30:
                commandTracker.addSentCommand(command);
                connection.write(PrinterCommands.CASH_DRAWER);
                break;


            case 28:
                commandTracker.addSentCommand(command);
                connection.write(PrinterCommands.CASH_DRAWER_STATUS);
                break;




            case 24:
                commandTracker.addSentCommand(command);
                connection.write(PrinterCommands.STATUS_INFO);
                break;

            case 15:
                byte[] density = PrinterCommands.SETTING_PREFIX;
                // Each setting command is SETTING_PREFIX followed by one byte; for example, a
                // 3-byte prefix gives a 4-byte buffer that is filled exactly by the two puts.
                ByteBuffer densityBuffer = ByteBuffer.allocate(density.length + 1);
                densityBuffer.put(density);
                densityBuffer.put((byte) 1);
                // The density value is stored locally and is not part of the written bytes; only
                // the fixed byte 1 follows the prefix.
                densityLevel = paramValue;
                commandTracker.addSentCommand(command);
                connection.write(densityBuffer.array());
                break;

            case 17:
                byte[] contrast = PrinterCommands.SETTING_PREFIX;
                ByteBuffer contrastBuffer = ByteBuffer.allocate(contrast.length + 1);
                contrastBuffer.put(contrast);
                contrastBuffer.put((byte) 1);
                // As with density, the contrast value is only stored, and the bytes sent are the
                // prefix plus 1.
                contrastLevel = paramValue;
                commandTracker.addSentCommand(command);
                connection.write(contrastBuffer.array());

                break;
            case 12:
                byte[] setting = PrinterCommands.SETTING_PREFIX;
                ByteBuffer settingBuffer = ByteBuffer.allocate(setting.length + 1);
                settingBuffer.put(setting);
                // This setting ends in 2, while the density, contrast, speed and max-speed
                // commands end in 1.
                settingBuffer.put((byte) 2);
                commandTracker.addSentCommand(command);
                connection.write(settingBuffer.array());
                break;
            case 14:
                byte[] speed = PrinterCommands.SETTING_PREFIX;
                ByteBuffer speedBuffer = ByteBuffer.allocate(speed.length + 1);
                speedBuffer.put(speed);
                speedBuffer.put((byte) 1);
                commandTracker.addSentCommand(command);
                connection.write(speedBuffer.array());
                break;
            case 16:
                byte[] maxSpeed = PrinterCommands.SETTING_PREFIX;
                ByteBuffer maxSpeedBuffer = ByteBuffer.allocate(maxSpeed.length + 1);
                maxSpeedBuffer.put(maxSpeed);
                maxSpeedBuffer.put((byte) 1);
                commandTracker.addSentCommand(command);
                connection.write(maxSpeedBuffer.array());
                break;

            case 10:

                // The level is recorded before the model check, so it changes even if the write
                // below fails.
                this.selectedLevel = paramValue;
                // For model codes 200, 300 and 400 the level goes out inside a language-select
                // command, and no sent command is recorded on this path; for example, paramValue 7
                // appends byte 7 to LANGUAGE_SELECT.
                if (this.modelCode == 200 || this.modelCode == 300 || this.modelCode == 400) {
                    byte[] language = PrinterCommands.LANGUAGE_SELECT;
                    ByteBuffer languageBuffer = ByteBuffer.allocate(language.length + 1);
                    languageBuffer.put(language);
                    languageBuffer.put((byte) selectedLevel);
                    connection.write(languageBuffer.array());

                }
                else {
                    commandTracker.addSentCommand(command);
                    connection.write(PrinterCommands.CODEPAGE_SELECT);
                }
                break;

            case 11:
                // Code-page selection here is allowed only for the seven model codes listed; any
                // other model gets a Handler message instead of a write.
                if (this.modelCode == 110 ||  // SPP-100
                        this.modelCode == 100 ||  // BPP-100
                        this.modelCode == 310 || // SRP-F310
                        this.modelCode == 312 || // SRP-F312
                        this.modelCode == 330 || // SRP-330
                        this.modelCode == 350 || // SRP-350
                        this.modelCode == 352) {
                    AssetManager assetManager = context.getAssets();
                    String[] codepages;
                    try {
                        // The command is sent only when the asset folder lists at least one entry;
                        // the level is stored only in that case.
                        codepages = assetManager.list("bpp_spp_100");
                        if (codepages.length > 0) {
                            this.selectedLevel = paramValue;
                            commandTracker.addSentCommand(command);
                            connection.write(PrinterCommands.CODEPAGE_SELECT);
                        }
                        else handler.obtainMessage(3, command, -1, this.getDeviceId()).sendToTarget();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Both an empty asset folder and a failed listing post the same message:
                        // what 3, the command as arg1, -1 as arg2 and the device id as obj.
                        handler.obtainMessage(3, command, -1, this.getDeviceId()).sendToTarget();

                    }
                }
                else handler.obtainMessage(3, command, -1, this.getDeviceId()).sendToTarget();
                break;

            case 27:
                // Model code 275 is the only one that takes correction-level commands; for other
                // models cases 27 and 26 send nothing and report nothing.
                if (this.modelCode == 275) {
                    this.selectedLevel = paramValue;
                    commandTracker.addSentCommand(command);
                    connection.write(PrinterCommands.CORRECTION_LEVEL_SELECT);
                }
                break;
            case 26:
                if (this.modelCode == 275) {
                    commandTracker.addSentCommand(command);
                    connection.write(PrinterCommands.CORRECTION_LEVEL_TRANSMISSION);
                }
                break;
        }
    }

    /**
     * Add data to the command sent queue
     *
     * @param command data acknowledgement for which command
     * @param data data content
     */
    public void sendData(int command, byte[] data) {


        // Codes 9, 19, 20 and 22 send the caller's bytes as they are, and 19 and 20 follow them
        // with FEED_66; code 21 treats the bytes as a file name.
        switch (command) {

            case 9:
                commandTracker.addSentCommand(command);
                connection.write(data);
                break;
            case 19:
                commandTracker.addSentCommand(command);
                connection.write(data);
                connection.write(PrinterCommands.FEED_66);
                break;
            case 20:
                commandTracker.addSentCommand(command);
                connection.write(data);
                connection.write(PrinterCommands.FEED_66);
                break;
            case 21:
                File baseDir = context.getExternalFilesDir(null);
                // The data bytes are decoded with the platform default charset into a name that is
                // resolved under the app's external files directory.
                File file = new File(baseDir,new String(data));
                InputStream inputStream;
                try {
                    // When the external files directory is unavailable, the check runs against an
                    // empty path, which resolves to the process's working directory; a name that
                    // leads outside the base directory ends the call with nothing sent.
                    if (!isInsideDirectory(baseDir != null ? baseDir : new File(""), file)) {
                        return;
                    }
                    inputStream = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                int length = 0;
                try {
                    // The whole file is taken to be what available() reports, and that count sizes
                    // the array below.
                    length = inputStream.available();
                } catch (IOException e) {
                    e.printStackTrace();
                    closeStream(inputStream);
                    return;
                }
                byte[] image = new byte[length];

                try {
                    // Whether read succeeds or fails, finally closes the stream; on failure the
                    // method returns before anything is written or recorded.
                    inputStream.read(image);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                } finally {
                    closeStream(inputStream);
                }
                // Here the image is written before code 21 is recorded, the reverse of the other
                // cases.
                connection.write(image);
                commandTracker.addSentCommand(21);
                break;
            case 22:
                commandTracker.addSentCommand(command);
                connection.write(data);
                break;

        }
    }

    /**
     * Add data packet to the command sent queue
     *
     * @param data data packet
     * @param endOfSession flag is to set last packet of data
     */
    public void sendPacket(byte[] data, boolean endOfSession) {

        if (data != null) {
            // Only a packet whose bytes equal START_PACKET records code 0, and other packets are
            // written with nothing recorded.
            if (Arrays.equals(data, PrinterCommands.START_PACKET)) commandTracker.addSentCommand(0);
            connection.write(data);
            // On the last packet code 1 is recorded after the data has been written, and FEED_66
            // then follows it.
            if (endOfSession) {
                commandTracker.addSentCommand(1);
                connection.write(PrinterCommands.FEED_66);

            }
        }
    }

    private static void closeStream(InputStream inputStream) {
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares canonical paths, so any ".." segments and symbolic links are resolved before the
     * prefix check.
     */
    private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        // The trailing separator stops a sibling with the same prefix from passing; for example,
        // base "/data/app" becomes "/data/app/", so "/data/app2/x" fails while "/data/app/x"
        // passes.
        if (!basePath.endsWith(File.separator)) basePath = basePath + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Substring checks run in a fixed order and the first match wins; a string containing none of
     * them leaves modelCode as it was, 0 if never set.
     */
    void detectModel(String modelString) {
        if (modelString.indexOf("SPP-R200") >= 0) this.modelCode = 200;
        else if (modelString.indexOf("SPP-R300") >= 0) this.modelCode = 300;
        else if (modelString.indexOf("SPP-R400") >= 0) this.modelCode = 400;
        else if (modelString.indexOf("BPP-100") >= 0) this.modelCode = 100;
        else if(modelString.indexOf("SRP-350") >= 0) this.modelCode = 350;
        else if (modelString.indexOf("SRP-352") >= 0) this.modelCode = 352;
        else if (modelString.indexOf("SRP-F310") >= 0) this.modelCode = 310;
        else if (modelString.indexOf("SRP-F312") >= 0) this.modelCode = 312;
        else if (modelString.indexOf("SRP-330") >= 0) this.modelCode = 330;
        else if (modelString.indexOf("SPP-100") >= 0) this.modelCode = 110;
        else if(modelString.indexOf("SRP-275") >= 0) this.modelCode = 275;
        else if(modelString.indexOf("SRP-150") >= 0) this.modelCode = 150;
    }

    /**
    @param text to write text
      */

    public void writeText(String text) {
        // Text goes straight to the transport and, unlike the send methods, nothing is recorded
        // with the tracker.
        connection.writeText(text);
    }

    /**
     * Returns -1 until a level-setting command has run, and again after reset.
     */
    public int getSelectedLevel() {
        return selectedLevel;
    }


    int getDensityLevel() {
        return densityLevel;
    }

    void setDensityLevel(int densityLevel) {
        this.densityLevel = densityLevel;
    }

    int getContrastLevel() {
        return contrastLevel;
    }

    void setContrastLevel(int contrastLevel) {
        this.contrastLevel = contrastLevel;
    }

    public int getModelCode() {
        return modelCode;
    }
}

/*
 * Base class for printer drivers: it turns a ReportBase into encoded text lines and hands them to
 * a subclass's sendToPrinter. create picks the subclass from a stored Printeri row's driver id
 * after a licence check. The constructor picks a character-to-byte table from the row's codepage
 * ordinal, and encodeText uses that table. printAsync runs the print on one shared background
 * thread and reports WHAT_OK or WHAT_ERROR to a Handler such as PrintJobFinishedHandler, which may
 * call createPrintJob to save the encoded lines to a file for a later retry.
 */
package co.torrafen.fiskal.printer_devices;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.LicencaException;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.PrintJobs;
import co.torrafen.fiskal.dao.PrintJobsDao;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.login.LoginAppAuthActivity;
import co.torrafen.fiskal.reports.ReportLineBase;
import co.torrafen.fiskal.reports.encoders.InnerPrinterEncoder;
import co.torrafen.fiskal.reports.encoders.ReportLineEncoder;
import co.torrafen.fiskal.reports.fiskalreports.RacunReport;
import co.torrafen.fiskal.reports.fiskalreports.ReportBase;
import co.torrafen.fiskal.util.Common;

import com.google.api.client.auth.oauth2.Credential;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Extends the Printeri entity, so a device carries the same stored settings as the row it was
 * built from.
 */
public abstract class PrinterDevice extends Printeri {

    /**
     * Values for Message.what; printAsync sends only WHAT_OK and WHAT_ERROR.
     */
    public static final int WHAT_OK = 1;
    public static final int WHAT_ERROR = 2;
    public static final int WHAT_JOBSRESPONSE = 3;
    public static final int WHAT_SEARCHRESPONSE = 4;


    /**
     * Maps each listed accented letter to its unaccented ASCII letter, for example 'č' to 'c' and
     * 'Ř' to 'R'.
     */
    public static HashMap<Character, Byte> map437;

    static {
        map437 = new HashMap<Character, Byte>();
        map437.put('š', (byte) 's');
        map437.put('đ', (byte) 'd');
        map437.put('č', (byte) 'c');
        map437.put('ć', (byte) 'c');
        map437.put('ž', (byte) 'z');
        map437.put('Š', (byte) 'S');
        map437.put('Đ', (byte) 'D');
        map437.put('Č', (byte) 'C');
        map437.put('Ć', (byte) 'C');
        map437.put('Ž', (byte) 'Z');
        map437.put('Á', (byte) 'A');
        map437.put('Č', (byte) 'C');
        map437.put('Ď', (byte) 'D');
        map437.put('É', (byte) 'E');
        map437.put('Ě', (byte) 0);
        map437.put('Í', (byte) 'I');
        map437.put('Ň', (byte) 'N');
        map437.put('Ó', (byte) 'O');
        map437.put('Ř', (byte) 'R');
        map437.put('Š', (byte) 'S');
        map437.put('Ť', (byte) 'T');
        map437.put('Ú', (byte) 'U');
        map437.put('Ů', (byte) 'V');
        map437.put('Ý', (byte) 'Y');
        map437.put('Ž', (byte) 'Z');
        map437.put('á', (byte) 'a');
        map437.put('č', (byte) 'c');
        map437.put('ď', (byte) 'd');
        map437.put('é', (byte) 'e');
        map437.put('ě', (byte) 0);
        map437.put('í', (byte) 'i');
        map437.put('ň', (byte) 'n');
        map437.put('ó', (byte) 'o');
        map437.put('ř', (byte) 'r');
        map437.put('š', (byte) 's');
        map437.put('ť', (byte) 't');
        map437.put('ú', (byte) 'u');
        map437.put('ů', (byte) 'v');
        map437.put('ý', (byte) 'y');
        map437.put('ž', (byte) 'z');
    }

    protected static byte[] lineBreak = {
            10, 13
    };
    /**
     * Created lazily by the first printAsync call and shared by every PrinterDevice instance, so
     * asynchronous prints to all printers run one after another.
     */
    protected static ExecutorService executor;
    /**
     * Turns report lines into text lines; it is set per device, for example an InnerPrinterEncoder
     * for SUNMI.
     */
    private final ReportLineEncoder lineEncoder;
    /**
     * Points at one of the shared static tables, so changing its contents would affect every
     * device with the same codepage.
     */
    HashMap<Character, Byte> charMap;
    /**
     * Tables from accented letters to single bytes for the codepage each name gives; encodeText
     * writes letters missing from a table unchanged.
     */
    static HashMap<Character, Byte> cp852Map;
    static HashMap<Character, Byte> cp8859_2Map;
    static HashMap<Character, Byte> cp1250Map;

    static {
        cp852Map = new HashMap<>();
        cp852Map.put('€', (byte) 0xd5);
        cp852Map.put('š', (byte) 0xe7);
        cp852Map.put('đ', (byte) 0xd0);
        cp852Map.put('č', (byte) 0x9f);
        cp852Map.put('ć', (byte) 0x86);
        cp852Map.put('ž', (byte) 0xa7);
        cp852Map.put('Š', (byte) 0xe6);
        cp852Map.put('Đ', (byte) 0xd1);
        cp852Map.put('Č', (byte) 0xAC);
        cp852Map.put('Ć', (byte) 0x8f);
        cp852Map.put('Ž', (byte) 0xa6);
    }

    static {
        cp8859_2Map = new HashMap<>();
        cp8859_2Map.put('š', (byte) 0xb9);
        cp8859_2Map.put('đ', (byte) 0xf0);
        cp8859_2Map.put('č', (byte) 0xe8);
        cp8859_2Map.put('ć', (byte) 0xe6);
        cp8859_2Map.put('ž', (byte) 0xbe);
        cp8859_2Map.put('Š', (byte) 0xa9);
        cp8859_2Map.put('Đ', (byte) 0xd0);
        cp8859_2Map.put('Č', (byte) 0xc8);
        cp8859_2Map.put('Ć', (byte) 0xc6);
        cp8859_2Map.put('Ž', (byte) 0xae);
        cp8859_2Map.put('Č', (byte) 0xc8);
        cp8859_2Map.put('Á', (byte) 0xc1);
        cp8859_2Map.put('É', (byte) 0xc9);
        cp8859_2Map.put('Ď', (byte) 0xcf);
        cp8859_2Map.put('Í', (byte) 0xcd);
        cp8859_2Map.put('Ě', (byte) 0xcc);
        cp8859_2Map.put('Ó', (byte) 0xd3);
        cp8859_2Map.put('Ň', (byte) 0xd2);
        cp8859_2Map.put('Š', (byte) 0xa9);
        cp8859_2Map.put('Ř', (byte) 0xd8);
        cp8859_2Map.put('Ú', (byte) 0xda);
        cp8859_2Map.put('Ť', (byte) 0xab);
        cp8859_2Map.put('Ý', (byte) 0xdd);
        cp8859_2Map.put('Ů', (byte) 0xd9);
        cp8859_2Map.put('á', (byte) 0xe1);
        cp8859_2Map.put('Ž', (byte) 0xae);
        cp8859_2Map.put('ď', (byte) 0xef);
        cp8859_2Map.put('č', (byte) 0xe8);
        cp8859_2Map.put('ě', (byte) 0xec);
        cp8859_2Map.put('é', (byte) 0xe9);
        cp8859_2Map.put('ň', (byte) 0xf2);
        cp8859_2Map.put('í', (byte) 0xed);
        cp8859_2Map.put('ř', (byte) 0xf8);
        cp8859_2Map.put('ó', (byte) 0xf3);
        cp8859_2Map.put('ť', (byte) 0xbb);
        cp8859_2Map.put('š', (byte) 0xb9);
        cp8859_2Map.put('ů', (byte) 0xf9);
        cp8859_2Map.put('ú', (byte) 0xfa);
        cp8859_2Map.put('ž', (byte) 0xbe);
        cp8859_2Map.put('ý', (byte) 0xfd);

    }

    static {
        cp1250Map = new HashMap<>();
        cp1250Map.put('š', (byte) 0x9a);
        cp1250Map.put('đ', (byte) 0xf0);
        cp1250Map.put('č', (byte) 0xe8);
        cp1250Map.put('ć', (byte) 0xe6);
        cp1250Map.put('ž', (byte) 0x9e);
        cp1250Map.put('Š', (byte) 0x8a);
        cp1250Map.put('Đ', (byte) 0xd0);
        cp1250Map.put('Č', (byte) 0xc8);
        cp1250Map.put('Ć', (byte) 0xc6);
        cp1250Map.put('Ž', (byte) 0x8e);
        cp1250Map.put('Č', (byte) 0xc8);
        cp1250Map.put('Á', (byte) 0xc1);
        cp1250Map.put('É', (byte) 0xc9);
        cp1250Map.put('Ď', (byte) 0xcf);
        cp1250Map.put('Í', (byte) 0xcd);
        cp1250Map.put('Ě', (byte) 0xcc);
        cp1250Map.put('Ó', (byte) 0xd3);
        cp1250Map.put('Ň', (byte) 0xd2);
        cp1250Map.put('Š', (byte) 0x8a);
        cp1250Map.put('Ř', (byte) 0xd8);
        cp1250Map.put('Ú', (byte) 0xda);
        cp1250Map.put('Ť', (byte) 0x8d);
        cp1250Map.put('Ý', (byte) 0xdd);
        cp1250Map.put('Ů', (byte) 0xd9);
        cp1250Map.put('á', (byte) 0xe1);
        cp1250Map.put('Ž', (byte) 0x8e);
        cp1250Map.put('ď', (byte) 0xef);
        cp1250Map.put('č', (byte) 0xe8);
        cp1250Map.put('ě', (byte) 0xec);
        cp1250Map.put('é', (byte) 0xe9);
        cp1250Map.put('ň', (byte) 0xf2);
        cp1250Map.put('í', (byte) 0xed);
        cp1250Map.put('ř', (byte) 0xf8);
        cp1250Map.put('ó', (byte) 0xf3);
        cp1250Map.put('ť', (byte) 0x9d);
        cp1250Map.put('š', (byte) 0x9a);
        cp1250Map.put('ů', (byte) 0xf9);
        cp1250Map.put('ú', (byte) 0xfa);
        cp1250Map.put('ž', (byte) 0x9e);
        cp1250Map.put('ý', (byte) 0xfd);

    }

    /**
     * Copies the stored row's columns through the Printeri constructor and keeps the given line
     * encoder.
     */
    public PrinterDevice(Printeri p, ReportLineEncoder lineEncoder) {
        super(p.getId(), p.getName(), p.getDriver(), p.getAddress(), p.getCharsPerLine(), p.getEncoderMode(), p.getDescription(), p.getCodepage(), p.getPort(), p.getSettings());
        this.lineEncoder = lineEncoder;
        // The stored codepage is an enum ordinal: 0 CP852, 1 CP437, 2 CP8859_2, 3 CP1250, 4 CP858.
        // A value outside 0 to 4 throws ArrayIndexOutOfBoundsException here.
        Codepage codepage = Codepage.values()[p.getCodepage()];
        switch (codepage) {
            // CP858 shares the CP852 table.
            case CP852:
            case CP858:
                charMap = cp852Map;
                break;
            case CP1250:
                charMap = cp1250Map;
                break;
            case CP8859_2:
                charMap = cp8859_2Map;
                break;
            case CP437:
                charMap = map437;
                break;
        }
    }

    /**
     * Accepts two input forms. A string that starts with BASE64_PREFIX carries raw bytes and is
     * decoded as-is, skipping the table; any other string is mapped character by character.
     * Example with map437: "Čaj−1" becomes the bytes C a j - 1, because the Unicode minus sign is
     * first turned into an ASCII hyphen.
     */
    public static byte[] encodeText(HashMap<Character, Byte> charMap, String s) {
        if (s.startsWith(ReportLineEncoder.BASE64_PREFIX)) {
            return Base64.decode(s.substring(ReportLineEncoder.BASE64_PREFIX.length()), Base64.DEFAULT);
        } else {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            char[] chars = s.replace('\u2212', '-').toCharArray();
            for (char c : chars) {
                if (charMap.containsKey(c)) {
                    // a mapped value of 0 drops the character
                    if (charMap.get(c) != 0) {
                        os.write(charMap.get(c));
                    }
                } else {
                    // ByteArrayOutputStream.write keeps only the low eight bits of the char value,
                    // so only characters below 256 come out as themselves.
                    os.write(c);
                }
            }
            return os.toByteArray();
        }
    }

    /**
     * Factory from a stored printer row to the driver subclass that matches its driver id. A null
     * row, and a driver that FiskalApplicationBase.mCountry does not support, fail before any
     * driver is built. A driver id not matched below throws PrinterException.
     */
    public static PrinterDevice create(Context context, Printeri p) throws PrinterException, LicencaException {

        if (p == null) {
            throw new PrinterDevice.PrinterException(context.getString(R.string.errNepoznatiPisac));
        }
        if (!FiskalApplicationBase.mCountry.isPrinterSupported(p)) {
            String msg = context.getString(R.string.errNemateLicencuZaPrinter) + ":" + Common.DriverPrinterTip.fromId(p.getDriver());
            throw new LicencaException(msg);
        }
        if (p.getDriver() == Common.DriverPrinterTip.GOOGLE_CLOUD.getId()) {
            Credential credential = LoginAppAuthActivity.buildCredential(context, FiskalApplicationBase.createAuthorizationService(context));
            // Forces the Google Cloud row to CP437 before construction, so its device uses the
            // ASCII fallback table; this also changes the row that was passed in.
            p.setCodepage(Codepage.CP437.ordinal());
            return new GoogleCloudPrinter(p, credential);
        } else if (p.getDriver() == Common.DriverPrinterTip.BIXOLON.getId()) {
            return new BixolonPrinter(p);
        } else if (p.getDriver() == Common.DriverPrinterTip.BIXOLON2.getId()) {
            return new BixolonPrinter2(p, context);
        } else if (p.getDriver() == Common.DriverPrinterTip.FISKALPHONE.getId()) {
            return new ZebraEscPosPrinter(p);
        } else if (p.getDriver() == Common.DriverPrinterTip.SUNMI.getId()) {
            // SUNMI reuses ZebraEscPosPrinter with a different line encoder, sized to the row's
            // characters per line.
            return new ZebraEscPosPrinter(p, new InnerPrinterEncoder(p.getCharsPerLine()));
        } else if (p.getDriver() == Common.DriverPrinterTip.ZEBRA.getId()) {
            return new ZebraPrinter(p);
        } else if (p.getDriver() == Common.DriverPrinterTip.BLUETOOTH.getId()) {
            try {
                return new BluetoothEscPosPrinter(p);
            } catch (Exception e) {
                // Wraps any failure while building the Bluetooth device, so callers see it as a
                // PrinterException.
                throw new PrinterException(e);
            }
        } else if (p.getDriver() == Common.DriverPrinterTip.USB.getId()) {
            return new UsbEscPosPrinter(context, p);
        } else if (p.getDriver() == Common.DriverPrinterTip.PCL.getId()) {
            return new PclPrinter(p);
        }
        throw new PrinterException(context.getString(R.string.errPrinterNijePodrzan));

    }

    /**
     * Queues the print and returns at once. handler may be null; then the outcome is only logged
     * and reported, and the receipt print count is not incremented.
     */
    public void printAsync(final ReportBase report, final int copies, final Handler handler) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Locks on UsbEscPosPrinter.class, so these prints also exclude any other code
                // that synchronizes on that class.
                synchronized (UsbEscPosPrinter.class) {
                    Message msg = null;
                    if(handler != null){
                        msg = handler.obtainMessage();
                    }
                    try {
                        Log.v("FiskalPhone", "pozivam printaj u threadu");
                        // Passes the printer's port value as the feedLines argument of printLines.
                        printLines(encodeLines(report.buildLines()), copies, getPort());
                        Log.v("FiskalPhone", "gotovo (poziv printaj u threadu)");
                        if (msg != null) {
                            msg.what = PrinterDevice.WHAT_OK;
                            // Sends the success message before saving the print count, so the
                            // handler, on its own thread, can run while the count still holds its
                            // old value.
                            msg.sendToTarget();
                            // count the printed copy on the receipt
                            if (report instanceof RacunReport) {
                                Racuni r = ((RacunReport) report).getRacun();
                                r.setPrintCount(r.getPrintCount() + 1);
                                r.update();
                            }
                        }
                    } catch (Exception ex) {
                        FirebaseCrashlytics.getInstance().recordException(ex);
                        ex.printStackTrace();
                        if (msg != null) {
                            // Carries the exception in msg.obj; PrintJobFinishedHandler reads it
                            // back to pick the notification text and sub-text.
                            msg.obj = ex;
                            msg.what = PrinterDevice.WHAT_ERROR;
                            msg.sendToTarget();
                        }
                    }
                }
            }
        });
    }

    /**
     * Saves the report for a later retry. It encodes the lines first, so an encoding error leaves
     * no file behind. It then creates a temp file in tempDirectory, inserts a PrintJobs row that
     * points at it, and writes each line followed by a newline in UTF-8. Returns the id of the
     * inserted row.
     */
    public long createPrintJob(File tempDirectory, PrintJobsDao printJobsDao, ReportBase report) throws Exception {

        List<String> lines = encodeLines(report.buildLines());
        File tempFile = File.createTempFile("printjob", "", tempDirectory);
        try {

            PrintJobs j = new PrintJobs();
            j.setCreated(new Date());
            j.setFilePath(tempFile.getAbsolutePath());
            j.setPrinterId(this.getId());
            j.setHeading(report.getHeading());
            long printJobId = printJobsDao.insert(j);
            /* Output to file */
            PrintWriter writer = new PrintWriter(tempFile, "UTF-8");
            for (String line : lines) {
                writer.append(line);
                writer.append("\n");
            }
            writer.close();
            return printJobId;
        } catch (Exception e) {
            // On failure the temp file is removed before the exception is rethrown.
            tempFile.delete();
            throw e;
        }

    }

    /**
     * Both printAsync and createPrintJob encode through here, so a saved job holds the same text
     * that a direct print would send.
     */
    List<String> encodeLines(List<ReportLineBase> lines) {
        return lineEncoder.encode(lines);
    }

    /**
     * Each driver implements this to send lines that are already encoded; copies and feedLines
     * come straight from printLines.
     */
    public abstract void sendToPrinter(String title, List<String> lines, int copies, int feedLines) throws Exception;

    /**
     * Subclasses receive an empty title here; only the feed line count is passed through.
     */
    public void printLines(List<String> finalLines, int copies, int feedLines) throws Exception {
        sendToPrinter("", finalLines, copies, feedLines);
    }

    /**
     * The stored codepage column holds these ordinals, so reordering or inserting values changes
     * which table existing rows pick.
     */
    public static enum Codepage {
        CP852, CP437, CP8859_2, CP1250, CP858;
    }

    /**
     * Thrown for a null or unsupported printer, and used to wrap driver construction failures.
     */
    public static class PrinterException extends Exception {
        public PrinterException(String message) {
            super(message);
        }

        public PrinterException(Exception e) {
            super(e);
        }
    }


}

// Stand-in for the printer vendor SDK's command table (the SDK is not served): the ESC/POS byte
// sequences the SDK sends for each command.
package commands;

public final class PrinterCommands {
    private PrinterCommands() {
    }

    /** DLE EOT 1: printer status. */
    public static final byte[] STATUS = {0x10, 0x04, 0x01};
    /** DLE EOT 4: paper (roll sensor) status. */
    public static final byte[] STATUS_EJECT = {0x10, 0x04, 0x04};
    /** ESC J 48: feed paper. */
    public static final byte[] PAPER_FEED = {0x1B, 0x4A, 0x30};
    /** GS V 1: partial cut. */
    public static final byte[] CUT = {0x1D, 0x56, 0x01};
    /** ACK. */
    public static final byte[] DATA_RECEIVE_ACK = {0x06};
    /** LF: print the buffer. */
    public static final byte[] PRINT = {0x0A};
    /** ESC d n: feed n lines. */
    public static final byte[] FEED_1 = {0x1B, 0x64, 0x01};
    public static final byte[] FEED_2 = {0x1B, 0x64, 0x02};
    public static final byte[] FEED_3 = {0x1B, 0x64, 0x03};
    /** GS V m n: feed and cut. */
    public static final byte[] FEED_65 = {0x1D, 0x56, 0x41, 0x00};
    public static final byte[] FEED_66 = {0x1D, 0x56, 0x42, 0x00};
    public static final byte[] FEED_67 = {0x1D, 0x56, 0x43, 0x00};
    /** FS p 1 0: print stored logo 1. */
    public static final byte[] LOGO_SELECT = {0x1C, 0x70, 0x01, 0x00};
    /** ESC p 0 25 250: open the cash drawer. */
    public static final byte[] CASH_DRAWER = {0x1B, 0x70, 0x00, 0x19, (byte) 0xFA};
    /** DLE EOT 1: drawer kick-out connector status. */
    public static final byte[] CASH_DRAWER_STATUS = {0x10, 0x04, 0x01};
    /** GS I 67: printer model information. */
    public static final byte[] STATUS_INFO = {0x1D, 0x49, 0x43};
    /** GS ( E: user setting command prefix; one value byte follows. */
    public static final byte[] SETTING_PREFIX = {0x1D, 0x28, 0x45, 0x02, 0x00};
    /** ESC R: international character set; the set number follows. */
    public static final byte[] LANGUAGE_SELECT = {0x1B, 0x52};
    /** ESC t 18: code page 852. */
    public static final byte[] CODEPAGE_SELECT = {0x1B, 0x74, 0x12};
    /** GS ( k ... 69: QR code error correction level M. */
    public static final byte[] CORRECTION_LEVEL_SELECT = {0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, 0x31};
    /** GS ( k ... 81: print the stored QR code. */
    public static final byte[] CORRECTION_LEVEL_TRANSMISSION = {0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30};
    /** ESC @: initialize, sent as the first packet of a session. */
    public static final byte[] START_PACKET = {0x1B, 0x40};
}

package co.torrafen.fiskal.reports;

/**
 * One line of a report: a row of items (ReportDataLine), a repeated character (ReportLineCrta)
 * or a QR code (ReportLineQR). The encoders turn each kind into output text.
 */
public abstract class ReportLineBase {

    public ReportLineBase() {
        super();
    }
}

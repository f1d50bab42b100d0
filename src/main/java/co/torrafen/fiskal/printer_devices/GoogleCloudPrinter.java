/*
 * Prints by saving a PDF to Google Drive through SavePdfToGoogleDrive with the stored credential.
 * printAsync submits a job to a single-thread executor, created on first use. For each copy, the
 * job rebuilds and encodes the report lines, saves them, posts WHAT_OK or WHAT_ERROR to the
 * handler, and for a receipt report raises its print count. sendToPrinter saves the given lines
 * synchronously once per copy and stops at the first failed response.
 */
package co.torrafen.fiskal.printer_devices;

import android.os.Handler;
import android.os.Message;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.print.google_cloud.api.SavePdfToGoogleDrive;
import co.torrafen.fiskal.print.google_cloud.api.SavePdfToGoogleDriveResponse;
import co.torrafen.fiskal.reports.encoders.PdfEncoder;
import co.torrafen.fiskal.reports.fiskalreports.RacunReport;
import co.torrafen.fiskal.reports.fiskalreports.ReportBase;

import com.google.api.client.auth.oauth2.Credential;

import java.util.List;
import java.util.concurrent.Executors;

public class GoogleCloudPrinter extends PrinterDevice {
    private final Credential credential;

    protected GoogleCloudPrinter(Printeri printeriDeviceSource, Credential credential) {
        super(printeriDeviceSource, new PdfEncoder(printeriDeviceSource.getCharsPerLine()));
        this.credential = credential;
    }

    @Override
    public void printAsync(final ReportBase report, final int copies, final Handler responseHandler) {
        // Created once and reused, so jobs from this instance run one at a time in the order they
        // were submitted.
        if (executor == null) {
            // working with single-threaded
            executor = Executors.newSingleThreadExecutor();
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < copies; i++) {
                    try {
                        // Lines are rebuilt and encoded again for every copy.
                        List<String> lines = encodeLines(report.buildLines());
                        SavePdfToGoogleDriveResponse response = saveToGoogleDrive(report.getTitle(), lines);
                        // The FiskalException is caught below and sent as WHAT_ERROR; the loop
                        // then still tries the remaining copies.
                        if(!response.success) {
                            throw new FiskalException(FiskalApplicationBase.getStringResource(R.string.errGreska_prilikom_ispisa_na_gcp_) + response.message);
                        }

                        if(responseHandler!=null) {
                            // On success, WHAT_OK carries the server message wrapped in a
                            // FiskalException.
                            Message message = responseHandler.obtainMessage();
                            message.what = WHAT_OK;
                            message.obj = new FiskalException(response.message);
                            message.sendToTarget();
                        }

                        // The count rises once per copy that succeeded, so two successful copies
                        // add 2; a failed copy skips this step.
                        if(report instanceof RacunReport) {
                            Racuni racun = ((RacunReport)report).getRacun();
                            racun.setPrintCount(racun.getPrintCount()+1);
                            racun.update();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if(responseHandler!=null) {
                            Message message = responseHandler.obtainMessage();
                            message.what = WHAT_ERROR;
                            message.obj = e;
                            message.sendToTarget();
                        }
                    }
                }
            }
        });
    }

    /**
     * A new request object is built on each call, with this printer passed to it.
     */
    SavePdfToGoogleDriveResponse saveToGoogleDrive(String fileName, List<String> lines) throws Exception {
        SavePdfToGoogleDrive saveRequest = new SavePdfToGoogleDrive(this, fileName, lines, credential);
        return saveRequest.getResponse();
    }

    @Override
    public void sendToPrinter(String title, List<String> content, int copies, int feedLines) throws Exception {
        // A failed copy throws at once; this path sends no handler messages and does not change
        // print counts.
        for (int i = 0; i < copies; i++) {
            SavePdfToGoogleDriveResponse response = saveToGoogleDrive(title, content);
            if(!response.success) {
                throw new FiskalException(FiskalApplicationBase.getStringResource(R.string.errGreska_prilikom_ispisa_na_gcp_) + response.message);
            }
        }
    }
}

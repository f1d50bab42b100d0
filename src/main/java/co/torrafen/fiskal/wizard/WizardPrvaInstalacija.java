/*
 * Extends the certificate wizard with one master-data page chosen by an intent extra. On submit it
 * imports from that page before handing over to the parent's submit. The import runs on a plain
 * thread while a progress dialog is shown, and the outcome returns to the main thread through a
 * Handler. An exception skips the parent submit. Row-level errors are listed, and the parent
 * submit still runs.
 */
package co.torrafen.fiskal.wizard;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.login.LoginAppAuthActivity;
import co.torrafen.fiskal.ui.fragment.DriveFilePickerFragment;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.uvoz_izvoz.SyncData;
import co.torrafen.fiskal.uvoz_izvoz.gd.UvozGD;
import co.torrafen.fiskal.wizard.model.ModelCallbacks;
import co.torrafen.fiskal.wizard.model.Page;
import co.torrafen.fiskal.wizard.page.MaticniGdPickerPage;
import co.torrafen.fiskal.wizard.page.MaticniGdXmlPickerPage;
import co.torrafen.fiskal.wizard.page.MaticniLocalPickerPage;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.services.drive.Drive;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Prva instalacija: stranice čarobnjaka za certifikat, pa uvoz matičnih podataka iz izvora zadanog
 * u EXTRA_IZVOR (Google tablica, XML na Google disku ili lokalna XML datoteka). Na kraju se podaci
 * uvezu, greške uvoza prikažu u UvozErrorsActivity, a zatim se postavke spreme i prostor prijavi.
 */
public class WizardPrvaInstalacija extends WizardInstalacijaCertifikata {
    public static final String EXTRA_IZVOR = "izvor";
    public static final String IZVOR_GOOGLE_TABLICA = "gd";
    /**
     * Any other value, or no extra at all, selects the local XML file page.
     */
    public static final String IZVOR_GOOGLE_XML = "gdxml";

    @Override
    void dodajStranice(List<Page> pages, ModelCallbacks callbacks, FiskalPreferences prefs) {
        // getStringExtra gives null when the extra is missing. Calling equals on the constants
        // tolerates that, so a missing extra falls through to the local picker.
        String izvor = getIntent().getStringExtra(EXTRA_IZVOR);
        String naslov = getString(R.string.WizardPrvaInstalacija_page_maticni);
        if (IZVOR_GOOGLE_TABLICA.equals(izvor)) {
            pages.add(new MaticniGdPickerPage(6, callbacks, naslov, prefs));
        } else if (IZVOR_GOOGLE_XML.equals(izvor)) {
            pages.add(new MaticniGdXmlPickerPage(6, callbacks, naslov, prefs));
        } else {
            pages.add(new MaticniLocalPickerPage(6, callbacks, naslov));
        }
    }

    @Override
    String getActionBarTitle() {
        return getString(R.string.WizardPrvaInstalacija_title);
    }

    @Override
    void submitWizard() throws Exception {
        List<Page> pages = model.getPageSequence();
        // The master-data page is taken as the last page of the sequence, which assumes the
        // sequence ends with the page added by dodajStranice.
        final Page maticni = pages.get(pages.size() - 1);
        // The Handler is bound to the main looper, so the dialog and activity calls run on the UI
        // thread once the worker finishes.
        final Handler handler = new Handler(Looper.getMainLooper());
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // uvezi blocks on network and database work, which is why it runs on this
                    // separate thread.
                    final ArrayList<UvozGD.GdGreska> greske = uvezi(maticni);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            // Row errors do not stop the wizard. The error screen is launched, and
                            // the parent submit still runs right after it.
                            if (!greske.isEmpty()) {
                                UvozErrorsActivity.launch(WizardPrvaInstalacija.this, greske);
                            }
                            try {
                                // The qualified super call reaches the parent's submitWizard from
                                // inside the anonymous Runnable. An unqualified call would start
                                // the import again.
                                WizardPrvaInstalacija.super.submitWizard();
                            } catch (Exception e) {
                                Common.showError(WizardPrvaInstalacija.this, e);
                            }
                        }
                    });
                } catch (final Exception e) {
                    // Any exception thrown by uvezi is shown to the user, and the parent submit is
                    // skipped entirely.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Common.showError(WizardPrvaInstalacija.this, e);
                        }
                    });
                }
            }
        }).start();
    }

    /** Uvoz s odabrane stranice; vraća greške po recima (prazan popis kad ih nema). */
    private ArrayList<UvozGD.GdGreska> uvezi(Page maticni) throws Exception {
        Bundle data = maticni.getData();
        // The spreadsheet source is imported directly and returns its own errors; only the two XML
        // sources reach the stream handling below.
        if (maticni instanceof MaticniGdPickerPage) {
            return UvozGD.importSpreadsheet(this, LoginAppAuthActivity.buildCredential(this, authService),
                    data.getString(MaticniGdPickerPage.FILE_ID_DATA_KEY), data.getBundle(MaticniGdPickerPage.WORKSHEETS_DATA_KEY),
                    data.getBoolean(MaticniGdPickerPage.BRISATI_DATA_KEY), mDaoSession);
        }
        InputStream is;
        // For the Drive XML source, the file is fetched through a Drive client built from the same
        // credential and streamed without being saved locally.
        if (maticni instanceof MaticniGdXmlPickerPage) {
            Credential credential = LoginAppAuthActivity.buildCredential(this, authService);
            Drive drive = DriveFilePickerFragment.createDrive(credential);
            is = drive.files().get(data.getString(MaticniGdXmlPickerPage.FILE_ID_DATA_KEY)).executeMediaAsInputStream();
        } else {
            is = new FileInputStream(data.getString(MaticniLocalPickerPage.FILE_PATH_DATA_KEY));
        }
        try {
            // The delete-first flag is always read under MaticniLocalPickerPage.BRISATI_PRIJE, so
            // both XML pages must store it under that key.
            SyncData.create(SyncData.FileSetType.FISKALPHONE_NATIVE_XML, mDaoSession).importData(is, data.getBoolean(MaticniLocalPickerPage.BRISATI_PRIJE));
        } catch (UvozGD.UvozGdException e) {
            // An UvozGdException carries row errors, which are returned rather than thrown so the
            // caller can list them and continue. Other exceptions propagate.
            return e.getErrors();
        } finally {
            // The stream is closed in finally whether the import succeeds, returns errors or
            // throws.
            is.close();
        }
        // An empty list signals a clean import, so the caller skips the error screen.
        return new ArrayList<>();
    }
}

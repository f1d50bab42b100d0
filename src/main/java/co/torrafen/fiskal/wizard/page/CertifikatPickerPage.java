/*
 * Wizard page for choosing a certificate file through the file-picker listener contract. Its only
 * state that matters for navigation is the "filetitle" entry of the page data: the page is
 * complete once that title is non-empty. It adds no review items and saves no preferences, and its
 * file callbacks do nothing.
 */
package co.torrafen.fiskal.wizard.page;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.ui.fragment.FilePickerFragment;
import co.torrafen.fiskal.wizard.FiskalConfigSaver;
import co.torrafen.fiskal.wizard.model.ModelCallbacks;
import co.torrafen.fiskal.wizard.model.Page;
import co.torrafen.fiskal.wizard.model.ReviewItem;
import co.torrafen.fiskal.wizard.ui.fiskalphone.CertifikatPickerFragment;

import java.io.File;
import java.util.ArrayList;

public class CertifikatPickerPage extends Page implements FilePickerFragment.FilePickerListener, FiskalConfigSaver {

    public static final String FILE_TITLE_DATA_KEY = "filetitle";
    File selectedFile;

    public CertifikatPickerPage(int id, ModelCallbacks callbacks, String title, FiskalPreferences prefs) {
        super(id, callbacks, title);
    }

    /**
     * Nothing is persisted here; the chosen file reaches preferences only through whatever other
     * code handles it.
     */
    @Override
    public void savePreferences(FiskalPreferences prefs) {
    }

    @Override
    public Fragment createFragment() {
        return CertifikatPickerFragment.newInstance(getKey());
    }

    @Override
    public void addReviewItems(ArrayList<ReviewItem> dest) {

    }

    @Override
    public void onFileRejected(File file) { }

    @Override
    public void onFilePicked(File file) { }

    @Override
    public void onPageLeft() { }

    @Override
    public boolean isComplete() {
        // This class never writes FILE_TITLE_DATA_KEY itself, so completeness depends on the page
        // data being filled from outside this class.
        return !TextUtils.isEmpty(data.getString(FILE_TITLE_DATA_KEY));
    }

    @Override
    public void setSelectedFile(File file) {
        // Stores the file in the package-private field and does nothing else with it.
        selectedFile = file;
    }
}

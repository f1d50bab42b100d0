/*
 * The page's only state that matters is the "filetitle" entry of its data. It reports that title
 * as its one review item and counts as complete once the title is non-empty. Unlike the
 * spreadsheet pickers, it has no preference-driven default file. It saves nothing, and its picker
 * callbacks are empty.
 */
package co.torrafen.fiskal.wizard.page;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.ui.fragment.FilePickerFragment;
import co.torrafen.fiskal.wizard.FiskalConfigSaver;
import co.torrafen.fiskal.wizard.model.ModelCallbacks;
import co.torrafen.fiskal.wizard.model.Page;
import co.torrafen.fiskal.wizard.model.ReviewItem;
import co.torrafen.fiskal.wizard.ui.fiskalphone.MaticniLocalPickerFragment;

import java.io.File;
import java.util.ArrayList;

/**
 * Allows user to pick a local file to import master data from
 */
public class MaticniLocalPickerPage extends Page implements FilePickerFragment.FilePickerListener, FiskalConfigSaver {

    public static final String FILE_TITLE_DATA_KEY = "filetitle";
    public static final String FILE_PATH_DATA_KEY = "path";
    public static final String BRISATI_PRIJE = "brisati";

    File selectedFile;

    /**
     * Takes no preferences, so nothing is pre-filled into the page data.
     */
    public MaticniLocalPickerPage(int id, ModelCallbacks callbacks, String title) {
        super(id, callbacks, title);
    }

    @Override
    public void savePreferences(FiskalPreferences prefs) {
    }

    @Override
    public Fragment createFragment() {
        return MaticniLocalPickerFragment.newInstance(getKey());
    }

    @Override
    public void addReviewItems(ArrayList<ReviewItem> dest) {
        // The review value is the file title only, not the path stored under FILE_PATH_DATA_KEY.
        dest.add(new ReviewItem(FiskalApplicationBase.getStringResource(R.string.MaticniLocalPickerPage_review_item_ulazna_datoteka), data.getString(FILE_TITLE_DATA_KEY), getKey(), 1));
    }

    @Override
    public void onFileRejected(File file) { }

    @Override
    public void onFilePicked(File file) { }

    @Override
    public void onPageLeft() { }

    @Override
    public boolean isComplete() {
        // Completeness checks only the title, so a missing path does not block the page.
        return !TextUtils.isEmpty(data.getString(FILE_TITLE_DATA_KEY));
    }

    @Override
    public void setSelectedFile(File file) {
        selectedFile = file;
    }
}

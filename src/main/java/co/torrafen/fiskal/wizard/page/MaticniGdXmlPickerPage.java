/*
 * Wizard page for choosing an XML file to import master data from. The constructor can take a
 * default file id from preferences, which is passed to the fragment. The page reads the
 * "filetitle" entry of its data for both the single review item and the completeness check. It
 * saves nothing to preferences, and its file-picker callbacks are empty.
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
import co.torrafen.fiskal.wizard.ui.fiskalphone.MaticniGdXmlPickerFragment;

import java.io.File;
import java.util.ArrayList;

public class MaticniGdXmlPickerPage extends Page implements FilePickerFragment.FilePickerListener, FiskalConfigSaver {

    public static final String FILE_TITLE_DATA_KEY = "filetitle";
    public static final String FILE_ID_DATA_KEY = "FILE_ID_DATA";
    public static final String BRISATI_PRIJE = "brisati";

    /**
     * Set only when the "default root for import" preference is true; otherwise null goes to the
     * fragment.
     */
    String defaultFileId;
    File selectedFile;

    public MaticniGdXmlPickerPage(int id, ModelCallbacks callbacks, String title, FiskalPreferences prefs) {
        super(id, callbacks, title);
        boolean defaultRoot = prefs.getBoolean(R.string.key_default_root_za_uvoz, false);
        if (defaultRoot) {
            // The file id defaults to null even when the flag is on but no id was stored.
            defaultFileId = prefs.getString(R.string.key_default_root_za_uvoz_file_id, null);
        }
    }

    @Override
    public void savePreferences(FiskalPreferences prefs) {
    }

    @Override
    public Fragment createFragment() {
        return MaticniGdXmlPickerFragment.newInstance(getKey(), defaultFileId);
    }

    @Override
    public void addReviewItems(ArrayList<ReviewItem> dest) {
        // Review shows the title string from page data, which may be null if nothing was picked.
        dest.add(new ReviewItem(FiskalApplicationBase.getStringResource(R.string.MaticniGdXmlPickerPage_review_item_ulazna_datoteka), data.getString(FILE_TITLE_DATA_KEY), getKey(), 1));
    }

    @Override
    public void onFileRejected(File file) { }

    @Override
    public void onFilePicked(File file) { }

    @Override
    public void onPageLeft() { }

    @Override
    public boolean isComplete() {
        // A null or empty title leaves the page incomplete.
        return !TextUtils.isEmpty(data.getString(FILE_TITLE_DATA_KEY));
    }

    @Override
    public void setSelectedFile(File file) {
        selectedFile = file;
    }
}

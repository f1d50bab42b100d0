/*
 * Wizard page for picking a spreadsheet file to import master data from, with a choice of
 * worksheets and a "delete before download" flag. It can hand the fragment a default file id taken
 * from preferences. It reads its page data for review and completeness: a file title, a Bundle of
 * sheet names mapped to booleans, and the delete flag. It saves no preferences.
 */
package co.torrafen.fiskal.wizard.page;

import android.os.Bundle;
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
import co.torrafen.fiskal.wizard.ui.fiskalphone.MaticniGdPickerFragment;

import java.io.File;
import java.util.ArrayList;

public class MaticniGdPickerPage extends Page implements FilePickerFragment.FilePickerListener, FiskalConfigSaver {

    public static final String FILE_TITLE_DATA_KEY = "filetitle";
    public static final String FILE_ID_DATA_KEY = "fileid";
    public static String WORKSHEETS_DATA_KEY = "worksheets";
    public static String BRISATI_DATA_KEY = "brisati";

    File selectedFile;
    /**
     * Remains null unless the "default root for import" preference is on; the fragment then
     * receives null.
     */
    private String defaultFileId;

    public MaticniGdPickerPage(int id, ModelCallbacks callbacks, String title, FiskalPreferences preferences) {
        super(id, callbacks, title);
        // With the flag off, the stored file id is not read at all.
        boolean defaultRoot = preferences.getBoolean(R.string.key_default_root_za_uvoz, false);
        if (defaultRoot) {
            defaultFileId = preferences.getString(R.string.key_default_root_za_uvoz_file_id, null);
        }
    }

    @Override
    public void savePreferences(FiskalPreferences prefs) {
    }

    @Override
    public Fragment createFragment() {
        return MaticniGdPickerFragment.newInstance(getKey(), defaultFileId);
    }

    @Override
    public void addReviewItems(ArrayList<ReviewItem> dest) {
        dest.add(new ReviewItem(FiskalApplicationBase.getStringResource(R.string.MaticniGdPickerPage_review_item_ulazna_datoteka), data.getString(FILE_TITLE_DATA_KEY), getKey(), 1));
        // A missing BRISATI entry reads as false, so the review shows the "no" string.
        dest.add(new ReviewItem(FiskalApplicationBase.getStringResource(R.string.MaticniGdPickerPage_review_item_brisati_prije_preuzimanja), data.getBoolean(BRISATI_DATA_KEY) ? FiskalApplicationBase.getStringResource(R.string.da) : FiskalApplicationBase.getStringResource(R.string.ne), getKey(), 1));

        // sheet names are the keys, each mapped to whether it is selected
        Bundle selectedWorkSheets = data.getBundle(WORKSHEETS_DATA_KEY);
        if (selectedWorkSheets != null) {
            StringBuilder builder = new StringBuilder();
            // Entries appear in the Bundle's key-set order, which need not match the order the
            // sheets were selected.
            for (String sheet : selectedWorkSheets.keySet()) {
                if (selectedWorkSheets.getBoolean(sheet)) {
                    builder.append(sheet).append(", ");
                }
            }
            // If no sheet is true, no review item for sheets is added.
            if (builder.length() > 0) {
                // The end index of delete is exclusive, so only the character at length-2 is
                // removed: for "A, B, " (length 6) it removes index 4, the comma, giving "A, B ".
                builder.delete(builder.length()-2, builder.length()-1);
                dest.add(new ReviewItem(FiskalApplicationBase.getStringResource(R.string.MaticniGdPickerPage_review_item_selected_sheets), builder.toString(), getKey(), 2));
            }
        }
    }

    @Override
    public void onFileRejected(File file) { }

    @Override
    public void onFilePicked(File file) { }

    @Override
    public void onPageLeft() { }

    @Override
    public boolean isComplete() {
        // The worksheet Bundle only has to exist; a Bundle in which every sheet is false still
        // makes the page complete.
        return !TextUtils.isEmpty(data.getString(FILE_TITLE_DATA_KEY)) &&
                data.getBundle(WORKSHEETS_DATA_KEY) != null;
    }

    @Override
    public void setSelectedFile(File file) {
        selectedFile = file;
    }
}

/*
 * Checks the certificate password and the data read from the certificate. The constructor restores
 * a previously saved password by decrypting it with SimpleProtector, and savePreferences encrypts
 * it again before storing it together with the demo-certificate flag. The fragment receives the
 * file title and decrypted password, plus preferences. The page is complete once both a password
 * and a tax number taken from the certificate are in the page data.
 */
package co.torrafen.fiskal.wizard.page;

import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.ui.fragment.FilePickerFragment;
import co.torrafen.fiskal.util.SimpleProtector;
import co.torrafen.fiskal.wizard.FiskalConfigSaver;
import co.torrafen.fiskal.wizard.model.ModelCallbacks;
import co.torrafen.fiskal.wizard.model.Page;
import co.torrafen.fiskal.wizard.model.ReviewItem;
import co.torrafen.fiskal.wizard.ui.fiskalphone.ProvjeraCertifikataFragment;

import java.io.File;
import java.util.ArrayList;

public class ProvjeraCertifikataPage extends Page implements FilePickerFragment.FilePickerListener, FiskalConfigSaver {

    public static final String PASS_DATA_KEY = "password";
    public static final String OIB_IZ_CERTIFIKATA_DATA_KEY = "oib1";
    public static final String DEMO_IZ_CERTIFIKATA_KEY = "demo1";
    File selectedFile;
    /**
     * Kept so createFragment can pass the same preferences object to the fragment.
     */
    private final FiskalPreferences preferences;

    String decryptedPassword;

    public ProvjeraCertifikataPage(int id, ModelCallbacks callbacks, String title, FiskalPreferences prefs) {
        super(id, callbacks, title);
        preferences = prefs;
        // Starts as "" so the fragment gets a non-null string even when decryption throws.
        decryptedPassword = "";
        try {
            decryptedPassword = SimpleProtector.decrypt(prefs.getString(R.string.key_password, null));
            // The page data gets a password only if decryption returned one, so in that case the
            // page stays incomplete until one is entered.
            if (decryptedPassword != null)
                data.putString(PASS_DATA_KEY, decryptedPassword);
        } catch (Exception e) {
            // a stored password that cannot be decrypted is ignored
        }
    }

    @Override
    public void savePreferences(FiskalPreferences prefs) throws Exception {
        // Encryption can throw, and savePreferences passes that exception to its caller.
        prefs.saveString(R.string.key_password, SimpleProtector.encrypt(data.getString(PASS_DATA_KEY)));
        // A missing demo entry reads as false and is saved as a non-demo certificate.
        boolean idemo = data.getBoolean(DEMO_IZ_CERTIFIKATA_KEY);
        prefs.saveBoolean(R.string.key_demo_cert, idemo);
        Log.v("FiskalPhone", "DEMO CERT=" + idemo);
    }

    @Override
    public Fragment createFragment() {
        // Reads the "filetitle" key from this page's own data, the same key string the certificate
        // picker page uses.
        return ProvjeraCertifikataFragment.newInstance(getKey(), data.getString("filetitle"), decryptedPassword, preferences);
    }

    @Override
    public boolean isComplete() {
        // Password alone is not enough; the certificate's tax number must also be present in the
        // page data.
        return !TextUtils.isEmpty(data.getString(PASS_DATA_KEY)) && !TextUtils.isEmpty(data.getString(OIB_IZ_CERTIFIKATA_DATA_KEY));
    }

    @Override
    public void onFilePicked(File file) { }

    @Override
    public void addReviewItems(ArrayList<ReviewItem> dest) { }

    @Override
    public void onPageLeft() { }

    @Override
    public void onFileRejected(File file) { }

    @Override
    public void setSelectedFile(File file) {
        selectedFile = file;
    }
}

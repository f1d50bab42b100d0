/*
 * Reads the title and filter extras from the starting intent, hosts a DriveFilePickerFragment in
 * the content area, and returns the picked file once the fragment calls onDriveFilePicked. As a
 * BazniActivity it may ask for an operator login before the picker is used. Leaving any other way
 * finishes with no result set, so the caller gets RESULT_CANCELED.
 */
package co.torrafen.fiskal.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.ui.fragment.DriveFilePickerFragment;

/**
 * Odabir datoteke s Google diska (nastavci u "sufix" ili MIME vrste u "mimetypes"). Vraća
 * RESULT_OK s id-em datoteke u "fileid" i nazivom u "title".
 */
public class DriveFilePickerActivity extends BazniActivity implements DriveFilePickerFragment.DriveFilePickerListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String naslov = getIntent().getStringExtra("activitytitle");
        getSupportActionBar().setTitle(naslov != null ? naslov : getString(R.string.DriveFilePickerActivity_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The fragment is added only on a first start; after recreation the fragment manager
        // restores it, and adding it again would stack a second picker on the first.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, DriveFilePickerFragment.newInstance(
                            getIntent().getBooleanExtra("showHidden", false),
                            getIntent().getStringArrayExtra("sufix"),
                            getIntent().getStringArrayExtra("mimetypes")))
                    .commit();
        }
    }

    /**
     * The up arrow closes the screen without setting a result, which the caller sees as
     * RESULT_CANCELED.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onDriveFilePicked(String fileId, String naziv) {
        Intent data = new Intent();
        data.putExtra("fileid", fileId);
        data.putExtra("title", naziv);
        setResult(RESULT_OK, data);
        finish();
    }
}

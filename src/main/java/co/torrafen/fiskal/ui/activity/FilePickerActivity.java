/*
 * Hosts a FilePickerFragment filtered by the "sufix" extensions, under the "activitytitle" title
 * or a default one. When the fragment reports a pick, the activity finishes with the chosen file's
 * absolute path. A rejected file only shows a toast with its name and leaves the picker open.
 * Because this activity extends AppCompatActivity and not BazniActivity, no operator login is
 * asked.
 */
package co.torrafen.fiskal.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.ui.fragment.FilePickerFragment;

import java.io.File;

/**
 * Odabir lokalne datoteke s jednim od nastavaka iz "sufix". Vraća RESULT_OK i punu putanju u
 * "chosenFile".
 */
public class FilePickerActivity extends AppCompatActivity implements FilePickerFragment.FilePickerListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String naslov = getIntent().getStringExtra("activitytitle");
        getSupportActionBar().setTitle(naslov != null ? naslov : getString(R.string.FilePickerActivity_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Added only on first creation; a recreated activity gets the fragment back from the
        // fragment manager, and adding it again would give two pickers.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, FilePickerFragment.newInstance(getIntent().getStringArrayExtra("sufix")))
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onFilePicked(File file) {
        Intent data = new Intent();
        data.putExtra("chosenFile", file.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onFileRejected(File file) {
        // The file name is put into the format string, so the user sees which file was refused
        // while the list stays open.
        Toast.makeText(this, getString(R.string.FilePickerActivity_kriva_datoteka, file.getName()), Toast.LENGTH_SHORT).show();
    }

    /**
     * onPageLeft and setSelectedFile are required by the listener interface, but this screen needs
     * no action for either.
     */
    @Override
    public void onPageLeft() {
    }

    @Override
    public void setSelectedFile(File file) {
    }
}

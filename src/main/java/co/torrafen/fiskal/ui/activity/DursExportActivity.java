/*
 * On first creation, writes all receipts from the database into a new XML file in the uploads
 * folder and hands that file to ExportIntentService for the FURS folder. The screen then shows
 * only the file name, or an error if any step failed.
 */
package co.torrafen.fiskal.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.uvoz_izvoz.Export;
import co.torrafen.fiskal.uvoz_izvoz.ExportIntentService;
import co.torrafen.fiskal.uvoz_izvoz.xml.Dao2Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Izvoz za slovensku poreznu upravu (FURS): svi računi u XML datoteku, koja se šalje u mapu
 * Export.FOLDER_FURS.
 */
public class DursExportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tekst);
        getSupportActionBar().setTitle(R.string.DursExportActivity_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A recreated activity has saved state; returning here stops it from writing a second file
        // and starting a second export.
        if (savedInstanceState != null) {
            return;
        }
        try {
            // The millisecond timestamp in the name keeps files from repeated exports from
            // overwriting each other.
            File file = new File(Common.getUploadsFolder(this), "furs " + System.currentTimeMillis() + ".xml");
            OutputStream os = new FileOutputStream(file);
            new Dao2Xml(os).writeRacuni(((FiskalApplicationBase) getApplication()).getDaoSession());
            // The stream is closed before the export starts, so the service gets the finished
            // file.
            os.close();
            ExportIntentService.startExport(this, file, file.getName(), getString(R.string.DursExportActivity_title),
                    null, Export.MIMETYPE_XML, Export.FOLDER_FURS);
            ((TextView) findViewById(R.id.tekst)).setText(getString(R.string.DursExportActivity_tekst, file.getName()));
        } catch (Exception e) {
            // Failures from creating, writing or handing off the file all land here, and the text
            // view never gets the file name.
            Common.showError(this, e);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}

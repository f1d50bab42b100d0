/*
 * Shows the app name and, on the next line, the installed version name read from the package
 * manager, using the shared text layout.
 */
package co.torrafen.fiskal.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.torrafen.fiskal.R;

/**
 * O aplikaciji: naziv i verzija.
 */
public class InfoActivity extends AppCompatActivity {

    /**
     * Needs only a context and passes no extras.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, InfoActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tekst);
        getSupportActionBar().setTitle(R.string.InfoActivity_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // If the lookup of this app's own package fails, the version stays an empty string and the
        // text still shows, with nothing filled in for the version.
        String verzija = "";
        try {
            verzija = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // verzija ostaje prazna
        }
        ((TextView) findViewById(R.id.tekst)).setText(getString(R.string.app_name) + "\n"
                + getString(R.string.InfoActivity_verzija, verzija));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}

package co.torrafen.fiskal.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.torrafen.fiskal.R;

/**
 * Izvoz za slovensku poreznu upravu (FURS).
 */
public class DursExportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tekst);
        getSupportActionBar().setTitle(R.string.DursExportActivity_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.tekst)).setText(R.string.DursExportActivity_tekst);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}

/*
 * Shows the terms with accept and decline buttons and finishes with RESULT_OK only when the accept
 * button is pressed.
 */
package co.torrafen.fiskal.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import co.torrafen.fiskal.R;

/**
 * Uvjeti korištenja. Prihvaćanje vraća RESULT_OK, odbijanje (i povratak) RESULT_CANCELED.
 */
public class EulaActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eula);
        getSupportActionBar().setTitle(R.string.EulaActivity_title);
        findViewById(R.id.prihvacam).setOnClickListener(this);
        findViewById(R.id.odbijam).setOnClickListener(this);
        // Set up front so that leaving by back, or any way other than the two buttons, reports
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onClick(View v) {
        // Any click other than accept counts as a refusal.
        setResult(v.getId() == R.id.prihvacam ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}

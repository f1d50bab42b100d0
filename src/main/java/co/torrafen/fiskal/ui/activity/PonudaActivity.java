/*
 * Shows a fixed full-version offer text in the shared text layout, with an Up arrow in the action
 * bar; start opens it from any Context and Up simply closes it.
 */
package co.torrafen.fiskal.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.torrafen.fiskal.R;

/**
 * Ponuda pune verzije (licence).
 */
public class PonudaActivity extends AppCompatActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, PonudaActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tekst);
        getSupportActionBar().setTitle(R.string.PonudaActivity_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.tekst)).setText(R.string.PonudaActivity_tekst);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up finishes this screen instead of going to a declared parent, so the user returns to
        // whichever screen opened it.
        finish();
        return true;
    }
}

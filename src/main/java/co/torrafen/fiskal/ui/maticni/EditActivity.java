/*
 * Hosts one edit fragment whose class and optional record ID come from the intent. On first
 * creation it builds and adds the fragment; after a recreation it reuses the fragment that the
 * fragment manager restored. The save menu item either closes without a result, for an unchanged
 * new record, or saves and returns RESULT_OK with the record's ID and the POSITION it was given.
 */
package co.torrafen.fiskal.ui.maticni;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.ui.activity.BazniActivity;
import co.torrafen.fiskal.util.Common;

/**
 * Uređivanje jednog zapisa u fragmentu zadane klase (EditListActivity.EXTRA_LIST_FRAGMENT_CLASS).
 * Spremanje vraća RESULT_OK s "ID" zapisa i "POSITION" u popisu.
 */
public class EditActivity extends BazniActivity {

    private EditFragmentBase fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // After a configuration change the fragment manager has already re-added the fragment, so
        // a new one is created only when none is found.
        fragment = (EditFragmentBase) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            Intent intent = getIntent();
            // A missing "ID" extra gives null, meaning a new record. A present extra is passed as
            // an id, even when it is 0.
            Long id = intent.hasExtra("ID") ? intent.getLongExtra("ID", 0) : null;
            try {
                fragment = EditFragmentBase.create(id, (Class) intent.getSerializableExtra(EditListActivity.EXTRA_LIST_FRAGMENT_CLASS));
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
            } catch (Exception e) {
                // If creation fails, the error is shown and no fragment is added.
                Common.showError(this, e);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.itemSpremi) {
            spremi();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void spremi() {
        // novi zapis bez ijedne izmjene se ne sprema
        if (!fragment.isChanged() && fragment.recordId == null) {
            finish();
            return;
        }
        try {
            long id = fragment.saveChangesAndGetId();
            Intent data = new Intent();
            data.putExtra("ID", id);
            // POSITION echoes the value from the incoming intent, or -1 when it is absent, so the
            // caller gets back the row position it sent.
            data.putExtra("POSITION", getIntent().getIntExtra("POSITION", -1));
            setResult(RESULT_OK, data);
            finish();
        } catch (Exception e) {
            // On failure the activity stays open, so the entered data is kept for correction.
            Common.showError(this, e);
        }
    }
}

/*
 * Hosts PrijavePpListFragment in the content area, with up navigation and a fixed title.
 */
package co.torrafen.fiskal.reports;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.ui.activity.BazniActivity;

public class PrijavePpListActivity extends BazniActivity {
    PrijavePpListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.PrijavePpListActivity_pregled_prijava_pp));

        // After re-creation the fragment manager has already restored the fragment in
        // android.R.id.content. Looking it up there avoids adding a second copy.
        fragment = (PrijavePpListFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);

        if (fragment == null) {
            /*ne daj se postaviti drugi put*/
            fragment = new PrijavePpListFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(android.R.id.content, fragment);
            ft.commit();
        }
    }
}

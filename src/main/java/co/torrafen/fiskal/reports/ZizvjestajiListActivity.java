/*
 * Hosts ZizvjestajiListFragment in the content area, with up navigation and a title, passing it
 * the database path from mDaoSession.
 */
package co.torrafen.fiskal.reports;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.ui.activity.BazniActivity;

public class ZizvjestajiListActivity extends BazniActivity {

    final String tag = "ZizvjestajiListActivity";
    Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.ZizvjestajiListActivity_z_po_danima_title));

        // Looked up by tag, so after re-creation the restored fragment is reused rather than added
        // a second time.
        fragment = getSupportFragmentManager().findFragmentByTag(tag);

        if (fragment == null) {
            fragment = ZizvjestajiListFragment.newInstance(mDaoSession.getDatabase().getPath());
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(android.R.id.content, fragment, tag);
            ft.commit();

        }
    }
}

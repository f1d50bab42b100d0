/*
 * Shows the receipt list fragment for the logged-in operator and opens RacunActivity for a
 * selected receipt. The fragment is added only once an operator exists: at creation if one is
 * already logged in, otherwise from onOperaterSeLogirao after the login dialog. While the screen
 * is resumed, a receiver for the fiscalisation-refresh broadcast reloads the list.
 */
package co.torrafen.fiskal.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Operateri;
import co.torrafen.fiskal.ui.fragment.KontrolnaTrakaFragment;

/**
 * Kontrolna traka: popis računa, najnoviji prvi. Klik otvara pregled računa; popis se osvježava
 * kad fiskalizacija javi promjenu.
 */
public class KontrolnaTrakaActivity extends BazniActivity implements KontrolnaTrakaFragment.OnRacunSelected {

    /**
     * The null check covers broadcasts that arrive before anyone has logged in, when no list
     * fragment exists yet.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            KontrolnaTrakaFragment f = getFragment();
            if (f != null) {
                f.reload();
            }
        }
    };

    private KontrolnaTrakaFragment getFragment() {
        // The fragment is added to android.R.id.content without a tag, so it is looked up by that
        // container id.
        return (KontrolnaTrakaFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private void dodajFragment() {
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, KontrolnaTrakaFragment.newInstance(mOperater))
                .commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.KontrolnaTrakaActivity_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Both checks matter: after recreation the fragment is already restored, and with no
        // operator there is nothing to pass to newInstance; in that case login adds the fragment
        // later.
        if (getFragment() == null && mOperater != null) {
            dodajFragment();
        }
    }

    @Override
    public void onOperaterSeLogirao(Operateri noviOperater) {
        super.onOperaterSeLogirao(noviOperater);
        // Guard against adding a second list when an operator logs in again while this screen
        // already shows one.
        if (getFragment() == null) {
            dodajFragment();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so the list is reloaded only while the
        // screen is visible; RECEIVER_NOT_EXPORTED accepts only broadcasts sent from inside this
        // app.
        ContextCompat.registerReceiver(this, refreshReceiver,
                new IntentFilter(getString(R.string.key_broadcast_action_fiskalizacija_refresh)),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(refreshReceiver);
    }

    @Override
    public void selectRacun(long id) {
        Intent intent = new Intent(this, RacunActivity.class);
        // RacunActivity reads the receipt id from EXTRA_IDRACUNA; request code 1 is the code the
        // fragment sees when the result comes back.
        intent.putExtra(RacunActivity.EXTRA_IDRACUNA, id);
        // iz fragmenta, da mu stigne rezultat storna
        getFragment().startActivityForResult(intent, 1);
    }

    @Override
    public void showFirstRacun(long id) {
        // jedan prikaz: popis bez pregleda računa uz njega
    }
}

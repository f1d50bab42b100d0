/*
 * Hosts one preference fragment that loads the settings XML and fills the enum-backed lists with
 * constant names as entries and ordinals as values. It keeps every list and text summary showing
 * its current value. Most edits are stored by the framework as plain strings. The receipt format
 * is also saved as an int through FiskalPreferences, and the type and address of printers 1 and 2
 * are written into rows of the printer table, whose ids are kept under preference keys. Clicks on
 * the group, partner and Google sign-in items open other screens instead of editing a value.
 */
package co.torrafen.fiskal.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.fiskalizacija.RacunIspisNakonFiskalizacije;
import co.torrafen.fiskal.login.LoginAppAuthActivity;
import co.torrafen.fiskal.ui.maticni.EditListActivity;
import co.torrafen.fiskal.ui.maticni.GrupeEditFragment;
import co.torrafen.fiskal.ui.maticni.GrupeEditListFragment;
import co.torrafen.fiskal.ui.maticni.PartneriEditFragment;
import co.torrafen.fiskal.ui.maticni.PartneriEditListFragment;
import co.torrafen.fiskal.util.Common;

/**
 * Postavke: podaci tvrtke, fiskalizacija, rad blagajne, ispis i izvještaji. Vrijednosti se
 * spremaju pod ključevima koje ostatak aplikacije čita (liste kao tekst rednog broja, format
 * računa kao int), pisači 1 i 2 kao reci tablice pisača.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.SettingsActivity_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The fragment is added only on first creation; after recreation the framework restores
        // the existing one, and replacing it would discard that instance.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new PostavkeFragment())
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Listens in two stages: onPreferenceChange checks and redirects an edit before it is stored,
     * and onSharedPreferenceChanged refreshes summaries after any stored change while the fragment
     * is resumed.
     */
    public static class PostavkeFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener,
            Preference.OnPreferenceChangeListener {

        // pisač 1 i 2: ključ s id-jem retka u tablici pisača, te vrsta (driver) i adresa u tom retku
        private static final int[] PISAC = {R.string.key_default_printer_racuna, R.string.key_default_printer_racuna2};
        /**
         * The three arrays are read with the same index inside loops bounded by PISAC.length, so
         * they must keep equal length and the same printer order.
         */
        private static final int[] PISAC_VRSTA = {R.string.key_pisac1_vrsta, R.string.key_pisac2_vrsta};
        private static final int[] PISAC_ADRESA = {R.string.key_pisac1_adresa, R.string.key_pisac2_adresa};

        /**
         * Request code given to LoginAppAuthActivity.startLogin when the Google sign-in item is
         * clicked.
         */
        private static final int REQ_GOOGLE_PRIJAVA = 1;

        private FiskalPreferences prefs;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.postavke);
            // prefs must be set before the list setup below, because pisac reads the stored
            // printer row ids from it.
            prefs = FiskalPreferences.getInstance(getActivity());

            // liste čije vrijednosti su redni brojevi enuma; format računa se čita kao int
            ListPreference format = napuniListu(R.string.key_format_racuna, Common.FormatRacuna.values());
            // The int saved through prefs overrides the list's own string value; when nothing is
            // saved, Maloprodajni's ordinal is used. For example, a saved 1 selects the entry at
            // index 1.
            format.setValue(String.valueOf(prefs.getInt(R.string.key_format_racuna, Common.FormatRacuna.Maloprodajni.ordinal())));
            format.setOnPreferenceChangeListener(this);
            ListPreference odrediste = napuniListu(R.string.key_odrediste_racuna, RacunIspisNakonFiskalizacije.RacunOdrediste.values());
            // The destination gets PRINTER1 only when no value has been stored yet. It has no
            // change listener, so later choices are stored only as the list's ordinal string.
            if (odrediste.getValue() == null) {
                odrediste.setValue(String.valueOf(RacunIspisNakonFiskalizacije.RacunOdrediste.PRINTER1.ordinal()));
            }
            for (int i = 0; i < PISAC.length; i++) {
                Printeri p = pisac(i);
                ListPreference vrsta = napuniListu(PISAC_VRSTA[i], Common.DriverPrinterTip.values());
                EditTextPreference adresa = (EditTextPreference) findPreference(getString(PISAC_ADRESA[i]));
                // With no printer row yet, the type list and address keep whatever the preferences
                // already hold; a row is created only on the first edit of either field.
                if (p != null) {
                    vrsta.setValue(String.valueOf(p.getDriver()));
                    adresa.setText(p.getAddress());
                }
                vrsta.setOnPreferenceChangeListener(this);
                adresa.setOnPreferenceChangeListener(this);
            }
            // Of the text fields, only the table count is validated; the others are accepted as
            // typed.
            findPreference(getString(R.string.key_broj_stolova)).setOnPreferenceChangeListener(this);
            // Fills the summaries once for the whole tree; after this, the two listeners keep them
            // current.
            prikaziVrijednosti(getPreferenceScreen());
        }

        /**
         * Because values() returns the constants in ordinal order, the entry at index i always has
         * the value String.valueOf(i); onPreferenceChange relies on this when it parses a value as
         * an entry index. For example, the third constant gets its name as the entry and "2" as
         * its value.
         */
        private ListPreference napuniListu(int key, Enum<?>[] vrijednosti) {
            ListPreference lista = (ListPreference) findPreference(getString(key));
            String[] nazivi = new String[vrijednosti.length];
            String[] redniBrojevi = new String[vrijednosti.length];
            for (int i = 0; i < vrijednosti.length; i++) {
                nazivi[i] = vrijednosti[i].name();
                redniBrojevi[i] = String.valueOf(vrijednosti[i].ordinal());
            }
            lista.setEntries(nazivi);
            lista.setEntryValues(redniBrojevi);
            return lista;
        }

        private DaoSession daoSession() {
            // Resolved from the application on every call, so it works only while the fragment is
            // attached to an activity.
            return ((FiskalApplicationBase) getActivity().getApplication()).getDaoSession();
        }

        /** Redak pisača i (0 = pisač 1) iz postavki, ili null. */
        private Printeri pisac(int i) {
            String id = prefs.getString(PISAC[i], null);
            // A missing or empty id gives null without touching the database; otherwise the id is
            // parsed as the long row key.
            return TextUtils.isEmpty(id) ? null : daoSession().getPrinteriDao().load(Long.parseLong(id));
        }

        /**
         * Vrsta i adresa pisača spremaju se u njegov redak; novi redak se zapisuje u postavke. Broj
         * stolova koji nije cijeli broj se ne sprema (blagajna ga čita s Integer.parseInt).
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object vrijednost) {
            // Returning false rejects the edit and nothing is stored; returning true lets the
            // framework store the new string after the side effects below.
            String key = preference.getKey();
            if (key.equals(getString(R.string.key_broj_stolova))) {
                try {
                    // For example, "12" passes, while "12a" or an empty string makes the method
                    // return false.
                    Integer.parseInt((String) vrijednost);
                } catch (NumberFormatException e) {
                    return false;
                }
            }
            if (key.equals(getString(R.string.key_format_racuna))) {
                // Stored as an int in addition to the list's own string value, so the prefs.getInt
                // read in onCreate finds the chosen ordinal.
                prefs.saveInt(R.string.key_format_racuna, Integer.parseInt((String) vrijednost));
            }
            for (int i = 0; i < PISAC.length; i++) {
                boolean vrsta = key.equals(getString(PISAC_VRSTA[i]));
                if (vrsta || key.equals(getString(PISAC_ADRESA[i]))) {
                    Printeri p = pisac(i);
                    // The first edit of either field creates the row with a numbered default name
                    // (i + 1), 32 characters per line and enabled; the other field keeps the new
                    // row's default until it is edited.
                    if (p == null) {
                        p = new Printeri();
                        p.setName(getString(R.string.postavke_pisac_naziv, i + 1));
                        p.setCharsPerLine(32);
                        p.setEnabled(true);
                    }
                    if (vrsta) {
                        p.setDriver(Integer.parseInt((String) vrijednost));
                    } else {
                        p.setAddress((String) vrijednost);
                    }
                    // insertOrReplace gives a new row its id, which is then saved under PISAC[i],
                    // so later edits update that same row instead of adding another.
                    daoSession().getPrinteriDao().insertOrReplace(p);
                    prefs.saveString(PISAC[i], String.valueOf(p.getId()));
                }
            }
            // For a list, the value is an ordinal string used as the entry index; for example, "1"
            // shows getEntries()[1]. A text field shows the value itself. The summary is set here,
            // before the framework stores the value.
            preference.setSummary(preference instanceof ListPreference
                    ? ((ListPreference) preference).getEntries()[Integer.parseInt((String) vrijednost)] : (String) vrijednost);
            return true;
        }

        /** Grupe artikala i partneri uređuju se u svojim popisima; prijava na Google ima svoj ekran. */
        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference) {
            // These items hold no value; returning true marks the click as handled, so the
            // framework does nothing more with it.
            if (getString(R.string.key_google_prijava).equals(preference.getKey())) {
                LoginAppAuthActivity.startLogin(getActivity(), true, REQ_GOOGLE_PRIJAVA);
                return true;
            }
            boolean grupe = getString(R.string.key_maticni_grupe).equals(preference.getKey());
            // Groups and partners both open EditListActivity and tell it, through extras, which
            // list fragment and which edit fragment to show.
            if (grupe || getString(R.string.key_maticni_partneri).equals(preference.getKey())) {
                Intent intent = new Intent(getActivity(), EditListActivity.class);
                intent.putExtra(EditListActivity.EXTRA_LIST_FRAGMENT_CLASS, grupe ? GrupeEditListFragment.class : PartneriEditListFragment.class);
                intent.putExtra(EditListActivity.EXTRA_EDIT_FRAGMENT_CLASS, grupe ? GrupeEditFragment.class : PartneriEditFragment.class);
                startActivity(intent);
                return true;
            }
            // Every other item, including nested screens, gets the default handling.
            return super.onPreferenceTreeClick(screen, preference);
        }

        /** Sažetak liste i tekstualnog polja prikazuje trenutnu vrijednost. */
        private void prikaziVrijednosti(Preference p) {
            // Walks groups recursively, so summaries inside categories and nested screens are
            // filled as well.
            if (p instanceof PreferenceGroup) {
                PreferenceGroup g = (PreferenceGroup) p;
                for (int i = 0; i < g.getPreferenceCount(); i++) {
                    prikaziVrijednosti(g.getPreference(i));
                }
            } else if (p instanceof ListPreference) {
                // getEntry is null when the stored value matches no entry, which leaves the
                // summary empty.
                p.setSummary(((ListPreference) p).getEntry());
            } else if (p instanceof EditTextPreference) {
                p.setSummary(((EditTextPreference) p).getText());
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Registered only between onResume and onPause; the matching unregister below keeps
            // the listener from outliving the visible screen.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Keys that have no preference on this screen are ignored.
            Preference p = findPreference(key);
            if (p != null) {
                prikaziVrijednosti(p);
            }
        }
    }
}

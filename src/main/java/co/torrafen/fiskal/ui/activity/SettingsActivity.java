package co.torrafen.fiskal.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;

import androidx.appcompat.app.AppCompatActivity;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.fiskalizacija.RacunIspisNakonFiskalizacije;
import co.torrafen.fiskal.util.Common;

/**
 * Postavke: podaci tvrtke, fiskalizacija, rad blagajne, ispis i izvještaji. Vrijednosti se
 * spremaju pod ključevima koje ostatak aplikacije čita (liste kao tekst rednog broja).
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.SettingsActivity_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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

    public static class PostavkeFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.postavke);

            // liste čije vrijednosti su redni brojevi enuma
            napuniListu(R.string.key_format_racuna, Common.FormatRacuna.values(), Common.FormatRacuna.Maloprodajni.ordinal());
            napuniListu(R.string.key_odrediste_racuna, RacunIspisNakonFiskalizacije.RacunOdrediste.values(),
                    RacunIspisNakonFiskalizacije.RacunOdrediste.PRINTER1.ordinal());
            prikaziVrijednosti(getPreferenceScreen());
        }

        private void napuniListu(int key, Enum<?>[] vrijednosti, int zadano) {
            ListPreference lista = (ListPreference) findPreference(getString(key));
            String[] nazivi = new String[vrijednosti.length];
            String[] redniBrojevi = new String[vrijednosti.length];
            for (int i = 0; i < vrijednosti.length; i++) {
                nazivi[i] = vrijednosti[i].name();
                redniBrojevi[i] = String.valueOf(vrijednosti[i].ordinal());
            }
            lista.setEntries(nazivi);
            lista.setEntryValues(redniBrojevi);
            if (lista.getValue() == null) {
                lista.setValue(String.valueOf(zadano));
            }
        }

        /** Sažetak liste i tekstualnog polja prikazuje trenutnu vrijednost. */
        private void prikaziVrijednosti(Preference p) {
            if (p instanceof PreferenceGroup) {
                PreferenceGroup g = (PreferenceGroup) p;
                for (int i = 0; i < g.getPreferenceCount(); i++) {
                    prikaziVrijednosti(g.getPreference(i));
                }
            } else if (p instanceof ListPreference) {
                p.setSummary(((ListPreference) p).getEntry());
            } else if (p instanceof EditTextPreference) {
                p.setSummary(((EditTextPreference) p).getText());
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            Preference p = findPreference(key);
            if (p != null) {
                prikaziVrijednosti(p);
            }
        }
    }
}

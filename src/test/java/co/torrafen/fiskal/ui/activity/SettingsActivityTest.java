/*
 * Tests the settings screen as the register's menu opens it, with helpers (postavke, odaberi,
 * postavi) that other tests reuse to reach the PreferenceFragment and to set values as its dialogs
 * would. postavi calls the preference's change listener first and stores the value only when the
 * listener accepts it, so a refused value leaves the old one in place. The tests then check that
 * values set this way reach the table picker, the printers table and the saved preferences, and
 * that coming back from settings restarts the register.
 */
package co.torrafen.fiskal.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.Menu;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.util.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final FiskalApplicationBase app = (FiskalApplicationBase) RuntimeEnvironment.getApplication();
    private final FiskalPreferences prefs = FiskalPreferences.getInstance(app);

    @Before
    public void setUp() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent the register's menu opens the settings with (the EULA of the first start comes first). */
    private static ShadowActivity.IntentForResult izIzbornika(BlagajnaActivity b) {
        // Takes started activities in order until the one with request code 4, so any screen
        // started before the settings is skipped.
        b.onOptionsItemSelected(BlagajnaActivityTest.menu(b).findItem(R.id.itemSettings));
        ShadowActivity.IntentForResult postavke;
        do {
            postavke = shadowOf(b).getNextStartedActivityForResult();
        } while (postavke.requestCode != 4);
        return postavke;
    }

    /** The settings screen as the register's menu opens it. */
    public static PreferenceFragment postavke() {
        // Starts a fresh register with BlagajnaActivityTest.start(null) and gives SettingsActivity
        // the intent that register's menu produced.
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, izIzbornika(BlagajnaActivityTest.start(null)).intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A framework PreferenceFragment, so it is found through getFragmentManager() and not
        // through the support fragment manager.
        return (PreferenceFragment) s.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the settings entry with this title and returns the intent of the screen it starts. */
    public static Intent odaberi(int naslov) {
        PreferenceFragment f = postavke();
        ListView list = f.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object p = list.getAdapter().getItem(i);
            // Matches the row by the localized title string; the position is passed as both
            // position and id.
            if (p instanceof Preference && f.getString(naslov).contentEquals(((Preference) p).getTitle())) {
                list.performItemClick(null, i, i);
                return shadowOf(f.getActivity()).getNextStartedActivity();
            }
        }
        throw new AssertionError("no entry " + f.getString(naslov));
    }

    /** As the preference's dialog does when the user confirms a value. */
    public static void postavi(PreferenceFragment f, int key, String vrijednost) {
        Preference p = f.findPreference(f.getString(key));
        // With no listener any value is stored; with one, the value is stored only when it returns
        // true.
        if (p.getOnPreferenceChangeListener() == null || p.getOnPreferenceChangeListener().onPreferenceChange(p, vrijednost)) {
            // A ListPreference takes setValue; every other preference here is cast to
            // EditTextPreference.
            if (p instanceof ListPreference) ((ListPreference) p).setValue(vrijednost);
            else ((EditTextPreference) p).setText(vrijednost);
        }
    }

    @Test
    public void fiveTablesInTheSettingsGiveFiveTablesInThePickerAndAnEmptyCountIsRefused() {
        PreferenceFragment f = postavke();
        postavi(f, R.string.key_broj_stolova, "5");
        // The listener must refuse the empty count, so the 5 set just before stays in effect.
        postavi(f, R.string.key_broj_stolova, "");

        BlagajnaActivity b = Robolectric.buildActivity(BlagajnaActivity.class).setup().get();
        Menu menu = BlagajnaActivityTest.menu(b);
        assertTrue(menu.findItem(R.id.itemOdabirStola).isVisible());
        b.onOptionsItemSelected(menu.findItem(R.id.itemOdabirStola));
        shadowOf(Looper.getMainLooper()).idle();
        GridView stolovi = (GridView) ((DialogFragment) b.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        // The table dialog's grid has one cell per configured table.
        assertEquals(5, stolovi.getAdapter().getCount());
    }

    @Test
    public void printerOneBecomesAPrinterRowAndTheFormatAnInt() {
        PreferenceFragment f = postavke();
        // Setting the kind and address of printer one creates a Printeri row, and its id is saved
        // as the default receipt printer.
        postavi(f, R.string.key_pisac1_vrsta, String.valueOf(Common.DriverPrinterTip.FISKALPHONE.getId()));
        postavi(f, R.string.key_pisac1_adresa, "127.0.0.1:9100");
        postavi(f, R.string.key_format_racuna, String.valueOf(Common.FormatRacuna.Veleprodajni.ordinal()));

        Printeri p = app.getDaoSession().getPrinteriDao().load(Long.parseLong(prefs.getString(R.string.key_default_printer_racuna, null)));
        assertEquals(Common.DriverPrinterTip.FISKALPHONE.getId(), p.getDriver());
        assertEquals("127.0.0.1:9100", p.getAddress());
        // Setting the address after the kind updates the same row, so there is only one printer.
        assertEquals(1, app.getDaoSession().getPrinteriDao().count());
        // The format list preference hands over a string, but the saved value is read back as an
        // int.
        assertEquals(Common.FormatRacuna.Veleprodajni.ordinal(), prefs.getInt(R.string.key_format_racuna, -1));
        // opened again, the screen shows what was set
        assertEquals("127.0.0.1:9100", ((EditTextPreference) postavke().findPreference(f.getString(R.string.key_pisac1_adresa))).getText());
    }

    @Test
    public void backFromTheSettingsTheRegisterRestarts() {
        BlagajnaActivity b = Robolectric.buildActivity(BlagajnaActivity.class).setup().get();
        ShadowActivity.IntentForResult postavke = izIzbornika(b);
        assertEquals(SettingsActivity.class.getName(), postavke.intent.getComponent().getClassName());

        // Even a cancelled return from settings makes the register finish and start itself again.
        shadowOf(b).receiveResult(postavke.intent, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(b.isFinishing());
        assertEquals(BlagajnaActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Records the working hours text and the date the configuration starts to apply. The start date
 * comes in as a long through the constructor and the hours are pre-filled from preferences. Both
 * are saved back to preferences and shown in review, with the date formatted for the current
 * country's locale. Completeness depends only on the hours text.
 */
package co.torrafen.fiskal.wizard.page;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.wizard.FiskalConfigSaver;
import co.torrafen.fiskal.wizard.model.ModelCallbacks;
import co.torrafen.fiskal.wizard.model.Page;
import co.torrafen.fiskal.wizard.model.ReviewItem;
import co.torrafen.fiskal.wizard.ui.fiskalphone.RadnoVrijemeFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class RadnoVrijemePage extends Page implements FiskalConfigSaver {

    public static final String DATUM_POCETKA_DATA_KEY = "datum_pocetka";
    public static final String RADNO_VRIJEME_DATA_KEY = "radno_vrijeme";

    private final FiskalPreferences preferences;

    public RadnoVrijemePage(int id, ModelCallbacks callbacks, String title, long datumPocetka, FiskalPreferences prefs) {
        super(id, callbacks, title);
        preferences = prefs;
        // The start date given to the constructor replaces any stored start date; the stored value
        // is not read here.
        data.putLong(DATUM_POCETKA_DATA_KEY, datumPocetka);
        // Without stored hours the field starts as "", leaving the page incomplete.
        data.putString(RADNO_VRIJEME_DATA_KEY, prefs.getString(R.string.key_radno_vrijeme, ""));
    }

    @Override
    public void savePreferences(FiskalPreferences prefs) throws Exception {
        prefs.saveString(R.string.key_radno_vrijeme, data.getString(RADNO_VRIJEME_DATA_KEY));
        // A missing date entry reads as 0 and would be saved as 0.
        prefs.saveLong(R.string.key_datum_pocetka_primjene, data.getLong(DATUM_POCETKA_DATA_KEY));
    }

    @Override
    public void addReviewItems(ArrayList<ReviewItem> dest) {
        dest.add(new ReviewItem(FiskalApplicationBase.getStringResource(R.string.RadnoVrijemePage_review_item_radno_vrijeme), data.getString(RADNO_VRIJEME_DATA_KEY), getKey(), 100));
        // DateFormat.format accepts a Number as epoch milliseconds, so the long is formatted as a
        // MEDIUM date in the country's locale, such as "5 Mar 2021"-style text.
        String datePocetak = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, FiskalApplicationBase.mCountry.getLocale()).format(data.getLong(DATUM_POCETKA_DATA_KEY));
        dest.add(new ReviewItem(FiskalApplicationBase.getStringResource(R.string.RadnoVrijemePage_review_item_pocetak_primjene), datePocetak, getKey(), 100));
    }

    @Override
    public Fragment createFragment() {
        return RadnoVrijemeFragment.newInstance(getKey());
    }

    @Override
    public boolean isComplete() {
        // The start date never affects completeness, since it is always present from the
        // constructor.
        return !TextUtils.isEmpty(data.getString(RADNO_VRIJEME_DATA_KEY));
    }

}

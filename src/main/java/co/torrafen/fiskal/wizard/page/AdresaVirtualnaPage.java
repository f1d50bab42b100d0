/*
 * Holds the text description of a non-physical business-premises address for the setup wizard. The
 * constructor pre-fills the "opis" entry of the page data from stored preferences, the wizard UI
 * edits it, and savePreferences writes it back. The page counts as complete once that description
 * is non-empty.
 */
package co.torrafen.fiskal.wizard.page;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.fiskalizacija.si.json.BPIdentifier;
import co.torrafen.fiskal.versions.Flavours;
import co.torrafen.fiskal.wizard.FiskalConfigSaver;
import co.torrafen.fiskal.wizard.model.ModelCallbacks;
import co.torrafen.fiskal.wizard.model.Page;
import co.torrafen.fiskal.wizard.model.ReviewItem;
import co.torrafen.fiskal.wizard.ui.fiskalphone.AdresaVirtualnaFragment;

import java.util.ArrayList;

public class AdresaVirtualnaPage extends Page implements FiskalConfigSaver {

    private Bundle fragmentArgs;

    public AdresaVirtualnaPage(int id, ModelCallbacks callbacks, String title, FiskalPreferences prefs) {
        super(id, callbacks, title);
        // Only the Slovenian flavour gets a non-empty default, so for a first run there the page
        // already counts as complete, while other flavours start from "" and need user input.
        if (FiskalApplicationBase.flavourCountry == Flavours.Country.si) {
            String adresaOstalo = prefs.getString(R.string.key_adresa_ostalo, null);
            if (TextUtils.isEmpty(adresaOstalo)) {
                // without a stored description the Slovenian flavour falls back to premise type A
                adresaOstalo = BPIdentifier.PremiseTypeEnum.A.toString();
            }
            data.putString(OPIS_DATA_KEY, adresaOstalo);
        } else {
            data.putString(OPIS_DATA_KEY, prefs.getString(R.string.key_adresa_ostalo, ""));
        }
    }

    public static final String OPIS_DATA_KEY = "opis";

    @Override
    public void savePreferences(FiskalPreferences prefs) {
        prefs.saveString(R.string.key_adresa_ostalo, data.getString(OPIS_DATA_KEY));
        // Saving from this page always records the address as not physical, whatever was stored
        // before.
        prefs.saveBoolean(R.string.key_adresa_je_fizicka, false);
    }

    @Override
    public void addReviewItems(ArrayList<ReviewItem> reviewItems) {
        // The order value 100 is passed to ReviewItem with the page key, which links the entry to
        // this page.
        reviewItems.add(new ReviewItem(FiskalApplicationBase.getStringResource(R.string.AdresaVirtualnaPage_review_item_opis_adrese), data.getString(OPIS_DATA_KEY), getKey(), 100));
    }

    @Override
    public Fragment createFragment() {
        return AdresaVirtualnaFragment.newInstance(getKey(), fragmentArgs);
    }

    @Override
    public boolean isComplete() {
        // Both null and "" count as missing, so a page whose data was never filled is incomplete.
        return !TextUtils.isEmpty(data.getString(OPIS_DATA_KEY));
    }

}

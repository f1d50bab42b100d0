/*
 * Collects the business owner's data: e-mail, tax number, VAT status, invoice-type mark, premises
 * mark, sequence mark, device (NPU) mark and the first invoice number. The constructor pre-fills
 * every field except the tax number from preferences, the fragment edits the page data, and
 * isComplete checks the values against fixed patterns and country rules. savePreferences writes
 * each value back, applying defaults for empty numeric fields.
 */
package co.torrafen.fiskal.wizard.page;

import android.text.TextUtils;
import android.util.Patterns;

import androidx.fragment.app.Fragment;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.wizard.FiskalConfigSaver;
import co.torrafen.fiskal.wizard.model.ModelCallbacks;
import co.torrafen.fiskal.wizard.model.Page;
import co.torrafen.fiskal.wizard.model.ReviewItem;
import co.torrafen.fiskal.wizard.ui.fiskalphone.PoduzetnikFragment;

import java.util.ArrayList;

public class PoduzetnikPage extends Page implements FiskalConfigSaver {

    public static final String EMAIL_DATA_KEY = "email";
    public static final String OIB_DATA_KEY = "oib2";
    public static final String R1R2_DATA_KEY = "r1r2";
    public static final String PDV_DATA_KEY = "pdvList";
    public static final String OZNAKA_PP_DATA_KEY = "oznakapp";
    public static final String OZNAKA_SLIJEDNOSTI_DATA_KEY = "oznakaslijednosti";
    public static final String NPU_DATA_KEY = "npu";
    public static final String OZNAKA_1_RACUNA_DATA_KEY = "racun1";

    /**
     * The fragment receives this page's data instead of the current page's own bundle.
     */
    Page parentPage;

    public PoduzetnikPage(int id, ModelCallbacks callbacks, String title, Page parentPage, FiskalPreferences prefs) {
        super(id, callbacks, title);
        data.putString(EMAIL_DATA_KEY, prefs.getString(R.string.key_email, ""));
        // The getStringRes/getLongRes/getBooleanRes reads take a preference key and a resource
        // holding its default.
        data.putString(OZNAKA_PP_DATA_KEY, prefs.getStringRes(R.string.key_oznaka_pp, R.string.default_oznaka_pp));

        // The stored long is kept as a string in page data, for example 1 becomes "1", so the
        // fragment edits it as text.
        data.putString(OZNAKA_1_RACUNA_DATA_KEY, prefs.getLongRes(R.string.key_oznaka_prvog_racuna, R.string.default_oznaka_prvog_racuna) + "");
        data.putBoolean(PDV_DATA_KEY, prefs.getBooleanRes(R.string.key_pdv_je_u_sustavu, R.string.default_pdv_je_u_sustavu));
        data.putString(OZNAKA_SLIJEDNOSTI_DATA_KEY, prefs.getStringRes(R.string.key_oznaka_slijednosti, R.string.default_oznaka_sijednosti));
        data.putString(R1R2_DATA_KEY, prefs.getStringRes(R.string.key_r1r2, R.string.default_r1r2));
        data.putString(NPU_DATA_KEY, String.valueOf(prefs.getOznakaNpu()));

        this.parentPage = parentPage;
    }

    private PoduzetnikFragment fragment;

    @Override
    public void savePreferences(FiskalPreferences prefs) {
        prefs.saveString(R.string.key_email, data.getString(EMAIL_DATA_KEY));
        // The tax number is saved here but was not pre-filled by the constructor, so it must be
        // entered in this wizard run.
        prefs.saveString(R.string.key_oib_poduzetnika, data.getString(OIB_DATA_KEY));
        prefs.saveBoolean(R.string.key_pdv_je_u_sustavu, data.getBoolean(PDV_DATA_KEY));
        prefs.saveString(R.string.key_oznaka_pp, data.getString(OZNAKA_PP_DATA_KEY));
        prefs.saveString(R.string.key_oznaka_slijednosti, data.getString(OZNAKA_SLIJEDNOSTI_DATA_KEY));
        prefs.saveString(R.string.key_r1r2, data.getString(R1R2_DATA_KEY));
        // An empty first-invoice number is saved as 1; otherwise Long.parseLong needs digits only,
        // which the isComplete pattern also requires.
        prefs.saveLong(R.string.key_oznaka_prvog_racuna, !TextUtils.isEmpty(data.getString(OZNAKA_1_RACUNA_DATA_KEY)) ? Long.parseLong(data.getString(OZNAKA_1_RACUNA_DATA_KEY)) : 1L);
        // An empty NPU mark is stored as "1".
        prefs.setOznakaNpu(!TextUtils.isEmpty(data.getString(NPU_DATA_KEY)) ? data.getString(NPU_DATA_KEY) : "1");
    }

    @Override
    public void addReviewItems(ArrayList<ReviewItem> dest) {
        dest.add(new ReviewItem(FiskalApplicationBase.getStringResource(R.string.PoduzetnikPage_review_item_oib), data.getString(OIB_DATA_KEY), getKey(), -1));
        dest.add(new ReviewItem(FiskalApplicationBase.getStringResource(R.string.PoduzetnikPage_review_item_e_mail), data.getString(EMAIL_DATA_KEY), getKey(), -1));
        // With VAT on and r1r2 "1", the review shows "R-1"; with VAT off it shows "-".
        dest.add(new ReviewItem(FiskalApplicationBase.getStringResource(R.string.PoduzetnikPage_review_item_oznaka_racuna), data.getBoolean(PDV_DATA_KEY) ? "R-" + data.getString(R1R2_DATA_KEY) : "-", getKey(), -1));
        dest.add(new ReviewItem(FiskalApplicationBase.getStringResource(R.string.PoduzetnikPage_review_item_u_sustavu_pdv), data.getBoolean(PDV_DATA_KEY) ? "Da" : "Ne", getKey(), -1));
        dest.add(new ReviewItem(FiskalApplicationBase.getStringResource(R.string.PoduzetnikPage_review_item_oznaka_npu), data.getString(NPU_DATA_KEY), getKey(), -1));
        dest.add(new ReviewItem(FiskalApplicationBase.getStringResource(R.string.PoduzetnikPage_review_item_oznaka_poslovnog_prostora), data.getString(OZNAKA_PP_DATA_KEY), getKey(), -1));
        dest.add(new ReviewItem(FiskalApplicationBase.getStringResource(R.string.PoduzetnikPage_review_item_oznaka_1_racuna), data.getString(OZNAKA_1_RACUNA_DATA_KEY), getKey(), -1));
    }

    @Override
    public boolean isComplete() {
        String email = data.getString(EMAIL_DATA_KEY);
        // A null or empty e-mail fails before the Android e-mail pattern is applied.
        Boolean emailIsValid = !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();

        String npu = data.getString(NPU_DATA_KEY);
        // NPU and tax-number validity are delegated to the current country object, so the rules
        // differ by flavour.
        Boolean npuIsValid = FiskalApplicationBase.mCountry.isValidOperatorCode(npu);

        String ozpp = data.getString(OZNAKA_PP_DATA_KEY);
        // Only ASCII letters and digits are accepted, at least one: "PP1" passes, "PP-1" and ""
        // fail.
        Boolean ozppIsValid = ozpp != null && ozpp.matches("[0-9a-zA-Z]+");

        // the sequence mark is checked but does not affect completeness
        String ozncs = data.getString(OZNAKA_SLIJEDNOSTI_DATA_KEY);
        Boolean ozncsIsValid = ozncs != null && ozncs.matches("[NP]");

        String ozorr = data.getString(OZNAKA_1_RACUNA_DATA_KEY);
        // A positive integer without leading zeros: "1" and "120" pass, "0" and "012" fail.
        Boolean ozorrIsValid = ozorr != null && ozorr.matches("[1-9][0-9]*");

        final boolean oibValid = FiskalApplicationBase.mCountry.isValidTaxNumber(data.getString(OIB_DATA_KEY));

        // All five checks must pass.
        return emailIsValid && npuIsValid && ozorrIsValid && oibValid && ozppIsValid;
    }

    @Override
    public Fragment createFragment() {
        // The created fragment is also kept in the fragment field.
        return fragment = PoduzetnikFragment.newInstance(getKey(), parentPage.getData());
    }
}

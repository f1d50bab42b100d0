/*
 * Seeds a database with defaults: five payment methods, one operator, one tax group and a settings
 * row built from the stored preferences. runInitialSetup calls these steps in that order on the
 * shared DaoSession. Each table step empties its table before inserting rows with fixed ids, so
 * rerunning replaces those rows instead of colliding on ids. An exception stops the remaining
 * steps and is shown through Common.showError, while steps already done stay done because nothing
 * here wraps them in a transaction.
 */
package co.torrafen.fiskal.db;

import android.content.Context;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.NaciniPlacanja;
import co.torrafen.fiskal.dao.Operateri;
import co.torrafen.fiskal.dao.PorezneGrupe;
import co.torrafen.fiskal.dao.Postavke;
import co.torrafen.fiskal.util.Common;

import de.greenrobot.dao.AbstractDao;

/**
 * Kreiranje inicijalnog setupa baze
 *
 */
public class InicijalniSetupBaze {
    private final Context context;
    private final DaoSession daoSession;

    public InicijalniSetupBaze(Context kontekst, DaoSession daoSession) {
        this.context = kontekst;
        this.daoSession = daoSession;
    }

    // ubaci inicijalne nacine placanja
    private void insertPaymentMethods(){
        AbstractDao np = daoSession.getNaciniPlacanjaDao();

        // Ids 1 to 5 pair with the codes "1" to "5" and one Common type constant each. The names
        // come from localized string resources.
        np.deleteAll();

        // Ubaci načine plaćanja
        //
        np.insert(new NaciniPlacanja(1l, context.getString(R.string.fiskalizacija_nacinPacanjaGotovina), Common.NACINP_TIP_GOTOVINA, false, true, true, "1", false, null));
        np.insert(new NaciniPlacanja(2l, context.getString(R.string.fiskalizacija_nacinPacanjaKartice), Common.NACINP_TIP_KARTICE, false, true, true, "2", false, null));
        np.insert(new NaciniPlacanja(3l, context.getString(R.string.fiskalizacija_nacinPacanjaTransakcijski), Common.NACINP_TIP_TRANSAKCIJSKI, false, true, true, "3", false, null));
        np.insert(new NaciniPlacanja(4l, context.getString(R.string.fiskalizacija_nacinPacanjaCekovi), Common.NACINP_TIP_CEKOVI, false, true, true, "4", false, null));
        np.insert(new NaciniPlacanja(5l, context.getString(R.string.fiskalizacija_nacinPacanjaOstalo), Common.NACINP_TIP_OSTALO, false, true, true, "5", false, null));
    }

    /**
     * Inicijalni operater
     */
    private void insertDefaultOperator() {
        AbstractDao op = daoSession.getOperateriDao();

        op.deleteAll();

        // Exactly one operator row is inserted, with id 1 and holding the strings "admin" and "1".
        op.insert(new Operateri(1l, false, "", "admin", true, true, true, true, true, 0, null, true, true, false, "1"));
    }

    /**
     * Inicijalni sejtap poreza
     */
    private void insertTaxGroups() {
        AbstractDao pg = daoSession.getPorezneGrupeDao();

        pg.deleteAll();

        // Only one tax group is seeded, with id 4, and its rate is the current country's default
        // VAT rate.
        pg.insert(new PorezneGrupe(4L, FiskalApplicationBase.getStringResource(R.string.QuickSetupActivity_pdv_naziv), "", FiskalApplicationBase.mCountry.getDefaultVatRate(), 0, false, null, true, true, "4"));
    }

    /**
     * Inicijalni setup baze
     */
    public void runInitialSetup() {
        try {
            insertPaymentMethods();
            insertDefaultOperator();
            insertTaxGroups();

            // postavke
            final Postavke postavke = FiskalPreferences.getInstance(context).loadSettings(null);

            daoSession.getPostavkeDao().insert(postavke);

        } catch (Exception e) {
            // This catches failures from any of the four steps, so whatever comes after the
            // failing step is skipped.
            Common.showError(context, e);
        }
    }
}

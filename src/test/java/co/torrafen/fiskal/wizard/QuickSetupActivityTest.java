/*
 * Tests the QuickSetupActivity wizard. Articles entered one at a time through the dalje button are
 * saved, and one tax group is created per PDV/PNP pair. The wipe extra prefills the first article
 * name with number 1. Paging back with itemPrev and finishing with itemDone updates the article
 * shown in place, keeping its price. All checks read the application's DAO session.
 */
package co.torrafen.fiskal.wizard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.widget.EditText;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.ArtikliDao;
import co.torrafen.fiskal.dao.DaoSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuickSetupActivityTest {

    @Test
    public void enteredArticlesGetATaxGroupPerRatePair() {
        DaoSession session = ((FiskalApplicationBase) RuntimeEnvironment.getApplication()).getDaoSession();
        // Counted first, so the test can show exactly two new tax groups were added.
        long grupaPrije = session.getPorezneGrupeDao().count();
        session.getArtikliDao().deleteAll(); // as after the developer screen's wipe
        QuickSetupActivity activity = Robolectric.buildActivity(QuickSetupActivity.class).setup().get();
        // Each row is name, price, PDV and PNP; "2,50" becomes 250.
        String[][] unos = {{"Sok", "2,50", "13", "0"}, {"Pivo", "3", "13", "0"}, {"Vino", "4", "25", "3"}};
        for (String[] a : unos) {
            ((EditText) activity.findViewById(R.id.naziv1)).setText(a[0]);
            ((EditText) activity.findViewById(R.id.vijednost)).setText(a[1]);
            ((EditText) activity.findViewById(R.id.pdv)).setText(a[2]);
            ((EditText) activity.findViewById(R.id.pnp)).setText(a[3]);
            // Each press of dalje takes the entry and clears the price field for the next one.
            activity.findViewById(R.id.dalje).performClick();
            assertEquals("", ((EditText) activity.findViewById(R.id.vijednost)).getText().toString());
        }
        // A press on the empty form adds no fourth article.
        activity.findViewById(R.id.dalje).performClick();
        assertEquals(3, session.getArtikliDao().count());

        Artikli sok = session.getArtikliDao().queryBuilder().where(ArtikliDao.Properties.Naziv.eq("Sok")).unique();
        Artikli pivo = session.getArtikliDao().queryBuilder().where(ArtikliDao.Properties.Naziv.eq("Pivo")).unique();
        Artikli vino = session.getArtikliDao().queryBuilder().where(ArtikliDao.Properties.Naziv.eq("Vino")).unique();
        assertEquals(250, sok.getCijena());
        // Sok and Pivo share the 13/0 pair and so must share one tax group.
        assertEquals(sok.getIdPorezneGrupe(), pivo.getIdPorezneGrupe());
        // Rates are stored as percent × 100: 25 becomes 2500 and 3 becomes 300.
        assertEquals(2500, vino.getPorezneGrupe().getStopaPdv());
        assertEquals(300, vino.getPorezneGrupe().getStopaPnp());
        // Only two pairs were entered, (13, 0) and (25, 3), so only two groups are added.
        assertEquals(grupaPrije + 2, session.getPorezneGrupeDao().count());
    }

    @Test
    public void afterTheWipeTheFirstArticleIsNumberOne() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickSetupActivity.class).putExtra(QuickSetupActivity.EXTRA_BRISATI, true);
        QuickSetupActivity activity = Robolectric.buildActivity(QuickSetupActivity.class, intent).setup().get();
        // After the wipe, the name field starts as the article prefix followed by 1.
        assertEquals(activity.getString(R.string.QuickSetupActivity_artikl_br_) + 1, ((EditText) activity.findViewById(R.id.naziv1)).getText().toString());
    }

    @Test
    public void anArticlePagedToAndEditedIsSavedInPlaceWithItsPrice() {
        DaoSession session = ((FiskalApplicationBase) RuntimeEnvironment.getApplication()).getDaoSession();
        // The highest-id article is the one that itemPrev is expected to show; its price is set
        // first so the test can see whether the edit keeps it.
        Artikli zadnji = session.getArtikliDao().queryBuilder().orderDesc(ArtikliDao.Properties.Id).limit(1).unique();
        zadnji.setCijena(123450);
        session.getArtikliDao().update(zadnji);
        long broj = session.getArtikliDao().count();
        QuickSetupActivity activity = Robolectric.buildActivity(QuickSetupActivity.class).setup().get();

        // Pages back to that article and renames it before itemDone saves it.
        shadowOf(activity).clickMenuItem(R.id.itemPrev);
        ((EditText) activity.findViewById(R.id.naziv1)).setText("Veliki kroasan");
        shadowOf(activity).clickMenuItem(R.id.itemDone);

        // Clears cached entities so the reload reads what was saved.
        session.clear();
        // The count is unchanged, so the edit updated the row instead of inserting a new one.
        assertEquals(broj, session.getArtikliDao().count());
        Artikli spremljen = session.getArtikliDao().load(zadnji.getId());
        assertEquals("Veliki kroasan", spremljen.getNaziv());
        assertEquals(123450, spremljen.getCijena());
    }
}

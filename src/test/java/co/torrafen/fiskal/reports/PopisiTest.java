/*
 * Checks two list screens: the daily turnover list, whose row opens that day's report, and the
 * list of business-premises registrations, whose rows show an address and a warning mark. popis
 * polls an activity's list view until it has enough rows and is also used by IzvjestajiTest, while
 * this file reuses IzvjestajiTest.prikaz to read the opened report.
 */
package co.torrafen.fiskal.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.torrafen.fiskal.Promet;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.PrijavePp;
import co.torrafen.fiskal.ui.activity.SettingsActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PopisiTest {

    private Promet promet;

    @Before
    public void setUp() throws Exception {
        // Each test starts with a fresh ledger.
        promet = new Promet();
    }

    /**
     * Polls up to 1000 times at 10 ms, idling the main looper each time, until android.R.id.list
     * exists with at least redova rows. It returns whatever it found, which may be null or short,
     * so the caller's assertion fails.
     */
    static ListView popis(AppCompatActivity a, int redova) throws InterruptedException {
        ListView listView = null;
        for (int i = 0; i < 1000 && (listView == null || listView.getCount() < redova); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            listView = a.findViewById(android.R.id.list);
            Thread.sleep(10);
        }
        return listView;
    }

    @Test
    public void theDayListReopensOneDay() throws Exception {
        Artikli kava = promet.artikl("K1", "Kava", 125, promet.porez("PDV 25%", 2500));
        long sada = System.currentTimeMillis();
        // One cash bill of one kava yesterday and one card bill of two kavas today give two days
        // in the list.
        promet.racun(1, new Date(sada - 24 * 3600 * 1000L), kava);
        promet.racun(2, new Date(sada), kava, kava);

        ZDnevniPrometListActivity dani = Robolectric.buildActivity(ZDnevniPrometListActivity.class).setup().get();
        ListView listView = popis(dani, 2);
        assertEquals(2, listView.getCount());
        // Row 0 opens today's report: card shows 2 * 125 = 250 and there is no cash line, so the
        // newest day comes first.
        shadowOf(listView).performItemClick(0);
        Intent dan = shadowOf(dani).getNextStartedActivity();
        // The started intent names the daily turnover report by its enum ordinal, with -1 as the
        // default if the extra is missing.
        assertEquals(enumIzvjestaj.dnevni_promet.ordinal(), dan.getIntExtra(DnevniIzvjestajActivity.EXTRA_IZVJESTAJ, -1));

        DnevniIzvjestajActivity izvjestaj = Robolectric.buildActivity(DnevniIzvjestajActivity.class, dan).setup().get();
        String tekst = String.join("\n", IzvjestajiTest.prikaz(izvjestaj));
        assertTrue(tekst, tekst.contains("Kartice                     2,50"));
        assertFalse(tekst, tekst.contains("Gotovina"));
    }

    @Test
    public void thePremisesRegistrationsAreListedNewestFirst() throws Exception {
        // The first registration has a full address and a send time; the second has only another
        // premises type and no send time.
        PrijavePp poslana = new PrijavePp();
        poslana.setUlica("Ilica");
        poslana.setKucniBroj("5");
        poslana.setBrojPoste("10000");
        poslana.setNaselje("Zagreb");
        poslana.setRadnoVrijeme("8-16");
        poslana.setPocetakPrimjene(new Date());
        poslana.setDatumVrijemeSlanja(new Date());
        promet.session.getPrijavePpDao().insert(poslana);
        PrijavePp neposlana = new PrijavePp();
        neposlana.setOstaliTipoviPp("Pokretna prodaja");
        neposlana.setPocetakPrimjene(new Date());
        promet.session.getPrijavePpDao().insert(neposlana);

        PrijavePpListActivity prijave = Robolectric.buildActivity(PrijavePpListActivity.class,
                SettingsActivityTest.odaberi(R.string.PrijavePpListActivity_pregled_prijava_pp)).setup().get();
        ListView listView = popis(prijave, 2);
        assertEquals(2, listView.getCount());
        // Rows are built straight from the adapter with no recycled view.
        View prvi = listView.getAdapter().getView(0, null, listView);
        assertEquals("Ilica 5 10000 Zagreb", ((TextView) prvi.findViewById(R.id.adresa_prijavljena)).getText().toString());
        // The sent registration hides its warning mark, while the unsent one below shows it and
        // uses the premises type in place of an address.
        assertEquals(View.INVISIBLE, prvi.findViewById(R.id.alert1).getVisibility());
        View drugi = listView.getAdapter().getView(1, null, listView);
        assertEquals("Pokretna prodaja", ((TextView) drugi.findViewById(R.id.adresa_prijavljena)).getText().toString());
        assertEquals(View.VISIBLE, drugi.findViewById(R.id.alert1).getVisibility());
    }
}

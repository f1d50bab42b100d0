/*
 * Tests the master-data screens through EditListActivity, which intent extras tell which list and
 * edit fragment classes to show and whether it is picking a row. noviZapis adds a record: the
 * insert item starts EditActivity for a result, fields are filled by view id, saving finishes the
 * editor, and its result is passed back to the list. The tests then check the effects elsewhere:
 * the register's navigation item count follows the number of groups, and the partner offered at
 * checkout comes from the same list opened in pick mode.
 */
package co.torrafen.fiskal.ui.maticni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.cursoradapter.widget.CursorAdapter;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Grupe;
import co.torrafen.fiskal.dao.NarudzbeHdr;
import co.torrafen.fiskal.dao.Partneri;
import co.torrafen.fiskal.ui.activity.BlagajnaActivity;
import co.torrafen.fiskal.ui.activity.NarudzbaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MaticniTest {

    private final FiskalApplicationBase app = (FiskalApplicationBase) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditListActivity popis(Class lista, Class forma, boolean odabir) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditListActivity.class)
                .putExtra(EditListActivity.EXTRA_LIST_FRAGMENT_CLASS, lista)
                .putExtra(EditListActivity.EXTRA_EDIT_FRAGMENT_CLASS, forma)
                .putExtra(EditListActivity.EXTRA_PICK_FROM_LIST, odabir);
        return start(EditListActivity.class, intent);
    }

    /**
     * Runs the whole lifecycle, then idles the main looper so that loaders and posted work finish
     * before the caller reads the views.
     */
    private static <T extends android.app.Activity> T start(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static ListView lista(EditListActivity a) {
        return a.listFragment.getListView();
    }

    /** Novi zapis kroz formu: polja po id-u i vrijednosti, pa spremi. */
    private static void noviZapis(EditListActivity a, Object... polja) {
        shadowOf(a).clickMenuItem(R.id.itemInsert);
        ShadowActivity.IntentForResult forma = shadowOf(a).getNextStartedActivityForResult();
        EditActivity edit = start(EditActivity.class, forma.intent);
        // polja alternates view id and text, so the loop steps by two: indices 0 and 1 are the
        // first field and its value.
        for (int i = 0; i < polja.length; i += 2) {
            ((EditText) edit.findViewById((Integer) polja[i])).setText((String) polja[i + 1]);
        }
        shadowOf(edit).clickMenuItem(R.id.itemSpremi);
        assertTrue(edit.isFinishing());
        // Passes the editor's result code and intent back to the list, as the framework would on
        // return.
        shadowOf(a).receiveResult(forma.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    private int brojStranica() {
        BlagajnaActivity b = start(BlagajnaActivity.class, null);
        // Each article group is one navigation item in the register's action bar.
        return b.getSupportActionBar().getNavigationItemCount();
    }

    @Test
    public void newGroupShowsInTheListAndAsAnArticlePage() {
        EditListActivity a = popis(GrupeEditListFragment.class, GrupeEditFragment.class, false);
        // Two groups exist before the test adds one.
        assertEquals(2, lista(a).getAdapter().getCount());
        noviZapis(a, R.id.naziv, "Deserti", R.id.redoslijed, "3");
        assertEquals(3, lista(a).getAdapter().getCount());
        assertEquals("Deserti", ((Grupe) lista(a).getAdapter().getItem(2)).getNaziv());
        // Three groups now give three article pages in the register.
        assertEquals(3, brojStranica());
    }

    @Test
    public void groupDeletedThroughTheActionModeIsGone() {
        Grupe g = new Grupe();
        g.setNaziv("Deserti");
        g.setRedoslijed(3L);
        app.getDaoSession().getGrupeDao().insert(g);
        EditListActivity a = popis(GrupeEditListFragment.class, GrupeEditFragment.class, false);
        ListView lv = lista(a);
        // A long click on the inserted third row starts the action mode whose delete item is
        // clicked next.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(2, null, lv), 2, g.getId());
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.itemDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, lista(a).getAdapter().getCount());
        // The row is gone from the database as well as from the list, and the register is back to
        // two pages.
        assertEquals(null, app.getDaoSession().getGrupeDao().load(g.getId()));
        assertEquals(2, brojStranica());
    }

    @Test
    public void partnerSavedInTheFormIsOfferedAtCheckout() {
        EditListActivity a = popis(PartneriEditListFragment.class, PartneriEditFragment.class, false);
        noviZapis(a, R.id.naziv, "Obrt Ivić", R.id.oib, "12345678903", R.id.rokPlacanja, "15");

        NarudzbeHdr hdr = new NarudzbeHdr();
        hdr.setBrojStola(0);
        app.getDaoSession().getNarudzbeHdrDao().insert(hdr);
        // NarudzbaActivity opens the fresh order header by its id in the "ID_NARUDZBE" extra.
        NarudzbaActivity n = start(NarudzbaActivity.class, new Intent().putExtra("ID_NARUDZBE", hdr.getId()));
        // The partner item starts the partner list for a result, and that list is then opened from
        // the intent it produced.
        shadowOf(n).clickMenuItem(R.id.menu_partner);
        ShadowActivity.IntentForResult odabir = shadowOf(n).getNextStartedActivityForResult();
        EditListActivity b = start(EditListActivity.class, odabir.intent);
        ListView lv = lista(b);
        // Only the partner saved above is listed.
        assertEquals(1, lv.getAdapter().getCount());
        shadowOf(lv).performItemClick(0);
        Partneri p = (Partneri) lv.getAdapter().getItem(0);
        assertEquals("Obrt Ivić", p.getNaziv());
        // A tap in pick mode puts the partner's id in the result as EXTRA_ID_SELECTED.
        assertEquals(p.getId().longValue(), shadowOf(b).getResultIntent().getLongExtra(EditListActivity.EXTRA_ID_SELECTED, -1));
    }

    @Test
    public void searchInTheListNarrowsIt() {
        for (String naziv : new String[]{"Ana d.o.o.", "Marko j.d.o.o.", "Banana obrt"}) {
            Partneri p = new Partneri();
            p.setNaziv(naziv);
            app.getDaoSession().getPartneriDao().insert(p);
        }
        EditListActivity a = popis(PartneriEditListFragment.class, PartneriEditFragment.class, false);
        assertEquals(3, lista(a).getAdapter().getCount());
        // The options menu is built by hand so that the search action view can be reached.
        MenuBuilder menu = new MenuBuilder(a);
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        SearchView search = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.itemSearch));
        search.setQuery("ana", false);
        CursorAdapter prijedlozi = search.getSuggestionsAdapter();
        // what the adapter's filter does on its worker thread
        prijedlozi.changeCursor(prijedlozi.runQueryOnBackgroundThread(search.getQuery()));
        // "ana" matches "Ana d.o.o." and "Banana obrt" regardless of case and of where it occurs
        // in the name; "Marko j.d.o.o." is left out.
        assertEquals(2, prijedlozi.getCount());
        // Column 1 of the suggestion cursor holds the name.
        assertEquals("Ana d.o.o.", ((android.database.Cursor) prijedlozi.getItem(0)).getString(1));
    }
}

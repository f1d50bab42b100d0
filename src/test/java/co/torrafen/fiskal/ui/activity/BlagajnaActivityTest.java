/*
 * Drives the cash-register screen under Robolectric. Each test builds the activity, taps tiles in
 * the article grid of the pager's current page, and checks two things: the order lines stored
 * through the application's DAO session, and the texts and states of the screen's buttons. The
 * static helpers start the activity, reach the grid of the shown page, tap or read a tile, format
 * amounts, build the options menu and pick a table in the table dialog. Almost every action is
 * followed by idling the main looper, because dialogs, fragments and result handling run there. A
 * fresh screen collects lines on table 0, and parking an order moves it to another table number.
 */
package co.torrafen.fiskal.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Grupe;
import co.torrafen.fiskal.dao.Narudzbe;
import co.torrafen.fiskal.dao.NarudzbeHdr;
import co.torrafen.fiskal.dao.NarudzbeHdrDao;
import co.torrafen.fiskal.dao.Operateri;
import co.torrafen.fiskal.fiskalizacija.FiskalTestSupport;
import co.torrafen.fiskal.ui.fragment.ArtikliListFragment;

import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.NumberFormat;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BlagajnaActivityTest {

    /**
     * The Robolectric application, cast to the app's base class, gives the DAO session the tests
     * use to seed and read rows directly.
     */
    private final FiskalApplicationBase app = (FiskalApplicationBase) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs the main-looper tasks already queued, so each test starts with nothing pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static BlagajnaActivity start(Intent intent) {
        // setup() takes the activity through create, start, resume and visible. The idle that
        // follows lets posted work, such as pager fragments and first-start dialogs, finish before
        // callers look at views. A null intent gives a plain launch.
        BlagajnaActivity a = Robolectric.buildActivity(BlagajnaActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Article grid of the page on screen. */
    public static GridView page(BlagajnaActivity a) {
        ViewPager pager = a.findViewById(R.id.artikliPager);
        // Asks the pager's adapter for the item at the current position and casts it to a
        // Fragment. Its view must already exist, so the activity must have been started through
        // start, which idles first.
        Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return f.getView().findViewById(R.id.artiklilist);
    }

    public static void tap(GridView grid, int position) {
        // Binds a fresh tile view for the position and passes it to performItemClick, which calls
        // the grid's item click listener as a real tap would.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
    }

    static String naziv(GridView grid, int position) {
        // Reads the name from a newly bound tile, so the result does not depend on which tiles are
        // currently laid out.
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.naziv1)).getText().toString();
    }

    /**
     * Uses the default locale with exactly two decimals, so expected button texts follow the same
     * rules. For example, 1.50 + 2 × 1.20 = 3.90 gives "3.90" in an English locale.
     */
    static String iznos(double d) {
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMinimumFractionDigits(2);
        nf.setMaximumFractionDigits(2);
        return nf.format(d);
    }

    public static Menu menu(BlagajnaActivity a) {
        // A MenuBuilder stands in for the framework's menu. Calling both create and prepare gives
        // the items their inflated state and whatever visibility the activity sets in prepare.
        Menu menu = new MenuBuilder(a);
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        return menu;
    }

    private List<Narudzbe> stavke(long brojStola) {
        // unique() returns null when no header exists for that table, so a missing table makes the
        // next line throw. It throws when there are several headers.
        NarudzbeHdr hdr = app.getDaoSession().getNarudzbeHdrDao().queryBuilder()
                .where(NarudzbeHdrDao.Properties.BrojStola.eq(brojStola)).unique();
        return hdr.getNarudzbe();
    }

    private static void pickTable(BlagajnaActivity a, int stol) {
        shadowOf(Looper.getMainLooper()).idle();
        // The table picker is a dialog fragment tagged "dialog" whose root view is the grid of
        // tables. Tables are numbered from 1, so table n sits at position n − 1; table 3 is at
        // position 2.
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
        GridView stolovi = (GridView) f.getView();
        tap(stolovi, stol - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappingArticlesAddsLinesAndRaisesTheLastOne() {
        BlagajnaActivity a = start(null);
        GridView grid = page(a);
        assertEquals("Kava", naziv(grid, 0));
        // One tap on tile 0 and two on tile 1 give only two lines: the repeated tap raises the
        // last line's stored quantity from 100 to 200 instead of adding a third line.
        tap(grid, 0);
        tap(grid, 1);
        tap(grid, 1);

        List<Narudzbe> stavke = stavke(0);
        assertEquals(2, stavke.size());
        assertEquals(100, stavke.get(0).getKolicina());
        assertEquals(200, stavke.get(1).getKolicina());
        Button naplata = a.findViewById(R.id.buttonNaplata);
        assertTrue(naplata.isEnabled());
        assertEquals(a.getString(R.string.ActivityBlagajna_naplata_button_text) + ": " + iznos(1.50 + 2 * 1.20), naplata.getText().toString());
    }

    @Test
    public void lastLineEditedToZeroIsDeleted() {
        BlagajnaActivity a = start(null);
        tap(page(a), 0);
        tap(page(a), 1);
        // This button edits the last line. Setting its quantity to 0 and confirming removes that
        // line, so only article 1 (Kava) is left and the button then names it.
        a.findViewById(R.id.buttonZadnjaStavka).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.kolicina)).setText("0");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<Narudzbe> stavke = stavke(0);
        assertEquals(1, stavke.size());
        assertEquals(Long.valueOf(1), stavke.get(0).getIdArtikli());
        assertEquals(iznos(1) + " X Kava", ((Button) a.findViewById(R.id.buttonZadnjaStavka)).getText().toString());
    }

    @Test
    public void searchFindsAnArticleByPartOfItsName() {
        BlagajnaActivity a = start(null);
        SearchView search = (SearchView) MenuItemCompat.getActionView(menu(a).findItem(R.id.itemSearch));
        // "ndvi" lies inside "Sendvič", not at its start, so the match must be on any part of the
        // name. Passing false sets the text without submitting it.
        search.setQuery("ndvi", false);
        CursorAdapter adapter = search.getSuggestionsAdapter();
        // what the adapter's filter does on its worker thread
        adapter.changeCursor(adapter.runQueryOnBackgroundThread(search.getQuery()));
        assertEquals(1, adapter.getCount());
        // the user picks the suggestion
        AdapterView.OnItemClickListener click = ((SearchView.SearchAutoComplete) search.findViewById(androidx.appcompat.R.id.search_src_text)).getOnItemClickListener();
        // Position 0 selects the only suggestion. The view arguments are null because the listener
        // is expected to use the position alone.
        click.onItemClick(null, null, 0, 0);

        List<Narudzbe> stavke = stavke(0);
        assertEquals(1, stavke.size());
        assertEquals("Sendvič", stavke.get(0).getArticle().getNaziv());
    }

    @Test
    public void orderParkedOnATableIsTakenOverAgain() {
        // The number of tables is stored as a string preference; with 5 tables, table 3 is within
        // range.
        FiskalPreferences.getInstance(app).saveString(R.string.key_broj_stolova, "5");
        BlagajnaActivity a = start(null);
        tap(page(a), 0);
        a.findViewById(R.id.buttonZapamtiNaStol).performClick();
        pickTable(a, 3);
        assertEquals(1, stavke(3).size());
        // After parking, table 0 has no header left. count() is used here because unique() would
        // only return null.
        assertEquals(0, app.getDaoSession().getNarudzbeHdrDao().queryBuilder()
                .where(NarudzbeHdrDao.Properties.BrojStola.eq(0)).count());

        // a new screen starts on table 0 and takes table 3 over
        BlagajnaActivity b = start(null);
        Button naplata = b.findViewById(R.id.buttonNaplata);
        // The new screen starts on an empty table 0, so the pay button is disabled until table 3's
        // parked order is taken over. After that the button text carries the "#3 " prefix.
        assertFalse(naplata.isEnabled());
        b.onOptionsItemSelected(menu(b).findItem(R.id.itemOdabirStola));
        pickTable(b, 3);
        assertTrue(naplata.isEnabled());
        assertEquals("#3 " + b.getString(R.string.ActivityBlagajna_naplata_button_text) + ": " + iznos(1.50), naplata.getText().toString());
    }

    @Test
    public void orderParkedOnAnEmptyTableKeepsItsHeader() {
        FiskalPreferences.getInstance(app).saveString(R.string.key_broj_stolova, "5");
        BlagajnaActivity a = start(null);
        tap(page(a), 0);
        NarudzbeHdr hdr = app.getDaoSession().getNarudzbeHdrDao().queryBuilder()
                .where(NarudzbeHdrDao.Properties.BrojStola.eq(0)).unique();
        // The note and payment term are set on the table-0 header before parking, so the test can
        // check that they move with the order to table 3.
        hdr.setNapomena("Bez leda");
        hdr.setRokPlacanja(15);
        hdr.update();
        a.findViewById(R.id.buttonZapamtiNaStol).performClick();
        pickTable(a, 3);
        // Clearing the session drops its cached entities, so the query below reads the row from
        // the database and not the object changed above.
        app.getDaoSession().clear();
        NarudzbeHdr stol = app.getDaoSession().getNarudzbeHdrDao().queryBuilder()
                .where(NarudzbeHdrDao.Properties.BrojStola.eq(3)).unique();
        assertEquals("Bez leda", stol.getNapomena());
        assertEquals(15, stol.getRokPlacanja());
    }

    @Test
    public void listModeLeavesNoListenerOfAGroupPageNoLongerShown() {
        // Key value "0" selects list mode for the article keys. The two inserted groups give the
        // pager more pages, so page 3 can be reached.
        FiskalPreferences.getInstance(app).saveString(R.string.key_artikli_tipke, "0");
        for (String naziv : new String[]{"Deserti", "Vina"}) {
            Grupe g = new Grupe();
            g.setNaziv(naziv);
            g.setRedoslijed(3L);
            app.getDaoSession().getGrupeDao().insert(g);
        }
        BlagajnaActivity a = start(null);
        ((ViewPager) a.findViewById(R.id.artikliPager)).setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the decor view's private list of global-layout listeners by reflection. Its field
        // mData holds the actual list, which the loop checks for article fragments that are no
        // longer added.
        Object listeners = ReflectionHelpers.getField(a.getWindow().getDecorView().getViewTreeObserver(), "mOnGlobalLayoutListeners");
        for (Object l : (List<?>) ReflectionHelpers.getField(listeners, "mData")) {
            assertFalse(l instanceof ArtikliListFragment && !((Fragment) l).isAdded());
        }
    }

    @Test
    @Config(qualifiers = "w80dp-h470dp")
    public void tilesInAPaneNarrowerThanOneTileMakeOneColumn() {
        BlagajnaActivity a = start(null);
        // In an 80dp-wide pane one tile does not fit, and the grid must still show one column.
        assertEquals(1, page(a).getNumColumns());
    }

    @Test
    public void demoModeShowsTheDemoArticles() throws Exception {
        BlagajnaActivity a = start(null);
        // On a first start the screen shows a demo-choice dialog under the tag "odabir_demo".
        DialogFragment odabir = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("odabir_demo");
        AlertDialog dialog = (AlertDialog) odabir.getDialog();
        dialog.getListView().performItemClick(null, 2, 0); // demo kafić
        // Picking a demo makes the activity finish. waitFor waits until isFinishing turns true
        // before the started intents are read.
        FiskalTestSupport.waitFor(a::isFinishing);
        assertTrue(a.isFinishing());
        Intent restart;
        do { // the EULA of the first start comes first
            // If no BlagajnaActivity intent is among the started ones, getNextStartedActivity
            // returns null and the loop condition throws.
            restart = shadowOf(a).getNextStartedActivity();
        } while (!BlagajnaActivity.class.getName().equals(restart.getComponent().getClassName()));

        // The captured restart intent is launched as a new screen, which must show the demo
        // articles and the demo label.
        BlagajnaActivity b = start(restart);
        // favourites come first
        assertEquals("Espresso", naziv(page(b), 0));
        assertEquals(View.VISIBLE, b.findViewById(R.id.demo_label).getVisibility());
    }

    @Test
    public void operatorWithPasswordLogsInBeforeWork() {
        Operateri konobar = new Operateri();
        konobar.setOznaka("Ana");
        konobar.setLozinka("1234");
        konobar.setDeleted(false);
        konobar.setAdmin(false);
        // A non-admin operator with a password. With an operator present and nobody logged in, a
        // tap on a tile is refused with a toast and an operator chooser.
        app.getDaoSession().getOperateriDao().insert(konobar);

        BlagajnaActivity a = start(null);
        assertEquals(null, BazniActivity.mOperater);
        tap(page(a), 0);
        assertEquals(a.getString(R.string.BazniActivity_nitko_nije_prijavljen), ShadowToast.getTextOfLatestToast());

        AlertDialog izbor = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 of the chooser is expected to be Ana. Her password dialog keeps its focused
        // EditText inside the custom panel.
        izbor.getListView().performItemClick(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog lozinka = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) lozinka.findViewById(androidx.appcompat.R.id.custom).findFocus()).setText("1234");
        lozinka.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Ana", BazniActivity.mOperater.getOznaka());
        tap(page(a), 0);
        // Once Ana is logged in, the next line stored carries her operator id.
        assertEquals(konobar.getId(), app.getDaoSession().getNarudzbeDao().loadAll().get(0).getIdOperateri());
    }

    @Test
    public void scannedBarcodeAddsItsArticleAndScansOn() {
        // the scanner app on the device
        android.content.pm.ResolveInfo skener = new android.content.pm.ResolveInfo();
        skener.activityInfo = new android.content.pm.ActivityInfo();
        skener.activityInfo.packageName = "com.google.zxing.client.android";
        skener.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
        // Registers an activity for the zxing SCAN intent in the default category, so the
        // integrator finds a scanner to start.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), skener);

        BlagajnaActivity a = start(null);
        a.onOptionsItemSelected(menu(a).findItem(R.id.itemBarcode));
        ShadowActivity.IntentForResult started;
        do { // the EULA of the first start comes first
            started = shadowOf(a).getNextStartedActivityForResult();
        } while (started.requestCode != IntentIntegrator.REQUEST_CODE);
        Intent scan = started.intent;
        // Returns RESULT_OK with the code in SCAN_RESULT, the extra the integrator reads. The test
        // expects the article Kroasan on table 0 and a new scan started with the same action right
        // after.
        shadowOf(a).receiveResult(scan, android.app.Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "2002"));
        assertEquals("Kroasan", stavke(0).get(0).getArticle().getNaziv());
        assertEquals(scan.getAction(), shadowOf(a).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp")
    public void tabletShowsTheLinesAndClearsTheOrder() {
        // The sw600dp tablet layout shows the order lines in a list next to the grid.
        BlagajnaActivity a = start(null);
        tap(page(a), 0);
        tap(page(a), 2);
        android.widget.ListView linije = a.findViewById(R.id.stavke_narudzbe);
        assertEquals(2, linije.getAdapter().getCount());

        // Storno asks for confirmation. The positive button deletes every line, and the list's
        // adapter must drop to 0 items.
        a.findViewById(R.id.buttonStorno).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, app.getDaoSession().getNarudzbeDao().count());
        assertEquals(0, linije.getAdapter().getCount());
    }
}

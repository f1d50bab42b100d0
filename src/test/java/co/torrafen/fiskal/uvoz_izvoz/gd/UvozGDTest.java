/*
 * Tests importing groups, tax groups and articles from a Google spreadsheet with
 * UvozGD.importSpreadsheet, and that saving business settings keeps the sequence marker. The
 * import test builds a three-sheet workbook on the server, selects the worksheets by lower-case
 * name in a Bundle, and imports with credentials built from the signed-in session. It then checks
 * the stored rows and the list of errors. The server is reset after each test.
 */
package co.torrafen.fiskal.uvoz_izvoz.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Postavke;
import co.torrafen.fiskal.login.LoginAppAuthActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.GoogleServer;
import standin.GoogleTests;

@RunWith(RobolectricTestRunner.class)
public class UvozGDTest {

    private GoogleServer server;

    @After
    public void stop() {
        GoogleTests.reset(server);
    }

    /**
     * Copies each row into a mutable ArrayList<Object>, because Arrays.asList gives fixed-size
     * lists typed by their elements.
     */
    private static List<List<Object>> rows(List<?>... rows) {
        List<List<Object>> out = new ArrayList<>();
        for (List<?> r : rows) out.add(new ArrayList<Object>(r));
        return out;
    }

    @Test
    public void groupsTaxGroupsAndArticlesComeInFromTheSheetAndABadRowIsReported() throws Exception {
        server = GoogleTests.signedIn();
        // LinkedHashMap keeps the insertion order, so Artikli really is the first sheet.
        Map<String, List<List<Object>>> book = new LinkedHashMap<>();
        // Articles come first in the spreadsheet but are imported after the groups they refer to.
        book.put("Artikli", rows(Arrays.asList("id", "naziv", "cijena", "id_grupe", "id_porezne_grupe"),
                Arrays.asList("100", "Kava", "1,50", "10", "20"),
                Arrays.asList("", "Čaj", "2", "10", "20")));
        book.put("Grupe", rows(Arrays.asList("id", "naziv"), Arrays.asList("10", "Topli napitci")));
        // A rate of "13" in the sheet is stored as 1300.
        book.put("Porezne_grupe", rows(Arrays.asList("id", "naziv", "stopa_pdv"), Arrays.asList("20", "PDV 13%", "13")));
        GoogleServer.DriveFile sheet = server.addSpreadsheet("Maticni", "root", book);
        Bundle worksheets = new Bundle();
        // Keys are lower-case sheet names; each worksheet marked true is imported.
        for (String ws : new String[]{"artikli", "grupe", "porezne_grupe"}) worksheets.putBoolean(ws, true);
        FiskalApplicationBase app = (FiskalApplicationBase) RuntimeEnvironment.getApplication();
        DaoSession session = app.getDaoSession();

        ArrayList<UvozGD.GdGreska> greske = UvozGD.importSpreadsheet(app,
                LoginAppAuthActivity.buildCredential(app, FiskalApplicationBase.createAuthorizationService(app)),
                sheet.id, worksheets, true, session);

        Artikli kava = session.getArtikliDao().load(100L);
        assertEquals("Kava", kava.getNaziv());
        assertEquals(150, kava.getCijena());
        assertEquals("Topli napitci", kava.getGrupe().getNaziv());
        assertEquals(1300, kava.getPorezneGrupe().getStopaPdv());
        // Only Kava is stored; the Čaj row is rejected while its groups are still found.
        assertEquals(1, session.getArtikliDao().count());
        assertEquals(2, greske.size());
        assertEquals("artikli", greske.get(0).getText());
        assertEquals(Long.valueOf(3), greske.get(1).getLineNumber());
        assertTrue(greske.get(1).getMessage(), greske.get(1).getMessage().endsWith("Čaj"));
    }

    /**
     * Loads the settings, sets marker "N", saves them and loads them again; the marker must
     * survive the round trip.
     */
    @Test
    public void businessSettingsKeepTheSequenceMarkerTheyAreGiven() {
        FiskalPreferences prefs = FiskalPreferences.getInstance(RuntimeEnvironment.getApplication());
        Postavke postavke = prefs.loadSettings(null);
        postavke.setOznakaSlijednosti("N");

        prefs.saveBusinessSettings(postavke);

        assertEquals("N", prefs.loadSettings(null).getOznakaSlijednosti());
    }
}

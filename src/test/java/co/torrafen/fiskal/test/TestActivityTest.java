/*
 * Exercises TestActivity's buttons against the application's own database. One button makes
 * invoices and a Z closing for each of several past days, with fiscalisation pointed at an address
 * where nothing listens. Others export articles to text files, copy the database to external
 * storage and delete articles marked deleted. A result handler imports an invoice from an XML log
 * picked on a locally run Drive server. Tests share the application and its DAO session, and each
 * waits by polling for work done off the main thread.
 */
package co.torrafen.fiskal.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.fiskalizacija.FiskalTestSupport;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.dao.Z;
import co.torrafen.fiskal.util.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import standin.GoogleServer;
import standin.GoogleTests;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    private final FiskalApplicationBase app = (FiskalApplicationBase) RuntimeEnvironment.getApplication();


    /**
     * Depth-first search for the first EditText in a view tree, returning null when there is none;
     * it finds the dialog's number field without knowing its id.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void testInvoiceButtonMakesInvoicesAndAZForEachDayAsked() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        DaoSession session = app.getDaoSession();
        // Two articles priced 150 in tax group 4 are inserted before the activity starts.
        for (String naziv : new String[] {"Kava", "Sok"}) {
            Artikli artikl = new Artikli();
            artikl.setNaziv(naziv);
            artikl.setCijena(150);
            artikl.setIdPorezneGrupe(4L);
            session.getArtikliDao().insert(artikl);
        }
        // the certificate as the setup wizard saves it; the CIS address on this machine, where nothing listens
        FiskalTestSupport.install(app, FiskalTestSupport.DNAME, "http://127.0.0.1:1");
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();

        // buttonTest4 shows a dialog fragment tagged "koliko"; 2 is typed into its field and
        // confirmed.
        activity.findViewById(R.id.buttonTest4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("koliko");
        androidx.appcompat.app.AlertDialog alert = (androidx.appcompat.app.AlertDialog) dialog.getDialog();
        editText(alert.getWindow().getDecorView()).setText("2");
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Polls up to 6000 times at 10 ms, about a minute, until two Z rows exist.
        for (int i = 0; i < 6000 && session.getZDao().count() < 2; i++) {
            Thread.sleep(10);
        }
        List<Z> zs = session.getZDao().loadAll();
        assertEquals(2, zs.size());
        Calendar day = Calendar.getInstance();
        // The first Z is expected to close the day three days back, and each next Z the day after.
        day.add(Calendar.DAY_OF_MONTH, -3);
        for (Z z : zs) {
            // each Z closes one of the days asked, after that day's 30 to 39 invoices
            int dan = 0;
            // Counts every bill dated on the day being checked, matched by day of the year.
            for (Racuni racun : session.getRacuniDao().loadAll()) {
                Calendar c = Calendar.getInstance();
                c.setTime(racun.getDate());
                if (c.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) dan++;
            }
            assertTrue(String.valueOf(dan), dan >= 30 && dan < 40);
            Calendar closed = Calendar.getInstance();
            closed.setTime(z.getDoDatum());
            // The Z's end date must fall on that same day.
            assertEquals(day.get(Calendar.DAY_OF_YEAR), closed.get(Calendar.DAY_OF_YEAR));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    @Test
    public void fileButtonsExportArticlesAndCopyTheDatabaseAndCleanupDropsDeletedArticles() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        DaoSession session = app.getDaoSession();
        // Existing articles are removed first so the count after cleanup is exactly one.
        session.getArtikliDao().deleteAll();
        Artikli obrisan = new Artikli();
        obrisan.setNaziv("Stari");
        obrisan.setDeleted(true);
        session.getArtikliDao().insert(obrisan);
        Artikli kava = new Artikli();
        kava.setNaziv("Kava");
        kava.setCijena(150);
        kava.setIdPorezneGrupe(4L);
        session.getArtikliDao().insert(kava);
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        File external = Environment.getExternalStorageDirectory();

        // buttonTest3 writes ppitems.txt, read back as Cp1250 and required to contain the article
        // name, and Itemdisc.txt in external storage.
        activity.findViewById(R.id.buttonTest3).performClick();
        assertTrue(new String(Files.readAllBytes(new File(external, "ppitems.txt").toPath()), "Cp1250").contains("Kava"));
        assertTrue(new File(external, "Itemdisc.txt").isFile());

        activity.findViewById(R.id.buttonCopyDb).performClick();
        File copy = new File(external, Common.DBNAME);
        // The copy finishes in the background; this waits up to about five seconds until its
        // length reaches that of the database file.
        for (int i = 0; i < 500 && copy.length() < new File(session.getDatabase().getPath()).length(); i++) {
            Thread.sleep(10);
        }
        assertEquals(new File(session.getDatabase().getPath()).length(), copy.length());

        // buttonTest1 removes articles flagged deleted, leaving only Kava.
        activity.findViewById(R.id.buttonTest1).performClick();
        assertEquals(1, session.getArtikliDao().count());
        assertEquals("Kava", session.getArtikliDao().loadAll().get(0).getNaziv());
    }

    @Test
    public void theXmlLogInvoicePickedOnDriveIsImported() throws Exception {
        GoogleServer server = GoogleTests.signedIn();
        FiskalTestSupport.install(app, FiskalTestSupport.DNAME, "http://127.0.0.1:1");
        // The XML holds one invoice with a ZKI, number 7, premises, device, time, one operator, a
        // cash payment and one Kava item.
        String xml = "<racun><zki>0123456789abcdef0123456789abcdef</zki><ozn_racuna>7</ozn_racuna><ozn_pp>PP1</ozn_pp><ozn_npu>1</ozn_npu>"
                + "<datum_vrijeme>2024-03-01T10:00:00+0100</datum_vrijeme><storniran>false</storniran><u_sustavu_pdv>false</u_sustavu_pdv><r1_r2>2</r1_r2>"
                + "<popust>0.0</popust><operater><id>1</id><oznaka>admin</oznaka></operater><nacin_placanja><id>1</id><sifra>G</sifra><oznaka>Gotovina</oznaka></nacin_placanja>"
                + "<stavke><stavka><kolicina>100</kolicina><cijena>150</cijena><popust>0.0</popust><artikl><naziv>Kava</naziv><cijena>150</cijena></artikl></stavka></stavke></racun>";
        // The file goes into the root folder of the signed-in local Drive server, whose returned
        // id is passed to the activity.
        GoogleServer.DriveFile log = server.addFile("racun.xml", "text/xml", "root", xml.getBytes(StandardCharsets.UTF_8));
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();

        // Request code 21 with the picked file's id and title is handed straight to
        // onActivityResult; the import then fetches and parses the file in the background.
        activity.onActivityResult(21, Activity.RESULT_OK, new Intent().putExtra("fileid", log.id).putExtra("title", "racun.xml"));
        DaoSession session = app.getDaoSession();
        // Waits for the success toast before stopping the server.
        GoogleTests.await(() -> "Uspjeh!!!".equals(ShadowToast.getTextOfLatestToast()));
        server.stop();

        assertEquals("Uspjeh!!!", ShadowToast.getTextOfLatestToast());
        Racuni racun = session.getRacuniDao().loadAll().get(0);
        // The stored invoice keeps the ZKI and the number from the XML.
        assertEquals("0123456789abcdef0123456789abcdef", racun.getZki());
        assertEquals(7, racun.getInvoiceNumber());
    }
}

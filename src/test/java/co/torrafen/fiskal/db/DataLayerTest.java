/*
 * Tests the app's database layer against the databases it ships. It covers the initial database of
 * a fresh application, the separate demo database, the training copy that masks receipts, a DAO
 * round trip, a database created from nothing, and a check that every seed's schema and version
 * match what DaoMaster generates. Each test runs on a new TestFiskalPhoneApplication, so mode
 * switches made through switchTo do not carry into other tests.
 */
package co.torrafen.fiskal.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.TestFiskalPhoneApplication;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.ArtikliDao;
import co.torrafen.fiskal.dao.DaoMaster;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Grupe;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.util.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * The runner's application is TestFiskalPhoneApplication, which the cast in switchTo relies
     * on.
     */
    private final FiskalApplicationBase app = (FiskalApplicationBase) RuntimeEnvironment.getApplication();

    /**
     * Saves the mode, then waits until the application hands back the session on that mode's
     * database.
     */
    private DaoSession switchTo(String mode) throws InterruptedException {
        return ((TestFiskalPhoneApplication) app).switchMode(mode);
    }

    @Test
    public void startsOnTheInitialDatabase() {
        DaoSession session = app.getDaoSession();
        // These values come from the initial seed: one settings row, five payment methods, tax
        // group 4 with rate 2500, and operator 1 marked "admin".
        assertEquals(1, session.getPostavkeDao().count());
        assertEquals(5, session.getNaciniPlacanjaDao().count());
        assertEquals(2500, session.getPorezneGrupeDao().load(4L).getStopaPdv());
        assertEquals("admin", session.getOperateriDao().load(1L).getOznaka());
    }

    @Test
    public void demoModeOpensItsOwnDatabaseWithTheDemoOib() throws Exception {
        // The café demo database holds seven articles and a settings row carrying the demo OIB and
        // the demo-certificate flag.
        DaoSession demo = switchTo(Common.MODE_DEMO_KAFIC);
        assertEquals(7, demo.getArtikliDao().count());
        assertEquals(Common.OIB_DEMO, demo.getPostavkeDao().loadAll().get(0).getOibPoduzetnika());
        assertEquals(Boolean.TRUE, demo.getPostavkeDao().loadAll().get(0).getDemoCert());
    }

    @Test
    public void trainingWorksOnACopyAndLeavesTheReceiptsAlone() throws Exception {
        DaoSession normal = app.getDaoSession();
        Racuni racun = new Racuni();
        racun.setDate(new Date());
        racun.setLocationCode("PP1");
        racun.setJir("JIR-1");
        // insert returns the new row id, which is reused to find the same receipt in the training
        // copy.
        long id = normal.getRacuniDao().insert(racun);

        // In training mode the copy of this receipt shows location "DEMO" and JIR "?" instead of
        // the stored values.
        DaoSession training = switchTo(Common.MODE_TRAINING);
        Racuni copy = training.getRacuniDao().load(id);
        assertEquals("DEMO", copy.getLocationCode());
        assertEquals("?", copy.getJir());

        // Back in normal mode the original values must still be there, which shows the copy was
        // changed and the source was not.
        normal = switchTo(Common.MODE_NORMAL);
        assertEquals("JIR-1", normal.getRacuniDao().load(id).getJir());
        assertEquals("PP1", normal.getRacuniDao().load(id).getLocationCode());
    }

    @Test
    public void articleRoundTripWithItsGroup() {
        DaoSession session = app.getDaoSession();
        Grupe grupa = new Grupe();
        grupa.setNaziv("Pića");
        session.getGrupeDao().insert(grupa);
        Artikli artikl = new Artikli();
        artikl.setNaziv("Sok");
        artikl.setSifra("S1");
        artikl.setCijena(250);
        artikl.setIdGrupe(grupa.getId());
        session.getArtikliDao().insert(artikl);
        // clear empties the session's identity cache, so the next query reads from the database
        // instead of returning the objects just inserted.
        session.clear();

        Artikli found = session.getArtikliDao().queryBuilder().where(ArtikliDao.Properties.Sifra.eq("S1")).unique();
        // getGrupe loads the group through the to-one relation on idGrupe.
        assertEquals("Pića", found.getGrupe().getNaziv());
        found.setCijena(300);
        session.getArtikliDao().update(found);
        session.clear();
        assertEquals(300, session.getArtikliDao().load(found.getId()).getCijena());
        session.getArtikliDao().delete(found);
        assertNull(session.getArtikliDao().load(found.getId()));
    }

    @Test
    public void aNewDatabaseIsFilledByTheInitialSetup() {
        // A file name with no existing database makes the helper create one. The counts check that
        // creation inserts the same base rows the initial seed holds.
        FiskalOpenHelper helper = new FiskalOpenHelper(app, "nova.db", null);
        DaoSession session = new DaoMaster(helper.getWritableDatabase()).newSession();
        assertEquals(5, session.getNaciniPlacanjaDao().count());
        assertEquals(1, session.getOperateriDao().count());
        assertNotNull(session.getPorezneGrupeDao().load(4L));
        assertEquals(1, session.getPostavkeDao().count());
    }

    @Test
    public void seedDatabasesHaveTheSchemaDaoMasterMakes() throws Exception {
        // A database with no path lives only in memory. There DaoMaster builds the schema every
        // seed must match.
        SQLiteDatabase fresh = SQLiteDatabase.create(null);
        DaoMaster.createAllTables(fresh, false);
        Map<String, String> expected = schema(fresh);
        // Each seed is copied into its own file named after its resource id, then opened and
        // compared table by table and index by index.
        for (int raw : new int[]{R.raw.inicijalna_baza, R.raw.demo_kafic, R.raw.demo_frizer, R.raw.demo_plin, R.raw.demo_autopraona}) {
            FiskalOpenHelper helper = new FiskalOpenHelper(app, "seed" + raw, null);
            helper.copyDatabaseFromResource(raw);
            SQLiteDatabase db = helper.getWritableDatabase();
            assertEquals(expected, schema(db));
            // The version must equal SCHEMA_VERSION so that opening a seed runs no upgrade step.
            assertEquals(DaoMaster.SCHEMA_VERSION, db.getVersion());
        }
    }

    private static Map<String, String> schema(SQLiteDatabase db) {
        Map<String, String> out = new TreeMap<>();
        // SQLite's internal tables and Android's android_metadata are left out. "IF NOT EXISTS "
        // is stripped so a seed created with it compares equal to DaoMaster's statements. The
        // TreeMap makes the comparison independent of row order.
        try (Cursor c = db.rawQuery("select name, sql from sqlite_master where type in ('table','index') and name not like 'sqlite%' and name <> 'android_metadata'", null)) {
            while (c.moveToNext()) out.put(c.getString(0), c.getString(1).replace("IF NOT EXISTS ", ""));
        }
        return out;
    }
}

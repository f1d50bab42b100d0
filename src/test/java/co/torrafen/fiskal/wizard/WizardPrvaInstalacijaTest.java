package co.torrafen.fiskal.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.ArtikliDao;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;
import co.torrafen.fiskal.fiskalizacija.FiskalTestSupport;
import co.torrafen.fiskal.fiskalizacija.RacunIspisNakonFiskalizacije;
import co.torrafen.fiskal.ui.activity.SettingsActivityTest;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.uvoz_izvoz.gd.UvozGD;
import co.torrafen.fiskal.versions.Flavours;
import co.torrafen.fiskal.wizard.ui.fiskalphone.AdresaVirtualnaFragment;
import co.torrafen.fiskal.wizard.ui.fiskalphone.CertifikatPickerFragment;
import co.torrafen.fiskal.wizard.ui.fiskalphone.MaticniGdPickerFragment;
import co.torrafen.fiskal.wizard.ui.fiskalphone.MaticniGdXmlPickerFragment;
import co.torrafen.fiskal.wizard.ui.fiskalphone.MaticniLocalPickerFragment;
import co.torrafen.fiskal.wizard.ui.fiskalphone.PoduzetnikFragment;
import co.torrafen.fiskal.wizard.ui.fiskalphone.ProvjeraCertifikataFragment;
import co.torrafen.fiskal.wizard.ui.fiskalphone.RadnoVrijemeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import standin.CisServer;
import standin.GoogleServer;
import standin.GoogleTests;

@RunWith(RobolectricTestRunner.class)
public class WizardPrvaInstalacijaTest {

    /**
     * Robolectric's application for the current test; the DAO session and the certificate are read
     * from it.
     */
    private final FiskalApplicationBase app = (FiskalApplicationBase) RuntimeEnvironment.getApplication();
    private WizardInstalacijaCertifikata wizard;

    /**
     * Looks only at fragments currently attached to the wizard's fragment manager and returns the
     * first of the class. A page whose fragment is not attached yet fails the test with
     * AssertionError instead of returning null.
     */
    private <T extends Fragment> T fragment(Class<T> cls) {
        for (Fragment f : wizard.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /**
     * Needs the fragment's view to be created already; otherwise getView() gives null and this
     * throws.
     */
    private void type(Fragment f, int id, String text) {
        ((EditText) f.getView().findViewById(id)).setText(text);
    }

    private void next() throws InterruptedException {
        int page = ((ViewPager) wizard.findViewById(R.id.pager)).getCurrentItem();
        // Checking the button first makes a page whose validation is not met fail with its page
        // number.
        assertTrue("page " + page + " incomplete", wizard.findViewById(R.id.next_button).isEnabled());
        wizard.findViewById(R.id.next_button).performClick();
        // The condition is already true, so the loop in await never runs and the main looper is
        // idled exactly once, delivering the UI work posted by the click.
        GoogleTests.await(() -> true);
    }

    /**
     * Starts the wizard from the settings entry with this title, then picks the certificate on the
     * device (request 2) or on the Drive stand-in (request 1) and checks it.
     */
    private void startWithCertificate(String password, int entry, GoogleServer drive) throws Exception {
        // The activity class is read from the intent's component, so a settings entry may open any
        // subclass of WizardInstalacijaCertifikata. The cast to that subclass fails fast if it
        // opens something else.
        Intent intent = SettingsActivityTest.odaberi(entry);
        wizard = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(WizardInstalacijaCertifikata.class), intent).setup().get();
        // a PKCS#12 signing certificate for OIB 12345678903, its password FiskalTestSupport.PASSWORD
        File pfx = FiskalTestSupport.keystore("CN=Test Firma, O=HR12345678903, C=HR");
        fragment(CertifikatPickerFragment.class).onActivityResult(drive == null ? 2 : 1, Activity.RESULT_OK, drive == null
                ? new Intent().putExtra("chosenFile", pfx.getPath())
                : new Intent().putExtra("fileid", drive.addFile("firma.pfx", "application/x-pkcs12", "root", Files.readAllBytes(pfx.toPath())).id)
                        .putExtra("title", "firma.pfx"));
        // Polls for at most 1000 rounds of 10 ms (about 10 s), because the pick is answered on a
        // background thread and enables the button later.
        GoogleTests.await(() -> wizard.findViewById(R.id.next_button).isEnabled());
        next();
        type(fragment(ProvjeraCertifikataFragment.class), R.id.password, password);
        // The password is checked only on this click. What the wizard does next depends on whether
        // the check succeeded, which the tests assert afterwards.
        fragment(ProvjeraCertifikataFragment.class).getView().findViewById(R.id.provjeri).performClick();
        GoogleTests.await(() -> true);
    }

    /**
     * Starts from the password page and ends on the master-data page. No OIB is typed on the
     * company page: the tests expect 12345678903 to come from the certificate subject's
     * O=HR12345678903.
     */
    private void fillCompanyAddressAndHours() throws InterruptedException {
        next();
        PoduzetnikFragment poduzetnik = fragment(PoduzetnikFragment.class);
        type(poduzetnik, R.id.email, "firma@example.com");
        type(poduzetnik, R.id.oznaka_pp, "PP1");
        type(poduzetnik, R.id.npu, "1");
        type(poduzetnik, R.id.racun1, "1");
        next();
        type(fragment(AdresaVirtualnaFragment.class), R.id.opis, "Internet trgovina");
        next();
        type(fragment(RadnoVrijemeFragment.class), R.id.radno_vrijeme, "0-24");
        next();
    }

    /**
     * One article, id 100 named Kava with price 150 in group Napitci; the tests assert that price
     * and group after import.
     */
    private static final byte[] XML = ("<maticni><artikli><artikl><id>100</id><naziv>Kava</naziv><cijena>150</cijena>"
            + "<grupa><naziv>Napitci</naziv></grupa><porezna_grupa><naziv>PDV 25%</naziv><stopa_pdv>2500</stopa_pdv></porezna_grupa>"
            + "</artikl></artikli></maticni>").getBytes(StandardCharsets.UTF_8);

    /** Beside the initial database's own Kava, the imported one in its group. */
    private Artikli importedKava() {
        // The initial database already holds a Kava, so the query takes the one with the highest
        // Id. That assumes the import gets a larger id. If no row matches, unique() gives null and
        // the caller's next call throws.
        return app.getDaoSession().getArtikliDao().queryBuilder().where(ArtikliDao.Properties.Naziv.eq("Kava"))
                .orderDesc(ArtikliDao.Properties.Id).limit(1).unique();
    }

    @Test
    public void goingThroughTheWizardInstallsTheCertificateSavesTheSettingsAndImportsTheArticles() throws Exception {
        File xml = File.createTempFile("maticni", ".xml");
        Files.write(xml.toPath(), XML);
        startWithCertificate(FiskalTestSupport.PASSWORD, R.string.postavke_uvoz_xml, null);
        fillCompanyAddressAndHours();
        fragment(MaticniLocalPickerFragment.class).onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("chosenFile", xml.getPath()));
        next();
        next();
        // The wizard finishing is the sign that submission and import are done; the result code is
        // read only after that.
        GoogleTests.await(() -> wizard.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        // This value was never typed. It was taken from the certificate.
        assertEquals("12345678903", FiskalApplicationBase.getPrefs().getString(R.string.key_oib_poduzetnika, null));
        assertEquals("PP1", FiskalApplicationBase.getPrefs().getString(R.string.key_oznaka_pp, null));
        assertEquals("Internet trgovina", FiskalApplicationBase.getPrefs().getString(R.string.key_adresa_ostalo, null));
        assertEquals("0-24", FiskalApplicationBase.getPrefs().getString(R.string.key_radno_vrijeme, null));
        // Reading the OIB back from the stored certificate shows the PKCS#12 file was actually
        // installed, not only checked.
        assertEquals("12345678903", FiskalCertificate.create(app, false).getOib());
        Artikli kava = importedKava();
        assertEquals(150, kava.getCijena());
        assertEquals("Napitci", kava.getGrupe().getNaziv());

        // an invoice is then fiscalized against the CIS stand-in with the installed certificate
        CisServer cis = new CisServer(0);
        try {
            FiskalApplicationBase.getPrefs().saveString(R.string.key_cis_url, "http://127.0.0.1:" + cis.getPort());
            DaoSession session = app.getDaoSession();
            Racuni racun = FiskalTestSupport.invoice(app, 150, 1L, new Date());
            app.getFiskalCertificate().fiskalize(session, racun.getId(), RacunIspisNakonFiskalizacije.RacunOdrediste.NEMOJ_PRINTATI, null);
            FiskalTestSupport.waitFor(() -> {
                // Clearing the session drops greenDAO's cached entities, so load() reads the row
                // again and sees the flag set by the background fiscalization.
                session.clear();
                return session.getRacuniDao().load(racun.getId()).getFiskaliziran();
            });
            assertEquals(1, cis.accepted.size());
        } finally {
            // Stopping in finally frees the port even when an assertion above fails.
            cis.stop();
        }
    }

    @Test
    public void aWrongCertificatePasswordKeepsTheWizardOnThatPage() throws Exception {
        // "kriva" does not match the keystore's password.
        startWithCertificate("kriva", R.string.WizardInstalacijaCertifikata_title, null);

        // Page 1 is the password page, so the wizard did not advance.
        assertEquals(1, ((ViewPager) wizard.findViewById(R.id.pager)).getCurrentItem());
        assertFalse(wizard.findViewById(R.id.next_button).isEnabled());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("password was incorrect"));
        // length() is 0 for a missing file too, so this shows the picked certificate was already
        // stored in the files directory before the password failed.
        assertFalse(new File(app.getFilesDir(), Common.CERTIFIKAT_FILE_NAME).length() == 0);
    }

    @Test
    public void aTaxNumberWithASignIsRefusedOnTheCompanyPage() throws Exception {
        startWithCertificate(FiskalTestSupport.PASSWORD, R.string.WizardInstalacijaCertifikata_title, null);
        fillCompanyAddressAndHours();
        ((ViewPager) wizard.findViewById(R.id.pager)).setCurrentItem(2);
        GoogleTests.await(() -> true);
        // Ten digits after a leading plus sign; the company page must reject it and keep Next
        // disabled.
        type(fragment(PoduzetnikFragment.class), R.id.oib, "+1234567890");
        assertFalse(wizard.findViewById(R.id.next_button).isEnabled());
    }

    @Test
    public void aPremisesRegistrationThatFailsToStartDoesNotFinishWithOk() throws Exception {
        // a Slovenian install registers its premises; no certificate is installed yet
        FiskalApplicationBase.mCountry = Flavours.Country.si.createCountry();
        wizard = Robolectric.buildActivity(WizardInstalacijaCertifikata.class).setup().get();
        // Called straight away with no certificate picked, so submission throws before the wizard
        // sets a result.
        assertThrows(FiskalCertificate.FiskalCertificateException.class, wizard::submitWizard);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(wizard).getResultCode());
    }

    @Test
    public void anImportWithErrorsOpensUvozErrorsActivityListingThem() throws Exception {
        GoogleServer server = GoogleTests.signedIn();
        // A header row and one data row whose id is empty. Importing this sheet yields the two
        // errors checked below.
        GoogleServer.DriveFile sheet = server.addSpreadsheet("Maticni", "root", Collections.singletonMap("Artikli",
                new ArrayList<List<Object>>(Arrays.asList(Arrays.<Object>asList("id", "naziv", "cijena"), Arrays.<Object>asList("", "Čaj", "2")))));
        // Here the certificate comes from the device; only the master data comes from Drive.
        startWithCertificate(FiskalTestSupport.PASSWORD, R.string.postavke_uvoz_google_tablica, null);
        fillCompanyAddressAndHours();
        fragment(MaticniGdPickerFragment.class).onActivityResult(1, Activity.RESULT_OK,
                new Intent().putExtra("fileid", sheet.id).putExtra("title", "Maticni"));
        GoogleTests.await(() -> wizard.findViewById(R.id.next_button).isEnabled());
        next();
        next();
        GoogleTests.await(() -> wizard.isFinishing());
        server.stop();

        // On import errors the wizard starts UvozErrorsActivity, and the error list travels in
        // that intent.
        Intent errors = shadowOf(wizard).getNextStartedActivity();
        assertEquals(UvozErrorsActivity.class.getName(), errors.getComponent().getClassName());
        // Building the activity from the captured intent shows how it lists the errors.
        ListView list = Robolectric.buildActivity(UvozErrorsActivity.class, errors).setup().get().findViewById(R.id.errors);
        assertEquals(2, list.getAdapter().getCount());
        // The first entry names the sheet; the second entry's message ends with the bad row's
        // name.
        assertEquals("artikli", ((UvozGD.GdGreska) list.getAdapter().getItem(0)).getText());
        assertTrue(((UvozGD.GdGreska) list.getAdapter().getItem(1)).getMessage().endsWith("Čaj"));
    }

    /** The wizard up to its master-data page, where the XML file on the Drive stand-in is picked. */
    private MaticniGdXmlPickerFragment pickXmlOnDrive(GoogleServer server) throws Exception {
        // Uploaded before the wizard starts, so its id is known when the picker result is
        // delivered.
        GoogleServer.DriveFile xml = server.addFile("maticni.xml", "text/xml", "root", XML);
        // Passing the server makes startWithCertificate download the certificate from Drive as
        // well.
        startWithCertificate(FiskalTestSupport.PASSWORD, R.string.postavke_uvoz_google_xml, server);
        fillCompanyAddressAndHours();
        MaticniGdXmlPickerFragment picker = fragment(MaticniGdXmlPickerFragment.class);
        picker.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("fileid", xml.id).putExtra("title", "maticni.xml"));
        return picker;
    }

    @Test
    public void theMasterDataXmlPickedOnDriveIsImported() throws Exception {
        GoogleServer server = GoogleTests.signedIn();
        pickXmlOnDrive(server);
        next();
        next();
        GoogleTests.await(() -> wizard.isFinishing());
        server.stop();

        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        // the certificate and the articles, both downloaded from Drive
        assertEquals("12345678903", FiskalCertificate.create(app, false).getOib());
        assertEquals(150, importedKava().getCijena());
    }

    @Test
    public void theDeleteChoiceTickedAfterPickingTheXmlOnDriveIsUsed() throws Exception {
        GoogleServer server = GoogleTests.signedIn();
        ((CheckBox) pickXmlOnDrive(server).getView().findViewById(R.id.brisatiPrijeUvozaXml)).setChecked(true);
        next();
        next();
        GoogleTests.await(() -> wizard.isFinishing());
        server.stop();

        // the initial database's articles made way for the file's one
        assertEquals(1, app.getDaoSession().getArtikliDao().count());
    }
}

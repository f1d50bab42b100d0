package co.torrafen.fiskal.fiskalizacija;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Narudzbe;
import co.torrafen.fiskal.dao.NarudzbeHdr;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.ui.activity.NarudzbaActivity;
import co.torrafen.fiskal.ui.fragment.NarudzbaFragment;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.util.SimpleProtector;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.function.BooleanSupplier;

import standin.RawPrinterServer;

/** Certificates made at run time with the JDK's keytool, orders and invoices made as the checkout makes them. */
public final class FiskalTestSupport {
    public static final String PASSWORD = "lozinka1";
    /** A valid OIB (check digit 3) in the subject, a demo issuer (self-signed). */
    public static final String DNAME = "CN=Fina Demo FISKAL 1, O=TEST D.O.O. HR12345678903, C=HR";

    private FiskalTestSupport() {
    }

    public static File keystore(String dname) throws Exception {
        File file = new File(System.getProperty("java.io.tmpdir"), "fiskal-" + Math.abs(dname.hashCode()) + ".pfx");
        if (!file.exists()) {
            File tmp = File.createTempFile("fiskal", ".pfx");
            tmp.delete();
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", tmp.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD,
                    "-alias", "fiskal", "-keyalg", "RSA", "-keysize", "2048", "-validity", "365", "-dname", dname)
                    .inheritIO().start();
            if (p.waitFor() != 0) throw new IllegalStateException("keytool");
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /**
     * Saves the certificate as the setup wizard does and points the CIS address at the stand-in
     * (a null address leaves the app's default).
     */
    public static void install(FiskalApplicationBase app, String dname, String cisUrl) throws Exception {
        Files.copy(keystore(dname).toPath(), new File(app.getFilesDir(), Common.CERTIFIKAT_FILE_NAME).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        FiskalPreferences prefs = FiskalPreferences.getInstance(app);
        prefs.saveString(R.string.key_password, SimpleProtector.encrypt(PASSWORD));
        prefs.saveString(R.string.key_mode, Common.MODE_NORMAL);
        prefs.saveString(R.string.key_cis_url, cisUrl);
    }

    /** One order line of the given price (cents), turned into an invoice by Common.createInvoice. */
    public static Racuni invoice(FiskalApplicationBase app, long cijena, long idNacinaPlacanja, Date datum) throws Exception {
        DaoSession session = app.getDaoSession();
        Artikli artikl = new Artikli();
        artikl.setNaziv("Kava " + cijena);
        artikl.setSifra("K" + cijena);
        artikl.setCijena(cijena);
        artikl.setIdPorezneGrupe(4L);
        session.getArtikliDao().insert(artikl);
        NarudzbeHdr hdr = new NarudzbeHdr();
        hdr.setIdOperateri(1L);
        session.getNarudzbeHdrDao().insert(hdr);
        session.getNarudzbeDao().insert(new Narudzbe(null, 200, cijena, 0, 1, null, true, 1L, artikl.getId(), 4L, 0, hdr.getId()));
        session.clear();
        return Common.createInvoice(app, app.getFiskalCertificate(), session,
                session.getNarudzbeHdrDao().load(hdr.getId()).getNarudzbe(), 1L, idNacinaPlacanja, datum, null, 0,
                null, "1", false, Common.FormatRacuna.Maloprodajni, null, null, false, null);
    }

    /** An order of two coffees at 2.50 on the checkout's own header, open in the order screen. */
    public static NarudzbaActivity openOrder(FiskalApplicationBase app) {
        DaoSession session = app.getDaoSession();
        Artikli artikl = new Artikli();
        artikl.setNaziv("Kava");
        artikl.setCijena(250);
        session.getArtikliDao().insert(artikl);
        NarudzbeHdr hdr = NarudzbaFragment.findOrCreateHeader(session, 1L, 0);
        Narudzbe stavka = new Narudzbe();
        stavka.setIdNarudzbeHdr(hdr.getId());
        stavka.setIdArtikli(artikl.getId());
        stavka.setKolicina(200);
        stavka.setCijena(250);
        session.getNarudzbeDao().insert(stavka);

        return Robolectric.buildActivity(NarudzbaActivity.class,
                new Intent(app, NarudzbaActivity.class).putExtra(NarudzbaActivity.EXTRA_ID_NARUDZBE, hdr.getId())).setup().get();
    }

    /** Idles the main looper (where fiscalization results land) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** What the printer stand-in has received so far, as text (for a waitFor condition). */
    public static String received(RawPrinterServer printer, Charset charset) {
        try {
            return new String(printer.received(), charset);
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}

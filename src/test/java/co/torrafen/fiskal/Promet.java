package co.torrafen.fiskal;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Narudzbe;
import co.torrafen.fiskal.dao.PorezneGrupe;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;
import co.torrafen.fiskal.fiskalizacija.FiskalTestSupport;
import co.torrafen.fiskal.fiskalizacija.hr.FiskalCertificateHr;
import co.torrafen.fiskal.util.Common;


import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A day's turnover for tests: articles, tax groups and invoices made the way checkout makes them
 * (Common.createInvoice), signed with a self-signed certificate stored as the wizard stores it.
 */
public class Promet {
    public static final String OIB = "12345678903";

    public final FiskalApplicationBase app;
    public final DaoSession session;
    public final FiskalPreferences prefs;
    private final FiskalCertificate certificate;

    public Promet() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        app = (FiskalApplicationBase) RuntimeEnvironment.getApplication();
        session = app.getDaoSession();
        // its start-up message, already posted, reaches the application before anything else
        shadowOf(Looper.getMainLooper()).idle();
        prefs = FiskalPreferences.getInstance(app);
        prefs.saveBoolean(R.string.key_pdv_je_u_sustavu, true);
        prefs.saveString(R.string.key_oib_poduzetnika, OIB);
        prefs.saveString(R.string.key_oznaka_pp, "PP1");
        prefs.saveString(R.string.key_oznaka_npu, "1");
        FiskalTestSupport.install(app, "CN=FISKAL 1, O=TVRTKA " + OIB + ", OU=DEMO", null);
        // The key's password is the store's (CountryHr.openCertificate passes none, which the JDK's
        // PKCS12 refuses).
        certificate = new FiskalCertificateHr(app, new FileInputStream(new File(app.getFilesDir(), Common.CERTIFIKAT_FILE_NAME)),
                FiskalTestSupport.PASSWORD, null, FiskalTestSupport.PASSWORD);
    }

    public PorezneGrupe porez(String naziv, int stopaPdv) {
        PorezneGrupe p = new PorezneGrupe();
        p.setNaziv(naziv);
        p.setStopaPdv(stopaPdv);
        session.getPorezneGrupeDao().insert(p);
        return p;
    }

    public Artikli artikl(String sifra, String naziv, long cijena, PorezneGrupe porez) {
        Artikli a = new Artikli();
        a.setSifra(sifra);
        a.setNaziv(naziv);
        a.setJmj("kom");
        a.setCijena(cijena);
        a.setIdPorezneGrupe(porez.getId());
        session.getArtikliDao().insert(a);
        return a;
    }

    /** One piece of each article, paid by the given payment method, at the given time. */
    public Racuni racun(long nacinPlacanja, Date datum, Artikli... artikli) throws Exception {
        List<Narudzbe> stavke = new ArrayList<>();
        for (Artikli a : artikli) {
            Narudzbe n = new Narudzbe(null, 100, a.getCijena(), null, 0, null, true, 1L, a.getId(), a.getIdPorezneGrupe(), 0, 0);
            n.attachDaoSession(session);
            stavke.add(n);
        }
        return Common.createInvoice(app, certificate, session, stavke, 1L, nacinPlacanja, datum, null, 0,
                null, prefs.getOznakaNpu(), false, Common.FormatRacuna.Maloprodajni, null, null, false, null);
    }
}

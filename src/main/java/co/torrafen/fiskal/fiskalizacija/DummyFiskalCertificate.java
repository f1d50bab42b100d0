/*
 * A FiskalCertificate variant that contacts no service. Fiscalization completes at once through
 * finishFiscalization with no error, premises registration only posts the event that needs no
 * registration, and echo does nothing. The constructors just pass the keystore arguments to the
 * base class.
 */
package co.torrafen.fiskal.fiskalizacija;

import android.content.Context;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.PrijavePp;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.fiskalizacija.events.PrijavaPoslovnogProstoraResponseEventHrBezPrijavePp;

import java.io.IOException;
import java.io.InputStream;

/**
 * Certifikat za države bez fiskalizacije: ništa se ne šalje, račun se odmah zaključuje.
 */
public class DummyFiskalCertificate extends FiskalCertificate {

    public DummyFiskalCertificate(Context ctx, String filePath, String password, String aliasKlj, String passkljuca)
            throws FiskalCertificateException, IOException {
        super(ctx, filePath, password, aliasKlj, passkljuca);
    }

    public DummyFiskalCertificate(Context ctx, InputStream ksis, String password, String aliasKlj, String passkljuca)
            throws FiskalCertificateException, IOException {
        super(ctx, ksis, password, aliasKlj, passkljuca);
    }

    @Override
    public void sendEcho(DaoSession dao) {
        // nema servisa
    }

    @Override
    protected String getSignatureAlgorithm() {
        return "SHA1withRSA";
    }

    @Override
    public boolean isDemo() {
        // Reported as demo whatever the keystore holds.
        return true;
    }

    /**
     * Vraća OIB iz postavki, da ga create ne prebriše.
     */
    @Override
    public String getOib() {
        // Returns null when no OIB has been saved in preferences.
        return preferences.getString(R.string.key_oib_poduzetnika, null);
    }

    @Override
    public String getSubject() {
        return "";
    }

    @Override
    protected boolean doFiskalize(boolean naknadno, DaoSession dao, Racuni racun,
                                  RacunIspisNakonFiskalizacije.RacunOdrediste odrediste, String drugaKopija) {
        // No JIR or fiscalization time is set on racun. finishFiscalization runs directly on the
        // calling thread with a null error, and the naknadno flag has no effect.
        finishFiscalization(dao, racun, odrediste, drugaKopija, null);
        return true;
    }

    @Override
    public void sendPrijavaPp(DaoSession dao, PrijavePp prijavePp) {
        // Nothing is stored for prijavePp and it is not marked as sent.
        FiskalApplicationBase.getEventBus().post(new PrijavaPoslovnogProstoraResponseEventHrBezPrijavePp());
    }

    @Override
    public String createMessage(Racuni racun, FiskalPreferences prefs) {
        return "";
    }
}

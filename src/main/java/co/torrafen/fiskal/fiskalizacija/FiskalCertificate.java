/*
 * Wraps a PKCS12 keystore that holds a fiscal signing certificate and drives the fiscalization of
 * invoices (Racuni) with it. Subclasses supply the country-specific message building, signature
 * algorithm and sending. The static create methods choose demo or production mode, open the
 * keystore through FiskalApplicationBase.mCountry and write the certificate's OIB and demo flag
 * back to preferences. Either constructor loads the keystore first, and getKey, getCertificate,
 * sign and getKeyManagers then rely on the alias and passwords that loading records.
 * fiskalizeRacun, fiskalizeLater and fiskalize all lead to the subclass's doFiskalize.
 * finishFiscalization records the outcome on the invoice, notifies the user, prints and queues a
 * spreadsheet upload.
 */
package co.torrafen.fiskal.fiskalizacija;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.PrijavePp;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.dao.RacuniDao;
import co.torrafen.fiskal.jobs.SpreadsheetUploadJob;
import co.torrafen.fiskal.ui.activity.KontrolnaTrakaActivity;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.util.Notifikacije;
import co.torrafen.fiskal.util.SimpleProtector;
import co.torrafen.fiskal.webservice.NewVersion;

import timber.log.Timber;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * Razred koji enkapsulira fiskalni certifikat.
 *
 */
public abstract class FiskalCertificate
{
    /**
     * Checked exception for failures in keystore loading, signing, message building and
     * certificate creation; create puts a localized error text in front of the cause.
     */
    public static class FiskalCertificateException extends Exception
    {
        public FiskalCertificateException(String message) {
            super(message);
        }

        public FiskalCertificateException(Exception e)
        {
            super(e);
        }

        public FiskalCertificateException(String message, Exception e) {
            super(message, e);
        }
    }

    /**
     * Set only by loadKeyStore. Every certificate and key lookup in this class uses the entry
     * under alias, which is chosen automatically when none is passed in.
     */
    private KeyStore keyStore;
    private String alias;
    /**
     * Opens the keystore. getKey also uses it as the key password when keyPassword is null, and
     * getKeyManagers always uses it.
     */
    private String keyStorePassword;
    private String keyPassword;

    protected final EventBus eventBus = FiskalApplicationBase.getEventBus();
    /**
     * Single-thread executor, so version checks queued by finishFiscalization run one after
     * another and off the caller's thread.
     */
    protected ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Context context;
    protected final FiskalPreferences preferences;

    public abstract void sendEcho(DaoSession dao) throws FiskalException;

    protected abstract String getSignatureAlgorithm();

    public abstract boolean isDemo() throws KeyStoreException;

    /**
     * Returns the end of the validity period of the certificate under the current alias; a
     * keystore must already be loaded.
     */
    public Date getExpiryDate() throws KeyStoreException {
        X509Certificate cert = (X509Certificate)keyStore.getCertificate(alias);
        return cert.getNotAfter();
    }

    public abstract String getOib() throws KeyStoreException;

    public abstract String getSubject();

    /**
     * naknadno is false when called from fiskalizeRacun and true from fiskalizeLater.
     * fiskalizeRacun returns the boolean result, and NaknadnoFiskalizirajService counts only true
     * as a success.
     */
    protected abstract boolean doFiskalize(boolean naknadno, DaoSession dao, Racuni racun,
                                           RacunIspisNakonFiskalizacije.RacunOdrediste odrediste,
                                           String drugaKopija) throws FiskalException;

    public abstract void sendPrijavaPp(DaoSession dao, PrijavePp prijavePp) throws FiskalException;

    /**
     * Redni broj sljedećeg računa za zadani NPU.
     * Vrijednost 1 se koristi ako je zadnji račun izdan u ranijoj godini.
     *
     * @param dao    objekt ORM baze
     * @param trenutniPoslovniBroj broj koji se vraća ako za NPU još nema računa
     * @param nazivNpu Naziv NPU za koji se računa slijedeći broj
     * @param trenutnaGodina godina koja se koristi
     * @return broj sljedećeg računa
     */
    public static synchronized long nextSequenceNumber(DaoSession dao,
                                                       long trenutniPoslovniBroj, String nazivNpu, int trenutnaGodina)
    {
        // dohvati zadnji račun za NPU
        List<Racuni> zadnjiRacun = dao.getRacuniDao().queryBuilder().where(RacuniDao.Properties.OznakaNpuString.eq(nazivNpu))
                .orderDesc(RacuniDao.Properties.DatumVrijeme).limit(1).build().list();

        // The method is synchronized on the class, so two callers cannot read the same newest
        // invoice and hand out the same number. Example: if the newest invoice of the current year
        // is number 41, the result is 42. If the newest invoice is from an earlier year, the
        // result is 1. If the NPU has no invoice, trenutniPoslovniBroj is returned unchanged.
        if (zadnjiRacun.size() > 0)
        {
            Racuni zadnji = zadnjiRacun.get(0);

            // Numbering stops with an exception when the device clock reads earlier than the
            // newest invoice for this NPU, that is, the one found by ordering on DatumVrijeme
            // descending.
            if(Calendar.getInstance().getTime().before(zadnji.getDate()))
            {
                throw new IllegalStateException(FiskalApplicationBase.getStringResource(R.string.datum_vrijeme_prije_zadnjeg_racuna));   
            }

            if (zadnji.getDate().getYear() < trenutnaGodina) // first ever invoice in the new year
            {
                return 1;
            }

            // vrati slijedeći broj
            return zadnji.getInvoiceNumber() + 1;
        }

        return trenutniPoslovniBroj;
    }

    /**
     * Records the alias and both passwords before loading, then reads the stream as PKCS12. When
     * no alias is given, it walks the aliases and keeps the first one that is a key entry. Any
     * failure is wrapped in FiskalCertificateException, including a bad password, a corrupt
     * stream, or running out of aliases before a key entry turns up (NoSuchElementException from
     * nextElement).
     */
    private void loadKeyStore(InputStream ksis, String password, String keyAlias, String keyPassword) throws FiskalCertificateException
    {
        alias = keyAlias;
        this.keyPassword = keyPassword;
        keyStorePassword = password;

        try
        {
            keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(ksis, password.toCharArray());

            if (alias == null)
            {
                // first key has to do
                Enumeration<String> aliases = keyStore.aliases();

                do
                {
                    alias = aliases.nextElement();
                    Timber.d("alias %s", alias);
                }
                while (!keyStore.isKeyEntry(alias));
            }
        }
        catch (Exception ex)
        {
            throw new FiskalCertificateException(ex);
        }

        // Final guard that an alias was resolved before the certificate is used.
        if (alias == null)
            throw new FiskalCertificateException("key alias not found in the keystore");
    }


    /**
     * Kreira (demo ili produkcijski) certifikat
     */
    public static FiskalCertificate create(Context context)  throws FiskalCertificateException
    {
        // Any stored mode other than Common.MODE_NORMAL gives a demo certificate, and that
        // includes the MODE_TRAINING default used when nothing is stored.
        FiskalPreferences prefs = FiskalPreferences.getInstance(context);

        String mode = prefs.getString(R.string.key_mode, Common.MODE_TRAINING);
        return create(context, !Common.MODE_NORMAL.equals(mode));
    }


    public static FiskalCertificate create(Context context, boolean demo) throws FiskalCertificateException
    {
        FiskalPreferences prefs = FiskalPreferences.getInstance(context);

        FiskalCertificate cert;

        try
        {
            // The demo certificate is the demo_cert.pfx asset, opened with a password from string
            // resources; null is passed for both the alias and the key password.
            if (demo)   // demo (test) mode
            {
                String demoPassword = context.getString(R.string.password_demo_cert);
                cert = FiskalApplicationBase.mCountry.openCertificateFile(context, "demo_cert.pfx",
                        demoPassword, null, null);
            }
            else   // production mode
            {
                // The production certificate is read from the app's private files directory. The
                // stored password preference goes through SimpleProtector.decrypt before it is
                // used.
                String path = context.getFilesDir() + File.separator + Common.CERTIFIKAT_FILE_NAME;
                InputStream ksis = new FileInputStream(path);
                String password = SimpleProtector.decrypt(prefs.getString(R.string.key_password, null));
                cert = FiskalApplicationBase.mCountry.openCertificate(context, ksis, password, null, null);
                ksis.close();
            }

            // Each successful create overwrites the stored OIB and demo flag, so they follow
            // whichever certificate was opened last. A null from the country's open method is
            // returned as is, and preferences are left unchanged.
            if (cert != null)
            {
                prefs.saveString(R.string.key_oib_poduzetnika, cert.getOib());
                prefs.saveBoolean(R.string.key_demo_cert, cert.isDemo());
            }
            return cert;
        }
        catch (Exception ex)
        {
            // Every failure, from a missing file to a wrong password, becomes one
            // FiskalCertificateException. Its message joins the localized error text, the
            // exception's toString and its message.
            String poruka = context.getString(R.string.errNeispravan_ili_nepostojeci_certifikat_) + ex + " " + ex.getMessage();
            throw new FiskalCertificateException(poruka, ex);
        }
    }

    /**
     * Kreira certifikat iz datoteke u assets.
     * Datoteka mora biti u PKCS12 formatu.
     *
     * @param ctx        context implementacije
     * @param filePath   putanja do datoteke
     * @param password   password za dekodiranje datoteke
     * @param aliasKlj   alias ključa za privatni ključ
     * @param passkljuca password privatnog ključa
     */
    public FiskalCertificate(Context ctx, String filePath, String password, String aliasKlj, String passkljuca)
            throws FiskalCertificateException, IOException
    {
        context = ctx;
        preferences = FiskalPreferences.getInstance(context);

        // Loads the keystore from the named asset. An asset that cannot be opened raises
        // IOException, and a bad keystore raises FiskalCertificateException.
        loadFromAssets(ctx, filePath, password, aliasKlj, passkljuca);
    }

    /**
     * Kreira certifikat iz InputStream-a
     * Datoteka mora biti u PKCS12 formatu.
     *
     * @param ctx        context implementacije
     * @param ksis       ulazni tok s datotekom certifikata
     * @param password   password za dekodiranje datoteke
     * @param aliasKlj   alias ključa za privatni ključ
     * @param passkljuca password privatnog ključa
     */
    public FiskalCertificate(Context ctx, InputStream ksis, String password, String aliasKlj,
                             String passkljuca)
            throws FiskalCertificateException, IOException
    {
        context = ctx;
        preferences = FiskalPreferences.getInstance(context);

        loadKeyStore(ksis, password, aliasKlj, passkljuca);
    }

    /**
     * Dohvat certifikata predstavljenog ovom klasom
     */
    public X509Certificate getCertificate()  throws KeyStoreException
    {
        // Guards calls made before any keystore was loaded; getKey has the same check.
        if (keyStore == null)
        {
            throw new IllegalStateException("keystore not loaded");
        }
        return (X509Certificate) keyStore.getCertificate(alias);
    }

    /**
     * Vraća key manager za razmjenu ključeva SSL (SSL handshake)
     */
    public KeyManager[] getKeyManagers() throws NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException
    {
        // The X509 factory is initialised with the keystore password, so keyPassword plays no part
        // here. The returned managers present this certificate as the client key during the SSL
        // handshake.
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
        keyManagerFactory.init(keyStore, keyStorePassword.toCharArray());
        return keyManagerFactory.getKeyManagers();
    }


    public abstract String createMessage(Racuni racun, FiskalPreferences prefs)
            throws FiskalCertificateException;

    /**
     * Dohvat ključa certifikata predstavljenog ovom klasom
     */
    public Key getKey() throws UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException   
    {
        if (keyStore == null)
        {
            throw new IllegalStateException("keystore not loaded");
        }
        // With no separate key password, the key is requested with the keystore password.
        if (keyPassword != null)
        {
            return keyStore.getKey(alias, keyPassword.toCharArray());
        }
        else
        {
            return keyStore.getKey(alias, keyStorePassword.toCharArray());
        }
    }

    /**
     * Učitava certifikat iz datoteke u assets.
     * Datoteka mora biti u PKCS12 formatu.
     *
     * @param ctx        context implementacije
     * @param filePath   putanja do datoteke
     * @param password   password za dekodiranje datoteke
     * @param aliasKlj   alias ključa za privatni ključ
     * @param passkljuca password privatnog ključa
     * @throws FiskalCertificateException loš certifikat
     * @throws IOException                greška u inputstream
     */
    public void loadFromAssets(Context ctx, String filePath, String password, String aliasKlj,
                               String passkljuca)
            throws FiskalCertificateException, IOException
    {
        InputStream ksis = ctx.getAssets().open(filePath);
        loadKeyStore(ksis, password, aliasKlj, passkljuca);
    }

    /**
     * Potpiše poruku privatnim ključem certifikata.
     *
     * @param data bytovi koji se šalju i koje treba potpisati
     */
    public byte[] sign(byte[] data) throws FiskalCertificateException
    {
        try
        {
            // The algorithm name comes from the subclass, and the key is the private key under the
            // current alias, fetched through getKey. Any failure is wrapped in
            // FiskalCertificateException, including a key that is not a PrivateKey.
            Signature sig = Signature.getInstance(getSignatureAlgorithm());

            PrivateKey key = (PrivateKey) getKey();
            sig.initSign(key);

            sig.update(data);

            return sig.sign();
        }
        catch (Exception e)
        {
            throw new FiskalCertificateException(e);
        }
    }

    /**
     * Obavljanje fiskalizacije računa
     */
    public boolean fiskalizeRacun(final DaoSession domena,
                               final Racuni racun, RacunIspisNakonFiskalizacije.RacunOdrediste odrediste,
                               String drugaKopija) throws FiskalException
    {
        // Immediate fiscalization: calls doFiskalize with naknadno=false and returns its success
        // flag.
        return doFiskalize(false, domena, racun, odrediste, drugaKopija);
    }

    /**
     * Kreiranje naknadnog fiskalizacijskog zahtjeva
     */
    public void fiskalizeLater(final DaoSession domena, final Racuni racun, RacunIspisNakonFiskalizacije.RacunOdrediste odrediste, String drugaKopija) throws FiskalException
    {
        // Same call as fiskalizeRacun but with naknadno=true; the success flag is dropped.
        doFiskalize(true, domena, racun, odrediste, drugaKopija);
    }

    public void fiskalize(DaoSession dao, long racunId, 
                          RacunIspisNakonFiskalizacije.RacunOdrediste printFor,
                          String drugaKopija) throws FiskalException {

        Racuni racun = dao.getRacuniDao().load(racunId);

        // A destination of "ask every time" is rejected before any work is done; a concrete
        // destination or null passes this check.
        if (printFor == RacunIspisNakonFiskalizacije.RacunOdrediste.PITAJ_SVAKI_PUT) {
            throw new FiskalException(context.getString(R.string.errNeispravno_odrediste_racuna));
        }

        // transakcijski računi se fiskaliziraju samo ako je tako postavljeno
        boolean fiskaliziraj = FiskalApplicationBase.mCountry.isFiscalizationActive() &&
                (!racun.getPaymentMethod().getOznakaf().equalsIgnoreCase(Common.NACINP_TIP_TRANSAKCIJSKI) ||
                        preferences.getBoolean(R.string.key_fiskaliziraj_transakcijske, context.getResources().getBoolean(R.bool.fiskaliziraj_transakcijske_default)));

        // Example: with fiscalization active, a transactional payment and the preference off,
        // fiskaliziraj is false. The invoice then goes straight to finishFiscalization with no
        // exception, which takes the success branch. With the preference on, or with any other
        // payment method, the invoice goes through fiskalizeLater, that is, doFiskalize with
        // naknadno=true.
        if (fiskaliziraj) {
            // Trebamo fiskalizirati
            fiskalizeLater(dao, racun, printFor, drugaKopija);
        }
        else
        {
            Log.i("FiskalPhone", "račun bez fiskalizacije");
            finishFiscalization(dao, racun, printFor, drugaKopija, null);
        }
    }

    protected void finishFiscalization(final DaoSession domena, final Racuni racun,
                                       RacunIspisNakonFiskalizacije.RacunOdrediste odrediste,
                                       String drugaKopija, Exception ex)
    {
        // The version check is handed to the single-thread executor so the rest of this method
        // does not wait for it.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                new NewVersion(context).checkVersionAndDownloadIfRequired();
            }
        });

        // Notification text for both outcomes: the prefix resource followed by the invoice number
        // from buildNumber.
        String obavijestPoruka = context.getString(R.string.notifcation_racun_fiskaliziran_prefix) + " " + racun.buildNumber();

        // A null exception means success. The invoice is marked fiscalized with the JIR and
        // fiscalization time already stored on it, the notification shows that JIR, and a
        // broadcast tells the control-strip screen to refresh.
        if (ex == null)
        {
            FiskalApplicationBase.getAnalytics().logEvent("RACUN_FISKALIZACIJA_SUCCESS");
            markFiscalized(racun, racun.getJir(), racun.getVrijemeFiskalizacije());
            Notifikacije.showRacunNotification(context, racun, obavijestPoruka, racun.getJir());

            // refreshaj prikaz kontrolne trake
            Intent local = new Intent();
            local.setAction(context.getString(R.string.key_broadcast_action_fiskalizacija_refresh));
            context.sendBroadcast(local);
        }
        else
        {
            // On failure, the invoice notification shows the "JIR unavailable" text and the
            // invoice is marked not fiscalized with the exception message. A second notification
            // is then posted that opens KontrolnaTrakaActivity.
            FiskalApplicationBase.getAnalytics().logEvent("RACUN_FISKALIZACIJA_FAILURE");

            Notifikacije.showRacunNotification(context, racun, obavijestPoruka, context.getString(R.string.Fiskalizacija_jir_nedostupan_notification));
            markNotFiscalized(racun, ex.getMessage());

            Notifikacije not = new Notifikacije(context);

            Intent notificationIntent = new Intent(context, KontrolnaTrakaActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            // Id 7 is the same id NaknadnoFiskalizirajService uses for its progress notification,
            // so whichever is posted later replaces the other.
            not.showNotification(7,
                    context.getString(R.string.Fiskalizacija_naknadnaFiskalizacija_notification),
                    context.getString(R.string.Fiskalizacija_naknadnaFiskalizacija_text_notification),
                    R.drawable.ic_stat_jir_error, false, pendingIntent, true);
        }

        // Saves the invoice through the session after the mark methods' own racun.update(), before
        // printing reads it.
        domena.update(racun);

        // objedinjena obrada ispisa, slanja emaila i slanja ispisa na štampač
        if (odrediste != null) {
            // Runs only when odrediste is non-null; a null destination skips printing, e-mailing
            // and printer output.
            new RacunIspisNakonFiskalizacije(context, domena, racun).process(odrediste, drugaKopija);
        }

        // An upload job is queued only when a spreadsheet id is stored; a null or empty id skips
        // the upload.
        String spreadsheetId = FiskalApplicationBase.getPrefs().getString(R.string.key_racuni_data_file_id, null);
        if (!TextUtils.isEmpty(spreadsheetId)) {
            SpreadsheetUploadJob.enqueue(context, spreadsheetId);
        }
    }

    /**
     * Replaces the JIR with the localized "unavailable" text, clears the fiscalized flag and keeps
     * the message in greske. The invoice then matches the Fiskaliziran-not-true filter in
     * NaknadnoFiskalizirajService.getRacuniToFiskalize.
     */
    public static void markNotFiscalized(Racuni racun, String poruka)
    {
        Log.w("FiskalPhone", "neuspješna fiskalizacija " + poruka);
        FiskalApplicationBase.getAnalytics().trackEvent("rad", "Račun kreiran", "JIR nedostupan");

        racun.setJir(FiskalApplicationBase.getStringResource(R.string.Fiskalizacija_jir_nedostupan_jir_replacement_text));
        racun.setFiskaliziran(false);
        racun.setGreske(poruka);
        racun.update();
    }

    /**
     * A null issue time is logged as "-" and stored as null. The country-locale date format is
     * used only for the log line.
     */
    public static void markFiscalized(Racuni racun, String jir, Date vrijemeIzdavanja)
    {
        Log.i("FiskalPhone", "Jir: " + jir + " Datum:" +
                (vrijemeIzdavanja == null ? "-" :
                        SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.MEDIUM, FiskalApplicationBase.mCountry.getLocale())
                                .format(vrijemeIzdavanja)));

        FiskalApplicationBase.getAnalytics().trackEvent("rad", "Račun kreiran", "Fiskaliziran");

        racun.setJir(jir);
        racun.setFiskaliziran(true);
        racun.setVrijemeFiskalizacije(vrijemeIzdavanja);
        racun.update();
    }

    /**
     * Only a send without exception is recorded: the send time is stamped and the record inserted.
     * A failed send stores nothing.
     */
    public void markPrijavaPpSent(DaoSession dao, PrijavePp prijavaPp, Exception ex)
    {
        if (ex == null)
        {
            prijavaPp.setDatumVrijemeSlanja(Calendar.getInstance().getTime());
            dao.insert(prijavaPp);
        }
    }
}

/*
 * Sets up app-wide static state when the process starts and then opens the database for the stored
 * working mode on a background thread. onCreate does this in order: it resolves the build flavour
 * and country, applies the locale, and creates the event bus. It then caches resources,
 * preferences and the package name, starts analytics and records crash keys. switchDaoSession
 * picks a database for the mode, builds a new DaoSession and reports the result to a Handler.
 * getDaoSession blocks on the shared lock until a session exists. The static accessors read fields
 * that onCreate assigns, so they work only after it has run.
 */
package co.torrafen.fiskal;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.FileProvider;

import net.openid.appauth.AppAuthConfiguration;

import net.openid.appauth.browser.BrowserDenyList;
import net.openid.appauth.browser.Browsers;
import net.openid.appauth.browser.VersionRange;
import net.openid.appauth.browser.VersionedBrowserMatcher;

import co.torrafen.fiskal.dao.DaoMaster;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.PostavkeDao;
import co.torrafen.fiskal.dao.RacuniDao;
import co.torrafen.fiskal.db.FiskalOpenHelper;
import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;
import co.torrafen.fiskal.push.RegistrationIntentService;
import co.torrafen.fiskal.service.NotificationHelper;
import co.torrafen.fiskal.util.AnalyticsFiskalphone;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.uvoz_izvoz.gd.UvozGD;
import co.torrafen.fiskal.versions.Country;
import co.torrafen.fiskal.versions.Flavours;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Locale;

import net.openid.appauth.AuthorizationService;

import timber.log.Timber;

public abstract class FiskalApplicationBase extends FiskalMultidexApplicationBase{
  public static FiskalPreferences mPrefs;
  protected static Resources resources;
  protected static String packageName;
  private static AnalyticsFiskalphone analytics;
  private static EventBus eventBus;
  /**
   * Monitor that serializes database switching and is used for wait/notify between
   * switchDaoSession's worker thread and getDaoSession.
   */
  private static final Object lock = new Object();

  public static Country mCountry;

  public static Flavours.Price flavourPrice = BuildConfig.PRICE;

  public static Flavours.Country flavourCountry;
  public static Flavours.Partner flavourPartner;

  /**
   * Volatile because the worker thread, the result handler and getDaoSession callers all write or
   * read it from different threads.
   */
  private volatile DaoSession daoSession;

  public FiskalApplicationBase() {
    super();
  }


  @Override
  public void onCreate() {
    try {
      // valueOf throws IllegalArgumentException when the build string matches no enum constant,
      // which is rethrown here so the app stops at startup.
      flavourCountry= Flavours.Country.valueOf(BuildConfig.FLAVOR_country);
      flavourPartner= Flavours.Partner.valueOf(BuildConfig.FLAVOR_partner);
    }catch (IllegalArgumentException ex) {
      throw new RuntimeException("product flavour not recognized "+BuildConfig.FLAVOR);
    }

    // Prefixes every tag, so a tag "Sync" is logged as "Fiskalphone:Sync".
    Timber.plant(new Timber.DebugTree() {
      @Override
      protected void log(int priority, String tag, String message, Throwable t) {
        super.log(priority, "Fiskalphone:" + tag, message, t);
      }
    });

    // Must come before applyLocale, which reads the locale from mCountry.
    mCountry = flavourCountry.createCountry();
    applyLocale(this);

    NotificationHelper.createChannel(this);
    eventBus = new EventBus();

    Log.d("FiskalPhone", "FiskalApplicationBase onCreate");
    // These static fields are assigned before loadWorksheetNames, which reaches resources through
    // getStringArray.
    resources = getResources();
    mPrefs = FiskalPreferences.getInstance(this);
    packageName = getPackageName();

    super.onCreate();

    initAnalytics();
    loadWorksheetNames();
    RegistrationIntentService.start(this);

    try {
      TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
      String carrierName = telephonyManager.getNetworkOperatorName();

      FirebaseCrashlytics inst = FirebaseCrashlytics.getInstance();
      inst.setCustomKey("operator", carrierName);
      inst.setCustomKey("android_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
      // Joins three identifiers with slashes, falling back to "?" for the first two, e.g. "?/?/"
      // followed by the device mark when nothing is configured.
      inst.setCustomKey("POS", mPrefs.getString(R.string.key_oib_poduzetnika, "?")+"/"+mPrefs.getString(R.string.key_oznaka_pp, "?")+"/"+mPrefs.getOznakaNpu());
      inst.setCustomKey("email", mPrefs.getString(R.string.key_email, "?"));

      // Creates a single-level "uploads" folder in internal storage. Any exception in this block
      // is shown to the user and startup continues.
      File file = new File(getFilesDir(),"uploads");
      if (!file.exists()){
        file.mkdir();
      }



    } catch (Exception ex){
      Common.showError(this, ex);
    }

    // switchDaoSession only starts a thread here. That thread's own synchronized block proceeds
    // once this block releases the lock.
    synchronized(lock){
      loadDatabase(getMode(mPrefs));
    }

    Log.d("FiskalPhone", "FiskalApplicationBase onCreate finished");
  }

  public void applyLocale(Context context) {
    Locale locale = FiskalApplicationBase.mCountry.getLocale();
    Locale.setDefault(locale);
    Configuration config = new Configuration(getResources().getConfiguration());
    config.locale = locale;
    // The configuration is copied from this application's resources but applied to the given
    // context's resources. The JVM default locale also changes for the whole process.
    context.getResources().updateConfiguration(config, getResources().getDisplayMetrics());

  }


  /**
   * Any browser may run the authorization flow except the Samsung browser's custom tabs up to
   * version 5.3 (matched by its signature set and version range).
   */
  public static AuthorizationService createAuthorizationService(Context context) {
    AppAuthConfiguration appAuthConfig = new AppAuthConfiguration.Builder()
            .setBrowserMatcher(new BrowserDenyList(new VersionedBrowserMatcher(Browsers.SBrowser.PACKAGE_NAME, Browsers.SBrowser.SIGNATURE_SET, true, VersionRange.atMost("5.3"))))
            .build();

    return new AuthorizationService(context, appAuthConfig);
  }


  /**
   * Aplikacija se može prebaciti u druge načine rada osim normalnog - demo mode, trening mode.
   * Ova metoda odrađuje sve potrebno kako bi aplikacija funkcionirala u nekom od prethodno spomenutih
   * načina rada. Rezultat (nova DaoSession ili iznimka) šalje se porukom na zadani handler.
   * @param mode način rada
   * @param handler handler koji prima poruku s rezultatom
   */
  public void switchDaoSession(final String mode, final Handler handler) {

    if (daoSession != null){
      // Clears the existing session's cached entities before the database behind it is replaced.
      // The field still points to the old session until the worker assigns a new one.
      daoSession.clear();
    }

    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        Log.d("FiskalPhone", "switchDaoSession before sync");
        synchronized (lock) {
          // Obtained before the try so that the finally block always has a message to send.
          Message m = handler.obtainMessage();

          try {
            FiskalOpenHelper helper = null;

            // Training uses its own database file, filled with a copy of the normal database. Any
            // mode not matched below falls back to the normal database.
            if (mode.equals(Common.MODE_TRAINING)) {
              helper = new FiskalOpenHelper(FiskalApplicationBase.this, Common.MODE_TRAINING, null);
              helper.copyDatabase(new FileInputStream(getDatabasePath(Common.DBNAME)));
            } else if (mode.equals(Common.MODE_DEMO_KAFIC)) {
              helper = new FiskalOpenHelper(FiskalApplicationBase.this, Common.MODE_DEMO_KAFIC, null);
              helper.copyDatabaseFromResource(R.raw.demo_kafic);
            } else if (mode.equals(Common.MODE_DEMO_FRIZER)) {
              helper = new FiskalOpenHelper(FiskalApplicationBase.this, Common.MODE_DEMO_FRIZER, null);
              helper.copyDatabaseFromResource(R.raw.demo_frizer);
            } else if (mode.equals(Common.MODE_DEMO_PLIN)) {
              helper = new FiskalOpenHelper(FiskalApplicationBase.this, Common.MODE_DEMO_PLIN, null);
              helper.copyDatabaseFromResource(R.raw.demo_plin);
            } else if (mode.equals(Common.MODE_DEMO_AUTOPRAONA)) {
              helper = new FiskalOpenHelper(FiskalApplicationBase.this, Common.MODE_DEMO_AUTOPRAONA, null);
              helper.copyDatabaseFromResource(R.raw.demo_autopraona);
            } else {
              helper = new FiskalOpenHelper(FiskalApplicationBase.this, Common.DBNAME, null);
              File file = new File(helper.getDatabaseFilePath());

              // The initial database is copied only when no normal database file exists yet, so
              // existing data is kept.
              if (!file.exists()) {
                helper.copyDatabaseFromResource(R.raw.inicijalna_baza);
              }
            }

            SQLiteDatabase db = helper.getWritableDatabase();
            DaoMaster daoMaster = new DaoMaster(db);
            daoSession = daoMaster.newSession();

            // For example, in training mode every POSTAVKE row gets the demo OIB and demo_cert 1,
            // and every RACUNI row gets OznakaPP 'DEMO' and Jir '?'. Only the copy is changed,
            // never the normal database file.
            if (!mode.equalsIgnoreCase(Common.MODE_NORMAL)) {
              //da niko ne šalje na porezne - treba i u demo bazama
              db.execSQL("update POSTAVKE set "+ PostavkeDao.Properties.Oib_poduzetnika.columnName +"='"+Common.OIB_DEMO+"', " + PostavkeDao.Properties.Demo_cert.columnName + "=1");
              if (mode.equalsIgnoreCase(Common.MODE_TRAINING)) {
                db.execSQL("update RACUNI set "+RacuniDao.Properties.OznakaPP.columnName+"='DEMO', "+RacuniDao.Properties.Jir.columnName+"='?'");
              }
            }

            if (handler != null) {
              m.what = 1;
              m.obj = daoSession;
            }
          } catch (Exception ex) {
            // On failure what is 0 and obj holds the exception, which loadDatabase's callback
            // casts back and shows.
            FirebaseCrashlytics.getInstance().recordException(ex);
            m.what = 0;
            m.obj = ex;
          } finally {
            // Runs on success and on failure, so a thread blocked in getDaoSession is woken either
            // way.
            m.sendToTarget();
            // budi getDaoSession koji čeka na novu sesiju
            lock.notifyAll();
          }
        }
        Log.d("FiskalPhone", "switchDaoSession after sync");
      }
    };

    // Each call starts a new thread. The lock makes concurrent switches run one after another.
    new Thread(runnable).start();
  }

  public FiskalCertificate getFiskalCertificate() throws FiskalCertificate.FiskalCertificateException {
    return FiskalCertificate.create(this);
  }

  public static EventBus getEventBus() {
    return eventBus;
  }

  public static FiskalPreferences getPrefs() {
    return mPrefs;
  }

  // TODO static instanca
  public static String[] getStringArray(int id){
    return resources.getStringArray(id);
  }

  public static String getStringResource(int id){
    return resources.getString(id);
  }

  public static String getStringByName(String name) {
    // getIdentifier returns 0 when no string resource has that name, so unknown names yield null.
    int resId = resources.getIdentifier(name, "string", packageName);
    if(resId == 0) {
      return null;
    } else {
      return resources.getString(resId);
    }
  }

  private void loadWorksheetNames() {
    // Replaces UvozGD's static list with lower-cased copies of the names from the resource array.
    String[] wsn = getStringArray(R.array.worksheetNames);
    UvozGD.worksheetNames = new ArrayList<String>();
    for (String s : wsn) {
      UvozGD.worksheetNames.add(s.toLowerCase());
    }
  }

  public static Uri getFileUri(Context context, File file) {
    Uri uri;
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      try {
        // Throws IllegalArgumentException when the file lies outside the paths configured for this
        // authority.
        uri = FileProvider.getUriForFile(context, FiskalApplicationBase.getProviderAuthority(), file);
      } catch ( IllegalArgumentException e){
        // TODO ako FileProvider.getUriForFile baci exception,
        //        postavi se novi StrictMode.VmPolicy i vrati se file:// uri
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // An empty builder yields a VM policy with no checks, replacing any policy set before.
        StrictMode.setVmPolicy(builder.build());
        uri = Uri.fromFile(file);
      }
    } else {
      uri = Uri.fromFile(file);

    }
    return uri;
  }

  private void initAnalytics(){
    analytics = new AnalyticsFiskalphone(this);

  }

  public static AnalyticsFiskalphone getAnalytics() {
    return analytics;
  }

  public DaoSession getDaoSession() {
    Log.d("FiskalPhone", "getDaoSession before sync");
    synchronized(lock){
      // Waits at most once. After being woken it returns the current field, which is still null if
      // the first load failed. A call on the main thread during the first load blocks that thread
      // until the worker finishes.
      if(daoSession == null){
        try {
          Log.d("FiskalPhone", "getDaoSession WAIT");
          lock.wait();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
      Log.d("FiskalPhone", "getDaoSession");
      return daoSession;
    }
  }

  private void loadDatabase(String mode) {
    // The Handler is created on the thread running onCreate, so handleMessage runs on that
    // thread's looper after the worker finishes.
    switchDaoSession(mode, new Handler(new Handler.Callback() {
      @Override
      public boolean handleMessage(Message m) {

        if(m.what==1){
          // Repeats the assignment the worker already made, and also passes the new session to
          // analytics.
          daoSession = (DaoSession)m.obj;
          getAnalytics().setDaoSession(daoSession);

        } else {
          Exception ex = (Exception)m.obj;
          Common.showError(getApplicationContext(), ex);
        }
        return true;
      }
    }));


  }

  protected String getMode(FiskalPreferences prefs)  {
    // Reads the stored mode, falling back to the default mode resource when none is saved.
    // Subclasses may override it to choose the startup mode.
    return prefs.getStringRes(R.string.key_mode, R.string.default_mode);
  }

  /**
   * For example "co.torrafen.fiskal.pro.provider"; it must match the authority declared for the
   * FileProvider.
   */
  public static String getProviderAuthority(){
    return BuildConfig.APPLICATION_ID+".provider";
  }
}

/*
 * Runs the main cash-register screen. Article groups appear as swipeable pages with a matching
 * action-bar spinner, and articles that are tapped, found by search or scanned become order lines
 * under the current order header. currentOrder is the shared state: every handler that changes
 * lines or switches orders then calls updateTotals, which reloads lines from the database and
 * redraws either the checkout button or the embedded order fragment. onCreate builds the views and
 * picks or restores the order, onStart and onResume run update and licence checks, and onPause
 * undoes the receiver registration from onResume. Results from other screens and dialogs return
 * through onActivityResult and the listener callbacks, keyed by integer request codes or tags.
 */
package co.torrafen.fiskal.ui.activity;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.ArtikliDao;
import co.torrafen.fiskal.dao.Grupe;
import co.torrafen.fiskal.dao.GrupeDao;
import co.torrafen.fiskal.dao.Narudzbe;
import co.torrafen.fiskal.dao.NarudzbeHdr;
import co.torrafen.fiskal.dao.Operateri;
import co.torrafen.fiskal.dao.PrinteriDao;
import co.torrafen.fiskal.dao.RacuniDao;
import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;
import co.torrafen.fiskal.fiskalizacija.RacunIspisNakonFiskalizacije;
import co.torrafen.fiskal.print.PrinteriRefreshService;
import co.torrafen.fiskal.reports.DnevniIzvjestajActivity;
import co.torrafen.fiskal.reports.ZDnevniPrometListActivity;
import co.torrafen.fiskal.reports.ZizvjestajiListActivity;
import co.torrafen.fiskal.reports.enumIzvjestaj;
import co.torrafen.fiskal.service.InstallNewApkService;
import co.torrafen.fiskal.test.TestActivity;
import co.torrafen.fiskal.ui.fragment.ArtikliListFragment;
import co.torrafen.fiskal.ui.fragment.DaNeDialogFragment;
import co.torrafen.fiskal.ui.fragment.KolicinaDialogFragment;
import co.torrafen.fiskal.ui.fragment.NacinRadaOdabir;
import co.torrafen.fiskal.ui.fragment.NarudzbaFragment;
import co.torrafen.fiskal.ui.fragment.NumpadDialogFragment;
import co.torrafen.fiskal.ui.fragment.StoloviOdabirFragment;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.util.backup.BackupWorker;
import com.google.zxing.integration.android.IntentIntegrator;
import co.torrafen.fiskal.versions.Flavours;
import co.torrafen.fiskal.webservice.CheckLicenseIntentService;
import co.torrafen.fiskal.webservice.License;
import co.torrafen.fiskal.webservice.ResponseVersion;

import java.security.KeyStoreException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

public class BlagajnaActivity extends BazniActivity implements StoloviOdabirFragment.OnStoloviOdabirListener, 
	ActionBar.OnNavigationListener, ArtikliListFragment.OnArtiklSelectedListener, KolicinaDialogFragment.OnKolicinaEditListener,
                                                               NumpadDialogFragment.OnNumpadEditListener, View.OnClickListener, DaNeDialogFragment.OnDaNeDialogListener, NarudzbaFragment.OnReverseChargeListener {
	
	/** Request kod za izmjenu zadnje unesene stavke */
	public static final int REQ_EDIT_ZADNJI_UNOS = 2;
	
	/**
	 * Request code handed to DaNeDialogFragment for the recommended-update prompt; onDaNeOdgovor
	 * matches it to enqueue the APK install check.
	 */
	public static final int REQ_NOVA_VERZIJA = 100;
	/**
	 * Built once in setupGroupPager over the same group list the spinner uses, so pager page i and
	 * spinner item i are the same group.
	 */
	GrupePagerAdapter pagerAdapter;
	/**
	 * Preference file private to this screen, separate from mPrefs. It holds the first-run flag,
	 * the last started version code, the accepted EULA version and the last shown pager page under
	 * "EXTRA_IDGRUPE".
	 */
	SharedPreferences activityPrefs;
	/**
	 * Shown only while the order has at least one line, and only updated in layouts without the
	 * embedded order fragment.
	 */
	View botuniContainer;
	/**
	 * Looked up and given a click listener in onCreate only when the layout contains
	 * R.id.zadnjaStavka.
	 */
	Button lastItemButton;
	ViewGroup lastItemGroup;
    View demoLabel;
	ViewPager articlesPager;
	/**
	 * Locale number format that onCreate fixes to exactly two decimals, so 12.5 shows as 12.50.
	 */
	NumberFormat numberFormat;
    /**
     * Set only when the layout has fragment_narudzba_holder; onNumpadEdit and onDaNeOdgovor call
     * into it.
     */
    private NarudzbaFragment narudzbaFragment;
	
	/**
	 * A new instance is created and registered in every onResume and unregistered in onPause.
	 */
	private RefreshReceiver refreshReceiver;
	private Button checkoutButton;
	private View actionWrapper;
	private TextView actionMessage;
	private Button actionButton;
	private ImageButton hideMessageButton;
	/**
	 * Order header being edited. Login, table selection, emptying the order and returning from
	 * checkout replace it, and its id is saved in onSaveInstanceState so onCreate can reload it.
	 */
	private NarudzbeHdr currentOrder;
    /**
     * True when the layout contains the order fragment container; updateTotals and
     * updateLastItemView then leave the summary views alone and let the fragment show the order.
     */
    boolean hasNarudzbaHolder = false;
    Intent defaultIntent = new Intent();

	/**
	 * Skipped in demo mode. Otherwise it shows a toast when the certificate's expiry date is less
	 * than 30 whole days away, and also when that date has already passed.
	 */
	private void showCertificateExpiryWarning(FiskalCertificate certificate) throws KeyStoreException {
		if (FiskalApplicationBase.mCountry.isDemoMode()) {
			return; // no certificate warnings for demo flavor!
		}
		Date certkDate = certificate.getExpiryDate();
		// Millisecond difference divided down to whole days, truncating toward zero. An expiry
		// 29.9 days ahead gives 29 and triggers the toast; a date 3 days past gives -3 and
		// triggers it too.
		long nDays = (certkDate.getTime() - DateTime.now().toDate().getTime()) / 1000 / 60 / 60 / 24;
		if (nDays < 30) {
			Toast.makeText(this, getString(R.string.certificate_expire_info, SimpleDateFormat.getDateInstance().format(certkDate)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Starts the licence check service only when more than 15 whole minutes have passed since the
	 * stored last-check time. With no stored time the default 0 makes the gap huge, so the first
	 * call always starts it. A gap of 15 minutes 59 seconds truncates to 15 and does nothing.
	 */
	private void checkLicenseIfDue() {
		long currentTime = System.currentTimeMillis();
		long last = mPrefs.getLong(R.string.key_licenca_last_check, 0);
		long nmins = (currentTime - last) / 1000 / 60;
		if (nmins>15){
			CheckLicenseIntentService.start(this);
		}
	}

	/** Ako je birokrat verzija i demo onda zatvori aplikaciju */
	private boolean isBirokratDemo() {
		// Only the partner flavour compared here can return true, and only when the stored licence
		// type is demo; a missing key also counts as demo. onResume finishes the activity when
		// this returns true.
		if (FiskalApplicationBase.flavourPartner != Flavours.Partner.birokrat) return false;
		int tip_licence = mPrefs.getInt(R.string.key_licenca_tip, License.TIP_LICENCE_DEMO);
		if (tip_licence == License.TIP_LICENCE_DEMO)return true;
		return false;
	}

    /**
     * Rebuilds the checkout button label, for example "#5 <label>: 12.50". Amounts are stored in
     * hundredths, so a total of 1250 shows as 12.50. The discount is stored and passed as a
     * percent.
     */
    private void updateTotals(long idOperatera, boolean addAnimation) {
		// A table number of 0 adds no prefix, so an order off-table shows just the label and
		// total.
		StringBuilder sb = new StringBuilder();
		if (currentOrder.getBrojStola().intValue() !=0){
			sb.append('#').append(currentOrder.getBrojStola()).append(" "); // prikazi broj u bottom bar
		}
        sb.append(getString(R.string.ActivityBlagajna_naplata_button_text));
        // Must run before getNarudzbe. Lines are added and deleted through the DAO, and without the
        // reset the cached list would miss them.
        currentOrder.resetNarudzbe(); // ponovno ucitaj stavke iz baze
        List<Narudzbe> stavke = currentOrder.getNarudzbe();
        // With the embedded fragment, the fragment reloads the order by id and the label gets no
        // total; enabling and labelling the button below still run.
        if (hasNarudzbaHolder) {
            narudzbaFragment.loadOrder(currentOrder.getId());
        } else {
            double iznos = 0;
            try {
                // Totals come back in hundredths. If calculateTotals throws FiskalException, the
                // label shows 0.00 while the button stays enabled for a non-empty order.
                long ukupno = Common.calculateTotals(stavke, currentOrder.getDiscountPercent()).total;
                iznos = ukupno / 100.;
            } catch (FiskalException e) {
                // iznos ostaje 0
            }
            botuniContainer.setVisibility(stavke.size() > 0 ? View.VISIBLE : View.GONE);
            sb.append(": ").append(numberFormat.format(iznos));
            updateLastItemView();
            // Slides the button up from one own height below its place into position over 300 ms;
            // the listener methods do nothing.
            if (addAnimation) {
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, checkoutButton.getHeight(), 0);
                translateAnimation.setDuration(300);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {

                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                    }
                });
                checkoutButton.startAnimation(translateAnimation);
            }
        }
		// An empty order disables checkout, so NarudzbaActivity is never started from here without
		// lines.
		checkoutButton.setEnabled(stavke.size() > 0);
		checkoutButton.setText(sb.toString());
	}

	/**
	 * Shows the last line as "quantity X name". Quantity is stored in hundredths, so 250 shows as
	 * "2.50 X Kava". When the line's article can't be loaded, the article id is shown instead of a
	 * name.
	 */
	private void updateLastItemView() {
        if (hasNarudzbaHolder) {
            return; // nepotrebno
        }
		Narudzbe last_stavka = currentOrder.getZadnjaStavka();
		if (last_stavka == null){
			lastItemGroup.setVisibility(View.GONE);
		}else{
			lastItemGroup.setVisibility(View.VISIBLE);
			String info_artikl = last_stavka.getArticle() == null ? ""+last_stavka.getIdArtikli() : last_stavka.getArticle().getNaziv();
			lastItemButton.setText(numberFormat.format(last_stavka.getKolicina()/100F) + " X " +info_artikl);
		}
	}

	/**
	 * The first-run flag is committed before runFirstRunSetup runs, so that setup happens at most
	 * once even if it fails partway.
	 */
	private void runStartupChecks() throws FiskalException{
		if (activityPrefs.getBoolean(getString(R.string.key_je_jednom_pokrenuto), false) == false){
			// prvo pokretanje aplikacije!
			SharedPreferences.Editor editor = activityPrefs.edit();
            editor.putBoolean(getString(R.string.key_je_jednom_pokrenuto), true);
            editor.commit();
            runFirstRunSetup();
        }
        // A missing key gives 0, so a fresh install also passes through runVersionMigration with
        // last_x 0. The new version code is stored only after migration returns, and migration
        // catches its own exceptions, so the version is recorded even when a step failed and that
        // step is not retried.
        int last_x = activityPrefs.getInt(getString(R.string.key_zadnja_pokrenuta_verzija), 0);
        // updatanje app-a
        try {
        	int verzija = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        	if (last_x < verzija) {
        		runVersionMigration(last_x, verzija);
        		// update settings about latest version
        		SharedPreferences.Editor editor = activityPrefs.edit();
        		editor.putInt(getString(R.string.key_zadnja_pokrenuta_verzija), verzija);
        		editor.commit();
        	}
        } catch (PackageManager.NameNotFoundException e) {
            Common.handleException(this, e);
        }
    }

	/**
	 * Clearing the warning flag makes updateLicenceStatus return early on later resumes, unless
	 * that method sees a paid licence and turns the flag back on.
	 */
	private void postponeOffer() {
		// postavi warning da se u buducnosti opet prikazuje
		mPrefs.saveBoolean(R.string.key_licence_warning, false);
		showActionMessage(0, null, null);
		Toast.makeText(this, getString(R.string.toast_naknadna_ponuda), Toast.LENGTH_LONG).show();
	}

	/**
	 * Loads non-deleted groups sorted by order, then name. If any non-deleted article has a
	 * favourite position above 0, a synthetic group with id -2 is put at index 0, which moves
	 * every real group one page to the right. The returned list also feeds the spinner.
	 */
	private List<Grupe> setupGroupPager() {
		List<Grupe> grupe = BlagajnaActivity.this.mDaoSession.getGrupeDao().queryBuilder().where(GrupeDao.Properties.Deleted.notEq(true)).orderAsc(GrupeDao.Properties.Redoslijed, GrupeDao.Properties.Naziv).list();
		long nfavArtikli = BlagajnaActivity.this.mDaoSession.getArtikliDao().queryBuilder().where(ArtikliDao.Properties.FavoritRedoslijed.gt(0), ArtikliDao.Properties.Deleted.notEq(true)).count();
		if (nfavArtikli > 0) {
			Grupe favoritiGrupa = new Grupe();
			favoritiGrupa.setId(-2L);
			favoritiGrupa.setNaziv(getString(R.string.BlagajnaActivityBase_title_favoriti));
			favoritiGrupa.setRedoslijed(0L);
			grupe.add(0, favoritiGrupa);
		}
		articlesPager = findViewById(R.id.artikliPager);
		articlesPager.setPageMargin(15);

		// Keeps the spinner in step with swiping. Selecting only when the index differs avoids
		// re-entering onNavigationItemSelected for a page that is already shown.
		articlesPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			// odabrana stranica: uskladi spinner u action baru
			@Override
			public void onPageSelected(int position) {
				ActionBar actionBar = getSupportActionBar();
				if (actionBar.getSelectedNavigationIndex() != position){
					actionBar.setSelectedNavigationItem(position);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The adapter keeps a reference to this same list, so spinner positions and page positions
		// stay aligned.
		pagerAdapter = new GrupePagerAdapter(this, getSupportFragmentManager(), grupe);
		articlesPager.setAdapter(pagerAdapter);
		return grupe;
	}

	/**
	 * List navigation is turned on only when there is at least one group, and each row shows the
	 * group's name. The stored page index is clamped to 0 when out of range before the pager is
	 * moved; for example, stored 5 with three groups opens page 0.
	 */
	private void setupGroupSpinner(List<Grupe> grupe, int init_position) {
		int initItem=init_position;
		ActionBar supportActionBar = getSupportActionBar();
		if (grupe.size() > 0) {
			supportActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			ArrayAdapter<Grupe> arrayAdapter = new ArrayAdapter<Grupe>(this, R.layout.support_simple_spinner_dropdown_item, android.R.id.text1, grupe){
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					TextView textView = view.findViewById(android.R.id.text1);
					textView.setText(getItem(position).getNaziv());
					return view;
				}
				// Reuses getView so dropdown rows show group names rather than the item's
				// toString.
				@Override
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					return getView(position, convertView, parent);
				}
			};
			supportActionBar.setSelectedNavigationItem(initItem); // ovaj idgrupe iz neznanog razloga zeza?
			supportActionBar.setListNavigationCallbacks(arrayAdapter, this);
		}
		if (init_position<0 || init_position>=grupe.size())init_position =0;
		// postavi idgrupe sa settings-a u items pager
		articlesPager.setCurrentItem(init_position,false);
	}

	
	/** Pritisnuta je grupa artikala iz spinnera */
	@Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
    	// Returns true only when it actually moved the pager. Together with the index check in
    	// onPageSelected, this stops the pager and the spinner from driving each other in a loop.
    	if (articlesPager.getCurrentItem() != itemPosition){
    		// ako se u task bara grupa artikala razlicita od trenutno selektovane
    		// onda promijeni trenutnu
    		articlesPager.setCurrentItem(itemPosition, true);
    		return true;
    	}else{
    		return false; // nismo obradili
    	}
    }

	/** Dodaj artikl u narudzbu */
	@Override
	public void onArtiklSelected(Artikli artikl) {
		// Nothing is added while zabraniRadAkoNemaUvjeta reports true. Articles flagged for
		// quantity entry open the quantity dialog, whose answer arrives in onKolicinaEdit. Other
		// articles add one unit at the article price converted from hundredths (1250 becomes
		// 12.5), merging with the last line when addOrderLine allows it.
		if(zabraniRadAkoNemaUvjeta()) {
			return;
		}
		if (artikl.getUvijekUnosKolicine()) {
			// Tag 3 routes the answer to addOrderLine. No line is handed to the dialog here, and
			// the dialog starts at quantity 1 with no discount.
			KolicinaDialogFragment.newInstance(3, null, artikl.getId(), 1.0, artikl.getCijena()/100F, 0.0, artikl.getNaziv(), null).show(getSupportFragmentManager(), "dialog");
		} else {
			addOrderLine(currentOrder.getZadnjaStavka(), artikl.getId(), 1, artikl.getCijena()/100F, 0, null);
			updateTotals(mIdOperatera, false);
		}
	}

	/** Obrada rezultata skeniranja barkoda */
	protected void handleBarcodeResult(int requestCode, int resultCode, Intent intent) {
		// Looks up articles whose code equals the scanned text exactly. Two or more matches, or
		// none, only show a toast; exactly one match adds one unit of it. Whenever the scan
		// returned contents, the scanner is restarted, so scanning goes on until a scan comes back
		// without contents.
		String contents = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent).getContents();
		if (contents != null) {
			List<Artikli> artikli = mDaoSession.getArtikliDao().queryBuilder().where(ArtikliDao.Properties.Sifra.eq(contents)).list();
			
			if (artikli.size() > 1){
				String msg = String.format(getString(R.string.errFormatImaViseArtikala), artikli.size(), contents);
				Toast.makeText(BlagajnaActivity.this, msg, Toast.LENGTH_SHORT).show();
			}else if (artikli.size() ==0){
				String msg = String.format(getString(R.string.errFormatNePostojiArtikalZaBarcode), contents);
				Toast.makeText(BlagajnaActivity.this, msg, Toast.LENGTH_SHORT).show();
			}else{
				Artikli artikl = artikli.get(0);
				addOrderLine(currentOrder.getZadnjaStavka(), artikl.getId(), 1, artikl.getCijena()/100F, 0, null);
				updateTotals(mIdOperatera, false);
				Toast.makeText(BlagajnaActivity.this, contents+" "+artikl.getNaziv(), Toast.LENGTH_SHORT).show();
			}
			// nastavi skeniranje
			new IntentIntegrator(this).initiateScan();

		}
	}

	/**
	 * Passing null for both message and button text hides the banner. The font size is in sp.
	 */
	void showActionMessage(int fontSize, String msg, String buttonText) {
		if(msg == null && buttonText == null) {
			actionWrapper.setVisibility(View.GONE);
			return;
		}
		actionWrapper.setVisibility(View.VISIBLE);
		actionMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		actionMessage.setText(String.valueOf(msg));
		actionButton.setText(String.valueOf(buttonText));
	}

    /**
     * primjenjuje se samo na infosit pro verzije
     */
    void updateLicenceStatus() {
    	// If the warning flag is off, the method returns at once and turns the flag back on only
    	// for a paid TIP_LICENCE_PLUS licence. Otherwise a banner is chosen from License.getStatus
    	// only when fiscalisation is on and licencaSeProvjerava is true; in every other case the
    	// banner is hidden.
    	int tip = mPrefs.getInt(R.string.key_licenca_tip, License.TIP_LICENCE_DEMO);
		if(!mPrefs.getBoolean(R.string.key_licence_warning, true)) {
			// user is aware of licence status, but if it's paid, don't bother showing them link with every app start ever
			if(tip == License.TIP_LICENCE_PLUS) {
				mPrefs.saveBoolean(R.string.key_licence_warning, true);
			}
			return;
		}
		if(mPrefs.getBoolean(R.string.key_fiskalizacija, false)) {
			if (licencaSeProvjerava()) {
				License.Status status = License.getStatus();
				// Order prompts use 14 sp and expiry warnings use 18 sp. Once an order has been
				// sent, an expiring licence shows no banner, while expired or new-order states
				// show the order-sent message.
				switch(status) {
					case does_not_matter:
					case licence_valid:
						showActionMessage(0, null, null);
						// A valid licence clears the ordered flag so that a later status is not
						// treated as an order in progress.
						if (mPrefs.getBoolean(R.string.key_licence_ordered, false)) {
							// install complete, reset flag
							mPrefs.saveBoolean(R.string.key_licence_ordered, false);
						}
						break;
					case new_order:
						showActionMessage(14, getString(R.string.should_order_message), getString(R.string.should_order_action));
						break;
					case expired: {
						String msg = String.format(getString(R.string.expired_message), License.getExpireDateFormatted());
						showActionMessage(18, msg, getString(R.string.expired_action));
						break;
					}
					case expires_soon: {
						int ndays = License.getExpirePeriodInDays();
						String msg = String.format(getString(R.string.expires_soon_message), ndays);
						showActionMessage(18, msg, getString(R.string.expires_soon_action));
						break;
					}
					case ordered_expires_soon:
						showActionMessage(0, null, null);
						break;
					case ordered_expired:
					case ordered_new_order:
						showActionMessage(14, getString(R.string.order_sent_message), getString(R.string.order_sent_action));
						break;
				}
			} else {
				showActionMessage(0, null, null);
			}
		} else {
			showActionMessage(0, null, null);
		}
	}
	
    /**
     * Quantities and prices arrive in whole units and are stored in hundredths through
     * Common.round, so 1.5 becomes 150. The new units merge into the last line only when it is for
     * the same article, that article does not require quantity entry, the line has no note, its
     * discount is within 0.0001 of the new one, and its unit price still equals the article's
     * current price. A merge changes quantity only; everything else inserts a new line.
     */
    protected void addOrderLine(Narudzbe last_stavka, long idartikl, float kolicina, float cijena, float popust, String komentar) {
    	// A zero quantity adds no line and changes nothing.
    	if (kolicina == 0)return;// nemoj nikad dodavati stavku sa kolicinom 0 
		
		// provjeri da li zadnja stavka postoji i da je identicna kao stavka koju dodajemo
		if (last_stavka == null 
				|| last_stavka.getArticle().getUvijekUnosKolicine() 
				|| last_stavka.getIdArtikli()!=idartikl
				|| !TextUtils.isEmpty(last_stavka.getNote())
				|| Math.abs(last_stavka.getDiscountPercent() - popust)>=.0001
				|| last_stavka.getUnitPrice() != last_stavka.getArticle().getCijena()){
			// add line to narudzba/fiskalizacija
			Narudzbe stavka = new Narudzbe();
			// The new line copies the article's tax group as it is at insert time.
			Artikli artikl = mDaoSession.getArtikliDao().load(idartikl);
			stavka.setIdPorezneGrupe(artikl.getIdPorezneGrupe());
			stavka.setIdArtikli(idartikl);
			stavka.setKolicina(Common.round(kolicina*100));
			stavka.setCijena(Common.round(cijena*100));
			stavka.setOpis(komentar);
			stavka.setBrojStola(currentOrder.getBrojStola());
			stavka.setIdOperateri(mIdOperatera);
			// Current time in milliseconds serves as the line's order key, so a later line gets a
			// larger value than an earlier one.
			stavka.setRedoslijed(System.currentTimeMillis());
			stavka.setPopustPosto(popust);
			stavka.setIdNarudzbeHdr(currentOrder.getId());
			mDaoSession.getNarudzbeDao().insert(stavka);
		}else{
			// updatej postojecu stavku
			last_stavka.setKolicina(last_stavka.getKolicina() + Common.round(kolicina*100));
			last_stavka.update();
		}		
	}

	/**
	 * The table count comes from a string preference parsed to int. The request code, 21 to take
	 * an order from a table or 22 to store it on one, comes back as the tag in onStolOdabran.
	 */
	protected void openTableSelection(int requestCode) {
		int ukupno_stolova = Integer.parseInt(mPrefs.getString(R.string.key_broj_stolova, "0"));
		StoloviOdabirFragment.newInstance(getString(R.string.StoloviOdabirFragment_title), BazniActivity.mOperater, false, requestCode, ukupno_stolova).show(getSupportFragmentManager(), "dialog");		
	}
	
	/**
	 * Receives the previous and the current version code. The warning flag defaults to true only
	 * when the key is absent, so an earlier choice by the user survives the upgrade.
	 */
	protected void runVersionMigration(int last_x, int verzija) {
		Log.i("FiskalPhone", "Nova verzija se pokreće "+last_x+"->"+verzija);
        if (!mPrefs.containsKey(R.string.key_licence_warning)){
        	// inicijalno postavi warning da se prikaze
        	mPrefs.saveBoolean(R.string.key_licence_warning, true);
        }

        try{
			// The threshold checks run on any upgrade from a version at or below the number, so
			// skipping versions still applies them.
			if (FiskalApplicationBase.flavourCountry == Flavours.Country.si && last_x <= 10510){
				// iskljuci fiskalizaciju za instalacije do verzije 10510
				mPrefs.saveBoolean(R.string.key_fiskalizacija, false);
				// Sets Fiskaliziran to 1 on RACUNI rows whose Greske and Jir columns are both
				// null.
				mDaoSession.getDatabase().execSQL("update RACUNI set "+RacuniDao.Properties.Fiskaliziran.columnName+"=1 where "+RacuniDao.Properties.Greske.columnName+" is null and "+RacuniDao.Properties.Jir.columnName+" is null");
			}
			if (FiskalApplicationBase.flavourCountry == Flavours.Country.si && last_x <= 12006){
				// vrati zadanu vrijednost za fiskalizaciju transakcijskih
				mPrefs.saveBoolean(R.string.key_fiskaliziraj_transakcijske, getResources().getBoolean(R.bool.fiskaliziraj_transakcijske_default));
			}
			// These cases match the new version code exactly. An upgrade that lands past 10059,
			// for example, never runs that step.
			switch(verzija){
				case 10059:
					SQLiteDatabase db = mDaoSession.getDatabase();
					// Writes the current preference value as 1 or 0 into PdvJeUsustavu on every
					// RACUNI row.
					boolean pdv_je_u_sustavu = mPrefs.getBooleanRes(R.string.key_pdv_je_u_sustavu, R.string.default_pdv_je_u_sustavu);
					db.execSQL(
						"update RACUNI set "+RacuniDao.Properties.PdvJeUsustavu.columnName+"= "
								+(pdv_je_u_sustavu ? 1 : 0)
					);
					break;
				case 16001:
				case 16002:
					if (FiskalApplicationBase.flavourCountry == Flavours.Country.hr) {
						// For the hr flavour, sets PrinterModel to 'ESCPOS' on printer rows whose
						// Driver is one of the listed codes.
						mDaoSession.getDatabase().execSQL("update PRINTERI set "+PrinteriDao.Properties.PrinterModel.columnName
								+"= 'ESCPOS' where "+PrinteriDao.Properties.Driver.columnName+" in (0,2,4,5,6,8)"
						);
					}
					break;
			}
		} catch (Exception e) {
			Common.handleException(this, e);
		}
	}
	
	/**
	 * Starts the printer refresh service. Pro builds are set to normal mode, and the settings
	 * screen opens on first install when the resource flag allows it. The tag lookup keeps a
	 * second mode-choice dialog from being added when one is already showing.
	 */
	protected void runFirstRunSetup() {
		Log.i("FiskalPhone", "Prvi put se pokreće aplikacija");
		PrinteriRefreshService.start(this);
		if (FiskalApplicationBase.flavourPrice == Flavours.Price.pro){
			mPrefs.saveString(R.string.key_mode, Common.MODE_NORMAL);
		}
		if (getResources().getBoolean(R.bool.settings_pokreni_kod_prve_instalacije) && FiskalApplicationBase.flavourPrice == Flavours.Price.pro){
	        Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
		}
		
		if (getResources().getBoolean(R.bool.demo_odabir_pokazi) 
				&& getSupportFragmentManager().findFragmentByTag("odabir_demo") == null){
			NacinRadaOdabir demoFragment = new NacinRadaOdabir();
			demoFragment.show(getSupportFragmentManager(), "odabir_demo");
		}
	}
	
	/**
	 * Runs only for pro builds, and only when the stored severity is not optional. Critical
	 * severity checks at most once an hour, and any other severity once a day. The check time is
	 * saved before versions are compared, so the interval restarts even when no newer version is
	 * found. Example: a critical check at 10:00 is skipped at 10:30 and runs again after 11:00.
	 */
	protected void checkVersionUpdate() {
		if (FiskalApplicationBase.flavourPrice != Flavours.Price.pro){
			return;
		}

		int latestSeverity = mPrefs.getInt(R.string.key_verzija_severity, ResponseVersion.SEVERITY_OPTIONAL);
		if (latestSeverity == ResponseVersion.SEVERITY_OPTIONAL){
			return; // nema obaveznog azuriranja
		}
		try{
			long zadnjaProvjera = mPrefs.getLong(R.string.key_verzija_zadnja_provjera, 0);
			int maxHours = 24;
			if (latestSeverity == ResponseVersion.SEVERITY_CRITICAL){
				maxHours = 1;
			}
			Calendar maxLast = Calendar.getInstance();
			maxLast.setTimeInMillis(zadnjaProvjera);
			maxLast.add(Calendar.HOUR, maxHours);
			if (Calendar.getInstance().after(maxLast)){
				mPrefs.saveLong(R.string.key_verzija_zadnja_provjera, Calendar.getInstance().getTimeInMillis());
				int localVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;				
				int verzija_na_serveru = mPrefs.getInt(R.string.key_verzija_na_serveru, 0);
				// For critical severity the install check is enqueued straight away; otherwise the
				// user is asked first and onDaNeOdgovor enqueues it on yes.
				if (localVersion < verzija_na_serveru){
					// nova verzija na serveru i vrijeme je za preuzimanje
					if (latestSeverity == ResponseVersion.SEVERITY_CRITICAL){
						InstallNewApkService.enqueueCheck(this, false);
					}else{
						DaNeDialogFragment.newInstance(getString(R.string.preporuceno_azuriranje_title), getString(R.string.nova_verzija_aplikacije_je_spremna_preuzeti_), REQ_NOVA_VERZIJA).show(getSupportFragmentManager(), "dialog");
					}
				}
			}
		} catch (Exception e) {
			Common.handleException(this, e);
		}
	}


	/**
	 * ponovno pokreni activity
	 */
	public void restartActivity(){
		// Relaunches with the intent that started this screen, so its extras carry over. The
		// refresh broadcast and the return from settings both use this to rebuild everything from
		// current preferences.
		Intent intent = getIntent();
		finish();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	
	/**
	 * One list page per group, in the order given by setupGroupPager. With no groups, getItem()
	 * returns a list for group id -1 while getCount() reports 0 pages.
	 */
	public class GrupePagerAdapter extends FragmentStatePagerAdapter {
	    
        /**
         * Same list instance that setupGroupPager built and the spinner displays.
         */
        List<Grupe> groups;

	    public GrupePagerAdapter(Context context, FragmentManager fm, List<Grupe> grupe) {
			super(fm);
			this.groups = grupe;
		}

		@Override
	    public Fragment getItem(int position) {
	    	if (groups.size()>0){
	    		return ArtikliListFragment.newInstance(groups.get(position).getId());
	    	}else{
	    		return ArtikliListFragment.newInstance(-1L);
	    	}
	    }

	    @Override
	    public int getCount() {
	    	return this.groups.size();
	    }

	    @Override
	    public int getItemPosition(Object object) {
	    	// POSITION_NONE makes the pager drop and recreate every page fragment whenever the
	    	// adapter reports a change, instead of keeping the old pages.
	    	return POSITION_NONE;
	    }
	}
	
	/**
	 * Any broadcast carrying the refresh action restarts the screen. It is registered only between
	 * onResume and onPause, so a broadcast sent while paused is not received here.
	 */
	class RefreshReceiver extends BroadcastReceiver {
		@Override
        public void onReceive(Context context, Intent intent) {
			restartActivity();
        }
	}


    @Override
    public void onNumpadEdit(int tag, float value) {
        // Only tag 25, sent from the rokPlacanja click, is handled. The value is truncated to
        // whole days (14.7 becomes 14), stored on the header and shown in the embedded fragment.
        switch (tag) {
            case 25: { // promjena roka placanja narudzbe
                currentOrder.setRokPlacanja((int) value);
                currentOrder.update();
                narudzbaFragment.showPaymentDays((int) value);
                break;
            }
        }
    }

    /** korisnik je pritisnuo dugme za nadogradnju */
    protected void openOffer() {
		// Without fiscalisation enabled, the offer screen is not opened; settings are opened
		// instead, together with an explanatory toast.
		if (!mPrefs.getBoolean(R.string.key_fiskalizacija, false)){
			Toast.makeText(this, getString(R.string.podesi_fiskalizaciju_prije_ponude), Toast.LENGTH_LONG).show();
			startActivity(new Intent(this, SettingsActivity.class));
			return;
		}
		PonudaActivity.start(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Storing the accepted version means onCreate shows the EULA again only when
		// Common.EULA_VERSION goes above it. Declining closes this screen.
		if (requestCode == 23) { // prihvacanje EULA
			if (resultCode == RESULT_OK){
				SharedPreferences.Editor editor = activityPrefs.edit();
	            editor.putInt("eula_shown_version", Common.EULA_VERSION);
	            editor.commit();
			}else{
				finish();
			}
		}else if (requestCode == 1) { // povratak iz naplate
			long idnarudzbe =-1;
			// A created receipt gets a certificate expiry warning and then fiscalisation for its
			// id. The destination comes from an ordinal extra, defaulting to PRINTER1, and the
			// address id is passed as text only when it is above 0. Any exception goes to
			// Common.handleException and the order reload below still runs.
			if (resultCode == NarudzbaActivity.RESULT_KREIRAN_RACUN){ // racun je kreiran, pokreni fiskalizaciju
				long idracuna = intent.getLongExtra(NarudzbaActivity.EXTRA_ID_RACUNA, -1);
				RacunIspisNakonFiskalizacije.RacunOdrediste racun_odrediste = RacunIspisNakonFiskalizacije.RacunOdrediste.values()[intent.getIntExtra(NarudzbaActivity.EXTRA_ODREDISTE_RACUNA, RacunIspisNakonFiskalizacije.RacunOdrediste.PRINTER1.ordinal())];
				long odrediste_adrid = intent.getLongExtra(NarudzbaActivity.EXTRA_ODREDISTE_RACUNA_ADR, 0);
				String odredisteAdr = null;
				if (odrediste_adrid > 0){
					odredisteAdr = ""+odrediste_adrid;
				}
				try {
					FiskalApplicationBase app = (FiskalApplicationBase) getApplication();
					FiskalCertificate certificate = app.getFiskalCertificate();
					showCertificateExpiryWarning(certificate);
					certificate.fiskalize(mDaoSession, idracuna, racun_odrediste, odredisteAdr);
					Toast.makeText(this, getString(R.string.BlagajnaActivityBase_fiskalizacijaJePokrenuta_toast), Toast.LENGTH_SHORT).show();
				}catch(Exception ex){
					Common.handleException(BlagajnaActivity.this, ex);
				}
			}
			
			// When the result has no order id, -1 is used. If the header no longer exists,
			// findOrCreateHeader supplies one for this operator with table 0.
			if (intent != null){
				// pronadji orderid
				idnarudzbe = intent.getLongExtra(NarudzbaActivity.EXTRA_ID_NARUDZBE, -1);
			}
			currentOrder = mDaoSession.getNarudzbeHdrDao().load(idnarudzbe);
			if (currentOrder == null){
				// narudzba vise ne postoji, uzmi novu za ovog operatera
				currentOrder = NarudzbaFragment.findOrCreateHeader(mDaoSession, mIdOperatera, 0);
			}
			updateTotals(mIdOperatera, false);
		}else if(requestCode == 4) { // povratak iz postavki
			// Rebinds analytics to the session, then restarts so that changed settings apply to
			// the menu, the table button and the groups.
			FiskalApplicationBase.getAnalytics().setDaoSession(mDaoSession);
			restartActivity();
		}else if (requestCode == IntentIntegrator.REQUEST_CODE){
			handleBarcodeResult(requestCode, resultCode, intent); // task za zxing
		}
	}

	@Override
	public void onClick(View v) {
		// The banner buttons run before the zabraniRadAkoNemaUvjeta check, so they still work
		// while every other button is blocked.
		if (v.getId()==R.id.buttonAction){
			openOffer();
			return;
		}else if( v.getId()==R.id.hide_message) {
			// postpone task
			postponeOffer();
			return;
		}
		
		if(zabraniRadAkoNemaUvjeta()) {
			return;
		}
		// Request code 1 brings the result back to onActivityResult, where the receipt is
		// fiscalised and the order reloaded.
		if(v.getId()==R.id.buttonNaplata){
            Intent intent = new Intent(this, NarudzbaActivity.class);
            intent.putExtra(NarudzbaActivity.EXTRA_ID_NARUDZBE, currentOrder.getId());
            startActivityForResult(intent, 1);
            
		}else if(v.getId()==R.id.buttonZadnjaStavka){
			Narudzbe lastStavka = currentOrder.getZadnjaStavka();
			if (lastStavka != null){
                Artikli lastArtikl = lastStavka.getArticle();
				// Values are converted from hundredths for the dialog, and the
				// REQ_EDIT_ZADNJI_UNOS tag makes onKolicinaEdit update or delete this line.
				KolicinaDialogFragment.newInstance(REQ_EDIT_ZADNJI_UNOS, lastStavka.getId(), lastStavka.getIdArtikli(), lastStavka.getKolicina()/100F, lastStavka.getUnitPrice()/100F, lastStavka.getDiscountPercent(), lastArtikl==null?(""+lastStavka.getIdArtikli()):lastArtikl.getNaziv(), lastStavka.getNote())
                        .show(getSupportFragmentManager(), "dialog");
			}
		}else if(v.getId()==R.id.remove){
            // Removes the last line directly through its entity, and updateTotals then reloads the
            // list from the database.
            currentOrder.getZadnjaStavka().delete();
			updateTotals(mIdOperatera, false);
		}else if(v.getId()==R.id.buttonZapamtiNaStol){
			openTableSelection(22);
		}else if(v.getId()==R.id.buttonStorno){
			// Tag 24 leads to onDaNeOdgovor, which saves the order and moves to a fresh header.
			DaNeDialogFragment.newInstance(getString(R.string.BlagajnaActivityBase_brisanje_dialog_title), getString(R.string.BlagajnaActivityBase_brisanje_dialog_message), 24).show(getSupportFragmentManager(), "dialog");
		} else if (v.getId() == R.id.rokPlacanja) {
            NumpadDialogFragment.newInstance(25, currentOrder.getRokPlacanja(), getString(R.string.BlagajnaActivityBase_odgoda_placanja_dialog_title), " " + getString(R.string.BlagajnaActivityBase_odgoda_placanja_x_dana))
                    .show(getSupportFragmentManager(), "numpad_odgoda");
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views, pager and spinner are built first. Startup checks and the EULA prompt run only on
		// a fresh start, then the order header is chosen and, in wide layouts, the order fragment
		// is attached.
		numberFormat = NumberFormat.getNumberInstance();
		numberFormat.setMinimumFractionDigits(2);
		numberFormat.setMaximumFractionDigits(2);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
		//set up actionbar
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);

		activityPrefs = getSharedPreferences("co.torrafen.fiskal.BlagajnaActivity", Context.MODE_PRIVATE);

		setContentView(R.layout.activity_blagajna);
		actionWrapper = findViewById(R.id.actionWrapper);
		actionMessage = findViewById(R.id.actionMessage);
		actionButton = findViewById(R.id.buttonAction);
		hideMessageButton = findViewById(R.id.hide_message);
		hideMessageButton.setOnClickListener(this);
		actionButton.setOnClickListener(this);
        demoLabel = findViewById(R.id.demo_label);
        // Detecting the container here decides between the embedded order view and the
        // checkout-button summary for the whole life of the activity.
        hasNarudzbaHolder = findViewById(R.id.fragment_narudzba_holder) != null;
		botuniContainer = findViewById(R.id.botuni);
		lastItemGroup = findViewById(R.id.zadnjaStavka);
		// Optional views are null-checked because not every layout variant contains them.
		if (lastItemGroup != null){
			lastItemGroup.setVisibility(View.GONE);
			View removeButton = findViewById(R.id.remove);
			removeButton.setOnClickListener(this);
			lastItemButton = findViewById(R.id.buttonZadnjaStavka);
			lastItemButton.setOnClickListener(this);
		}
		checkoutButton = findViewById(R.id.buttonNaplata);
		if (checkoutButton != null){
			checkoutButton.setOnClickListener(this);
		}
		View zapamti_stol = findViewById(R.id.buttonZapamtiNaStol);
		if (zapamti_stol != null){
			// The store-on-table button shows only when the configured table count is above 0.
			zapamti_stol.setVisibility(Integer.parseInt(mPrefs.getString(R.string.key_broj_stolova, "0")) > 0 ? View.VISIBLE:View.GONE);
			zapamti_stol.setOnClickListener(this);
		}
		View storno = findViewById(R.id.buttonStorno);
		if (storno != null){
			storno.setOnClickListener(this);
		}
		// Page index saved in onPause, so the last viewed group reopens.
		int initGroupIdx = activityPrefs.getInt("EXTRA_IDGRUPE", 0);
		List<Grupe> grupe = setupGroupPager();
		setupGroupSpinner(grupe, initGroupIdx);
		
		// An operator tied to a table opens that table's order; otherwise table 0 is used.
		int post_stolu_id = (BazniActivity.mOperater != null && BazniActivity.mOperater.getIdStola() != null) ? BazniActivity.mOperater.getIdStola() : 0;
		// Startup checks and the EULA run only when there is no saved state, so recreation after a
		// rotation does not repeat them.
		if (savedInstanceState == null){
			// provjere i eula samo kad activity nije obnovljen
			try {
				runStartupChecks();
				if (getResources().getBoolean(R.bool.eula_pokazi)
					&& activityPrefs.getInt("eula_shown_version", 0) < Common.EULA_VERSION){
					Intent intent = new Intent(this, EulaActivity.class);
					startActivityForResult(intent, 23);
				}
			} catch (FiskalException e) {
				Common.handleException(this, e);
			}

			currentOrder = NarudzbaFragment.findOrCreateHeader(mDaoSession, mIdOperatera, post_stolu_id);
		}else{
			// Reloads the header by the id saved in onSaveInstanceState, falling back to
			// findOrCreateHeader if that row is gone.
			long idnarudzbe = savedInstanceState.getLong("idnarudzbe");
			currentOrder = mDaoSession.getNarudzbeHdrDao().load(idnarudzbe);
			if (currentOrder == null){
				currentOrder = NarudzbaFragment.findOrCreateHeader(mDaoSession, mIdOperatera, post_stolu_id);
			}
		}
        FragmentManager fm = getSupportFragmentManager();
        if (hasNarudzbaHolder) {
            // After recreation the fragment manager already holds the fragment, so one is added
            // only when none is found, which avoids stacking duplicates.
            narudzbaFragment = (NarudzbaFragment) fm.findFragmentById(R.id.fragment_narudzba_holder);
            if (narudzbaFragment == null) {
                FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
                narudzbaFragment = NarudzbaFragment.newInstance(currentOrder.getId(), mIdOperatera);
                tx.add(R.id.fragment_narudzba_holder, narudzbaFragment);
                tx.commit();
            }
        }
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_blagajna, menu);
        MenuItem durs = menu.findItem(R.id.itemDurs);
        // The DURS export item shows only for the si flavour.
        durs.setVisible(durs!=null && FiskalApplicationBase.flavourCountry == Flavours.Country.si);

        // Configure the search info and add any event listeners
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final MenuItem searchItem = menu.findItem(R.id.itemSearch);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(true);
        Cursor c = mDaoSession.getDatabase().query("artikli", new String[] {"_id","naziv"},null,null,null,null,null);
        // bindView reads columns 1 and 3–6 by index, so every cursor it binds must carry runQuery's
        // projection in that order. Price is in hundredths.
        final CursorAdapter adapter = new CursorAdapter(this, c) {
        	final NumberFormat nf = NumberFormat.getNumberInstance();

        	@Override
        	public void bindView(View view, Context context, Cursor cursor) {
        		((TextView)view.findViewById(R.id.naziv)).setText(cursor.getString(1));
        		((TextView) view.findViewById(R.id.cijena)).setText(nf.format(cursor.getLong(3) / 100.));
        		TextView sifraView = view.findViewById(R.id.sifra);
        		String sifra = cursor.getString(4);
        		sifraView.setText(sifra);
        		sifraView.setVisibility(TextUtils.isEmpty(sifra) ? View.INVISIBLE : View.VISIBLE);
            	TextView stanjeView = view.findViewById(R.id.stanje);
            	stanjeView.setText((nf.format(cursor.getDouble(5)) + " " + cursor.getString(6)).trim());
            	// Stock line shows only when stock tracking is on.
            	stanjeView.setVisibility(mPrefs.getBoolean(R.string.key_zalihe_prati, false)?View.VISIBLE:View.GONE);
        	}
        	
        	@Override
        	public View newView(Context context, final Cursor cursor, ViewGroup parent) {
        		// Price and stock formatting gets its two decimals set here, when a row view is
        		// first created.
        		nf.setMinimumFractionDigits(2);
        		nf.setMaximumFractionDigits(2);
        		LayoutInflater inflater = LayoutInflater.from(BlagajnaActivity.this);
        		View view = inflater.inflate(R.layout.item_search_artikli, null);
        		return view;
        	}
        	
        	@Override
        	public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        		return newView(context, cursor, parent);
        	}
        };
        adapter.setFilterQueryProvider(new FilterQueryProvider() {
        	@Override
        	public Cursor runQuery(CharSequence constraint) {
        		Log.v("FiskalPhone", "constraint "+constraint);
        		// A null constraint becomes empty, and '%%' then matches every non-deleted
        		// article.
        		if (constraint == null) constraint = "";
        		SQLiteDatabase db = mDaoSession.getDatabase();
        		String where = ArtikliDao.Properties.Deleted.columnName+"=0 and ("+ArtikliDao.Properties.Naziv.columnName
					+ " like ? or "+ArtikliDao.Properties.Naziv.columnName 
					+ " like ? or "+ArtikliDao.Properties.Sifra.columnName
					+ " like ?) ";
        		// The name matches the upper-case or lower-case form of the typed text, and the
        		// code matches the text as typed. Example: "kav" gives "%KAV%", "%kav%" and
        		// "%kav%". The values are bound as query parameters, not joined into the SQL.
        		String[] args = new String[] {
				"%" + constraint.toString().toUpperCase() + "%",
				"%" + constraint.toString().toLowerCase() + "%",
				"%" + constraint + "%"
				};
        		// Column order here is the one bindView relies on: id, name, quantity flag, price,
        		// code, starting stock, unit.
        		return db.query("artikli", new String[] {
				ArtikliDao.Properties.Id.columnName,
				ArtikliDao.Properties.Naziv.columnName,
				ArtikliDao.Properties.UvijekUnosKolicine.columnName,// index 2 
				ArtikliDao.Properties.Cijena.columnName,
				ArtikliDao.Properties.Sifra.columnName,//index 4 
				ArtikliDao.Properties.PocetnoStanje.columnName,
				ArtikliDao.Properties.Jmj.columnName,
				
				},where, args, null, null, null);
        	}
        });
        
        searchView.setSuggestionsAdapter(adapter);
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {			
			@Override
			public boolean onSuggestionClick(int position) {
				// Column 0 is the article id. Tapping a suggestion goes through onArtiklSelected
				// exactly like a tap in the list, then collapses the search.
				Cursor cursor = (Cursor) adapter.getItem(position);
				long artikl_id = cursor.getLong(0);//_id
				Artikli artikl = BlagajnaActivity.this.mDaoSession.getArtikliDao().load(artikl_id);
				onArtiklSelected(artikl);
				MenuItemCompat.collapseActionView(searchItem);
				return true;
			}
			
			@Override
			public boolean onSuggestionSelect(int position) {
				return false;
			}
		});
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				MenuItemCompat.collapseActionView(searchItem);
				return true;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				// Every keystroke refilters through runQuery above.
				adapter.getFilter().filter(newText);
				return true;
			}
		});
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public void onDaNeOdgovor(int action, boolean odgovor) {
		// A no answer ends here for every dialog.
		if (odgovor == false){
			return;//izadji - ciljano
		}
    	switch (action){
    		case 24: // isprazni narudzbu
    			// Saves the order through the embedded fragment, then switches to a header for
    			// this operator with table 0 and redraws with the slide animation.
    			narudzbaFragment.saveOrder();
    			currentOrder = NarudzbaFragment.findOrCreateHeader(mDaoSession, mIdOperatera, 0);
    			updateTotals(BazniActivity.mOperater.getId(), true);
    			break;
    		case REQ_NOVA_VERZIJA:
    			InstallNewApkService.enqueueCheck(this, false);
    			break;
    	}
	}
    
    @Override
    public void onOperaterSeLogirao(Operateri novi_operater) {
    	super.onOperaterSeLogirao(novi_operater);
    	
		int post_stolu_id = novi_operater.getIdStola() != null ? novi_operater.getIdStola() : 0;
		currentOrder = NarudzbaFragment.findOrCreateHeader(mDaoSession, mIdOperatera, post_stolu_id);
		updateTotals(mIdOperatera, true);
		supportInvalidateOptionsMenu();
    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {    	
    	if (item.getItemId()==R.id.itemOdabirStola){
    		// Request code 21 makes onStolOdabran take over the chosen table's order.
    		openTableSelection(21);
    	}else if (item.getItemId() == R.id.itemOdjava) {
    		// Logs out against the current table number, then opens login again right away.
    		logout(currentOrder.getBrojStola());
    		login();
    	}else if (item.getItemId() == R.id.itemBarcode) {
    		new IntentIntegrator(this).initiateScan();
    		FiskalApplicationBase.getAnalytics().logEvent("BARCODE_SCAN ");
    	}else if (item.getItemId() == R.id.itemSettings) {
    		// Only admins reach settings. Request code 4 leads back to onActivityResult, which
    		// restarts this screen.
    		if (BazniActivity.mOperater.getAdmin()){
    			Intent intent = new Intent(this, SettingsActivity.class);
    			startActivityForResult(intent, 4);
    		} else {
    			Toast.makeText(this, getString(R.string.BlagajnaActivityBase_nije_dozvoljeno_toast), Toast.LENGTH_LONG).show();
    		}
    	}else if (item.getItemId() == R.id.itemRacuni) {
			FiskalApplicationBase.getAnalytics().logEvent("IZVJESTAJ", new Pair<>("content_type", "Kontrolna traka"));
			FiskalApplicationBase.getAnalytics().trackEvent("rad", "Izvješće", "Kontrolna traka");
			startActivity(new Intent(this, KontrolnaTrakaActivity.class));
    	}else if (item.getItemId() == R.id.itemZizvjesca) {
			FiskalApplicationBase.getAnalytics().logEvent("IZVJESTAJ", new Pair<>("content_type", "Z po danima"));
			FiskalApplicationBase.getAnalytics().trackEvent("rad", "Izvješće", "Zaključci po danima");
    		startActivity(new Intent(this, ZizvjestajiListActivity.class));
    	}else if (item.getItemId() == R.id.itemPrometPoDanima) {
			FiskalApplicationBase.getAnalytics().logEvent("IZVJESTAJ", new Pair<>("content_type", "Promet po danima"));
			FiskalApplicationBase.getAnalytics().trackEvent("rad", "Izvješće", "Promet po danima");
    		startActivity(new Intent(this, ZDnevniPrometListActivity.class));
		}else if (item.getItemId() == R.id.itemDailyReport) {
    		FiskalApplicationBase.getAnalytics().logEvent("IZVJESTAJ", new Pair<>("content_type", "Dnevni"));
			FiskalApplicationBase.getAnalytics().trackEvent("rad", "Izvješće", "Zaključak (Z)");
			Intent intent = new Intent(this, DnevniIzvjestajActivity.class);
			intent.putExtra("IZVJESTAJ", enumIzvjestaj.X.ordinal());
			startActivity(intent);
		}else if (item.getItemId() == R.id.itemStanjeZaliha) {
			FiskalApplicationBase.getAnalytics().logEvent("IZVJESTAJ", new Pair<>("content_type", "Stanje zaliha"));
			FiskalApplicationBase.getAnalytics().trackEvent("rad", "Izvješće", "Zalihe");
			Intent intent = new Intent(this, DnevniIzvjestajActivity.class);
			intent.putExtra("IZVJESTAJ", enumIzvjestaj.zalihe.ordinal());
			startActivity(intent);
    	}else if (item.getItemId() == R.id.itemReports) {
    		FiskalApplicationBase.getAnalytics().logEvent("IZVJESTAJ", new Pair<>("content_type", "Periodički"));
			FiskalApplicationBase.getAnalytics().trackEvent("rad", "Izvješće", "Zaključci za period");
			Intent intent = new Intent(this, DnevniIzvjestajActivity.class);
			intent.putExtra("IZVJESTAJ", enumIzvjestaj.periodicki.ordinal());
			startActivity(intent);
    	}else if (item.getItemId() == R.id.itemAbout) {
    		InfoActivity.start(this);
    	}else if (item.getItemId() == R.id.itemSearch) {
    		onSearchRequested();
    	}else if (item.getItemId() == R.id.itemDurs) {
			FiskalApplicationBase.getAnalytics().logEvent("IZVJESTAJ", new Pair<>("content_type", "FURS export"));
    		Intent intent = new Intent(this, DursExportActivity.class);
    		startActivity(intent);
    	}else if(item.getItemId() == R.id.itemPunaVerzija) {
    		FiskalApplicationBase.getAnalytics().logEvent("ZATRAZI_PONUDU");
    		openOffer();    		
    	}else if(item.getItemId() == R.id.itemDemoPonuda) {
    		FiskalApplicationBase.getAnalytics().logEvent("ZATRAZI_PONUDU");
    		openOffer();
    	}else if(item.getItemId() == R.id.itemDemo1) {
    		BackupWorker.schedule(this, true);
    	}else if(item.getItemId() == R.id.itemDemoOstalo) {
    		Intent demo = new Intent(this, TestActivity.class);
			startActivity(demo);
    		
    	}else {
    		// Unhandled items go to the base class; every handled item returns true below.
    		return super.onOptionsItemSelected(item);
    	}
        return true;
    }

    @Override
    protected void onPause() {
    	// Saving the page here feeds the group restore in onCreate. The unregister pairs with the
    	// registration in onResume.
    	super.onPause();
    	//snimi idgrupe
		SharedPreferences.Editor editor = activityPrefs.edit();
		editor.putInt("EXTRA_IDGRUPE", articlesPager.getCurrentItem());
		editor.commit();
    	unregisterReceiver(refreshReceiver);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	MenuItem logout = menu.findItem(R.id.itemOdjava);
    	int broj_stolova = 0;
    	// An unparsable table count stays 0, which hides table selection, and the error is
    	// reported to Crashlytics.
    	try{
    		broj_stolova = Integer.parseInt(mPrefs.getString(R.string.key_broj_stolova, "0"));
    	}catch (Exception e) {
			// broj stolova ima dobru default vrijednost
    		e.printStackTrace();
			com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
		}
    	
    	menu.findItem(R.id.itemOdabirStola).setVisible(broj_stolova > 0);
        menu.findItem(R.id.itemDemo).setVisible(false);
        int tipLicence = mPrefs.getInt(R.string.key_licenca_tip, License.TIP_LICENCE_DEMO);
		// The full-version item visibility depends on the stored licence type, with demo as the
		// default.
		menu.findItem(R.id.itemPunaVerzija).setVisible(Flavours.isProLicenseRestricted(tipLicence));
		boolean zaliheEnabled = mPrefs.getBoolean(R.string.key_zalihe_prati, false);
		menu.findItem(R.id.itemStanjeZaliha).setVisible(zaliheEnabled);
		if (BazniActivity.mOperater != null){
                logout.setTitle(String.format(getString(R.string.BlagajnaActivityBase_format_odjava), BazniActivity.mOperater.getOznaka()));
                menu.findItem(R.id.itemSettings).setVisible(BazniActivity.mOperater.getAdmin());
                // Period reports show for admins and for operators not limited to X reports.
                menu.findItem(R.id.itemReports).setVisible(BazniActivity.mOperater.getAdmin() || !BazniActivity.mOperater.getMozeSamoX());
		}else{
			logout.setTitle("");
		}
    	return super.onPrepareOptionsMenu(menu);
    }
    
	@Override
	protected void onResume() {
		// The receiver is registered on every resume to pair with the unregister in onPause. The
		// licence check is skipped in demo mode, while updateLicenceStatus runs in every case.
		super.onResume();
        demoLabel.setVisibility(FiskalApplicationBase.mCountry.isDemoMode() ? View.VISIBLE : View.GONE);
		refreshReceiver = new RefreshReceiver();
		registerReceiver(refreshReceiver, new IntentFilter(getString(R.string.key_broadcast_action_blagajna_refresh)));
		if (!FiskalApplicationBase.mCountry.isDemoMode()){
			checkLicenseIfDue();
		}
		updateLicenceStatus();
		if (isBirokratDemo()){
			Toast.makeText(this, "License expired, exiting", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so onCreate can reload the same header after recreation.
		outState.putLong("idnarudzbe", currentOrder.getId());
	}

	@Override
	protected void onStart() {
		super.onStart();
        // Totals are redrawn on every start, so lines changed elsewhere appear when returning to
        // this screen.
        checkVersionUpdate();
        updateTotals(mIdOperatera, false);
        // Backup is scheduled only after the first-run flag exists. The argument is true while the
        // initial backup has not yet been made.
        if (activityPrefs.getBoolean(getString(R.string.key_je_jednom_pokrenuto), false)) {
			BackupWorker.schedule(this, !FiskalPreferences.getInstance(this).isBackedUpInitially());
        }
    }

    @Override
    public void onKolicinaEdit(int tag, Narudzbe stavka, long idartikl, float kolicina, float cijena, float popust,
	    String komentar) {
		// For REQ_EDIT_ZADNJI_UNOS, quantity 0 deletes the line; any other value overwrites
		// quantity, price, comment and discount. For tag 3, stavka is passed as the line to merge
		// into.
		if (stavka != null && tag == REQ_EDIT_ZADNJI_UNOS){
			// Example: quantity 2.5 and price 12.99 are stored as 250 and 1299.
			if (kolicina != 0){
				// azuriraj stavku
				stavka.setKolicina(Common.round(kolicina*100));
                stavka.setCijena(Common.round(cijena * 100));
                stavka.setOpis(komentar);
                stavka.setPopustPosto(popust);
                stavka.update();
                
			}else{
				// obrisi stavku
                stavka.delete();
			}
		}else if (tag == 3){
			// dodaj artikl
			addOrderLine(stavka, idartikl, kolicina, cijena, popust, komentar);
		}
		// Runs for every tag, so the view is redrawn even when nothing changed.
		updateTotals(mIdOperatera, false);
    }

    @Override
    public void onStolOdabran(int tag, NarudzbeHdr narudzba) {
		// Tag 22 moves the current lines onto the chosen table and adopts the resulting header;
		// tag 21 adopts the chosen table's existing header. Any other tag only redraws.
		if (tag == 22){
			// pohrani narudzbu na stol
			currentOrder = NarudzbaFragment.transferItems(mDaoSession, currentOrder, mIdOperatera, narudzba.getBrojStola());
		}else if (tag == 21){
			// preuzmi narudzbu sa stola
			currentOrder = narudzba;
		}
		updateTotals(mIdOperatera, true);
    }

    @Override
    public void onReverseChargeChanged(boolean reverseChargePayment) {
        // The reverse-charge flag is written to the header immediately, not when checkout starts.
        currentOrder.setReverseCharge(reverseChargePayment);
        currentOrder.update();
    }
}

/*
 * A developer test screen whose buttons and dialog answers run maintenance and data-seeding jobs
 * against the shared greenDAO session mDaoSession. The jobs are: importing articles from a
 * semicolon CSV, rebuilding one invoice from an XML file picked on Drive, generating random
 * invoices with a Z report for each day, randomly clearing the fiscalized flag, requesting USB
 * printer permission, exporting articles, and copying the database file to external storage.
 * onCreate routes the buttons to onClick, which either runs a job directly or opens a picker or
 * dialog. Picker answers come back through onActivityResult by request code; dialog answers come
 * back through onEditTextDialogResult (code 20) and onDaNeOdgovor. Jobs run on new threads report
 * back through a Handler created on the UI thread.
 */
package co.torrafen.fiskal.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.ArtikliDao;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.NaciniPlacanja;
import co.torrafen.fiskal.dao.Narudzbe;
import co.torrafen.fiskal.dao.NarudzbeDao;
import co.torrafen.fiskal.dao.NarudzbeHdr;
import co.torrafen.fiskal.dao.Npu;
import co.torrafen.fiskal.dao.Operateri;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.db.DeleteStoMozes;
import co.torrafen.fiskal.login.LoginAppAuthActivity;
import co.torrafen.fiskal.print.google_cloud.api.JobsResponse;
import co.torrafen.fiskal.reports.ZakljucakBlagajne;
import co.torrafen.fiskal.ui.activity.BazniActivity;
import co.torrafen.fiskal.ui.activity.DriveFilePickerActivity;
import co.torrafen.fiskal.ui.fragment.DaNeDialogFragment;
import co.torrafen.fiskal.ui.fragment.DriveFilePickerFragment;
import co.torrafen.fiskal.ui.fragment.EditTextDialogFragment;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.util.backup.BackupHandler;
import co.torrafen.fiskal.uvoz_izvoz.SyncSynesis;
import co.torrafen.fiskal.uvoz_izvoz.xml.model.ElementRacun;
import co.torrafen.fiskal.uvoz_izvoz.xml.model.ElementStavka;
import co.torrafen.fiskal.wizard.QuickSetupActivity;
import co.torrafen.fiskal.wizard.WizardInstalacijaCertifikata;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.simpleframework.xml.core.Persister;

import com.opencsv.CSVReader;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.DaoException;

public class TestActivity extends BazniActivity implements View.OnClickListener, EditTextDialogFragment.OnEditTextDialogListener, DaNeDialogFragment.OnDaNeDialogListener
{

	/**
	 * Static handler that casts each message's obj to JobsResponse and returns true, so the
	 * message counts as handled and Handler.handleMessage is not called.
	 */
	static Handler jobsHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(final Message msg)
		{
			JobsResponse result = (JobsResponse) msg.obj;
			return true;
		}
	});

	/**
	 * For what -1 the obj must be an Exception, which is passed to Common.showError; what 1 shows
	 * a success toast. Returning false lets the Handler's own handleMessage run after this
	 * callback.
	 */
	final Handler uiHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(final Message msg)
		{
			switch (msg.what)
			{
				case -1:
					Common.showError(TestActivity.this, (Exception) msg.obj);
					break;
				case 1:
					Toast.makeText(TestActivity.this, "Gotovo!", Toast.LENGTH_LONG).show();
					break;
			}
			return false;
		}
	});
	/**
	 * Gets the broadcast fired through the PendingIntent that onClick hands to
	 * UsbManager.requestPermission; the action string here must match the one used to build that
	 * intent and its filter.
	 */
	private final BroadcastReceiver usbPermissionReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.android.example.USB_PERMISSION".equals(action))
			{
				// Locks the anonymous receiver instance, not the activity.
				synchronized (this)
				{
					// A missing EXTRA_PERMISSION_GRANTED flag counts as denied.
					UsbDevice usbdevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					Toast.makeText(TestActivity.this, "USB received", Toast.LENGTH_LONG).show();
					if (!intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
					{
						Log.d("FiskalPhone", "permission denied for device " + usbdevice);
					}
				}

			}
		}
	};

	/**
	 * Reads rows as name;price;quantity, parsing numbers with the default-locale NumberFormat. The
	 * price is scaled by 100 and cast, which truncates: "12,50" in a comma-decimal locale gives
	 * 12.5 and then 1250, and a quantity of "3,7" becomes 3. The only caller runs this inside
	 * runInTx, so an exception thrown here ends the outer transaction without marking it
	 * successful, and earlier rows are not kept.
	 */
	private void importArtikliCsv(String chosenFile) throws IOException, ParseException
	{
		InputStreamReader is = new InputStreamReader(new FileInputStream(chosenFile), StandardCharsets.UTF_8);
		CSVReader reader = new CSVReader(is, ';');
		String[] row;
		// Counts from 1 so error messages give 1-based row numbers; it advances only after a row
		// is inserted. A row with fewer than three fields throws ArrayIndexOutOfBoundsException,
		// which the ParseException handler does not catch.
		int brojRedova = 1;
		AbstractDao<Artikli, Long> articlesDao = mDaoSession.getArtikliDao();
		NumberFormat instance = NumberFormat.getNumberInstance();
		while ((row = reader.readNext()) != null)
		{
			try
			{
				String naziv = row[0];
				float cijena = instance.parse(row[1]).floatValue() * 100;
				long kolicina = instance.parse(row[2]).longValue();
				Artikli artikl = new Artikli();
				artikl.setNaziv(naziv);
				artikl.setCijena((long) (cijena));
				artikl.setPocetnoStanje(kolicina);
				artikl.setDeleted(false);
				articlesDao.insertInTx(artikl);
			}
			catch (ParseException ex)
			{
				// Rethrows with the file and row prefixed while keeping the original error offset.
				throw new ParseException("CSV file " + chosenFile + ", line " + brojRedova + ", " + ex.getMessage(), ex.getErrorOffset());
			}
			brojRedova++;
		}
		reader.close();
	}

	/**
	 * Each invoice has about a one-in-five chance (random above 0.8) of losing its fiscalized
	 * flag, and each change is saved with its own update rather than in one transaction.
	 */
	private void defiscalizeRandomRacuni()
	{
		for (Racuni racun : mDaoSession.getRacuniDao().loadAll())
		{
			if (Math.random() > 0.8)
			{
				racun.setFiskaliziran(false);
				racun.update();
			}
		}
	}

	/**
	 * Runs on a new thread. It downloads the Drive file, parses it with Simple XML into
	 * ElementRacun, and creates a header for a fixed table. It then replaces that table's orders
	 * with one order per XML item, builds an invoice through Common.createInvoice, overwrites its
	 * identifiers with the XML values, and writes a backup. Success and failure are both shown as
	 * toasts posted to the calling thread.
	 */
	private void importXmlRacun(final String fileid)
	{
		// A Handler built with no arguments binds to the current thread's Looper, so this must be
		// called on a thread that has one; the only caller here, onActivityResult, runs on the UI
		// thread.
		final Handler handler = new Handler();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// A null or empty id becomes a FiskalException whose message the catch block
					// shows in a toast.
					if ((fileid == null) || (fileid.length() == 0))
						throw new FiskalException(FiskalApplicationBase.getStringResource(R.string.errDatoteka_nije_odabrana_));
					InputStream xmlis = DriveFilePickerFragment.createDrive(LoginAppAuthActivity.buildCredential(TestActivity.this, authService))
							.files().get(fileid).executeMediaAsInputStream();

					Persister persister = new Persister();
					ElementRacun racun = persister.read(ElementRacun.class, xmlis);
					Long operaterID = racun.getOperater().getId();
					AbstractDao<Narudzbe, Long> orderDao = mDaoSession.getNarudzbeDao();
					// creating fake table
					NarudzbeHdr tableHdr = new NarudzbeHdr();
					// Table number 12345 links the new header, the old orders deleted below, and
					// the order query passed to createInvoice.
					Integer tableID = 12345;
					tableHdr.setBrojStola(tableID);
					tableHdr.setIdOperateri(operaterID);
					mDaoSession.getNarudzbeHdrDao()
							.insert(tableHdr);
					// remove old orders
					mDaoSession.getNarudzbeDao().deleteInTx(
							mDaoSession.getNarudzbeDao()
									.queryBuilder()
									.where(NarudzbeDao.Properties.BrojStola.eq(tableID))
									.list());

					// Numbers the orders 1, 2, 3… in item order; the value is the fifth Narudzbe
					// constructor argument.
					long orderID = 1;
					for (ElementStavka stavka :
							racun.getStavke())
					{
						List<Artikli> articles = mDaoSession.getArtikliDao()
								.queryBuilder()
								.where(ArtikliDao.Properties.Naziv.eq(stavka.getArtikl().getNaziv()),
										ArtikliDao.Properties.Cijena.eq(stavka.getArtikl().getCijena()))
								.list();
						// An item must match exactly one article on both name and price, or the
						// import stops. Orders already inserted for earlier items stay in the
						// table until the next import deletes them by table number.
						if (articles.size() != 1)
							throw new IllegalStateException("n emogu pronaći jedan artikl u bazi " + stavka.getArtikl().getNaziv());
						// Quantity and price come from the XML item, while the tax group comes
						// from the matched article, so that article needs a PorezneGrupe.
						orderDao.insert(new Narudzbe(null, stavka.getKolicina().longValue(), stavka.getCijena().longValue(),
								tableID, orderID++, null, true, operaterID, articles.get(0).getId(), articles.get(0).getPorezneGrupe().getId(), stavka.getPopust().floatValue(), tableHdr.getId().longValue()));
					}

					// The XML date must fit yyyy-MM-dd'T'HH:mm:ssZ, with a numeric offset such as
					// +0100. A missing odgoda_placanja is passed as null.
					final Racuni invoice = Common.createInvoice(TestActivity.this, ((FiskalApplicationBase) TestActivity.this.getApplication()).getFiskalCertificate(), mDaoSession,
							mDaoSession.getNarudzbeDao().queryBuilder().where(NarudzbeDao.Properties.BrojStola.eq(tableID)).list(),
							operaterID,
							racun.getNacin_placanja().getId(),
							new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(racun.getDatum_vrijeme()),
							racun.getPartner() == null ? null : racun.getPartner().getId(),
							racun.getPopust().floatValue(),
							racun.getOdgoda_placanja() != null ? racun.getOdgoda_placanja().intValue() : null,
							racun.getOzn_npu(),
							racun.getStorniran(),
							Common.FormatRacuna.Maloprodajni, null, null, Boolean.FALSE, null);
					// After creation, the stored invoice takes its ZKI, UUID, number, location
					// code and VAT flags from the XML, and is marked fiscalized before the update
					// saves it.
					invoice.setZki(racun.getZki());
					invoice.setUuid(racun.getUuid());
					invoice.setInvoiceNumber(racun.getOzn_racuna());
					invoice.setLocationCode(racun.getOzn_pp());
					// ozn_npu is used both as the label given to createInvoice and, parsed as a
					// long, as the Npu primary key; a non-numeric value throws
					// NumberFormatException, which the catch block reports.
					invoice.setNpu(mDaoSession.getNpuDao().load(Long.parseLong(racun.getOzn_npu())));
					invoice.setVatRegistered(racun.getU_sustavu_pdv());
					invoice.setInvoiceType(racun.getR1_r2());
					invoice.setFiskaliziran(true);
					invoice.setNapomena("račun je kreiran iz XML");
					mDaoSession.getRacuniDao().update(invoice);
					DaoSession daoSession = ((FiskalApplicationBase) getApplication()).getDaoSession();
					BackupHandler backupHandler = new BackupHandler(TestActivity.this);
					backupHandler.backupNow(daoSession, "backup_with_xml_added");
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							Toast.makeText(TestActivity.this, "Uspjeh!!!", Toast.LENGTH_SHORT).show();
						}
					});
				}
				catch (final Exception ex)
				{
					Log.w("FiskalPhone", ex.getMessage());
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							Toast.makeText(TestActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Removal is delegated to DeleteStoMozes.deleteUnused. Clearing the session afterwards empties
	 * greenDAO's identity cache, so deleted rows are not handed back from memory.
	 */
	private void deleteAllData()
	{
		DeleteStoMozes deleteStoMozes = new DeleteStoMozes(mDaoSession);
		deleteStoMozes.deleteUnused();
		mDaoSession.clear();
	}

	/**
	 * The picker's answer arrives in onActivityResult under request code 21, which reads the
	 * "fileid" extra.
	 */
	private void openXmlLogPicker()
	{
		Intent intent = new Intent(this, DriveFilePickerActivity.class);
		intent.putExtra("showHidden", true);
		intent.putExtra("mimetypes", new String[] { "text/xml", "application/xml", "text/plain" });
		intent.putExtra("activitytitle", "Odaberi jedan XML log račun");
		startActivityForResult(intent, 21);
	}

	@Override
	public void onDialogCancelled(int requestCode)
	{
	}

	@Override
	public void onEditTextDialogResult(int requestCode, String editText)
	{
		// The text must be a decimal integer, or parseInt throws before the switch is reached.
		int count = Integer.parseInt(editText);
		switch (requestCode)
		{
			// Generation runs on a new thread because it performs many database writes.
			case 20: // koliko dana unatrag
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						generateTestRacuni(count);
					}
				}).start();
		}
	}

	/**
	 * Deletes every invoice and its item, VAT, PNP and tax rows, child tables first, and then
	 * rebuilds invoices day by day. Each day gets 30 to 39 invoices, and each invoice has 1 to 10
	 * random articles with a quantity of 1 to 3, a random time of day and a random payment method
	 * and operator. A Z report closes each day. Only the article list is checked; operators and
	 * payment methods must also be present, because picking from an empty list throws.
	 */
	void generateTestRacuni(int count)
	{
		DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, FiskalApplicationBase.mCountry.getLocale());
		DateFormat dateTimeFormat = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, FiskalApplicationBase.mCountry.getLocale());
		mDaoSession.getRacuniStavkeDao().deleteAll();
		mDaoSession.getRacuniPdvDao().deleteAll();
		mDaoSession.getRacuniPnpDao().deleteAll();
		mDaoSession.getRacuniPoreziDao().deleteAll();
		mDaoSession.getRacuniDao().deleteAll();
		List<Artikli> artikliList = mDaoSession.getArtikliDao().loadAll();
		List<NaciniPlacanja> naciniPlacanjaList = mDaoSession.getNaciniPlacanjaDao().loadAll();
		List<Operateri> operateriList = mDaoSession.getOperateriDao().loadAll();
		List<Narudzbe> narudzbeList = new ArrayList<>();
		if (artikliList.size() > 0)
		{
			// radimo za zadanih count proteklih dana
			Calendar calendar = Calendar.getInstance();
			// Steps back count+2 days, and each day's loop adds one before use. For count 3 the
			// start is today−5, and the days generated are today−4, −3 and −2.
			calendar.add(Calendar.DAY_OF_MONTH, -(count + 2));
			// greenDAO 2.1 hands back an immutable empty list when there is no Npu row
			List<Npu> npus = new ArrayList<>(mDaoSession.getNpuDao().loadAll());
			for (int i = 0; i < count; i++)
			{
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				Log.d("FiskalPhone", dateFormat.format(calendar.getTimeInMillis()) + " generirano računa " + i);
				// (int)(random*10) is 0..9, so 30..39 invoices per day.
				int brojRacuna = ((int) (Math.random() * 10)) + 30;
				for (int iRacun = 0; iRacun < brojRacuna; iRacun++)
				{
					Operateri operater = operateriList.get((int) (Math.random() * operateriList.size()));
					final int paymentIndex = (int) (Math.random() * naciniPlacanjaList.size());
					final NarudzbeHdr hdr = new NarudzbeHdr();
					hdr.setIdOperateri(operater.getId());
					hdr.setRokPlacanja(0);
					// Inserting the header first gives it the generated id that each order row
					// links to below.
					mDaoSession.getNarudzbeHdrDao().insert(hdr);

					int brojArtikala = (int) (Math.random() * 10) + 1;
					for (int iArtikl = 0; iArtikl < brojArtikala; iArtikl++)
					{
						// koji artikl
						Artikli artikl = artikliList.get((int) (Math.random() * artikliList.size()));
						// koja kolicina?
						int kol = (int) (Math.random() * 3) + 1;
						// dodaj
						Narudzbe n = new Narudzbe();
						n.setArtikli(artikl);
						n.setPopustPosto(0);
						n.setCijena(artikl.getCijena());
						n.setKolicina(kol * 100L); // 2 decimalne koja je količina
						n.setIdNarudzbeHdr(hdr.getId());
						mDaoSession.getNarudzbeDao().insert(n);
						narudzbeList.add(n);
					}
					try
					{
						// time
						final int xhr = (int) (Math.random() * 24);
						final int xmin = (int) (Math.random() * 60);
						final int xsec = (int) (Math.random() * 60);
						final Calendar time = (Calendar) calendar.clone();
						time.set(Calendar.HOUR_OF_DAY, xhr);
						time.set(Calendar.MINUTE, xmin);
						time.set(Calendar.SECOND, xsec);
						// The index range 0..size includes one slot past the current rows. The
						// line below then appends an Npu carrying the preference label, so that
						// slot picks it. With two stored rows, index 2 means the preference label.
						// Because a new entry is appended on every invoice, that label becomes
						// ever more likely.
						final int randomNpuIndex = (int) (Math.random() * (npus.size() + 1));
						Npu newOne = new Npu();
						newOne.setOznakaNpu(mPrefs.getOznakaNpu());
						npus.add(newOne);
						final String oznakaNpu = npus.get(randomNpuIndex).getOznakaNpu();
						// napravi račun
						mDaoSession.runInTx(new Runnable()
						{
							@Override
							public void run()
							{
								// Clears the header's cached to-many list, so getNarudzbe reloads
								// the order rows inserted just before.
								hdr.resetNarudzbe();
								try
								{
									Common.createInvoice(TestActivity.this, ((FiskalApplicationBase) TestActivity.this.getApplication()).getFiskalCertificate(), mDaoSession,
											hdr.getNarudzbe(), hdr.getIdOperateri(), naciniPlacanjaList.get(paymentIndex).getId(), time.getTime(), hdr.getIdPartneri(), hdr.getDiscountPercent(), hdr.getRokPlacanja(), oznakaNpu, false, Common.FormatRacuna.Maloprodajni, null, null, hdr.getReverseCharge(), null);
									narudzbeList.clear();
								}
								catch (Exception e)
								{
									// ne bi smjelo doći do ikakve greške
									throw new DaoException(e);
								}
							}

						});
						// Reached only when the transaction finished; a failed invoice is logged
						// below and the loop moves on to the next one.
						Log.v("FiskalPhone", dateTimeFormat.format(time.getTimeInMillis()));
					}
					catch (final Exception e)
					{
						Log.e("FiskalPhone", e.getMessage());
					}
				}
				// i z na kraju "dana"
				try
				{
					// Closes the simulated day with the next Z report over the invoices created so
					// far.
					ZakljucakBlagajne zakljucak = new ZakljucakBlagajne(mDaoSession);
					zakljucak.createNextZReport();
				}
				catch (FiskalException e)
				{
					Common.showError(this, e);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			// 1 i 2 je ubacivanje podataka u testmode iz datoteke i pomoću ID-A
			case 1:
				if (resultCode == Activity.RESULT_OK)
				{
					// The extra is a local file path that importArtikliCsv opens directly.
					final String chosenFile = data.getStringExtra("chosenFile");
					try
					{
						// Checked exceptions are wrapped in DaoException so they can leave the
						// Runnable. runInTx rethrows them after ending the transaction unmarked,
						// and the catch below shows them.
						mDaoSession.runInTx(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									importArtikliCsv(chosenFile);
								}
								catch (Exception e)
								{
									throw new DaoException(e);
								}
							}
						});
					}
					catch (Exception e)
					{
						Common.showError(this, e);
					}
				}
				break;
			case 2:
			{
				if (data != null && data.getExtras() != null)
				{
					Bundle extras = data.getExtras();
					String fileId = extras.getString("chosenFile");
					Toast.makeText(this, "Result code:" + resultCode + " ID=" + fileId, Toast.LENGTH_SHORT).show();
				}
				else
					Toast.makeText(this, "Result code:" + resultCode + " ID=nije odabran ID", Toast.LENGTH_SHORT).show();
			}
			break;
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 15:
				if (resultCode == RESULT_OK)
				{
					String fileId = data.getStringExtra("fileid");
				}
				break;
			case 17:
			{
				Bundle extras = data != null ? data.getExtras() : null;
				Toast.makeText(this, "Pair resultCode " + resultCode + " extra size " + (extras != null ? extras.size() : 0), Toast.LENGTH_SHORT).show();
				break;

			}
			case 19:
				if (resultCode == RESULT_OK)
				{
					String chosenFile = data.getStringExtra("chosenFile");
				}
				break;
			case 16:
				if (resultCode == RESULT_OK)
				{
					// Request 16 comes from the certificate wizard started in onDaNeOdgovor; on
					// success the quick setup screen follows.
					final Intent wizardIntent = new Intent(this, QuickSetupActivity.class);
					startActivity(wizardIntent);
				}
				break;
			case 21:
			{
				if (resultCode == RESULT_OK)
				{
					String fileId = data.getStringExtra("fileid");
					String title = data.getStringExtra("title");
					// The title extra is read but only the file id is passed on to the import.
					importXmlRacun(fileId);
				}
				break;
			}

		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View view)
	{
		// Each button is matched by its view id. Buttons that open a picker or dialog finish their
		// work later, in onActivityResult or in a dialog callback.
		if (view.getId() == R.id.buttonRacunIzXmlLoga)
		{
			openXmlLogPicker();
		}
		else if (view.getId() == R.id.buttonTest1)
		{
			deleteAllData();
		}
		else if (view.getId() == R.id.buttonTest2)
		{
			final UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
			// The broadcast action built here must match usbPermissionReceiver's check. The
			// receiver is registered on each press of this button.
			PendingIntent permissionIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.android.example.USB_PERMISSION"), 0);
			IntentFilter filter = new IntentFilter("com.android.example.USB_PERMISSION");
			registerReceiver(usbPermissionReceiver, filter);

			UsbDevice printer = null;
			HashMap<String, UsbDevice> usbDevicesList = usbManager.getDeviceList();
			for (UsbDevice usbDevice : usbDevicesList.values())
			{
				Log.i("FiskalPhone", "Usb name=" + usbDevice.getDeviceName() + " class=" + usbDevice.getDeviceClass());
				// Takes the first device whose class is per-interface as the printer. HashMap
				// iteration order is unspecified, so with several such devices which one is picked
				// is not fixed.
				if (usbDevice.getDeviceClass() == UsbConstants.USB_CLASS_PER_INTERFACE)
				{
					printer = usbDevice;
					break;
				}
			}
			if (printer != null)
			{
				// The user's answer arrives later as a broadcast to usbPermissionReceiver, not as
				// a return value.
				usbManager.requestPermission(printer, permissionIntent);
				Toast.makeText(this, "printer nađen", Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(this, "nema printera", Toast.LENGTH_LONG).show();
			}
		}
		else if (view.getId() == R.id.buttonTest3)
		{
			try
			{
				SyncSynesis synesis = new SyncSynesis(mDaoSession);
				FileOutputStream fosArticles = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "ppitems.txt"));
				// The same exporter writes two files to the external storage root, with the flag
				// set to true for ppitems.txt and false for Itemdisc.txt.
				synesis.exportArticles(fosArticles, true);
				FileOutputStream fosReference = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "Itemdisc.txt"));
				synesis.exportArticles(fosReference, false);
			}
			catch (IOException e)
			{
				Common.showError(this, e);
			}
		}
		else if (view.getId() == R.id.buttonTest4)
		{
			// Request code 20 ties this dialog to the case in onEditTextDialogResult that starts
			// invoice generation.
			EditTextDialogFragment.newInstance("Title", "Koliko dana unatrag?", 20).show(this.getSupportFragmentManager(), "koliko");
		}
		else if (view.getId() == R.id.buttonDefiskaliziraj)
		{
			defiscalizeRandomRacuni();
		}
		else if (view.getId() == R.id.buttonCopyDb)
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// Copies the open database file under its own name to the external storage
						// root, overwriting any earlier copy, through a channel transfer from
						// position 0 over the file's full size.
						File internalDbFile = new File(mDaoSession.getDatabase().getPath());
						String filename = new File(mDaoSession.getDatabase().getPath()).getName();
						File otherDir = new File(Environment.getExternalStorageDirectory().getPath(), filename);
						FileInputStream inStream = new FileInputStream(internalDbFile);
						FileOutputStream outStream = new FileOutputStream(otherDir);
						FileChannel inChannel = inStream.getChannel();
						FileChannel outChannel = outStream.getChannel();
						outChannel.transferFrom(inChannel, 0L, inChannel.size());
						inChannel.close();
						outChannel.close();
						inStream.close();
						outStream.close();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		ViewGroup layout = findViewById(R.id.botuni);
		// Only direct Button children of the botuni layout get this activity as their click
		// listener; buttons nested deeper do not.
		for (int i = 0; i < layout.getChildCount(); i++)
		{
			View v = layout.getChildAt(i);
			if (v instanceof Button)
				((Button) v).setOnClickListener(this);
		}
	}

	@Override
	public void onDaNeOdgovor(int requestCode, boolean da)
	{
		// On "yes" it clears articles, groups, partners, payment methods, orders, invoices and
		// invoice child tables, then starts the certificate wizard with request 16.
		// onActivityResult follows a successful wizard with QuickSetupActivity. A "no" does
		// nothing.
		if (da)
		{
			mDaoSession.getArtikliDao().deleteAll();
			mDaoSession.getGrupeDao().deleteAll();
			mDaoSession.getPartneriDao().deleteAll();
			mDaoSession.getNaciniPlacanjaDao().deleteAll();
			mDaoSession.getNarudzbeDao().deleteAll();
			mDaoSession.getRacuniDao().deleteAll();
			mDaoSession.getRacuniStavkeDao().deleteAll();
			mDaoSession.getRacuniPdvDao().deleteAll();
			mDaoSession.getRacuniPnpDao().deleteAll();
			// uploadati certifikat !
			startActivityForResult(new Intent(this, WizardInstalacijaCertifikata.class), 16);
		}
	}
}

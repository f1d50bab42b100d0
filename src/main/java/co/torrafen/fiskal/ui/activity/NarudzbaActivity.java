/*
 * Drives the checkout screen for one open order. It loads the order header by the id in the
 * launching intent and hosts NarudzbaFragment for the order lines. The user can pick a payment
 * method, partner, discount, payment term or another table. Checkout chooses a business premises
 * (NPU) and then either creates the invoice at once or first runs a card payment through
 * MonetaActivity (request 7) or an external payment app (request 8), whose results come back
 * through onActivityResult. Creating the invoice deletes the order and returns the new invoice id
 * to the caller. The header field is shared state that the handlers change and save with update(),
 * and createInvoice reads it later.
 */
package co.torrafen.fiskal.ui.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Moneta;
import co.torrafen.fiskal.dao.NaciniPlacanja;
import co.torrafen.fiskal.dao.NaciniPlacanjaDao;
import co.torrafen.fiskal.dao.Narudzbe;
import co.torrafen.fiskal.dao.NarudzbeHdr;
import co.torrafen.fiskal.dao.Npu;
import co.torrafen.fiskal.dao.NpuDao;
import co.torrafen.fiskal.dao.Partneri;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.dao.RacuniDao;
import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;
import co.torrafen.fiskal.fiskalizacija.RacunIspisNakonFiskalizacije;
import co.torrafen.fiskal.moneta.response.GetTransactionStatusResponse;
import co.torrafen.fiskal.ui.fragment.DaNeDialogFragment;
import co.torrafen.fiskal.ui.fragment.KolicinaDialogFragment;
import co.torrafen.fiskal.ui.fragment.NarudzbaFragment;
import co.torrafen.fiskal.ui.fragment.NpuOdabirFragment;
import co.torrafen.fiskal.ui.fragment.NumpadDialogFragment;
import co.torrafen.fiskal.ui.fragment.StoloviOdabirFragment;
import co.torrafen.fiskal.ui.maticni.EditListActivity;
import co.torrafen.fiskal.ui.maticni.PartneriEditFragment;
import co.torrafen.fiskal.ui.maticni.PartneriEditListFragment;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.webservice.CheckLicenseIntentService;

import com.google.gson.Gson;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

import timber.log.Timber;

/**
 * Each implemented listener receives callbacks from a dialog fragment shown here; the int cmd a
 * dialog hands back is the one given to its newInstance, e.g. 5 for checkout confirmation, 6 for
 * cancelling the order, 3 and 4 for the numpad and 1 for the table picker.
 */
public class NarudzbaActivity extends BazniActivity implements
        View.OnClickListener,
        KolicinaDialogFragment.OnKolicinaEditListener,
        DaNeDialogFragment.OnDaNeDialogListener,
        NumpadDialogFragment.OnNumpadEditListener,
        NpuOdabirFragment.OnNpuOdabranListener,
        View.OnLongClickListener,
        StoloviOdabirFragment.OnStoloviOdabirListener,
        NarudzbaFragment.OnReverseChargeListener {

    /**
     * Result codes for the caller: 101 means an invoice was created and the order deleted, 102
     * means the order changed but still exists; both results carry EXTRA_ID_NARUDZBE.
     */
    public static final int RESULT_KREIRAN_RACUN = 101;
    public static final int RESULT_IZMIJENJENA = 102;
    /**
     * The same key is read in onCreate to get the order id and is sent to MonetaActivity; the
     * destination extra holds a RacunOdrediste ordinal and the ADR extra holds an NPU address.
     */
    public static final String EXTRA_ID_NARUDZBE = "ID_NARUDZBE";
    public static final String EXTRA_ID_RACUNA = "ID_RACUNA";
    public static final String EXTRA_ODREDISTE_RACUNA = "ODREDISTE";
    public static final String EXTRA_ODREDISTE_RACUNA_ADR = "ODREDISTEADR";
    private static final String WS_PAY_PACKAGE = "com.qrpay.wpos";

    /**
     * Owns the order lines; getItems() is what checkout tests for emptiness and what becomes the
     * invoice lines.
     */
    private NarudzbaFragment fragment;
    /**
     * Loaded once in onCreate; handlers save each change with update() right away, because
     * createInvoice reloads the header from the database for some values and uses this object for
     * others.
     */
    private NarudzbeHdr header;
    private Spinner paymentSpinner;
    /**
     * Set in onNpuSelected and restored in onStart from shared preferences, so the external
     * payment result can still find its invoice parameters after the activity is recreated.
     */
    private PendingPayment pendingPayment;
    private long orderId;
    /**
     * Epoch milliseconds for the 5-second guard in createInvoice; 0 means it has not yet been
     * seeded from the newest stored invoice.
     */
    private long lastInvoiceTime;

    @Override
    public void onClick(View view) {
        // With the confirmation preference on, a yes/no dialog with cmd 5 is shown and checkout
        // runs from onDaNeOdgovor; a long click skips this dialog.
        if (view.getId() == R.id.buttonNaplata) {
            if (mPrefs.getBoolean(R.string.key_suvisna_pitanja, false)) {
                DaNeDialogFragment.newInstance(getString(R.string.NarudzbaActivity_potvrda_fiskalizacije_dialog_title),
                        getString(R.string.NarudzbaActivity_potvrda_fiskalizacije_dialog_message),
                        5).
                        show(getSupportFragmentManager(), "dijalogfiskdane");
            } else {
                checkout();
            }
        } else if (view.getId() == R.id.buttonZapamtiNaStol) {
            // The table count is stored as a string preference; "0" hides this button in onCreate,
            // and the picker answers with cmd 1 in onStolOdabran.
            int numberOfTables = Integer.parseInt(mPrefs.getString(R.string.key_broj_stolova, "0"));
            StoloviOdabirFragment f = StoloviOdabirFragment.newInstance(getString(R.string.StoloviOdabirFragment_title),
                    mOperater, false, 1, numberOfTables);
            f.show(getSupportFragmentManager(), "dialog");
        } else if (view.getId() == R.id.rokPlacanja) {
            // cmd 4 sends the entered value back to onNumpadEdit as the payment term in days,
            // starting from the current term.
            NumpadDialogFragment d = NumpadDialogFragment.newInstance(4,
                    header.getRokPlacanja(),
                    getString(R.string.NarudzbaActivity_odgodaplacanja_dana),
                    " " + getString(R.string.NarudzbaActivity_rokplacanja_dana));
            d.show(getSupportFragmentManager(), "numpad_odgoda");
        }
    }

    // SHA-512 hex potpis za WS PAY
    private String computeSignature(long timestamp, String totalAmount, String cashRegisterKey) {
        // The key wraps both values: with timestamp 1700 and amount "1250" the payload is key +
        // "1700" + key + "1250" + key.
        String payload = cashRegisterKey + timestamp + cashRegisterKey + totalAmount + cashRegisterKey;

        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-512");
        } catch (NoSuchAlgorithmException e) {
            Common.showError(this, e);
        }

        // getBytes() uses the platform's default charset.
        byte[] digest = md.digest(payload.getBytes());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digest.length; i++) {
            // Adding 0x100 forces three hex digits so substring(1) keeps a zero-padded pair: byte
            // 0x0a gives 10 + 256 = 266, "10a", then "0a"; the 64 digest bytes become 128
            // lowercase hex characters.
            sb.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
        }

        return sb.toString();
    }

    private void checkout() {
        // The license check service is started on every checkout attempt, before the local
        // precondition check.
        CheckLicenseIntentService.start(this);

        // When the inherited check returns true, checkout stops here without any message from this
        // method.
        if (zabraniRadAkoNemaUvjeta()) {
            return;
        }

        // The spinner holds NaciniPlacanja items because loadPaymentMethods filled it; a method
        // flagged for Moneta also needs the Moneta setup preference.
        NaciniPlacanja np = (NaciniPlacanja) paymentSpinner.getSelectedItem();
        if (np.getMoneta() && !mPrefs.getBoolean(R.string.key_moneta_set_up, false)) {
            Toast.makeText(this, R.string.NarudzbaActivity_nije_podeseno_moneta_placanje_, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // The method's oznakaf is matched as a substring of each NPU's allowed payment types; an
        // NPU with a null column accepts every type.
        String tip = np.getOznakaf();
        if (fragment.getItems().size() > 0) {
            // Copied into an ArrayList so the default NPU can be inserted at the front.
            List<Npu> npus = new ArrayList<>(mDaoSession.getNpuDao()
                    .queryBuilder()
                    .where(NpuDao.Properties.Neaktivan.eq(false))
                    .whereOr(NpuDao.Properties.DozvoljeniTipoviPlacanja.like("%" + tip + "%"),
                            NpuDao.Properties.DozvoljeniTipoviPlacanja.isNull())
                    .list());

            int format = mPrefs.getInt(R.string.key_format_racuna, Common.FormatRacuna.Maloprodajni.ordinal());
            // && binds tighter than ||, so the default NPU is added when no stored NPU matches,
            // when the wholesale format meets the transactional type, or when the retail format
            // meets any other type.
            if (npus.size() == 0 ||
                    (format == Common.FormatRacuna.Veleprodajni.ordinal()
                            && tip.equalsIgnoreCase(Common.NACINP_TIP_TRANSAKCIJSKI))
                    || format == Common.FormatRacuna.Maloprodajni.ordinal()
                    && !tip.equalsIgnoreCase(Common.NACINP_TIP_TRANSAKCIJSKI)) {

                // dodaj zadani NPU iz postavki
                String oznakaNpu = mPrefs.getOznakaNpu();

                // The default NPU lives only in memory and is not inserted; it takes the code and
                // invoice format from preferences.
                Npu npu = new Npu();
                npu.setOznakaNpu(oznakaNpu);
                npu.setNaziv(getString(R.string.NpuOdabirFragment_npu_prefix) + " " + oznakaNpu);
                npu.setNeaktivan(false);
                npu.setFormatRacuna(format);
                npus.add(0, npu);
            }

            // With a single candidate no picker is shown; e.g. one stored NPU plus the added
            // default gives two entries, and the picker then calls onNpuSelected itself.
            if (npus.size() == 1) {
                onNpuSelected(npus.get(0),
                        np.getId(),
                        header.getIdPartneri(),
                        np.getMoneta(),
                        np.getPaymentProcessor());
            } else {
                NpuOdabirFragment f = NpuOdabirFragment.newInstance(
                        np.getId(),
                        np.getOznakaf(),
                        header.getIdPartneri(),
                        np.getMoneta(),
                        np.getPaymentProcessor());
                f.show(getSupportFragmentManager(), "npdialog");
            }
        } else {
            // An empty order creates nothing and only shows a toast.
            Toast.makeText(NarudzbaActivity.this, R.string.NarudzbaActivity_naruzba_je_prazna,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void launchWsPay(String totalAmount) {
        // This is the same license gate that createInvoice applies to print destinations other
        // than PRINTER1.
        if (!FiskalApplicationBase.mCountry.isPrinterSupported(null)) {
            Toast.makeText(this, getString(R.string.errNemate_odgovarajucu_licencu),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // The VIEW intent is pinned to the package and resolved first; an empty result means the
        // app is not installed.
        Uri uri = Uri.parse("wpos://");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(WS_PAY_PACKAGE);
        PackageManager packageManager = this.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        boolean isIntentSafe = activities.size() > 0;
        // The timestamp is in whole seconds, e.g. 1700000000123 ms becomes 1700000000, and it is
        // signed together with the amount string exactly as passed.
        long timestamp = System.currentTimeMillis() / 1000l;
        String cashRegisterKey = getString(R.string.ws_pay_cashRegisterKey);

        String signature = computeSignature(timestamp, totalAmount, cashRegisterKey);

        if (isIntentSafe) {
            intent.putExtra("Timestamp", timestamp);
            intent.putExtra("TotalAmount", totalAmount);
            intent.putExtra("CashRegisterKey", cashRegisterKey);
            intent.putExtra("Signature", signature);
            // Request code 8 brings the payment result back to onActivityResult.
            startActivityForResult(intent, 8);
        } else {
            // When the app is missing, the user is sent to its store listing instead and no
            // payment starts.
            Uri webPage = Uri.parse("market://details?id=" + WS_PAY_PACKAGE);
            Intent webIntent = new Intent(Intent.ACTION_VIEW, webPage);
            try {
                startActivity(webIntent);
            } catch (ActivityNotFoundException e) {
                Timber.w("Google Play is not installed; cannot install WS PAY");
                Common.showError(this, e);
            }
        }
    }

    private void loadPaymentMethods() {
        // Only methods not marked deleted are listed, ordered by code and then by id, so the order
        // is stable.
        List<NaciniPlacanja> nacinPlacanjaList = mDaoSession.getNaciniPlacanjaDao().queryBuilder()
                .where(NaciniPlacanjaDao.Properties.Deleted.notEq(true))
                .orderAsc(NaciniPlacanjaDao.Properties.Sifra, NaciniPlacanjaDao.Properties.Id).list();

        // Both the closed spinner and its drop-down show getOznaka() instead of the entity's
        // toString text.
        ArrayAdapter<NaciniPlacanja> adapter = new ArrayAdapter<NaciniPlacanja>(this,
                android.R.layout.simple_list_item_1, nacinPlacanjaList) {
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                // Drop-down rows get larger padding and 24dip text so they are easier to tap.
                view.setPadding(20, 50, 20, 50);
                TextView tv = view.findViewById(android.R.id.text1);
                tv.setText(getItem(position).getOznaka());
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = view.findViewById(android.R.id.text1);
                tv.setText(getItem(position).getOznaka());
                return view;
            }

            @Override
            public long getItemId(int position) {
                // The item id is the entity id rather than the list position.
                return getItem(position).getId();
            }
        };

        adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        paymentSpinner.setAdapter(adapter);
    }

    private void askPrintAndCreateInvoice(final long nacPlac,
                                          Long idKomintenta,
                                          double popustPosto,
                                          int rokPlacanja,
                                          String npu,
                                          int formatRacuna) {
        boolean askIspis = mPrefs.
                getBooleanRes(R.string.key_print_confirm_dialog, R.string.default_print_confirm_dialog);
        // The destination preference is a string holding a RacunOdrediste ordinal; it defaults to
        // PRINTER1.
        final int defaultDest = Integer.parseInt(mPrefs.getString(R.string.key_odrediste_racuna,
                "" + RacunIspisNakonFiskalizacije.RacunOdrediste.PRINTER1.ordinal()));
        if (askIspis) {

            final AlertDialog.Builder alert = new AlertDialog.Builder(this);

            // Both buttons share one listener: "no" selects NEMOJ_PRINTATI and "yes" the
            // configured destination, so the answer only changes where the invoice goes, not
            // whether it is created.
            DialogInterface.OnClickListener dl = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    int odrediste;
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        odrediste = RacunIspisNakonFiskalizacije.RacunOdrediste.NEMOJ_PRINTATI.ordinal();
                    } else {
                        odrediste = defaultDest;
                    }
                    createInvoiceSafely(nacPlac, idKomintenta, popustPosto, rokPlacanja, npu, formatRacuna, odrediste);
                }
            };
            alert.setMessage(R.string.msg_ispisati_racun);
            alert.setPositiveButton(R.string.da, dl);
            alert.setNegativeButton(R.string.ne, dl);
            alert.show();
        } else {
            // When no question is asked, the configured destination is used directly.
            createInvoiceSafely(nacPlac, idKomintenta, popustPosto, rokPlacanja, npu, formatRacuna, defaultDest);
        }
    }

    private void createInvoiceSafely(long nacPlac,
                                     Long idKomintenta,
                                     double popustPosto,
                                     int rokPlacanja,
                                     String npu,
                                     int formatRacuna,
                                     int odrediste) {
        // Any exception from invoice creation, including certificate errors, is shown through
        // Common.showError instead of being thrown further.
        try {
            createInvoice(nacPlac,
                    idKomintenta,
                    popustPosto,
                    rokPlacanja,
                    npu,
                    formatRacuna,
                    odrediste);
        } catch (Exception e) {
            Common.showError(this, e);
        }
    }

    protected void createInvoice(final long nacPlac,
                                 Long idKomintent,
                                 double popustPosto,
                                 int rokPlacanja,
                                 String npu,
                                 int formatRacuna,
                                 int odrediste) throws FiskalCertificate.FiskalCertificateException {
        // Invoices are sorted newest first; only the first one is read, to seed lastInvoiceTime
        // once per activity instance.
        ListIterator<Racuni> it = mDaoSession.getRacuniDao().queryBuilder()
                .orderDesc(RacuniDao.Properties.DatumVrijeme).listIterator();
        if (lastInvoiceTime == 0) {
            lastInvoiceTime = it.hasNext() ? it.next().getDate().getTime() : 0;
        }
        // zastita od prebrzog ponovnog kreiranja racuna
        if (System.currentTimeMillis() - lastInvoiceTime < 5000) {
            // A blocked attempt also moves the timestamp forward, so attempts stay blocked until 5
            // seconds pass without one: with an invoice at t, attempts at t+3 s and t+6 s are both
            // refused.
            lastInvoiceTime = System.currentTimeMillis();
            String s = "attempt to create an invoice too fast";
            Timber.d(s);
            // Only a log line is sent to Crashlytics, not an exception.
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(s);
            return;
        }
        // Every destination except PRINTER1 needs printer support, including NEMOJ_PRINTATI.
        if(odrediste != RacunIspisNakonFiskalizacije.RacunOdrediste.PRINTER1.ordinal() &&
                !FiskalApplicationBase.mCountry.isPrinterSupported(null)) {
            Toast.makeText(this, getString(R.string.errNemate_odgovarajucu_licencu),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // The operator and the note come from this fresh database load, while the moneta id,
        // reverse charge and payment JSON come from the in-memory header.
        NarudzbeHdr hdr = mDaoSession.getNarudzbeHdrDao().load(orderId);
        Long idOperatera = hdr.getIdOperateri();

        // The invoice is built from the fragment's current lines; the stored format ordinal is
        // turned back into the FormatRacuna enum.
        Racuni r = Common.createInvoice(this,
                ((FiskalApplicationBase) getApplication()).getFiskalCertificate(),
                mDaoSession,
                fragment.getItems(),
                idOperatera,
                nacPlac,
                new Date(),
                idKomintent,
                popustPosto,
                rokPlacanja,
                npu,
                false,
                Common.FormatRacuna.values()[formatRacuna],
                header.getIdMoneta(),
                null,
                header.getReverseCharge(),
                hdr.getNapomena());
        // podaci o placanju iz aplikacije za placanje karticom
        r.setWsPayData(header.getPaymentJson());
        // Copies the JSON that onActivityResult saved from the external payment app's result onto
        // the invoice and saves it.
        r.update();

        // Lines and header are deleted in one transaction, so neither is left without the other;
        // the header id is taken from the first line.
        mDaoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                List<Narudzbe> nb = fragment.getItems();
                if (nb.size() > 0) {
                    long idNarHdr = nb.get(0).getIdNarudzbeHdr();
                    mDaoSession.getNarudzbeDao().deleteInTx(nb);
                    mDaoSession.getNarudzbeHdrDao().deleteByKey(idNarHdr);
                }
            }
        });
        // The in-memory list is cleared as well, so the fragment no longer holds deleted lines.
        fragment.getItems().clear();

        long idRacuna = r.getId();

        // The caller gets the order id, the invoice id and the print destination; nothing is
        // printed in this activity.
        Intent data = new Intent();
        data.putExtra(EXTRA_ID_NARUDZBE, header.getId());
        data.putExtra(EXTRA_ID_RACUNA, idRacuna);
        data.putExtra(EXTRA_ODREDISTE_RACUNA, odrediste);

        // The NPU is looked up by code; a default NPU built in checkout is found only if a stored
        // NPU has the same code, and only then is an address added.
        List<Npu> npus = mDaoSession.getNpuDao()
                .queryBuilder()
                .where(NpuDao.Properties.OznakaNpu.eq(npu))
                .limit(1)
                .list();
        if (npus.size() > 0) {
            if (npus.get(0).getAdresa() != null) {
                data.putExtra(EXTRA_ODREDISTE_RACUNA_ADR, npus.get(0).getAdresa());
            }
        }

        setResult(RESULT_KREIRAN_RACUN, data);

        // The screen closes right after the result is set.
        finish();
    }

    @Override
    public void onNpuSelected(Npu npu,
                              long nacPlacanja,
                              Long idKomitenta,
                              boolean isMoneta,
                              String paymentProcessor) {
        Timber.d("onNpuOdabran NPU: %s paymentProcessor: %s", npu.getNaziv(), paymentProcessor);
        double total = 0;

        // Wholesale invoices need a partner; idKomitenta is the header's partner, passed on from
        // checkout or from the picker.
        if (idKomitenta == null && npu.getFormatRacuna() == Common.FormatRacuna.Veleprodajni.ordinal()) {
            Toast.makeText(this, getString(R.string.errNiste_odabrali_partnera_za_izradu_veleprodajnog_racuna),
                    Toast.LENGTH_LONG).show();
            return;
        }

        // The Moneta path depends on the country's extended-certificate flag here, not on the
        // setup preference checked in checkout.
        boolean monetaPaymentIsSetUp = FiskalApplicationBase.mCountry.usesExtendedCertificate();

        if (monetaPaymentIsSetUp && isMoneta) {
            // MonetaActivity gets the order, method, NPU code and format, and hands method, NPU
            // and format back in its result extras for request 7.
            Intent intent = new Intent(this, MonetaActivity.class);
            intent.putExtra(EXTRA_ID_NARUDZBE, header.getId());
            intent.putExtra("ID_NACIN_PLACANJA", nacPlacanja);
            intent.putExtra("NPU", npu.getOznakaNpu());
            intent.putExtra("FORMAT_RACUNA", npu.getFormatRacuna());
            startActivityForResult(intent, 7);
        } else if (FiskalApplicationBase.mCountry.hasCertificateCheck() && paymentProcessor != null && paymentProcessor.equalsIgnoreCase("WS_PAY")) {
            try {
                // The pending payment is saved as JSON under "Placanje" in the "sp" preferences so
                // onStart can restore it if the activity is recreated while the payment app is in
                // front.
                pendingPayment = new PendingPayment(header.getId(), nacPlacanja, npu.getOznakaNpu(), npu.getFormatRacuna());

                SharedPreferences prefs = getSharedPreferences("sp", Context.MODE_PRIVATE);
                Gson gson = new Gson();
                String json = gson.toJson(pendingPayment);
                prefs.edit().putString("Placanje", json).apply();
            } catch (Exception e) {
                Common.showError(this, e);
            }
            // The amount is sent in cents as a string: 12.50 becomes 1250 and then "1250".
            total = header.getDiscountedTotal();
            int amount = (int) Math.round(total * 100);
            launchWsPay("" + amount);
        } else {
            // Without a card payment, the invoice is created at once with the header's partner,
            // discount and payment term.
            askPrintAndCreateInvoice(nacPlacanja, header.getIdPartneri(), header.getDiscountPercent(),
                    header.getRokPlacanja(), npu.getOznakaNpu(), npu.getFormatRacuna());
        }
    }

    @Override
    public void onNumpadEdit(int cmd, float value) {
        // cmd 3 comes from the discount menu and cmd 4 from the payment-term field; the term is
        // truncated, e.g. 30.9 becomes 30.
        if (cmd == 3) {
            header.setPopustPosto(value);
            header.update();
            fragment.updateTotals();
        } else if (cmd == 4) {
            header.setRokPlacanja((int) value);
            header.update();
            fragment.showPaymentDays((int) value);
        }

        // The result is set after every numpad edit, so the caller refreshes the order even if the
        // user leaves with back.
        Intent data = new Intent();
        data.putExtra(EXTRA_ID_NARUDZBE, header.getId());
        setResult(RESULT_IZMIJENJENA, data);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 8 is the external payment app; only an OK result is handled.
        if (requestCode == 8) {
            if (resultCode == RESULT_OK) {
                String tid = data.getStringExtra("TID");
                String mid = data.getStringExtra("MID");
                String cardType = data.getStringExtra("CardType");
                String maskedPan = data.getStringExtra("MaskedPAN");
                String datetime = data.getStringExtra("Datetime");
                String stan = data.getStringExtra("STAN");
                String approvalCode = data.getStringExtra("ApprovalCode");
                String shoppingCartId = data.getStringExtra("ShoppingCartId");
                String totalAmount = data.getStringExtra("TotalAmount");

                // All returned fields are stored as JSON on the header, whether or not the payment
                // was approved; createInvoice later copies them onto the invoice.
                try {
                    WsPayResponse response = new WsPayResponse(tid, mid, cardType, maskedPan, datetime, stan, approvalCode, shoppingCartId, totalAmount);
                    Gson gson = new Gson();
                    String json = gson.toJson(response);
                    header.setPaymentJson(json);
                    header.update();
                } catch (Exception e) {
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
                    Common.showError(this, e);
                }

                // Only an approval code leads to an invoice; method, NPU and format come from the
                // pending payment, and partner, discount and term come from the header.
                if (approvalCode != null) {
                    long paymentMethodId = pendingPayment.paymentMethodId;
                    Long partnerId = header.getIdPartneri();
                    double discountPercent = header.getDiscountPercent();
                    int paymentDays = header.getRokPlacanja();
                    // A missing NPU code becomes an empty string.
                    String npu = pendingPayment.npu == null ? "" : pendingPayment.npu;

                    askPrintAndCreateInvoice(paymentMethodId, partnerId, discountPercent, paymentDays, npu, pendingPayment.format);
                } else {
                    Timber.w("WPOS did not return any data");
                }
            }
        } else if (requestCode == 7) {
            // Request 7 is MonetaActivity; when XML is returned it is parsed, and the transaction
            // id and token are saved on the header.
            GetTransactionStatusResponse response = null;
            Bundle extras = null;
            if (data != null) {
                extras = data.getExtras();
                String token = extras.getString("TOKEN");
                String xml = extras.getString("XML");

                if (xml != null) {
                    try {
                        response = GetTransactionStatusResponse.parse(xml);
                        header.setTransactionId(response.getTransactionId());
                        header.setToken(token);
                        header.update();
                    } catch (FiskalException e) {
                        Common.showError(this, e);
                    }
                }
            }

            // On success the payment details are stored as a Moneta row and linked to the header
            // in one transaction, so createInvoice picks up the id through header.getIdMoneta().
            if (resultCode == RESULT_OK) {
                final Moneta mn = new Moneta();
                mn.setAcquirerName(response.getAcquirerName());
                mn.setAmount(response.getAmount());
                mn.setCardType(response.getCardType());
                mn.setIssuerName(response.getIssuerName());
                mn.setLastAccess(response.getLastAccess() == null ? null : response.getLastAccess().getTime());
                mn.setMpCode(response.getMpCode());
                mn.setReferenceId(response.getReferenceId());
                mn.setStatus(response.getStatus());
                mn.setTid(response.getTid());
                mn.setVcn(response.getVcn());

                mDaoSession.runInTx(new Runnable() {
                    @Override
                    public void run() {
                        long idMoneta = mDaoSession.getMonetaDao().insert(mn);
                        header.setIdMoneta(idMoneta);
                        header.update();
                    }
                });

                // The invoice parameters come from the extras MonetaActivity returned, with "" and
                // 0 as fallbacks.
                String npu = extras.getString("NPU");
                if (npu == null) npu = "";
                long nacPlacanja = extras.getLong("ID_NACIN_PLACANJA", 0);
                int formatRacuna = extras.getInt("FORMAT_RACUNA", 0);

                askPrintAndCreateInvoice(nacPlacanja, header.getIdPartneri(),
                        header.getDiscountPercent(), header.getRokPlacanja(), npu, formatRacuna);
            } else {
                // No invoice is created; the user only sees a failure toast.
                Toast.makeText(this, R.string.NarudzbaActivity_neuspjesno_placanje_monetom,
                        Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // Request 2 is the partner picker started from the menu; the id of the chosen partner
            // is saved on the header.
            long idSelected = data.getLongExtra(EditListActivity.EXTRA_ID_SELECTED, -1);
            header.setIdPartneri(idSelected);
            header.update();
            Partneri partner = fragment.showPartner(idSelected);
            // The partner's discount, truncated to whole percent (12.7 becomes 12), replaces the
            // header discount, and the partner's payment delay becomes the term.
            int popust = (int)partner.getPopust();
            header.setPopustPosto(popust);
            int rokPlacanja = partner.getOdgodaPlacanja();
            header.setRokPlacanja(rokPlacanja);
            header.update();
            fragment.showPaymentDays(partner.getOdgodaPlacanja());
            fragment.updateTotals();

            // Tells the caller the order changed.
            data = new Intent();
            data.putExtra(EXTRA_ID_NARUDZBE, header.getId());
            setResult(RESULT_IZMIJENJENA, data);
        }
    }

    /**
     * Invoice parameters needed after the external payment app returns; Gson writes them to shared
     * preferences and onStart reads them back.
     */
    private class PendingPayment {
        long orderId;
        long paymentMethodId;
        String npu;
        int format;

        public PendingPayment(long orderId, long paymentMethodId, String npu, int format) {
            this.orderId = orderId;
            this.paymentMethodId = paymentMethodId;
            this.npu = npu;
            this.format = format;
        }
    }

    @Override
    public void onDaNeOdgovor(int cmd, boolean ok) {
        if (ok) {
            // cmd 5 is the checkout confirmation from onClick, cmd 6 the question from the storno
            // menu; a "no" answer does nothing.
            if (cmd == 5) {
                checkout();
            } else if (cmd == 6) {
                // = storniraj narudzbu
                fragment.saveOrder();
                // After the order is saved, the caller is told it changed and the screen closes.
                Intent data = new Intent();
                data.putExtra(EXTRA_ID_NARUDZBE, header.getId());
                setResult(RESULT_IZMIJENJENA, data);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_narudzba);

        // The table button is shown only when a positive table count is configured.
        int numberOfTables = Integer.parseInt(mPrefs.getString(R.string.key_broj_stolova, "0"));

        Button btnParkiraj = findViewById(R.id.buttonZapamtiNaStol);
        btnParkiraj.setOnClickListener(this);
        btnParkiraj.setVisibility(numberOfTables > 0 ? View.VISIBLE : View.GONE);

        paymentSpinner = findViewById(R.id.nacini_placanja_spinner);

        loadPaymentMethods();

        Button btnNaplata = findViewById(R.id.buttonNaplata);
        btnNaplata.setOnClickListener(this);
        // A long press checks out without the confirmation dialog.
        btnNaplata.setOnLongClickListener(this);

        Bundle b = getIntent().getExtras();
        // The same order id is used to load the header and to create the fragment.
        orderId = b.getLong(EXTRA_ID_NARUDZBE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.StoloviOdabirFragment_predracun));

        // After recreation the fragment manager already holds the fragment, so a new one is added
        // only when none is found.
        fragment = (NarudzbaFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_holder);

        if (fragment == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            fragment = NarudzbaFragment.newInstance(orderId, mIdOperatera);
            ft.add(R.id.fragment_holder, fragment);
            ft.commit();
        }
        header = mDaoSession.getNarudzbeHdrDao().load(orderId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_narudzba, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.buttonNaplata) {
            checkout();
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Cancelling asks first with cmd 6, which onDaNeOdgovor handles.
        if (item.getItemId() == R.id.menu_storno) {
            DaNeDialogFragment.newInstance(getString(R.string.NarudzbaActivity_brisanje_dialog_title),
                    getString(R.string.NarudzbaActivity_brisanje_dialog_message),
                    6).
                    show(getSupportFragmentManager(), "dialog");
            return true;
        } else if (item.getItemId() == R.id.menu_popust) {
            // cmd 3 sends the entered value back to onNumpadEdit as the discount percent, starting
            // from the current discount.
            NumpadDialogFragment d = NumpadDialogFragment.newInstance(3,
                    header.getDiscountPercent(),
                    getString(R.string.NarudzbaActivity_popust_na_ukupno),
                    "%");
            d.show(getSupportFragmentManager(), "numpad_popust");
        } else if (item.getItemId() == R.id.menu_partner) {
            // The partner item toggles: without a partner it opens the picker with request 2; with
            // one it clears the partner and refreshes the menu through onPrepareOptionsMenu.
            Long idKomitenta = header.getIdPartneri();
            if(idKomitenta == null) {
                // nema komitent --> odabiremo komitente iz liste

                // Call an activity to select a partner
                Intent intent = new Intent(this, EditListActivity.class);
                intent.putExtra(EditListActivity.EXTRA_PICK_FROM_LIST, true);
                intent.putExtra(EditListActivity.EXTRA_LIST_FRAGMENT_CLASS, PartneriEditListFragment.class);
                intent.putExtra(EditListActivity.EXTRA_EDIT_FRAGMENT_CLASS, PartneriEditFragment.class);

                startActivityForResult(intent, 2);
            } else {
                header.setPartneri(null);
                header.update();
                fragment.showPartner(null);
                supportInvalidateOptionsMenu();
            }
        } else if (item.getItemId() == R.id.menu_radninalog) {
            // The work-order screen gets the id of the reloaded header.
            NarudzbeHdr hdr = mDaoSession.getNarudzbeHdrDao().load(orderId);
            Intent i = new Intent(this, RadniNalogActivity.class);
            i.putExtra(RadniNalogActivity.EXTRA_ID_NARUDZBE, hdr.getId());
            startActivity(i);
        }
        // Every branch except storno falls through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_partner);
        if (item != null) {
            // The icon and title offer "add" when the header has no partner and "remove" when it
            // has one.
            Long idKomitenta = header == null ? null : header.getIdPartneri();
            item.setIcon(idKomitenta == null
                    ? R.drawable.ic_action_partner
                    : R.drawable.ic_action_partner_remove);
            item.setTitle(idKomitenta == null ? getString(R.string.NarudzbaActivity_title_dodaj_kupca)
                    : getString(R.string.NarudzbaActivity_title_ukloni_kupca));
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs again when returning from the payment app, before onActivityResult, which Android
        // delivers just before onResume; Gson returns null when nothing is stored.
        SharedPreferences prefs = getSharedPreferences("sp", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs.getString("Placanje", null);
        pendingPayment = gson.fromJson(json, PendingPayment.class);
    }

    @Override
    public void onKolicinaEdit(int tag,
                                 Narudzbe item,
                                 long idArtikla,
                                 float kolicina,
                                 float cijena,
                                 float popust,
                                 String opis) {
        // The line is updated through the static helper, then the fragment reloads the order from
        // the database so its totals match.
        NarudzbaFragment.updateItem(item, kolicina, cijena, popust, opis);

        // force reload
        fragment.loadOrder(item.getIdNarudzbeHdr());

        Intent data = new Intent();
        data.putExtra(EXTRA_ID_NARUDZBE, item.getIdNarudzbeHdr());
        setResult(RESULT_IZMIJENJENA, data);
    }

    @Override
    public void onReverseChargeChanged(boolean checked) {
        // Saved at once; createInvoice passes the header's reverse-charge flag to the invoice.
        header.setReverseCharge(checked);
        header.update();
    }

    @Override
    public void onStolOdabran(int cmd, NarudzbeHdr hdr) {
        // cmd 1 is the code onClick passed to the picker; the lines move to the chosen table's
        // operator and table number, and the caller gets the target header's id.
        if(cmd == 1) {
            NarudzbaFragment.transferItems(mDaoSession, header,
                    hdr.getIdOperateri(),
                    hdr.getBrojStola());
            Intent data = new Intent();
            data.putExtra(EXTRA_ID_NARUDZBE, hdr.getId());
            setResult(RESULT_IZMIJENJENA, data);
            finish();
        }
    }

    /**
     * Card-payment fields returned by the external app; Gson writes these public fields, under
     * their field names, into the header's payment JSON.
     */
    public static class WsPayResponse {
        public String tid;
        public String mid;
        public String cardType;
        public String maskedPan;
        public String dateTime;
        public String stan;
        public String approvalCode;
        public String shoppingCartId;
        public String totalAmount;

        public WsPayResponse(String tid, String mid, String cardType, String maskedPan, String dateTime, String stan, String approvalCode, String shoppingCartId, String totalAmount) {
            this.tid = tid;
            this.mid = mid;
            this.cardType = cardType;
            this.maskedPan = maskedPan;
            this.dateTime = dateTime;
            this.stan = stan;
            this.approvalCode = approvalCode;
            this.shoppingCartId = shoppingCartId;
            this.totalAmount = totalAmount;
        }
    }
}

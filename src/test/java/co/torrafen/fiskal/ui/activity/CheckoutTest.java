/*
 * Tests checkout across screens. The main screen sells articles, and its pay button starts
 * NarudzbaActivity for a result. The test builds that activity from the captured intent, presses
 * pay there, and hands the activity's result back to the main screen. The fields blagajna and
 * payIntent link openCheckout to pay, so openCheckout must run first. Setup turns VAT on and
 * installs a signing certificate. The tests cover invoice numbering with an order discount, a
 * wholesale partner chosen from a list, a card payment app's answer (also to a recreated screen),
 * storno, and choosing between two NPUs with a print question.
 */
package co.torrafen.fiskal.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.fiskalizacija.FiskalTestSupport;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.NaciniPlacanja;
import co.torrafen.fiskal.dao.Npu;
import co.torrafen.fiskal.dao.Partneri;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.dao.RacuniPdv;
import co.torrafen.fiskal.fiskalizacija.RacunIspisNakonFiskalizacije;
import co.torrafen.fiskal.ui.fragment.NpuOdabirFragment;
import co.torrafen.fiskal.ui.maticni.EditListActivity;
import co.torrafen.fiskal.util.Common;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/** Checkout through the screens: the main screen's pay button, NarudzbaActivity, back to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /**
     * Set in setUp before every test.
     */
    private FiskalApplicationBase app;
    private DaoSession session;
    private FiskalPreferences prefs;
    /**
     * Written by openCheckout and read by pay to route the checkout result back to the main
     * screen.
     */
    private BlagajnaActivity blagajna;
    private Intent payIntent;

    @Before
    public void setUp() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        app = (FiskalApplicationBase) RuntimeEnvironment.getApplication();
        session = app.getDaoSession();
        prefs = FiskalPreferences.getInstance(app);
        prefs.saveBoolean(R.string.key_pdv_je_u_sustavu, true);
        // The signing certificate as the certificate wizard stores it; nothing listens at the CIS
        // address: fiscalization ends in the code's "not fiscalized" path.
        FiskalTestSupport.install(app, FiskalTestSupport.DNAME, "http://127.0.0.1:1");
    }

    /**
     * Prices are in hundredths: 1250 is 12.50, as the totals below assume. The code doubles as the
     * name.
     */
    private Artikli artikl(String naziv, long cijena) {
        Artikli a = new Artikli();
        a.setNaziv(naziv);
        a.setSifra(naziv);
        a.setCijena(cijena);
        a.setIdPorezneGrupe(4L);
        session.getArtikliDao().insert(a);
        return a;
    }

    /** Sells the articles on the main screen and opens checkout with its pay button. */
    private NarudzbaActivity openCheckout(Artikli... artikli) {
        blagajna = Robolectric.buildActivity(BlagajnaActivity.class).setup().get();
        // Adds the articles straight through the selection callback, without tapping the grid.
        for (Artikli a : artikli) blagajna.onArtiklSelected(a);
        blagajna.findViewById(R.id.buttonNaplata).performClick();
        // The captured intent is kept so that pay can deliver the result to the main screen for
        // this same request.
        payIntent = shadowOf(blagajna).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(NarudzbaActivity.class, payIntent).setup().get();
    }

    /** Presses pay and hands the screen's result back to the main screen; returns the new invoice. */
    private Racuni pay(NarudzbaActivity narudzba) {
        // A checkout the screen refuses adds no invoice, so comparing counts before and after is
        // how a refusal gives null. Otherwise the result code is checked, the main screen receives
        // the result and reports that fiscalization started, and the invoice is loaded by the id
        // in the result extra.
        long before = session.getRacuniDao().count();
        narudzba.findViewById(R.id.buttonNaplata).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(narudzba);
        if (session.getRacuniDao().count() == before) return null;
        assertEquals(NarudzbaActivity.RESULT_KREIRAN_RACUN, shadow.getResultCode());
        shadowOf(blagajna).receiveResult(payIntent, shadow.getResultCode(), shadow.getResultIntent());
        assertEquals(app.getString(R.string.BlagajnaActivityBase_fiskalizacijaJePokrenuta_toast), ShadowToast.getTextOfLatestToast());
        return session.getRacuniDao().load(shadow.getResultIntent().getLongExtra(NarudzbaActivity.EXTRA_ID_RACUNA, -1));
    }

    @Test
    public void cashCheckoutWithOrderDiscountMakesNumberedInvoices() {
        NarudzbaActivity narudzba = openCheckout(artikl("Kava", 1250), artikl("Sok", 1000), artikl("Voda", 500));
        narudzba.onNumpadEdit(3, 10f); // the numpad of "discount on the total"
        Racuni racun = pay(narudzba);

        assertEquals(1, racun.getInvoiceNumber());
        assertEquals(3, racun.getItems().size());
        // 12.50 + 10.00 + 5.00 = 27.50, and 10% off gives 24.75, stored as 2475.
        assertEquals(2475, racun.getTotal());
        assertEquals(10.0, racun.getDiscountPercent(), 0);
        assertEquals(1L, racun.getPaymentMethodId());
        long taxRows = 0;
        // The base plus tax of every VAT row must add up to the invoice total.
        for (RacuniPdv pdv : racun.getPdvList()) taxRows += pdv.getBaseAmount() + pdv.getTaxAmount();
        assertEquals(racun.getTotal(), taxRows);
        // A paid order leaves no lines behind, so the main screen's pay button is disabled again.
        assertEquals(0, session.getNarudzbeDao().count());
        assertFalse(blagajna.findViewById(R.id.buttonNaplata).isEnabled());

        // The next checkout, a while later (the screen refuses two invoices within 5 s).
        racun.setDate(new Date(racun.getDate().getTime() - 10000));
        racun.update();
        // The invoice that follows gets number 2.
        assertEquals(2, pay(openCheckout(artikl("Čaj", 800))).getInvoiceNumber());
    }

    @Test
    public void wholesaleNeedsThePartnerPickedFromTheList() {
        Partneri partner = new Partneri();
        partner.setNaziv("Kupac d.o.o.");
        partner.setOib("12345678903");
        // A partner discount of 5% and 15 days of payment delay should carry over to the invoice.
        partner.setPopust(5);
        partner.setOdgodaPlacanja(15);
        session.getPartneriDao().insert(partner);
        // Switches to the wholesale format, where pay is refused until a partner is chosen.
        prefs.saveInt(R.string.key_format_racuna, Common.FormatRacuna.Veleprodajni.ordinal());

        NarudzbaActivity narudzba = openCheckout(artikl("Kava", 1000), artikl("Sok", 1000), artikl("Voda", 1000));
        assertNull(pay(narudzba));
        assertEquals(app.getString(R.string.errNiste_odabrali_partnera_za_izradu_veleprodajnog_racuna),
                ShadowToast.getTextOfLatestToast());

        shadowOf(narudzba).clickMenuItem(R.id.menu_partner);
        Intent pick = shadowOf(narudzba).getNextStartedActivityForResult().intent;
        EditListActivity list = Robolectric.buildActivity(EditListActivity.class, pick).setup().get();
        ListView listView = list.findViewById(android.R.id.list);
        // A click on row 0 of the partner list sets that activity's result. The result is then
        // passed to the checkout screen under the same request intent.
        listView.performItemClick(listView.getChildAt(0), 0, listView.getItemIdAtPosition(0));
        shadowOf(narudzba).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        Racuni racun = pay(narudzba);
        assertEquals(partner.getId(), racun.getIdPartneri());
        assertEquals(5.0, racun.getDiscountPercent(), 0);
        assertEquals(15, racun.getPaymentDueDays());
        // 3 × 10.00 = 30.00, and 5% off gives 28.50, stored as 2850.
        assertEquals(2850, racun.getTotal());
    }

    /** An order of 12.50 paid with a card of the payment app (WS_PAY), which an unlicensed install does not start. */
    private NarudzbaActivity wsPayCheckout() {
        NaciniPlacanja kartica = new NaciniPlacanja();
        kartica.setOznaka("Kartica WPOS");
        kartica.setOznakaf(Common.NACINP_TIP_KARTICE);
        kartica.setSifra("6");
        // A card payment method whose processor is WS_PAY. Being inserted last, it is expected to
        // be the spinner's last entry.
        kartica.setPaymentProcessor("WS_PAY");
        session.getNaciniPlacanjaDao().insert(kartica);

        NarudzbaActivity narudzba = openCheckout(artikl("Kava", 1250));
        Spinner spinner = narudzba.findViewById(R.id.nacini_placanja_spinner);
        spinner.setSelection(spinner.getCount() - 1);
        // An unlicensed install does not start the payment app (launchWsPay's licence check).
        assertNull(pay(narudzba));
        assertEquals(app.getString(R.string.errNemate_odgovarajucu_licencu), ShadowToast.getTextOfLatestToast());
        return narudzba;
    }

    @Test
    public void thePaymentAppsAnswerEndsInTheInvoice() {
        NarudzbaActivity narudzba = wsPayCheckout();

        // The payment app answers the request 8.
        Intent answer = new Intent();
        answer.putExtra("TID", "T1");
        answer.putExtra("ApprovalCode", "A123");
        answer.putExtra("MaskedPAN", "****1234");
        answer.putExtra("TotalAmount", "1250");
        // onActivityResult is called directly with the payment app's extras. The screen then makes
        // the invoice, and it keeps the answer as JSON, which Gson reads back into WsPayResponse.
        narudzba.onActivityResult(8, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();

        Racuni racun = session.getRacuniDao().load(shadowOf(narudzba).getResultIntent().getLongExtra(NarudzbaActivity.EXTRA_ID_RACUNA, -1));
        assertEquals("WS_PAY", session.getNaciniPlacanjaDao().load(racun.getPaymentMethodId()).getPaymentProcessor());
        NarudzbaActivity.WsPayResponse placanje = new Gson().fromJson(racun.getWsPayData(), NarudzbaActivity.WsPayResponse.class);
        assertEquals("A123", placanje.approvalCode);
        assertEquals("****1234", placanje.maskedPan);
    }

    @Test
    public void thePaymentAppsAnswerToAScreenMadeAnewEndsInTheInvoice() {
        wsPayCheckout();
        // The screen was made anew while the payment app ran: the answer comes before onResume.
        NarudzbaActivity narudzba = Robolectric.buildActivity(NarudzbaActivity.class, payIntent).create().start().get();
        // Only an approval code is given. The invoice total must still be 12.50, taken from the
        // order.
        narudzba.onActivityResult(8, Activity.RESULT_OK, new Intent().putExtra("ApprovalCode", "A123"));
        shadowOf(Looper.getMainLooper()).idle();

        Racuni racun = session.getRacuniDao().load(shadowOf(narudzba).getResultIntent().getLongExtra(NarudzbaActivity.EXTRA_ID_RACUNA, -1));
        assertEquals("WS_PAY", session.getNaciniPlacanjaDao().load(racun.getPaymentMethodId()).getPaymentProcessor());
        assertEquals(1250, racun.getTotal());
    }

    @Test
    public void stornoEmptiesTheOrderAndSeveralNpusAreOffered() {
        NarudzbaActivity narudzba = openCheckout(artikl("Kava", 1000));
        shadowOf(narudzba).clickMenuItem(R.id.menu_storno);
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After storno the screen reports the order as changed, and its lines are gone.
        assertEquals(NarudzbaActivity.RESULT_IZMIJENJENA, shadowOf(narudzba).getResultCode());
        assertEquals(0, session.getNarudzbeDao().count());
        // A new checkout screen for the same intent finds the order empty, so pay adds no invoice.
        assertNull(pay(Robolectric.buildActivity(NarudzbaActivity.class, payIntent).setup().get()));
        assertEquals(app.getString(R.string.NarudzbaActivity_naruzba_je_prazna), ShadowToast.getTextOfLatestToast());

        // A second device besides the own one: the cashier picks it, then answers the print question.
        Npu sank = new Npu();
        sank.setOznakaNpu("2");
        sank.setNaziv("Šank");
        session.getNpuDao().insert(sank);
        // Turns on the print-confirmation dialog, so each payment asks whether to print.
        prefs.saveBoolean(R.string.key_print_confirm_dialog, true);
        narudzba = openCheckout(artikl("Sok", 1000));
        // Not printing needs a licence; printing on the first printer does not.
        payOnNpu(narudzba, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.errNemate_odgovarajucu_licencu), ShadowToast.getTextOfLatestToast());
        assertEquals(0, session.getRacuniDao().count());
        payOnNpu(narudzba, DialogInterface.BUTTON_POSITIVE);

        Intent result = shadowOf(narudzba).getResultIntent();
        // Printing answered yes sends the invoice to the first printer. The invoice is issued on
        // device "2" as the first invoice number.
        assertEquals(RacunIspisNakonFiskalizacije.RacunOdrediste.PRINTER1.ordinal(), result.getIntExtra(NarudzbaActivity.EXTRA_ODREDISTE_RACUNA, -1));
        Racuni racun = session.getRacuniDao().load(result.getLongExtra(NarudzbaActivity.EXTRA_ID_RACUNA, -1));
        assertEquals("2", racun.getElectronicDeviceId());
        assertEquals(1, racun.getInvoiceNumber());
    }

    /** Pay, pick the second device in the NPU dialog, answer the print question. */
    private void payOnNpu(NarudzbaActivity narudzba, int printAnswer) {
        // Pay opens the NPU chooser, tagged "npdialog", whose root view is a list. It must offer
        // two devices, the own one and "Šank", and position 1 is picked. The print question that
        // follows is a framework AlertDialog, not an appcompat one, hence the different cast.
        narudzba.findViewById(R.id.buttonNaplata).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NpuOdabirFragment odabir = (NpuOdabirFragment) narudzba.getSupportFragmentManager().findFragmentByTag("npdialog");
        ListView npus = (ListView) odabir.getView();
        assertEquals(2, npus.getCount());
        npus.performItemClick(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(printAnswer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

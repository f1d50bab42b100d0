/*
 * Robolectric tests of Moneta mobile payments against a MonetaServer on a local port, plus direct
 * tests of the reply parsers. setUp starts the server, stores its URL in preferences and makes a
 * PKCS#12 keystore. The setup test loads that keystore from Drive through MonetaSetupActivity,
 * while the payment tests copy it into place in startPayment, as the setup screen leaves things. A
 * payment starts from checkout with the Moneta payment method selected and runs in MonetaActivity;
 * finish() hands MonetaActivity's result back to the order screen, which then makes an invoice or
 * not. The parser tests feed hand-written XML with empty elements and with seven fraction digits.
 */
package co.torrafen.fiskal.moneta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Moneta;
import co.torrafen.fiskal.dao.NaciniPlacanja;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.fiskalizacija.FiskalTestSupport;
import co.torrafen.fiskal.moneta.request.GetTransactionStatusRequest;
import co.torrafen.fiskal.moneta.response.GetTokenResponse;
import co.torrafen.fiskal.moneta.response.GetTransactionListResponse;
import co.torrafen.fiskal.moneta.response.GetTransactionStatusResponse;
import co.torrafen.fiskal.moneta.response.LoginResponse;
import co.torrafen.fiskal.moneta.response.ReverseResponse;
import co.torrafen.fiskal.moneta.response.Transaction;
import co.torrafen.fiskal.ui.activity.MonetaActivity;
import co.torrafen.fiskal.ui.activity.NarudzbaActivity;
import co.torrafen.fiskal.ui.activity.SettingsActivityTest;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.util.SimpleProtector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.OffsetDateTime;
import java.util.List;

import standin.GoogleServer;
import standin.GoogleTests;
import standin.MonetaServer;

@RunWith(RobolectricTestRunner.class)
public class MonetaTest {

    private final FiskalApplicationBase app = (FiskalApplicationBase) RuntimeEnvironment.getApplication();
    private final FiskalPreferences prefs = FiskalPreferences.getInstance(app);
    private DaoSession session;
    private MonetaServer moneta;
    private File p12;
    private NarudzbaActivity narudzba;
    private Intent paymentIntent;

    @Before
    public void setUp() throws Exception {
        // Runs tasks already queued on the main looper before the test starts.
        shadowOf(Looper.getMainLooper()).idle();
        session = app.getDaoSession();
        // Port 0 takes a free port, and the preference gets the actual one.
        moneta = new MonetaServer(0);
        prefs.saveString(R.string.key_moneta_url, "http://127.0.0.1:" + moneta.getPort());
        // This one keystore serves as both the Moneta certificate and the fiscal certificate in
        // startPayment.
        p12 = FiskalTestSupport.keystore("CN=Blagajna, O=Test");
    }

    @After
    public void tearDown() {
        moneta.stop();
    }

    @Test
    public void setupWithTheCertificateFromDriveStoresTheSetupFlag() throws Exception {
        GoogleServer drive = GoogleTests.signedIn();
        // The keystore's bytes become a Drive file in the root folder; its id is what the picker
        // returns below.
        String fileId = drive.addFile("blagajna.p12", "application/x-pkcs12", "root", Files.readAllBytes(p12.toPath())).id;
        // Opened from the Moneta settings entry.
        MonetaSetupActivity setup = Robolectric.buildActivity(MonetaSetupActivity.class,
                SettingsActivityTest.odaberi(R.string.postavke_moneta)).setup().get();
        setup.findViewById(R.id.google_drive_moneta).performClick();
        // The Drive button starts a picker for a result; receiveResult answers it with the file id
        // and title, as a picker would.
        Intent pick = shadowOf(setup).getNextStartedActivityForResult().intent;
        shadowOf(setup).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("fileid", fileId).putExtra("title", "blagajna.p12"));
        // OK becomes enabled only after the file has been fetched.
        FiskalTestSupport.waitFor(() -> setup.findViewById(R.id.ok).isEnabled());
        // Drive is stopped before the password step.
        drive.stop();

        ((EditText) setup.findViewById(R.id.password_moneta)).setText(FiskalTestSupport.PASSWORD);
        // With the right password, OK finishes the screen.
        setup.findViewById(R.id.ok).performClick();
        FiskalTestSupport.waitFor(setup::isFinishing);

        assertTrue(prefs.getBoolean(R.string.key_moneta_set_up, false));
        // The password is stored encrypted; decrypting it gives back the one typed.
        assertEquals(FiskalTestSupport.PASSWORD, SimpleProtector.decrypt(prefs.getString(R.string.key_moneta_pass, null)));
        // The toast shown once setup has finished.
        assertEquals("Blagajna bez PIN-a", ShadowToast.getTextOfLatestToast());
    }

    /** Set up as the setup screen leaves it; an order of 5.00 paid with the Moneta payment method. */
    private MonetaActivity startPayment() throws Exception {
        // Both file names get the same keystore, under the names the app reads the Moneta and
        // fiscal certificates from.
        Files.copy(p12.toPath(), new File(app.getFilesDir(), Common.MONETA_FILE_NAME).toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.copy(p12.toPath(), new File(app.getFilesDir(), Common.CERTIFIKAT_FILE_NAME).toPath(), StandardCopyOption.REPLACE_EXISTING);
        prefs.saveString(R.string.key_password, SimpleProtector.encrypt(FiskalTestSupport.PASSWORD));
        prefs.saveString(R.string.key_mode, Common.MODE_NORMAL);
        prefs.saveString(R.string.key_moneta_pass, SimpleProtector.encrypt(FiskalTestSupport.PASSWORD));
        prefs.saveBoolean(R.string.key_moneta_set_up, true);
        // Payment method 2 is flagged as Moneta; the test relies on spinner position 1 picking it
        // at checkout.
        NaciniPlacanja kartice = session.getNaciniPlacanjaDao().load(2L);
        kartice.setMoneta(true);
        session.getNaciniPlacanjaDao().update(kartice);

        narudzba = FiskalTestSupport.openOrder(app);
        ((Spinner) narudzba.findViewById(R.id.nacini_placanja_spinner)).setSelection(1);
        narudzba.findViewById(R.id.buttonNaplata).performClick();
        // Checkout starts the payment screen for a result with request code 7, and that intent is
        // kept for finish().
        ShadowActivity.IntentForResult started = shadowOf(narudzba).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        paymentIntent = started.intent;
        // Built from the same intent checkout sent, so it sees the order amount.
        return Robolectric.buildActivity(MonetaActivity.class, paymentIntent).setup().get();
    }

    /** Hands the payment screen's answer back to checkout. */
    private void finish(MonetaActivity payment) throws Exception {
        // Waits until the payment screen ends, delivers its result code and data to checkout under
        // the original intent, then idles the main looper so checkout handles them.
        FiskalTestSupport.waitFor(payment::isFinishing);
        shadowOf(narudzba).receiveResult(paymentIntent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void checkoutWithMonetaEndsInTheInvoiceWithItsMonetaRow() throws Exception {
        MonetaActivity payment = startPayment();
        // 500 hundredths is shown as "5,00", with a decimal comma.
        assertEquals("5,00", ((TextView) payment.findViewById(R.id.moneta_iznos)).getText().toString());
        finish(payment);

        assertEquals(NarudzbaActivity.RESULT_KREIRAN_RACUN, shadowOf(narudzba).getResultCode());
        Racuni racun = session.getRacuniDao().load(shadowOf(narudzba).getResultIntent().getLongExtra(NarudzbaActivity.EXTRA_ID_RACUNA, -1));
        assertEquals(500, racun.getTotal());
        Moneta placanje = racun.getMoneta();
        // The Moneta row keeps the amount as the string "5.00", with a point, along with the
        // status the server reported.
        assertEquals("5.00", placanje.getAmount());
        assertEquals(3, placanje.getStatus());
    }

    @Test
    public void aCompletedPaymentWithAnEmptyLastAccessEndsInTheInvoice() throws Exception {
        MonetaActivity payment = startPayment();
        // The result is edited before checkout sees it, so finish() is not used here.
        FiskalTestSupport.waitFor(payment::isFinishing);
        Intent result = shadowOf(payment).getResultIntent();
        // Empties LastAccess in the reply XML: "<LastAccess>…</LastAccess>" becomes
        // "<LastAccess></LastAccess>", and the invoice must still be made, with no time stored.
        result.putExtra("XML", result.getStringExtra("XML").replaceAll("<LastAccess>.*</LastAccess>", "<LastAccess></LastAccess>"));
        shadowOf(narudzba).receiveResult(paymentIntent, shadowOf(payment).getResultCode(), result);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(NarudzbaActivity.RESULT_KREIRAN_RACUN, shadowOf(narudzba).getResultCode());
        Racuni racun = session.getRacuniDao().load(shadowOf(narudzba).getResultIntent().getLongExtra(NarudzbaActivity.EXTRA_ID_RACUNA, -1));
        assertNull(racun.getMoneta().getLastAccess());
    }

    @Test
    public void aCancelledPaymentMakesNoInvoiceAndSaysSo() throws Exception {
        MonetaActivity payment = startPayment();
        // Waits until a token is shown, so the cancel comes after the payment has started on the
        // server.
        FiskalTestSupport.waitFor(() -> ((TextView) payment.findViewById(R.id.moneta_token)).getText().length() > 0);
        payment.findViewById(R.id.cancel).performClick();
        finish(payment);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
        // No invoice is made for a cancelled payment.
        assertEquals(0, session.getRacuniDao().count());
        assertEquals(app.getString(R.string.NarudzbaActivity_neuspjesno_placanje_monetom), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPaymentCompletedAfterCancelIsReversed() throws Exception {
        MonetaActivity payment = startPayment();
        TextView status = payment.findViewById(R.id.moneta_status);
        // Waits for the first status before cancelling.
        FiskalTestSupport.waitFor(() -> status.getText().length() > 0);
        // Cancelled while waiting for the next status, which comes back approved.
        Thread.sleep(500);
        payment.findViewById(R.id.cancel).performClick();
        finish(payment);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
        assertEquals(0, session.getRacuniDao().count());
        // The order header keeps the transaction id; asking the server for its status shows the
        // approved payment was reversed after the cancel.
        String id = session.getNarudzbeHdrDao().loadAll().get(0).getTransactionId();
        String xml = new Service(app).send(new GetTransactionStatusRequest(id));
        assertEquals(GetTransactionStatusResponse.STATUS_REVERSED, GetTransactionStatusResponse.parse(xml).getStatus());
    }

    @Test
    public void repliesWithEmptyElementsReadThemEmpty() throws Exception {
        // Empty text elements read as "", not null.
        assertEquals("", LoginResponse.parse("<LoginResponse><ErrorCode>0</ErrorCode><CustomName></CustomName></LoginResponse>").getCustomName());
        assertEquals("", ReverseResponse.parse("<ReverseResponse><ErrorCode>3</ErrorCode><ErrorDescription></ErrorDescription></ReverseResponse>").getErrorDescription());
        GetTokenResponse token = GetTokenResponse.parse("<GetTokenResponse><ErrorCode>2</ErrorCode><ErrorDescription>Neispravan iznos</ErrorDescription><ValidUntil></ValidUntil></GetTokenResponse>");
        assertEquals("Neispravan iznos", token.getErrorDescription());
        GetTransactionStatusResponse status = GetTransactionStatusResponse.parse("<GetTransactionStatusResponse><ErrorCode>0</ErrorCode>"
                + "<ErrorDescription></ErrorDescription><TID></TID><LastAccess></LastAccess></GetTransactionStatusResponse>");
        assertEquals("", status.getErrorDescription());
        // An empty number reads as 0, and an empty time as null.
        assertEquals(0, status.getTid());
        assertNull(status.getLastAccess());
        List<Transaction> list = GetTransactionListResponse.parse("<GetTransactionListResponse><List>"
                + "<Transactions><Status>3</Status><ReferenceId></ReferenceId><ErrorCode></ErrorCode><LastAccess></LastAccess></Transactions>"
                + "<Transactions><Amount>5.00</Amount><Status></Status></Transactions></List></GetTransactionListResponse>").getTransactions();
        // List items parse the same way: an empty ReferenceId is "" and an empty Status is 0, and
        // elements left out do not stop parsing.
        assertEquals("", list.get(0).getReferenceId());
        assertEquals(0, list.get(1).getStatus());
    }

    @Test
    public void timesWithSevenFractionDigitsKeepTheirMilliseconds() throws Exception {
        // Of seven fraction digits, .1234567, the first three (123 ms) are kept, so the expected
        // instant is built from .123 at the same offset.
        long expected = OffsetDateTime.parse("2024-05-06T10:20:30.123+02:00").toInstant().toEpochMilli();
        String time = "<LastAccess>2024-05-06T10:20:30.1234567+02:00</LastAccess>";
        assertEquals(expected, GetTransactionStatusResponse.parse("<GetTransactionStatusResponse>" + time + "</GetTransactionStatusResponse>").getLastAccess().getTimeInMillis());
        // The list parser must read the same time the same way.
        assertEquals(expected, GetTransactionListResponse.parse("<GetTransactionListResponse><List><Transactions>" + time
                + "</Transactions></List></GetTransactionListResponse>").getTransactions().get(0).getLastAccess().getTimeInMillis());
    }
}

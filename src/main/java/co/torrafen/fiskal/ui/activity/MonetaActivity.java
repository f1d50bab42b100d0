/*
 * Loads the order named by EXTRA_ID_NARUDZBE, shows its discounted total, and on first creation
 * starts PaymentTask with the amount in cents and the order id. The task logs the register in with
 * the stored password and PIN, then requests a token, which onProgressUpdate shows as text and as
 * a QR image. It then polls the transaction status every two seconds until a final state. Cancel
 * and back only set the volatile prekini flag; the task reads that flag on its own thread and
 * cancels or reverses the transaction itself. The result intent starts as a copy of the incoming
 * intent, so the caller's extras come back with TOKEN and XML added.
 */
package co.torrafen.fiskal.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.NarudzbeHdr;
import co.torrafen.fiskal.fiskalizacija.si.FiskalCertificateSi;
import co.torrafen.fiskal.moneta.Service;
import co.torrafen.fiskal.moneta.request.CancelTransactionRequest;
import co.torrafen.fiskal.moneta.request.GetTokenRequest;
import co.torrafen.fiskal.moneta.request.GetTransactionStatusRequest;
import co.torrafen.fiskal.moneta.request.LoginRequest;
import co.torrafen.fiskal.moneta.request.ReverseRequest;
import co.torrafen.fiskal.moneta.response.GetTokenResponse;
import co.torrafen.fiskal.moneta.response.GetTransactionStatusResponse;
import co.torrafen.fiskal.moneta.response.LoginResponse;
import co.torrafen.fiskal.moneta.response.ReverseResponse;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.util.SimpleProtector;

import java.io.File;
import java.io.IOException;

/**
 * Plaćanje narudžbe Monetom: prijava blagajne, token za iznos narudžbe (prikazan kao tekst i QR
 * kod), zatim čekanje statusa transakcije. Vraća TOKEN i XML zadnjeg statusa, uz NPU,
 * ID_NACIN_PLACANJA i FORMAT_RACUNA koje je dobio; RESULT_OK samo za dovršeno plaćanje.
 */
public class MonetaActivity extends BazniActivity implements View.OnClickListener {
    /**
     * Wait between status polls, in milliseconds; even the first poll comes only after this pause.
     */
    private static final long PAUZA_MS = 2000;

    private TextView iznosText;
    private TextView tokenText;
    private TextView statusText;
    private ImageView qrImage;
    private Button cancelButton;

    /**
     * Written on the main thread by cancel and back and read by the background loop; volatile
     * makes the write visible to that thread without locking.
     */
    private volatile boolean prekini = false;

    class PaymentTask extends AsyncTask<Long, String, Intent> {
        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs on the main thread
         * after the background work has ended.
         */
        Exception exception = null;
        boolean uspjeh = false;

        @Override
        protected Intent doInBackground(Long... params) {
            // Copying getIntent() returns every extra the caller passed, alongside the TOKEN and
            // XML extras added below.
            Intent data = new Intent(getIntent());
            try {
                // Password and PIN are kept encrypted in preferences and decrypted only for this
                // run.
                String pass = SimpleProtector.decrypt(mPrefs.getString(R.string.key_moneta_pass, null));
                String pin = SimpleProtector.decrypt(mPrefs.getString(R.string.key_moneta_pin, null));

                Service.init(MonetaActivity.this, new File(getFilesDir(), Common.MONETA_FILE_NAME).getAbsolutePath(), pass);
                Service s = new Service(MonetaActivity.this);

                // Each request follows the same rule: a null parse counts as a connection failure,
                // and a nonzero error code is a Moneta error carrying its description. Both end
                // the task through the catch below.
                LoginResponse login = LoginResponse.parse(s.send(new LoginRequest().setPin(pin)));
                if (login == null) {
                    throw new IOException(getString(R.string.errMonetaConnection));
                }
                if (login.getErrorCode() != 0) {
                    throw new FiskalException(login.getErrorDescription());
                }

                // params[0] is the amount in cents and params[1] is the order id, sent as text;
                // for example, a total of 7.5 arrives here as 750.
                GetTokenResponse token = GetTokenResponse.parse(s.send(new GetTokenRequest(params[0], String.valueOf(params[1]))));
                if (token == null) {
                    throw new IOException(getString(R.string.errMonetaConnection));
                }
                if (token.getErrorCode() != 0) {
                    throw new FiskalException(token.getErrorDescription());
                }
                data.putExtra("TOKEN", token.getToken());
                // The status value is null, so onProgressUpdate changes only the token text and
                // the QR image.
                publishProgress(token.getToken(), null);

                while (true) {
                    // Checked before each sleep, so a cancel takes effect within about one poll
                    // interval plus request time; the reply to the cancel request is not read, and
                    // uspjeh stays false.
                    if (prekini) {
                        s.send(new CancelTransactionRequest(token.getTransactionId()));
                        return data;
                    }
                    Thread.sleep(PAUZA_MS);

                    String xml = s.send(new GetTransactionStatusRequest(token.getTransactionId()));
                    GetTransactionStatusResponse status = GetTransactionStatusResponse.parse(xml);
                    if (status == null) {
                        throw new IOException(getString(R.string.errMonetaConnection));
                    }
                    if (status.getErrorCode() != 0) {
                        throw new FiskalException(status.getErrorDescription());
                    }
                    // Overwritten on every poll, so the caller gets the XML of the last status
                    // received.
                    data.putExtra("XML", xml);
                    publishProgress(null, GetTransactionStatusResponse.STATUSES.get(status.getStatus()));

                    // Any status not listed in the switch falls through, and the loop polls again.
                    switch (status.getStatus()) {
                        case GetTransactionStatusResponse.STATUS_COMPLETED:
                        case GetTransactionStatusResponse.STATUS_CONFIRMED:
                            // Cancel was pressed while this poll was running but the payment still
                            // went through, so it is reversed and the result stays unsuccessful.
                            if (prekini) {
                                // plaćeno nakon odustajanja: novac se vraća kupcu
                                ReverseResponse reverse = ReverseResponse.parse(s.send(new ReverseRequest(token.getTransactionId())));
                                if (reverse == null) {
                                    throw new IOException(getString(R.string.errMonetaConnection));
                                }
                                if (reverse.getErrorCode() != 0) {
                                    throw new FiskalException(reverse.getErrorDescription());
                                }
                                return data;
                            }
                            // This is the only place uspjeh becomes true: the payment completed or
                            // was confirmed with no cancel requested.
                            uspjeh = true;
                            return data;
                        case GetTransactionStatusResponse.STATUS_PROBLEMATIC:
                        case GetTransactionStatusResponse.STATUS_CANCELLED:
                        case GetTransactionStatusResponse.STATUS_EXPIRED:
                        case GetTransactionStatusResponse.STATUS_EXPIREDFAILED:
                        case GetTransactionStatusResponse.STATUS_FAILED:
                        case GetTransactionStatusResponse.STATUS_REVERSED:
                            return data;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                exception = e;
            }
            // Reached after an exception; data still holds TOKEN and XML if they were set before
            // the failure.
            return data;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // values[0] is the token and values[1] the status text; each is applied only when it
            // is not null, so one call can update either part alone.
            if (values[0] != null) {
                tokenText.setText(values[0]);
                qrImage.setImageBitmap(FiskalCertificateSi.createQrBitmap(values[0]));
            }
            if (values[1] != null) {
                statusText.setText(values[1]);
            }
        }

        @Override
        protected void onPostExecute(Intent data) {
            if (exception != null) {
                Toast.makeText(MonetaActivity.this, exception.getMessage(), Toast.LENGTH_LONG).show();
            }
            // Every path that did not set uspjeh, including errors and cancels, returns
            // RESULT_CANCELED with the same data intent.
            setResult(uspjeh ? RESULT_OK : RESULT_CANCELED, data);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moneta);

        iznosText = findViewById(R.id.moneta_iznos);
        tokenText = findViewById(R.id.moneta_token);
        statusText = findViewById(R.id.moneta_status);
        qrImage = findViewById(R.id.moneta_qr);
        cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);

        long idNarudzbe = getIntent().getLongExtra(NarudzbaActivity.EXTRA_ID_NARUDZBE, -1);
        NarudzbeHdr narudzba = mDaoSession.getNarudzbeHdrDao().load(idNarudzbe);
        // The total is rounded to whole cents, for example 7.5 becomes 750; the label divides back
        // and shows 7.50 in the country's locale.
        long iznos = Math.round(narudzba.getDiscountedTotal() * 100);
        iznosText.setText(String.format(FiskalApplicationBase.mCountry.getLocale(), "%.2f", iznos / 100.0));

        // Only on first creation, so recreating the activity does not start a second payment.
        if (savedInstanceState == null) {
            new PaymentTask().execute(iznos, idNarudzbe);
        }
    }

    @Override
    public void onClick(View v) {
        // Disabling the button shows the cancel was taken; the screen closes only when the task
        // finishes.
        if (v.getId() == cancelButton.getId()) {
            prekini = true;
            cancelButton.setEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen, because super is not called. It asks the task to cancel
        // like the button does, and the activity finishes from onPostExecute.
        prekini = true;
        cancelButton.setEnabled(false);
    }
}

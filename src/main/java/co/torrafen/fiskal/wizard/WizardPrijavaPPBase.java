/*
 * Adds the submit step for wizards that end in business premises registration. submitWizard saves
 * page values to preferences, then either builds a premises record from them and sends it through
 * the fiscal certificate, or posts a success event directly when the country does not use a
 * separate sequence. Either way the base class listener finishes the activity once the response
 * event arrives. A background thread also calls the web service registration and stores a pending
 * flag if it fails. A second listener, registered only between onStart and onStop, toasts failures
 * and dismisses the progress dialog.
 */
package co.torrafen.fiskal.wizard;

import android.os.Bundle;
import android.widget.Toast;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.PrijavePp;
import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;
import co.torrafen.fiskal.fiskalizacija.events.PrijavaPoslovnogProstoraResponseEvent;
import co.torrafen.fiskal.fiskalizacija.events.PrijavaPoslovnogProstoraResponseEventHrBezPrijavePp;
import co.torrafen.fiskal.versions.Flavours;
import co.torrafen.fiskal.webservice.WebService;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;

public abstract class WizardPrijavaPPBase extends WizardBaseActivity {

    private Object responseListener;

    /**
     * Reads every address and premises value from preferences, builds a PrijavePp record and hands
     * it to the certificate; the result arrives later as a PrijavaPoslovnogProstoraResponseEvent.
     */
    protected void registerBusinessPremises() throws Exception {
        mPrefs.getBoolean(R.string.key_demo_cert, true);
        FiskalPreferences preferences = FiskalPreferences.getInstance(this);
        String procesUID = UUID.randomUUID().toString();

        String email = preferences.getString(R.string.key_email, null);
        String adresaKbr = preferences.getString(R.string.key_adresa_kbr, null);
        String adresaDodatakKbr = preferences.getString(R.string.key_adresa_dodatak_kbr, "");
        String adresaPtt = preferences.getString(R.string.key_adresa_ptt, null);
        String adresaNaselje = preferences.getString(R.string.key_adresa_naselje, null);
        String adresaOpcina = preferences.getString(R.string.key_adresa_opcina, null);
        String adresaUlica = preferences.getString(R.string.key_adresa_ulica, null);
        String adresaOstalo = preferences.getString(R.string.key_adresa_ostalo, null);
        String oibPoduzetnika = preferences.getString(R.string.key_oib_poduzetnika, null);
        String oznakaPp = preferences.getStringRes(R.string.key_oznaka_pp, R.string.default_oznaka_pp);
        String radnoVrijeme = preferences.getString(R.string.key_radno_vrijeme, null);
        long datumPocetkaPrimjene = preferences.getLong(R.string.key_datum_pocetka_primjene, 0L);
        boolean adresaJeFizicka = preferences.getBooleanRes(R.string.key_adresa_je_fizicka, R.string.default_adresa_je_fizicka);

        StringBuilder address = new StringBuilder();
        // Building, section and cadastral numbers come from mPrefs and default to 0 when unset.
        double BuildingNumber = mPrefs.getDouble(R.string.key_adresa_BuildingNumber, 0d);
        double BuildingSectionNumber = mPrefs.getDouble(R.string.key_adresa_BuildingSectionNumber, 0d);
        double CadastralNumber = mPrefs.getDouble(R.string.key_adresa_CadastralNumber, 0d);
        // A physical address is joined as street and house number, a newline, then postcode and
        // municipality, e.g. "Ilica 5\n10000 Zagreb"; adresaOstalo is cleared so the record
        // carries only one address form.
        if (adresaJeFizicka) {
            address.append(adresaUlica);
            address.append(" ");
            address.append(adresaKbr);
            address.append("\n");
            address.append(adresaPtt);
            address.append(" ");
            address.append(adresaOpcina);
            adresaOstalo = null;
        } else {
            address.append(adresaOstalo);
        }

        // The receipt header is filled from the address only when none is saved yet, so an
        // existing header is kept.
        if (preferences.getString(R.string.key_racun_header, null) == null) {
            preferences.saveString(R.string.key_racun_header, address.toString());
        }

        try {
            setSupportProgressBarIndeterminateVisibility(true);
            FiskalCertificate certificate = FiskalCertificate.create(this, false);
            PrijavePp prijavePp;
            prijavePp = new PrijavePp(
                    null,
                    oibPoduzetnika,
                    oznakaPp,
                    adresaUlica,
                    adresaKbr,
                    adresaDodatakKbr,
                    adresaPtt,
                    adresaNaselje,
                    adresaOpcina,
                    adresaOstalo,
                    radnoVrijeme,
                    new Date(datumPocetkaPrimjene),
                    null,
                    null,
                    Calendar.getInstance().getTime(),
                    null,
                    BuildingNumber, BuildingSectionNumber, CadastralNumber
            );

            // The developer id is set only for the Croatian flavour.
            if (FiskalApplicationBase.flavourCountry == Flavours.Country.hr) {
                prijavePp.setDeveloperId(getString(R.string.developer_id));
            }
            // Shown before sending and dismissed by OdgovorListener when the response arrives, or
            // in onPause.
            progressDialog.show();
            certificate.sendPrijavaPp(mDaoSession, prijavePp);
        } catch (Exception e) {
            // On failure the activity ends with RESULT_CANCELED and the exception is rethrown so
            // the Next handler can show it.
            setResult(RESULT_CANCELED);
            finish();
            setSupportProgressBarIndeterminateVisibility(false);
            throw e;
        }
    }

    @Override
    void submitWizard() throws Exception {
        saveConfig();
        // Countries without a separate sequence skip the service call; the posted success event
        // makes PrijavaListener finish with RESULT_OK.
        if (FiskalApplicationBase.mCountry.usesSeparateSequence()) {
            registerBusinessPremises();
        } else {
            FiskalApplicationBase.getEventBus().post(new PrijavaPoslovnogProstoraResponseEventHrBezPrijavePp());
        }
        final FiskalPreferences preferences = FiskalPreferences.getInstance(this);
        // Runs on its own thread, apart from the wizard result; a false return from
        // WebService.register sets key_registracija_ceka to true.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!WebService.register(preferences, WizardPrijavaPPBase.this)) {
                    preferences.saveBoolean(R.string.key_registracija_ceka, true);
                }
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate; onStart registers it, so it exists before the first
        // registration.
        responseListener = new OdgovorListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FiskalApplicationBase.getEventBus().register(responseListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FiskalApplicationBase.getEventBus().unregister(responseListener);
    }

    /** Public, so the event bus may call its @Subscribe method (an anonymous class is not). */
    public class OdgovorListener {
            @Subscribe
            public void onPrijavaPoslovnogProstoraResponseEvent(PrijavaPoslovnogProstoraResponseEvent event) {
                // This and the base class PrijavaListener both receive the event, so a failure
                // produces this short toast as well as the error from Common.showError; the dialog
                // is dismissed on success and failure alike.
                if (!event.isSuccess()) {
                    Toast.makeText(WizardPrijavaPPBase.this, event.getError().getMessage(), Toast.LENGTH_SHORT).show();
                }
                progressDialog.dismiss();
            }
    }
}

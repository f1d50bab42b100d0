package co.torrafen.fiskal.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.NarudzbeHdr;
import co.torrafen.fiskal.dao.NarudzbeHdrDao;
import co.torrafen.fiskal.dao.Operateri;
import co.torrafen.fiskal.dao.OperateriDao;
import co.torrafen.fiskal.versions.Flavours;
import co.torrafen.fiskal.webservice.License;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

import net.openid.appauth.AuthorizationService;

/**
 * Osnova svih ekrana: baza, postavke, prijavljeni operater i AppAuth servis.
 * Operater je zajednički svim ekranima (statičko polje) i ostaje prijavljen dok se ne odjavi.
 */
public class BazniActivity extends AppCompatActivity {

    /** Trenutno prijavljeni operater, null dok se nitko ne prijavi. */
    public static Operateri mOperater;

    protected DaoSession mDaoSession;
    protected FiskalPreferences mPrefs;
    protected long mIdOperatera;
    protected AuthorizationService authService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrefs = FiskalPreferences.getInstance(this);
        mDaoSession = ((FiskalApplicationBase) getApplication()).getDaoSession();
        authService = FiskalApplicationBase.createAuthorizationService(this);

        if (mOperater == null) {
            // Jedini operater bez lozinke prijavljuje se sam, bez dijaloga.
            List<Operateri> operateri = aktivniOperateri();
            if (operateri.size() == 1 && TextUtils.isEmpty(operateri.get(0).getLozinka())) {
                mOperater = operateri.get(0);
            }
        }
        mIdOperatera = mOperater != null ? mOperater.getId() : 0;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Ekran je složen, tek sada se može tražiti prijava.
        if (mOperater == null) {
            login();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            authService.dispose();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /** Strelica natrag u traci zatvara ekran. */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private List<Operateri> aktivniOperateri() {
        return mDaoSession.getOperateriDao().queryBuilder()
                .where(OperateriDao.Properties.Deleted.notEq(true))
                .orderAsc(OperateriDao.Properties.Id).list();
    }

    /**
     * Prijava operatera: jedini operater bez lozinke prijavljuje se odmah, inače se bira
     * operater s popisa i upisuje njegova lozinka. Nakon prijave zove se onOperaterSeLogirao.
     */
    public void login() {
        final List<Operateri> operateri = aktivniOperateri();
        if (operateri.isEmpty()) {
            return;
        }
        if (operateri.size() == 1 && TextUtils.isEmpty(operateri.get(0).getLozinka())) {
            onOperaterSeLogirao(operateri.get(0));
            return;
        }
        String[] imena = new String[operateri.size()];
        for (int i = 0; i < imena.length; i++) {
            imena[i] = operateri.get(i).getOznaka();
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.BazniActivity_prijava_title)
                .setCancelable(false)
                .setItems(imena, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        provjeriLozinku(operateri.get(which));
                    }
                })
                .show();
    }

    private void provjeriLozinku(final Operateri operater) {
        if (TextUtils.isEmpty(operater.getLozinka())) {
            onOperaterSeLogirao(operater);
            return;
        }
        final EditText lozinka = new EditText(this);
        lozinka.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        lozinka.setHint(R.string.BazniActivity_lozinka);
        new AlertDialog.Builder(this)
                .setTitle(operater.getOznaka())
                .setView(lozinka)
                .setCancelable(false)
                .setPositiveButton(R.string.u_redu, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (operater.getLozinka().equals(lozinka.getText().toString())) {
                            onOperaterSeLogirao(operater);
                        } else {
                            Toast.makeText(BazniActivity.this, R.string.BazniActivity_kriva_lozinka, Toast.LENGTH_SHORT).show();
                            login();
                        }
                    }
                })
                .setNegativeButton(R.string.odustani, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        login();
                    }
                })
                .show();
    }

    /**
     * Odjavljuje operatera. Njegova prazna narudžba na zadanom stolu se briše, a narudžba sa
     * stavkama ostaje na stolu.
     */
    public void logout(Integer brojStola) {
        if (mOperater != null) {
            List<NarudzbeHdr> narudzbe = mDaoSession.getNarudzbeHdrDao().queryBuilder()
                    .where(NarudzbeHdrDao.Properties.IdOperateri.eq(mIdOperatera),
                            NarudzbeHdrDao.Properties.BrojStola.eq(brojStola == null ? 0 : brojStola)).list();
            for (NarudzbeHdr hdr : narudzbe) {
                if (hdr.getNarudzbe().isEmpty()) {
                    hdr.delete();
                }
            }
        }
        mOperater = null;
        mIdOperatera = 0;
    }

    /** Poziva se nakon prijave; podrazredi nakon super poziva preuzimaju novog operatera. */
    public void onOperaterSeLogirao(Operateri noviOperater) {
        mOperater = noviOperater;
        mIdOperatera = noviOperater.getId();
    }

    /**
     * Vraća true i javlja razlog kad se ne smije raditi: nitko nije prijavljen, ili je licenca
     * istekla (uz uključenu fiskalizaciju, kao u obavijesti o licenci na blagajni).
     */
    public boolean zabraniRadAkoNemaUvjeta() {
        if (mOperater == null) {
            Toast.makeText(this, R.string.BazniActivity_nitko_nije_prijavljen, Toast.LENGTH_LONG).show();
            login();
            return true;
        }
        if (mPrefs.getBoolean(R.string.key_fiskalizacija, false) && licencaSeProvjerava()) {
            License.Status status = License.getStatus();
            if (status == License.Status.expired || status == License.Status.ordered_expired) {
                Toast.makeText(this, String.format(getString(R.string.expired_message), License.getExpireDateFormatted()), Toast.LENGTH_LONG).show();
                return true;
            }
        }
        return false;
    }

    /** Licenca se provjerava izvan demo načina, u izdanju pro partnera infosit. */
    protected boolean licencaSeProvjerava() {
        return !FiskalApplicationBase.mCountry.isDemoMode()
                && FiskalApplicationBase.flavourPartner == Flavours.Partner.infosit
                && FiskalApplicationBase.flavourPrice == Flavours.Price.pro;
    }
}

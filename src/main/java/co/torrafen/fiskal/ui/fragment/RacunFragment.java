/*
 * Loads one invoice by id and renders its report as HTML in a WebView. The menu offers three
 * actions: print a copy, issue a storno, or send the receipt text by SMS. The print and storno
 * actions notify the host activity through OnRacunAction. Storno builds a new invoice from the
 * original's items with negated quantities, creates it through the common invoice routine, and
 * fiscalizes it using the print destination stored in preferences. If the id does not load, the
 * view stays blank and every menu item falls through to the superclass.
 */
package co.torrafen.fiskal.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Narudzbe;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.dao.RacuniStavke;
import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;
import co.torrafen.fiskal.fiskalizacija.RacunIspisNakonFiskalizacije;
import co.torrafen.fiskal.reports.encoders.HtmlEncoder;
import co.torrafen.fiskal.reports.fiskalreports.RacunReport;
import co.torrafen.fiskal.ui.activity.RacunActivity;
import co.torrafen.fiskal.util.Common;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Prikaz jednog računa kakav se ispisuje; iz izbornika kopija, storno i slanje SMS-om. Aktivnost dobiva
 * obavijest o radnji nad računom.
 */
public class RacunFragment extends Fragment {

    /**
     * The first argument is the invoice that was shown, and the second is the result of the
     * action. After a print both arguments are the same record; after a storno the second is the
     * new storno invoice.
     */
    public interface OnRacunAction {
        void onRacunAction(Racuni racunStariStatus, Racuni racunNoviStatus);
    }

    /**
     * Both fields are set once in onCreate and shared by onCreateView and every menu action.
     */
    private DaoSession daoSession;
    private Racuni racun;

    public static RacunFragment newInstance(long idRacuna) {
        RacunFragment f = new RacunFragment();
        Bundle args = new Bundle();
        args.putLong("idRacuna", idRacuna);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        daoSession = ((FiskalApplicationBase) getActivity().getApplication()).getDaoSession();
        // If no row matches the id, racun stays null. onCreateView and each menu branch check for
        // this.
        racun = daoSession.getRacuniDao().load(getArguments().getLong("idRacuna"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        if (racun != null) {
            RacunReport report = new RacunReport(getResources(), FiskalPreferences.getInstance(getActivity()), racun);
            StringBuilder builder = new StringBuilder();
            // The report lines are encoded into HTML fragments and joined into a single page
            // string.
            for (String line : new HtmlEncoder(32).encode(report.buildLines())) {
                builder.append(line);
            }
            // Uri.encode percent-escapes the page, because loadData reads its data as a
            // URL-encoded string; characters such as '#' and '%' would otherwise break it.
            webView.loadData(Uri.encode(builder.toString()), "text/html; charset=utf-8", "utf-8");
        }
        return webView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.racun, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_print && racun != null) {
            // A copy always goes to PRINTER1, unlike storno, which reads the destination
            // preference.
            new RacunIspisNakonFiskalizacije(getActivity(), daoSession, racun)
                    .process(RacunIspisNakonFiskalizacije.RacunOdrediste.PRINTER1, null);
            Toast.makeText(getActivity(), R.string.RacunFragment_ispis_pokrenut, Toast.LENGTH_SHORT).show();
            ((OnRacunAction) getActivity()).onRacunAction(racun, racun);
            return true;
        } else if (item.getItemId() == R.id.menu_storno && racun != null) {
            try {
                Racuni storno = storniraj();
                // The activity result is set only after storniraj returns normally. An exception
                // skips to the error dialog and leaves the result untouched.
                getActivity().setResult(RacunActivity.RESULT_STORNIRAN);
                ((OnRacunAction) getActivity()).onRacunAction(racun, storno);
            } catch (Exception e) {
                Common.showError(getActivity(), e);
            }
            return true;
        } else if (item.getItemId() == R.id.menu_send && racun != null) {
            try {
                // An empty smsto: address opens a messaging app with no recipient filled in.
                Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                sms.putExtra("sms_body", new RacunReport(getResources(), FiskalPreferences.getInstance(getActivity()), racun).buildSmsText());
                startActivity(sms);
            } catch (Exception e) {
                Common.showError(getActivity(), e);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Storno: novi račun s istim stavkama i negativnim količinama, koji upućuje na ovaj, a
     * fiskalizira se i ispisuje kao svaki drugi.
     */
    private Racuni storniraj() throws Exception {
        List<Narudzbe> stavke = new ArrayList<>();
        for (RacuniStavke s : racun.getItems()) {
            // Each item becomes an order line with its quantity negated, for example 3 becomes -3.
            // The line keeps the item's price, ordinal, note, article, tax group and discount, and
            // uses the original invoice's operator.
            Narudzbe n = new Narudzbe(null, -s.getKolicina(), s.getUnitPrice(), 0, s.getRedniBroj(), s.getNote(), true,
                    racun.getOperaterId(), s.getIdArtikli(), s.getPorezneGrupeId(), s.getDiscountPercent(), 0);
            n.attachDaoSession(daoSession);
            stavke.add(n);
        }
        FiskalApplicationBase app = (FiskalApplicationBase) getActivity().getApplication();
        FiskalCertificate certificate = app.getFiskalCertificate();
        // The storno copies the partner, payment method, discount, due days, device, format,
        // currency, reverse-charge flag and note from the original, and passes racun.getId() as
        // the invoice it refers to; only the date is new. The format is stored as an index into
        // FormatRacuna.values().
        Racuni storno = Common.createInvoice(getActivity(), certificate, daoSession, stavke, racun.getOperaterId(),
                racun.getPaymentMethodId(), new Date(), racun.getIdPartneri(), racun.getDiscountPercent(),
                racun.getPaymentDueDays(), racun.getElectronicDeviceId(), true, Common.FormatRacuna.values()[racun.getFormat()],
                racun.getIdMoneta(), racun.getId(), racun.isReverseCharge(), racun.getNapomena());
        // The destination preference holds an enum ordinal as a string. When it is unset, the
        // default is PRINTER1's ordinal, so values() below yields PRINTER1. A non-numeric value
        // throws here and is shown as an error by the storno menu handler.
        int odrediste = Integer.parseInt(FiskalPreferences.getInstance(getActivity()).getString(R.string.key_odrediste_racuna,
                "" + RacunIspisNakonFiskalizacije.RacunOdrediste.PRINTER1.ordinal()));
        // The new invoice is fiscalized right after it is created, which also sends it to the
        // chosen destination.
        certificate.fiskalize(daoSession, storno.getId(), RacunIspisNakonFiskalizacije.RacunOdrediste.values()[odrediste], null);
        return storno;
    }
}

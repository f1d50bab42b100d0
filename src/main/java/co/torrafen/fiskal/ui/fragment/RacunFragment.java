package co.torrafen.fiskal.ui.fragment;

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
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.fiskalizacija.RacunIspisNakonFiskalizacije;
import co.torrafen.fiskal.reports.encoders.HtmlEncoder;
import co.torrafen.fiskal.reports.fiskalreports.RacunReport;

/**
 * Prikaz jednog računa kakav se ispisuje, s ponovnim ispisom iz izbornika. Aktivnost dobiva
 * obavijest o radnji nad računom.
 */
public class RacunFragment extends Fragment {

    public interface OnRacunAction {
        void onRacunAction(Racuni racunStariStatus, Racuni racunNoviStatus);
    }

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
        racun = daoSession.getRacuniDao().load(getArguments().getLong("idRacuna"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        if (racun != null) {
            RacunReport report = new RacunReport(getResources(), FiskalPreferences.getInstance(getActivity()), racun);
            StringBuilder builder = new StringBuilder();
            for (String line : new HtmlEncoder(32).encode(report.buildLines())) {
                builder.append(line);
            }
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
            new RacunIspisNakonFiskalizacije(getActivity(), daoSession, racun)
                    .process(RacunIspisNakonFiskalizacije.RacunOdrediste.PRINTER1, null);
            Toast.makeText(getActivity(), R.string.RacunFragment_ispis_pokrenut, Toast.LENGTH_SHORT).show();
            ((OnRacunAction) getActivity()).onRacunAction(racun, racun);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

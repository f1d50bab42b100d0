/*
 * Loads one order header by id in onCreate and builds a work-order report from its lines, its
 * partner and its discount. onCreateView shows that report as HTML in a WebView. The same report
 * object is returned for printing by getPrintDocument, while getReport builds a fresh list of
 * lines on each call.
 */
package co.torrafen.fiskal.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.dao.NarudzbeHdr;
import co.torrafen.fiskal.reports.ReportLineBase;
import co.torrafen.fiskal.reports.encoders.HtmlEncoder;
import co.torrafen.fiskal.reports.fiskalreports.RadniNalogReport;
import co.torrafen.fiskal.reports.fiskalreports.ReportBase;

import java.util.List;

/**
 * Prikaz radnog naloga za narudžbu: stavke, kupac i popust narudžbe. Isti dokument se ispisuje i
 * dijeli kao HTML.
 */
public class RadniNalogFragment extends Fragment {

    /**
     * The report is built once in onCreate, so the view and the print document both reflect the
     * order as it was loaded then.
     */
    private RadniNalogReport report;

    public static RadniNalogFragment newInstance(long idNarudzbe) {
        RadniNalogFragment f = new RadniNalogFragment();
        Bundle args = new Bundle();
        args.putLong("idNarudzbe", idNarudzbe);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NarudzbeHdr hdr = ((FiskalApplicationBase) getActivity().getApplication()).getDaoSession()
                .getNarudzbeHdrDao().load(getArguments().getLong("idNarudzbe"));
        // hdr is dereferenced directly, so the id given to newInstance must exist in the current
        // session.
        report = new RadniNalogReport(getResources(), null, FiskalPreferences.getInstance(getActivity()),
                hdr.getNarudzbe(), hdr.getPartneri(), hdr.getDiscountPercent());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        StringBuilder builder = new StringBuilder();
        // The encoded lines are joined into one HTML page, which is percent-escaped below before
        // loadData reads it.
        for (String line : new HtmlEncoder(32).encode(getReport())) {
            builder.append(line);
        }
        webView.loadData(Uri.encode(builder.toString()), "text/html; charset=utf-8", "utf-8");
        return webView;
    }

    public ReportBase getPrintDocument() {
        return report;
    }

    public List<ReportLineBase> getReport() {
        // Each call rebuilds the lines from the report; onCreateView calls this once every time
        // the view is created.
        return report.buildLines();
    }
}

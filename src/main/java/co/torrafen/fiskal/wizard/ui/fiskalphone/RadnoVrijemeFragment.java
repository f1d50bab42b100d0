/*
 * Wizard step that shows the start date stored in page data, formatted for the country's locale,
 * and one text field for working hours bound to page data. The page is found through the host
 * activity by the key in the arguments. The field uses PoduzetnikFragment.bind, so every edit
 * updates page data and notifies the model.
 */
package co.torrafen.fiskal.wizard.ui.fiskalphone;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.wizard.model.Page;
import co.torrafen.fiskal.wizard.page.RadnoVrijemePage;
import co.torrafen.fiskal.wizard.ui.PageFragmentCallbacks;

import java.text.SimpleDateFormat;

/** Fragment čarobnjaka za unos radnog vremena; prikazuje i datum početka primjene. */
public class RadnoVrijemeFragment extends Fragment {
    private PageFragmentCallbacks callbacks;
    private Page page;

    public RadnoVrijemeFragment() {
    }

    public static RadnoVrijemeFragment newInstance(String key) {
        Bundle args = new Bundle();
        args.putString("key", key);
        RadnoVrijemeFragment fragment = new RadnoVrijemeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof PageFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }
        callbacks = (PageFragmentCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach has already run at this point, so callbacks is set when the page is looked up.
        page = callbacks.findPage(getArguments().getString("key"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.radno_vrijeme_fragment, container, false);
        ((TextView) rootView.findViewById(android.R.id.title)).setText(page.getTitle());

        // The start date is stored as milliseconds since the epoch and formatted as a date only,
        // in medium style; a missing key reads as 0, which formats as the start of the epoch.
        String datum = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, FiskalApplicationBase.mCountry.getLocale())
                .format(page.getData().getLong(RadnoVrijemePage.DATUM_POCETKA_DATA_KEY));
        ((TextView) rootView.findViewById(R.id.datum_pocetka)).setText(datum);

        // The date is display-only; only the working-hours text is written back to page data.
        PoduzetnikFragment.bind(page, (EditText) rootView.findViewById(R.id.radno_vrijeme), RadnoVrijemePage.RADNO_VRIJEME_DATA_KEY);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }
}

/*
 * Wizard step fragment with a single text field whose content is kept in page data under the
 * description key. It finds its page through the host activity, using the key stored in its
 * arguments. It then binds the field with PoduzetnikFragment.bind, so every edit writes to page
 * data and notifies the model.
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

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.wizard.model.Page;
import co.torrafen.fiskal.wizard.page.AdresaVirtualnaPage;
import co.torrafen.fiskal.wizard.ui.PageFragmentCallbacks;

/** Fragment čarobnjaka za opis poslovnog prostora koji nema fizičku adresu. */
public class AdresaVirtualnaFragment extends Fragment {
    private PageFragmentCallbacks callbacks;
    private Page page;

    public AdresaVirtualnaFragment() {
    }

    public static AdresaVirtualnaFragment newInstance(String key, Bundle args) {
        // Copies the caller's args so that adding the key does not change the caller's Bundle;
        // null args give an empty Bundle.
        Bundle arguments = args != null ? new Bundle(args) : new Bundle();
        arguments.putString("key", key);
        AdresaVirtualnaFragment fragment = new AdresaVirtualnaFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement PageFragmentCallbacks, because onCreate uses it to look up the
        // page.
        if (!(context instanceof PageFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }
        callbacks = (PageFragmentCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after onAttach, so callbacks is already set when the page is looked up by the key
        // from the arguments.
        page = callbacks.findPage(getArguments().getString("key"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.adresa_virtualna_fragment, container, false);
        ((TextView) rootView.findViewById(android.R.id.title)).setText(page.getTitle());

        // bind fills the field from page data before adding its watcher, so showing the stored
        // text neither writes it back nor sends a notification.
        PoduzetnikFragment.bind(page, (EditText) rootView.findViewById(R.id.opis), AdresaVirtualnaPage.OPIS_DATA_KEY);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }
}

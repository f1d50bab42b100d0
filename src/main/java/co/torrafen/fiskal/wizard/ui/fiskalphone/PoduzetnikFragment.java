/*
 * Wizard step that edits the business's details: several text fields and a VAT checkbox, each
 * mirrored into page data under its own key. When the page has no OIB yet, the OIB is pre-filled
 * from the parent page data passed in the arguments, read under the certificate OIB key. The
 * static bind helper connects an EditText to a page data key; the other step fragments in this
 * package use it too.
 */
package co.torrafen.fiskal.wizard.ui.fiskalphone;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.wizard.model.Page;
import co.torrafen.fiskal.wizard.page.PoduzetnikPage;
import co.torrafen.fiskal.wizard.page.ProvjeraCertifikataPage;
import co.torrafen.fiskal.wizard.ui.PageFragmentCallbacks;

/**
 * Fragment čarobnjaka za podatke poduzetnika. Prazan OIB se popunjava OIB-om pročitanim iz
 * certifikata (podaci nadređene stranice).
 */
public class PoduzetnikFragment extends Fragment {
    private PageFragmentCallbacks callbacks;
    private Page page;
    /**
     * Data from the certificate-check page, read only for its certificate OIB key.
     */
    private Bundle parentPageData;

    public PoduzetnikFragment() {
    }

    public static PoduzetnikFragment newInstance(String key, Bundle parentPageData) {
        Bundle args = new Bundle();
        args.putString("key", key);
        // A null parentPageData is stored as null, which turns off the OIB pre-fill in
        // onCreateView.
        args.putBundle("parent", parentPageData);
        PoduzetnikFragment fragment = new PoduzetnikFragment();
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
        page = callbacks.findPage(getArguments().getString("key"));
        parentPageData = getArguments().getBundle("parent");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.poduzetnik_fragment, container, false);
        ((TextView) rootView.findViewById(android.R.id.title)).setText(page.getTitle());

        // The OIB is pre-filled only when it is missing or empty, so an OIB the user typed is
        // never overwritten; if the parent has no certificate OIB, null is stored and the same
        // check runs again the next time the view is created.
        if (TextUtils.isEmpty(page.getData().getString(PoduzetnikPage.OIB_DATA_KEY)) && parentPageData != null) {
            page.getData().putString(PoduzetnikPage.OIB_DATA_KEY, parentPageData.getString(ProvjeraCertifikataPage.OIB_IZ_CERTIFIKATA_DATA_KEY));
            // javlja se tek nakon slaganja ekrana, dok pager ne slaže stranice
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    page.notifyDataChanged();
                }
            });
        }

        // Each field is filled from page data before its watcher is attached, so opening the page
        // sends no notifications.
        bind(page, (EditText) rootView.findViewById(R.id.email), PoduzetnikPage.EMAIL_DATA_KEY);
        // This field is bound after the pre-fill above, so it shows the OIB taken from the
        // certificate.
        bind(page, (EditText) rootView.findViewById(R.id.oib), PoduzetnikPage.OIB_DATA_KEY);
        bind(page, (EditText) rootView.findViewById(R.id.r1r2), PoduzetnikPage.R1R2_DATA_KEY);
        bind(page, (EditText) rootView.findViewById(R.id.oznaka_pp), PoduzetnikPage.OZNAKA_PP_DATA_KEY);
        bind(page, (EditText) rootView.findViewById(R.id.oznaka_slijednosti), PoduzetnikPage.OZNAKA_SLIJEDNOSTI_DATA_KEY);
        bind(page, (EditText) rootView.findViewById(R.id.npu), PoduzetnikPage.NPU_DATA_KEY);
        bind(page, (EditText) rootView.findViewById(R.id.racun1), PoduzetnikPage.OZNAKA_1_RACUNA_DATA_KEY);

        CheckBox pdv = (CheckBox) rootView.findViewById(R.id.pdv_u_sustavu);
        // A missing key reads as false, so the VAT box starts unchecked.
        pdv.setChecked(page.getData().getBoolean(PoduzetnikPage.PDV_DATA_KEY));
        pdv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                page.getData().putBoolean(PoduzetnikPage.PDV_DATA_KEY, isChecked);
                page.notifyDataChanged();
            }
        });
        return rootView;
    }

    /** Polje prikazuje podatak stranice pod dataKey i upisuje u njega svaku promjenu. */
    static void bind(final Page page, EditText editText, final String dataKey) {
        // setText runs before the watcher is added, and a null value shows as empty text.
        editText.setText(page.getData().getString(dataKey));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Every change stores the field's full current text and notifies the model, so
                // listeners are updated on each keystroke.
                page.getData().putString(dataKey, s.toString());
                page.notifyDataChanged();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }
}

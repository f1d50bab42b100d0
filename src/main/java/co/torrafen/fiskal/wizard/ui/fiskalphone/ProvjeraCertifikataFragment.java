/*
 * Wizard step that checks the certificate password. The user types the password, and the check
 * button opens the certificate file copied into the app's files directory with it. On success, the
 * password, the OIB from the certificate and its demo flag are stored in page data. Editing the
 * password removes the stored OIB and demo flag, so page data keeps an OIB only together with the
 * password that opened the certificate. showOib redraws the label from page data after each
 * change.
 */
package co.torrafen.fiskal.wizard.ui.fiskalphone;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.wizard.model.Page;
import co.torrafen.fiskal.wizard.page.ProvjeraCertifikataPage;
import co.torrafen.fiskal.wizard.ui.PageFragmentCallbacks;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Fragment čarobnjaka za lozinku certifikata. "Provjeri" otvara kopirani certifikat s upisanom
 * lozinkom i iz njega čita OIB i oznaku demo certifikata.
 */
public class ProvjeraCertifikataFragment extends Fragment implements View.OnClickListener {
    private PageFragmentCallbacks callbacks;
    private Page page;
    private FiskalPreferences preferences;

    private EditText passwordEdit;
    private TextView oibText;

    public ProvjeraCertifikataFragment() {
    }

    public static ProvjeraCertifikataFragment newInstance(String key, String fileTitle, String decryptedPassword, FiskalPreferences preferences) {
        Bundle args = new Bundle();
        args.putString("key", key);
        args.putString("filetitle", fileTitle);
        args.putString("password", decryptedPassword);
        ProvjeraCertifikataFragment fragment = new ProvjeraCertifikataFragment();
        fragment.setArguments(args);
        // A field set directly on the instance is not kept when the system recreates the fragment;
        // onAttach then loads preferences again.
        fragment.preferences = preferences;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof PageFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }
        callbacks = (PageFragmentCallbacks) context;
        // Falls back to FiskalPreferences.getInstance when newInstance did not supply the
        // preferences, for example after recreation.
        if (preferences == null) {
            preferences = FiskalPreferences.getInstance(context);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = callbacks.findPage(getArguments().getString("key"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.provjera_certifikata_fragment, container, false);
        ((TextView) rootView.findViewById(android.R.id.title)).setText(page.getTitle());
        ((TextView) rootView.findViewById(R.id.select_folder)).setText(getArguments().getString("filetitle"));

        oibText = (TextView) rootView.findViewById(R.id.oib);
        // The label is drawn from page data before the password field is set up, so a previously
        // checked OIB shows immediately.
        showOib();

        passwordEdit = (EditText) rootView.findViewById(R.id.password);
        // A password already in page data takes precedence; the one from the arguments is used
        // only when the page data key is missing or null.
        String password = page.getData().getString(ProvjeraCertifikataPage.PASS_DATA_KEY, getArguments().getString("password"));
        // Set before the watcher below is attached; otherwise showing the stored password would
        // trigger the watcher and clear the checked OIB.
        passwordEdit.setText(password);
        // tekst dolazi iz podataka stranice; vraćeno stanje pogleda ne smije poništiti provjeru
        passwordEdit.setSaveEnabled(false);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // nova lozinka traži novu provjeru certifikata
                page.getData().putString(ProvjeraCertifikataPage.PASS_DATA_KEY, s.toString());
                page.getData().remove(ProvjeraCertifikataPage.OIB_IZ_CERTIFIKATA_DATA_KEY);
                page.getData().remove(ProvjeraCertifikataPage.DEMO_IZ_CERTIFIKATA_KEY);
                // With the OIB just removed, showOib finds none and blanks the label.
                showOib();
                page.notifyDataChanged();
            }
        });
        rootView.findViewById(R.id.provjeri).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.provjeri) {
            String password = passwordEdit.getText().toString();
            // Certificate file with a fixed name in the app's files directory; if it is absent,
            // FileInputStream throws and the catch below handles it.
            File file = new File(getActivity().getFilesDir(), Common.CERTIFIKAT_FILE_NAME);
            try {
                // The stream is closed in finally, whether or not opening the certificate
                // succeeds.
                InputStream is = new FileInputStream(file);
                FiskalCertificate certificate;
                try {
                    certificate = FiskalApplicationBase.mCountry.openCertificate(getActivity(), is, password, null, null);
                } finally {
                    is.close();
                }
                // Stores the password that actually opened the certificate together with its OIB
                // and demo flag, so all three in page data belong to one check.
                page.getData().putString(ProvjeraCertifikataPage.PASS_DATA_KEY, password);
                page.getData().putString(ProvjeraCertifikataPage.OIB_IZ_CERTIFIKATA_DATA_KEY, certificate.getOib());
                page.getData().putBoolean(ProvjeraCertifikataPage.DEMO_IZ_CERTIFIKATA_KEY, certificate.isDemo());
                showOib();
                page.notifyDataChanged();
            } catch (Exception e) {
                Common.showError(getActivity(), e);
            }
        }
    }

    private void showOib() {
        // With no OIB the label is empty; otherwise it shows the OIB label text, a space and the
        // OIB, followed by the demo text in parentheses when the demo flag is set.
        String oib = page.getData().getString(ProvjeraCertifikataPage.OIB_IZ_CERTIFIKATA_DATA_KEY);
        if (oib == null) {
            oibText.setText("");
        } else if (page.getData().getBoolean(ProvjeraCertifikataPage.DEMO_IZ_CERTIFIKATA_KEY)) {
            oibText.setText(getString(R.string.ProvjeraCertifikataFragment_oib) + " " + oib + " (" + getString(R.string.ProvjeraCertifikataFragment_demo) + ")");
        } else {
            oibText.setText(getString(R.string.ProvjeraCertifikataFragment_oib) + " " + oib);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }
}

/*
 * Wizard step that lets the user pick an XML file through a separate picker activity. It records
 * in page data the chosen path, the file name and whether existing data is to be deleted first.
 * onClick launches the picker with request code 1, and onActivityResult stores the result, updates
 * the label, shows the panel and notifies the model. The checkbox writes its state to the same
 * page data on every toggle, and onCreateView restores the checkbox and the label from page data.
 */
package co.torrafen.fiskal.wizard.ui.fiskalphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.ui.activity.FilePickerActivity;
import co.torrafen.fiskal.wizard.page.MaticniLocalPickerPage;
import co.torrafen.fiskal.wizard.ui.PageFragmentCallbacks;

import java.io.File;

/** Fragment čarobnjaka kroz koji korisnik odabire lokalnu XML datoteku iz koje se uvoze podaci. */
public class MaticniLocalPickerFragment extends Fragment implements View.OnClickListener {
    private PageFragmentCallbacks callbacks;
    private MaticniLocalPickerPage page;

    /**
     * View references set in onCreateView and used again when the picker result arrives.
     */
    private TextView folderText;
    private ViewGroup panel;
    private CheckBox deleteCheckBox;

    public MaticniLocalPickerFragment() {
    }

    public static MaticniLocalPickerFragment newInstance(String key) {
        Bundle args = new Bundle();
        args.putString("key", key);
        MaticniLocalPickerFragment fragment = new MaticniLocalPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 1 is handled; a cancelled pick leaves page data unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // The picker returns the full path in the chosenFile extra, and only its last path
            // segment is shown, so /dir/sub/data.xml is shown as data.xml.
            String path = data.getStringExtra("chosenFile");
            String title = new File(path).getName();

            folderText.setText(title);
            panel.setVisibility(View.VISIBLE);

            // The checkbox state is stored again together with the path, so all three values are
            // present once a file has been chosen.
            page.getData().putBoolean(MaticniLocalPickerPage.BRISATI_PRIJE, deleteCheckBox.isChecked());
            page.getData().putString(MaticniLocalPickerPage.FILE_PATH_DATA_KEY, path);
            page.getData().putString(MaticniLocalPickerPage.FILE_TITLE_DATA_KEY, title);
            // A single notification after all three writes, so listeners see the path, the name
            // and the flag together.
            page.notifyDataChanged();
        }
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
    public void onClick(View view) {
        if (view.getId() == R.id.browse) {
            Intent intent = new Intent(getActivity(), FilePickerActivity.class);
            // Extras for the picker: the file suffix filter, limited to xml, and the window title.
            intent.putExtra("sufix", new String[] {"xml"});
            intent.putExtra("activitytitle", getString(R.string.MaticniLocalPickerFragment_ulazna_datoteka));
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the key belongs to a MaticniLocalPickerPage; a page of any other type
        // throws ClassCastException here.
        page = (MaticniLocalPickerPage) callbacks.findPage(getArguments().getString("key"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.maticni_local_picker_fragment, container, false);

        ((TextView) rootView.findViewById(android.R.id.title)).setText(page.getTitle());
        panel = (ViewGroup) rootView.findViewById(R.id.panel);
        deleteCheckBox = (CheckBox) rootView.findViewById(R.id.brisatiPrijeUvozaLocal);
        // getBoolean returns false when the key is absent, so the box starts unchecked on a fresh
        // page; it is set before the listener is attached, so restoring the state sends no
        // notification.
        deleteCheckBox.setChecked(page.getData().getBoolean(MaticniLocalPickerPage.BRISATI_PRIJE));
        deleteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                page.getData().putBoolean(MaticniLocalPickerPage.BRISATI_PRIJE, isChecked);
                page.notifyDataChanged();
            }
        });

        folderText = (TextView) rootView.findViewById(R.id.select_folder);
        // Shows the stored file name, or empty text before any file has been chosen, because
        // getString then returns null.
        folderText.setText(page.getData().getString(MaticniLocalPickerPage.FILE_TITLE_DATA_KEY));
        rootView.findViewById(R.id.browse).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }
}

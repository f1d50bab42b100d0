/*
 * Lets the user pick an XML or plain-text file from Google Drive. It records the file's id, its
 * title and a delete-before-import flag in the wizard page's data. No file content is read here,
 * and the picker result goes straight into page data on the main thread. The delete flag reaches
 * page data from the checkbox state when a file is picked, and from the checkbox listener on each
 * later toggle.
 */
package co.torrafen.fiskal.wizard.ui.fiskalphone;

import android.app.Activity;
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
import co.torrafen.fiskal.ui.activity.DriveFilePickerActivity;
import co.torrafen.fiskal.wizard.page.MaticniGdXmlPickerPage;
import co.torrafen.fiskal.wizard.ui.PageFragmentCallbacks;

/** Fragment čarobnjaka kroz koji korisnik odabire XML datoteku s Google diska iz koje se uvoze podaci. */
public class MaticniGdXmlPickerFragment extends Fragment implements View.OnClickListener {	
	private String pageKey;
    private MaticniGdXmlPickerPage page;
    private PageFragmentCallbacks callbacks;

    private TextView folderText;
    private ViewGroup panel;
    private CheckBox deleteCheckBox;
    /**
     * Folder the Drive picker starts in; it comes from the arguments bundle.
     */
    private String rootFolder;
    
    public MaticniGdXmlPickerFragment() {
    }

    public static MaticniGdXmlPickerFragment newInstance(String key, String rootFolder) {
        Bundle args = new Bundle();
        args.putString("key", key);
        args.putString("rootfolder", rootFolder);
        MaticniGdXmlPickerFragment fragment = new MaticniGdXmlPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }
        
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);    	
    	// Any OK result is used whatever the request code, because onClick only ever starts
    	// request code 1.
    	if (resultCode == Activity.RESULT_OK) {
    		String title = data.getStringExtra("title");        				
	    	String fileId = data.getStringExtra("fileid");
		    	
			folderText.setText(title);
			// The panel with the delete option becomes visible once a file has been picked.
			panel.setVisibility(View.VISIBLE);
			
			// The delete flag is read from the checkbox here, at the moment a file is picked. The
			// checkbox's listener copies later toggles to page data.
			page.getData().putBoolean(MaticniGdXmlPickerPage.BRISATI_PRIJE, deleteCheckBox.isChecked());
			page.getData().putString(MaticniGdXmlPickerPage.FILE_ID_DATA_KEY, fileId);
			page.getData().putString(MaticniGdXmlPickerPage.FILE_TITLE_DATA_KEY, title);
			page.notifyDataChanged();
    		
    	} else {
    		// A cancelled picker only turns off the activity's indeterminate progress; earlier
    		// page data is kept.
    		getActivity().setProgressBarIndeterminateVisibility(false);
    	}
    }
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (!(activity instanceof PageFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }
        callbacks = (PageFragmentCallbacks) activity;
    }

    @Override
    public void onClick(View view) {
    	if (view.getId() == R.id.browse) {
    		Intent intent = new Intent(getActivity(), DriveFilePickerActivity.class);
    		intent.putExtra("showHidden", true);
    		intent.putExtra("startDir", rootFolder);
    		// The picker accepts two XML mime types plus text/plain, starting in rootFolder.
    		intent.putExtra("mimetypes", new String[] {"text/xml", "application/xml", "text/plain"});
    		intent.putExtra("activitytitle", getString(R.string.MaticniGdXmlPickerFragment_ulazna_datoteka));
    		startActivityForResult(intent, 1);    		
    	}
    } 
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        pageKey = args.getString("key");
        rootFolder = args.getString("rootfolder");
        // This lookup relies on onAttach having already stored callbacks.
        page = (MaticniGdXmlPickerPage) callbacks.findPage(pageKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {    	
        View rootView = inflater.inflate(R.layout.maticni_gd_xml_picker_fragment, container, false);
        
        ((TextView) rootView.findViewById(android.R.id.title)).setText(page.getTitle());
        panel = (ViewGroup)rootView.findViewById(R.id.panel);
        deleteCheckBox = (CheckBox)rootView.findViewById(R.id.brisatiPrijeUvozaXml);
        // Each toggle updates the flag and notifies the wizard at once, without waiting for a file
        // to be picked.
        deleteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                page.getData().putBoolean(MaticniGdXmlPickerPage.BRISATI_PRIJE, isChecked);
                page.notifyDataChanged();
            }
        });
        
        folderText = (TextView) rootView.findViewById(R.id.select_folder);
        // Restores the stored title when the view is recreated.
        folderText.setText(page.getData().getString(MaticniGdXmlPickerPage.FILE_TITLE_DATA_KEY));
        rootView.findViewById(R.id.browse).setOnClickListener(this);
        return rootView;
    }
    
    @Override
    public void onDetach()
    {
        super.onDetach();
        // Only the activity reference is dropped; page is still held.
        callbacks = null;
    }
}

/*
 * Lets the user pick a Google Sheets spreadsheet from Drive, then fetches its sheet list through
 * the Sheets API on a worker thread. It shows a checkbox for each sheet whose lowercased title is
 * in UvozGD.worksheetNames. The wizard page's data holds the picked file id and title, a
 * delete-before flag and a bundle that maps lowercased sheet titles to their selected state, and
 * each change calls notifyDataChanged. The worker thread passes its result to handler, which
 * rebuilds the checkboxes and that bundle; checkedListener then keeps the bundle in step with the
 * user's clicks. When the view is recreated, onCreateView rebuilds the same checkboxes from the
 * stored bundle.
 */
package co.torrafen.fiskal.wizard.ui.fiskalphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.login.LoginAppAuthActivity;
import co.torrafen.fiskal.ui.activity.DriveFilePickerActivity;
import co.torrafen.fiskal.ui.fragment.BaseFragment;
import co.torrafen.fiskal.ui.fragment.DriveFilePickerFragment;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.uvoz_izvoz.gd.UvozGD;
import co.torrafen.fiskal.wizard.page.MaticniGdPickerPage;
import co.torrafen.fiskal.wizard.ui.PageFragmentCallbacks;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;

import java.util.List;

import com.google.api.services.sheets.v4.Sheets;
import com.google.api.services.sheets.v4.model.Sheet;
import com.google.api.services.sheets.v4.model.Spreadsheet;

/** Fragment čarobnjaka kroz koji korisnik odabire tablicu s Google diska i radne listove koji se uvoze. */
public class MaticniGdPickerFragment extends BaseFragment implements View.OnClickListener {	
	private String pageKey;
    private MaticniGdPickerPage page;
    private PageFragmentCallbacks callbacks;

    private ProgressBar progressBar;
    private TextView folderText;    
    private ViewGroup panel;
    private CheckBox deleteCheckBox;
    private ViewGroup worksheetsHolder;
    /**
     * Folder the Drive picker starts in; it comes from the arguments bundle.
     */
    private String rootFolder;
    
    public MaticniGdPickerFragment() {
    }

    /**
     * Both values travel in the arguments, so they survive the framework recreating the fragment.
     */
    public static MaticniGdPickerFragment newInstance(String key, String rootFolder) {
        Bundle args = new Bundle();
        args.putString("key", key);
        args.putString("rootfolder", rootFolder);
        MaticniGdPickerFragment fragment = new MaticniGdPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * One listener serves the delete checkbox and every worksheet checkbox. A worksheet's
     * selection is stored under the checkbox's text lowercased. Worksheet boxes only exist once
     * the handler has built them, and that handler then stores the worksheets bundle.
     */
    final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Bundle worksheetDatas = page.getData().getBundle(MaticniGdPickerPage.WORKSHEETS_DATA_KEY);
			// The delete box is recognised by identity, and any other box counts as a worksheet.
			// Its text, lowercased, must therefore equal the stored key: a box labelled "Sheet1"
			// updates key "sheet1".
			if (!buttonView.equals(deleteCheckBox))
				worksheetDatas.putBoolean(buttonView.getText().toString().toLowerCase(), isChecked);
			else
				page.getData().putBoolean(MaticniGdPickerPage.BRISATI_DATA_KEY, isChecked);
				
			page.notifyDataChanged();
		}
	};
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);    	
    	// Any OK result is used whatever the request code, because onClick only ever starts
    	// request code 1.
    	if (resultCode == Activity.RESULT_OK) {
    		final String title = data.getStringExtra("title");    				
	    	final String fileId = data.getStringExtra("fileid");
		    	
			folderText.setText(title);
			// Id and title are saved and the wizard is notified at once, before the sheet list
			// arrives. Until handler replaces it, the worksheets bundle still holds the selection
			// for the previously picked file.
			page.getData().putString(MaticniGdPickerPage.FILE_ID_DATA_KEY, fileId);
			page.getData().putString(MaticniGdPickerPage.FILE_TITLE_DATA_KEY, title);
			page.notifyDataChanged();
    		
			Thread thread = new Thread(new Runnable() {			
				@Override
				public void run() {
					// what 1 carries the List<Sheet> and -1 carries the exception,
					// matching the cases in handler.
					Message msg = handler.obtainMessage();
					        
					try {						
				        // The credential and the Sheets call run on this worker thread because
				        // they go over the network.
				        Credential credential = LoginAppAuthActivity.buildCredential(getActivity(), authService);
	
				        HttpTransport transport = AndroidHttp.newCompatibleTransport();
				        JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();				        
				        
				        // The root URL comes from preferences and falls back to the Sheets default
				        // endpoint; the app label is sent as the application name.
				        Sheets sheets = new Sheets.Builder(transport, jsonFactory, credential).setRootUrl(FiskalApplicationBase.getPrefs().getString(R.string.key_google_api_url, Sheets.DEFAULT_ROOT_URL)).setApplicationName(getString(R.string.app_name)).build();    				        
				        Spreadsheet spreadsheet = sheets.spreadsheets().get(fileId).execute();
				        
				        msg.what = 1;
				        // Only the list of sheets is passed on to the handler.
				        msg.obj = spreadsheet.getSheets();
				        
					} catch (Exception e) {
						msg.what = -1;
						msg.obj = e;						
					}
							
		    		msg.sendToTarget();
				}
			});
			thread.start();    		    	
    	} else {
    		// A cancelled picker turns off the activity's indeterminate progress that onClick
    		// turned on.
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
	    	// Turned off again by handler, or by a cancelled result in onActivityResult.
	    	getActivity().setProgressBarIndeterminateVisibility(true);
    		Intent intent = new Intent(getActivity(), DriveFilePickerActivity.class);
    		intent.putExtra("showHidden", true);
    		intent.putExtra("startDir", rootFolder);
    		// Restricts the picker to spreadsheets and starts it in rootFolder.
    		intent.putExtra("mimetypes", new String[] {DriveFilePickerFragment.MIME_TYPE_SPREADSHEET});
    		intent.putExtra("activitytitle", getString(R.string.MaticniGdPickerFragment_ulazna_datoteka));
    		startActivityForResult(intent, 1);    		
    	}
    }

    /**
     * Bound to the looper of the thread that creates the fragment. It returns false at once when
     * the fragment has no activity, because the views can no longer be used.
     */
    final Handler handler = new Handler(new Handler.Callback() {
		
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			if (getActivity() == null)
				return false;
			
			getActivity().setProgressBarIndeterminateVisibility(false);
						
			switch (msg.what) {
			case 1: // SUCCESS
				panel.setVisibility(View.VISIBLE);
				
				// A fresh bundle and a cleared holder mean that sheets from a previously picked
				// file do not linger.
				Bundle worksheetsData = new Bundle();								
				worksheetsHolder.removeAllViews();
				
				for (Sheet entry : (List<Sheet>) msg.obj) {
					// Matching ignores case: a sheet named "Sheet1" matches "sheet1" in
					// worksheetNames. The checkbox shows the original casing, but the bundle key
					// is lowercased.
					String title = entry.getProperties().getTitle().toLowerCase();
					
					if (!UvozGD.worksheetNames.contains(title))
						continue;
					
						CheckBox checkbox = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.view_checkbox, null);
						checkbox.setText(entry.getProperties().getTitle());
						// Checked before the listener is attached, so this default does not go
						// through checkedListener; it is written straight into worksheetsData
						// below.
						checkbox.setChecked(true);
						checkbox.setOnCheckedChangeListener(checkedListener);
						worksheetsHolder.addView(checkbox);
						worksheetsData.putBoolean(title, checkbox.isChecked());											
				}
				
				// Stored after the loop, so the bundle matches the visible boxes; a file with no
				// matching sheets stores an empty bundle.
				page.getData().putBundle(MaticniGdPickerPage.WORKSHEETS_DATA_KEY, worksheetsData);
				page.notifyDataChanged();
				break;

			case -1: // ERROR
				// On failure the panel is hidden and the error shown, while page data keeps the
				// newly picked id and title.
				panel.setVisibility(View.GONE);
				Common.showError(getActivity(), (Exception) msg.obj);
				break;
				
			default:
				return false;
			}
			
			return false;
		}
	});
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        pageKey = args.getString("key");
        rootFolder = args.getString("rootfolder");
        page = (MaticniGdPickerPage) callbacks.findPage(pageKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {    	
        View rootView = inflater.inflate(R.layout.maticni_gd_picker_fragment, container, false);
        
        ((TextView) rootView.findViewById(android.R.id.title)).setText(page.getTitle());
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        panel = (ViewGroup) rootView.findViewById(R.id.panel);
        
        deleteCheckBox = (CheckBox)rootView.findViewById(R.id.brisatiPrije);
        // The listener is attached before the two toggles, so the false-then-true pair always ends
        // in a real change. That change writes true under BRISATI_DATA_KEY even if the box was
        // already checked.
        deleteCheckBox.setOnCheckedChangeListener(checkedListener);
        deleteCheckBox.setChecked(false);
        deleteCheckBox.setChecked(true); // force update    
        
        folderText = (TextView) rootView.findViewById(R.id.select_folder);
        folderText.setText(page.getData().getString(MaticniGdPickerPage.FILE_TITLE_DATA_KEY));
        
        worksheetsHolder = (ViewGroup) rootView.findViewById(R.id.worksheetsHolder);
        worksheetsHolder.removeAllViews();
        // Rebuilds the boxes from stored data. Each label is the stored lowercased key, so clicks
        // map back to the same key, and setChecked runs before the listener so the rebuild itself
        // writes nothing.
        Bundle worksheetDatas = page.getData().getBundle(MaticniGdPickerPage.WORKSHEETS_DATA_KEY);
        if (worksheetDatas != null) {
            for (String key : worksheetDatas.keySet()) {
            	CheckBox checkbox = (CheckBox)LayoutInflater.from(getActivity()).inflate(R.layout.view_checkbox, null);
				checkbox.setText(key);
				checkbox.setChecked(worksheetDatas.getBoolean(key));
				checkbox.setOnCheckedChangeListener(checkedListener);
				worksheetsHolder.addView(checkbox);            	
            }
        }
        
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

/*
 * Lets the user pick a pfx or p12 certificate from Google Drive (request code 1) or from local
 * storage (request code 2), then copies the file's bytes into the app's private files directory
 * under a fixed name. The copy runs on a worker thread. That thread reports back through handler:
 * what 1 with the display title on success, or what 2 with the exception on failure. Only the
 * title is written to the wizard page's data, and the bytes stay in the copied file. onCreate
 * looks up the page through the activity, so the activity must implement PageFragmentCallbacks.
 */
package co.torrafen.fiskal.wizard.ui.fiskalphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.login.LoginAppAuthActivity;
import co.torrafen.fiskal.ui.activity.DriveFilePickerActivity;
import co.torrafen.fiskal.ui.activity.FilePickerActivity;
import co.torrafen.fiskal.ui.fragment.BaseFragment;
import co.torrafen.fiskal.ui.fragment.DriveFilePickerFragment;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.wizard.page.CertifikatPickerPage;
import co.torrafen.fiskal.wizard.ui.PageFragmentCallbacks;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.services.drive.Drive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Fragment čarobnjaka kroz koji korisnik odabire datoteku certifikata (pfx/p12) s Google diska ili lokalne pohrane. */
public class CertifikatPickerFragment extends BaseFragment implements View.OnClickListener {	
	/**
	 * Key the host activity uses to find this fragment's wizard page; it is read from the
	 * arguments in onCreate.
	 */
	private String pageKey;
    private CertifikatPickerPage page;
    private PageFragmentCallbacks callbacks;

    private TextView folderText;
    private ProgressBar progressBar;
    
    public CertifikatPickerFragment() {
    }

    /**
     * The key travels in the arguments bundle, so it is still there when the framework recreates
     * the fragment through the empty constructor.
     */
    public static CertifikatPickerFragment newInstance(String key) {
        Bundle args = new Bundle();
        args.putString("key", key);
        CertifikatPickerFragment fragment = new CertifikatPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }
        
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);    	
    	// A cancelled picker or an unknown request code does nothing, so any earlier copy and
    	// title stay in place.
    	if (resultCode == Activity.RESULT_OK) {
    		if (requestCode == 1 || requestCode == 2) {
    			// Every import writes to this same destination, so the last successful pick
    			// replaces earlier ones.
    			final File out = new File(getActivity().getFilesDir(), Common.CERTIFIKAT_FILE_NAME);

    	    	// Shown here on the main thread; handler hides it again whether the copy succeeds
    	    	// or fails.
    	    	progressBar.setVisibility(View.VISIBLE);    	
    			Thread thread = new Thread(new Runnable() {
    										
				@Override
				public void run() {
		    		// Obtained before any work, so the success path and the error path fill and
		    		// send the same message.
		    		Message msg = handler.obtainMessage();
		    				    		
		    		FileOutputStream fos = null;
		    		InputStream is = null;

		    		try {
		    			String title;
		    			if (requestCode == 1) {
			    			// For a Drive pick the displayed title is the file's name, while for a
			    			// local pick it is the full chosen path.
			    			title = data.getStringExtra("title");
		    				String fileId = data.getStringExtra("fileid");

		    				if (fileId == null || fileId.length() == 0)
		    					throw new FiskalException("file ID je null!");
		    				
					        Credential credential = LoginAppAuthActivity.buildCredential(getActivity(), authService);

					        Drive service = DriveFilePickerFragment.createDrive(credential);
					        is = service.files().get(fileId).executeMediaAsInputStream();		    				

					        FiskalApplicationBase.getAnalytics().trackEvent("postavke", "Uvoz certifikata", "Google disk");
					        
		    			}
		    			else {
			    			title = data.getStringExtra("chosenFile");
		    				is = new FileInputStream(title);
		    				FiskalApplicationBase.getAnalytics().trackEvent("postavke", "Uvoz certifikata", "Lokalna datoteka");
		    			}

						// Opened only after the source stream exists, so a failed Drive lookup or
						// a missing local file leaves the previous copy untouched.
						fos = new FileOutputStream(out);
						int read = -1;
						byte buffer[] = new byte[5000];
						// Copies in 5000-byte chunks until read returns -1; a 12000-byte file is
						// written as 5000, 5000 and then 2000 bytes.
						while ((read = is.read(buffer)) > 0)
							fos.write(buffer, 0, read);

						msg.what = 1;
						msg.getData().putString("title", title);
						msg.getData().putString("out", out.getAbsolutePath());
					} catch (Exception e) {
						// Any failure, including the FiskalException for an empty file id, reaches
						// the handler as the message object.
						msg.what = 2;
						msg.obj = e;
					} finally {
						// Both streams are closed here on every path, and a close failure is only
						// logged, so the message that was already filled is unchanged.
						try {
							if (is != null)
								is.close();

							if (fos != null)
								fos.close();
						} catch (IOException e) {
							Log.e("FiskalPhone", e.getMessage());
						}
					}
							
		    		// Sent only after the output file has been closed.
		    		msg.sendToTarget();
				}
			});
			thread.start();
    		}
    	}    	
    }
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Fails at attach time because onCreate calls callbacks.findPage right after.
        if (!(activity instanceof PageFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }
        callbacks = (PageFragmentCallbacks) activity;
    }

    @Override
    public void onClick(View view) {
    	if (view.getId() == R.id.drive) {
    		// Both pickers accept only pfx and p12 suffixes; the request code chosen here decides
    		// in onActivityResult where the stream is read from.
    		Intent intent = new Intent(getActivity(), DriveFilePickerActivity.class);
    		intent.putExtra("showHidden", true);
    		intent.putExtra("sufix", new String[] {"pfx", "p12"});
    		intent.putExtra("activitytitle", getString(R.string.CertifikatPickerFragment_odaberite_pfx_p12_datoteku));
    		startActivityForResult(intent, 1);
    	} else if (view.getId() == R.id.sdcard) {
    		Intent intent = new Intent(getActivity(), FilePickerActivity.class);
    		intent.putExtra("sufix", new String[] {"pfx", "p12"});
    		intent.putExtra("activitytitle", getString(R.string.CertifikatPickerFragment_odaberite_pfx_p12_datoteku));
    		startActivityForResult(intent, 2);    		
    	}
    } 
    
    /**
     * This Handler constructor binds to the looper of the thread that creates the fragment, so the
     * callback runs there and can touch the views. A message with an unknown what returns false
     * and is left unhandled.
     */
    Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);			
			
			switch (msg.what) {
			case 1: // SUCCESS
				String title = msg.getData().getString("title");
				folderText.setText(title);
				// Storing the title and notifying the wizard is the only way the page learns that
				// a certificate was imported.
				page.getData().putString(CertifikatPickerPage.FILE_TITLE_DATA_KEY, title);
				page.notifyDataChanged();
				break;

			case 2: // ERROR
				Common.showError(getActivity(), (Exception) msg.obj);
				break;
				
			default:
				return false;
			}
			
			return true;
		}
	});
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        pageKey = args.getString("key");
        page = (CertifikatPickerPage) callbacks.findPage(pageKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {    	
        View rootView = inflater.inflate(R.layout.certifikatpicker_fragment, container, false);
        
        ((TextView) rootView.findViewById(android.R.id.title)).setText(page.getTitle());
        
        folderText = (TextView) rootView.findViewById(R.id.select_folder);
        // Restores the stored title, so a recreated view shows the last imported certificate.
        folderText.setText(page.getData().getString(CertifikatPickerPage.FILE_TITLE_DATA_KEY));
        rootView.findViewById(R.id.drive).setOnClickListener(this);
        rootView.findViewById(R.id.sdcard).setOnClickListener(this);
        
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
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

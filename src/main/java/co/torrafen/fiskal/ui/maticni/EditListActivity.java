/*
 * Hosts an entity list fragment and routes its events. Tapping an item either returns the picked
 * id to the caller in pick mode or opens EditActivity for it, and the insert action opens
 * EditActivity for a new record. Results from EditActivity refresh one row or reload the whole
 * list. The list and edit fragment classes arrive as serializable Class extras.
 */
package co.torrafen.fiskal.ui.maticni;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentTransaction;

import co.torrafen.fiskal.ui.activity.BazniActivity;
import co.torrafen.fiskal.ui.fragment.DaNeDialogFragment;
import co.torrafen.fiskal.util.Common;

/**
 * Activity containing a ListFragment used for editing an entity.
 *
 */
public class EditListActivity extends BazniActivity 
	implements EditListFragmentBase.OnItemSelectedListener, DaNeDialogFragment.OnDaNeDialogListener {
	
	public static final String EXTRA_EDIT_FRAGMENT_CLASS = "EDIT_FRAGMENT_CLASS";
	public static final String EXTRA_LIST_FRAGMENT_CLASS = "LIST_FRAGMENT_CLASS";
	public static final String EXTRA_ID_SELECTED = "ID_SELECTED";
	public static final String EXTRA_PICK_FROM_LIST = "PICK_FROM_LIST";
	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to choose between
	 * refreshing one row and reloading the list.
	 */
	public static final int REQ_INSERT=1,REQ_EDIT=2;
	EditListFragmentBase listFragment;
	Class editFragmentClass;
	boolean pickFromList;

	@Override
	public void onInsertRequested() {		
		Intent intent = new Intent(this,EditActivity.class);
		intent.putExtra(EXTRA_LIST_FRAGMENT_CLASS, editFragmentClass);
		startActivityForResult(intent,REQ_INSERT);
	}

	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		
		// Cancelled edits leave the list untouched.
		if (resultCode!=RESULT_OK) return;
		
		if (requestCode==REQ_EDIT) {
			// The returned intent carries the edited row's position, -1 when absent, so only that
			// entity is refreshed; an insert has no position and reloads everything.
			int position=data.getIntExtra("POSITION", -1);		
			listFragment.refreshItem(position);
		} else if (requestCode==REQ_INSERT) {
			listFragment.reloadList();
			
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content is set up, hence ahead of
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);		
		setSupportProgressBarIndeterminateVisibility (false);
		
		Bundle bundle=getIntent().getExtras();
		pickFromList=bundle.getBoolean(EXTRA_PICK_FROM_LIST, false);
		Class listFragmentClass=(Class) bundle.getSerializable(EXTRA_LIST_FRAGMENT_CLASS);
		editFragmentClass=(Class) bundle.getSerializable(EXTRA_EDIT_FRAGMENT_CLASS);
		// After a configuration change the fragment manager already holds the list fragment, so a
		// new one is created and added only on the first start.
		listFragment=(EditListFragmentBase) getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (listFragment==null) {
			try {
				listFragment=(EditListFragmentBase) listFragmentClass.newInstance();
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.add(android.R.id.content, listFragment);
				ft.commit();
			} catch (Exception e) {				
				Common.showError(this,e);
			} 			
		}	
		// In pick mode long-press multi-selection is switched off, leaving taps for picking.
		listFragment.setSelectionEnabled(!pickFromList);		
	}

	@Override
	public void onItemPicked(Long id,int pozicija) {
		if (pickFromList) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra(EXTRA_ID_SELECTED,id);
			setResult(RESULT_OK,returnIntent);
			finish();			
		} else {
			Intent intent = new Intent(this,EditActivity.class);
			intent.putExtra("ID", id);
			intent.putExtra("POSITION",pozicija );
			intent.putExtra(EXTRA_LIST_FRAGMENT_CLASS, editFragmentClass);
			startActivityForResult(intent,REQ_EDIT);
		}
	}
	
	@Override
	public void onDaNeOdgovor(int requestCode, boolean answer) {
		// Deletion runs only for the delete confirmation and only when the user answered yes.
		if (requestCode==EditListFragmentBase.REQ_DELETE && answer) {
			listFragment.deleteSelected();
		}
	}

}

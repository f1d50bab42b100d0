/*
 * Lists entities from a subclass-built greenDAO query and handles picking, multi-selection with
 * deletion, and name search. reloadList builds the adapter through the subclass's createAdapter. A
 * tap goes to the host's OnItemSelectedListener unless an action mode is active, in which case it
 * toggles the row in selectedItems. A long press starts that action mode when selection is
 * enabled; its delete item shows a yes/no dialog whose answer the host passes back to
 * deleteSelected. The search view's suggestion adapter gets its cursor from runQuery, which
 * subclasses override.
 */
package co.torrafen.fiskal.ui.maticni;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.cursoradapter.widget.CursorAdapter;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.ui.fragment.BaseListFragment;
import co.torrafen.fiskal.ui.fragment.DaNeDialogFragment;
import co.torrafen.fiskal.util.Common;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.Query;

/**
 * Base fragment class for fragments that list entities 
 *  and allow selection and deletetion of one or more entites.
 *
 */
public abstract class EditListFragmentBase extends BaseListFragment
	implements AdapterView.OnItemLongClickListener,FilterQueryProvider {

	public static final int REQ_INSERT=1,REQ_EDIT=2,REQ_DELETE=3;
	protected DaoSession daoSession;
    /**
     * Built by subclasses in onCreate; ArrayItemAdapter runs it in its constructor, so it must be
     * set before onActivityCreated first calls reloadList.
     */
    Query query;
    protected OnItemSelectedListener listener;
    /**
     * Keyed by list position, not record id; true marks a selected row, and false entries remain
     * after a row is deselected.
     */
    protected SparseBooleanArray selectedItems=new SparseBooleanArray();
    protected Cursor cursor;
    ArrayAdapter adapter;
    FiskalPreferences preferences;
    private ActionMode actionMode;
    /**
     * Counts the true entries in selectedItems so toggleSelection can end the action mode when it
     * drops to zero.
     */
    private int selectedCount;    
    private boolean selectionEnabled;
    
	private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.edit_list_cab, menu);
            selectedItems.clear();
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        	if (item.getItemId()==R.id.itemDelete) {
        		// Only asks for confirmation; the host receives the answer with REQ_DELETE and
        		// calls deleteSelected.
        		DaNeDialogFragment.newInstance(
        		          getString(R.string.EditListFragmentBase_potvrditeBrisanje_dialog_title),
        		          getString(R.string.EditListFragmentBase_obrisatiOznaceneStavke_dialog_message),
        		          REQ_DELETE
        		          ).show(getFragmentManager(), "dialogdelete");  
     
            return true;
        	}
        	return false;         	
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;              
            selectedItems.clear();            
            selectedCount=0;
            // Invalidating redraws every row so the red selection backgrounds disappear.
            adapter.notifyDataSetInvalidated();            
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }
        
    };
	
    
    public interface OnItemSelectedListener {
        public void onItemPicked(Long id, int position);        
        public void onInsertRequested();
    }
	
    class ArrayItemAdapter<T> extends ArrayAdapter<T> {

		public ArrayItemAdapter() {
			// Runs the fragment's query at once, so the adapter holds a snapshot list; later
			// database changes show only after reloadList creates a new adapter.
			super(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, query.list());
		}
		
		public ArrayItemAdapter(int itemLayoutId) {
			super(getActivity(), itemLayoutId, android.R.id.text1, query.list());
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 View v = super.getView(position, convertView, parent);
			 // Rows are recycled, so the background is set in both branches; otherwise a reused
			 // row could keep the red of an earlier selected position.
			 if (selectedItems.get(position)) {
				 v.setBackgroundColor(Color.RED);				 
			 } else {
				 v.setBackgroundColor(Color.TRANSPARENT);				 				 
			 }
			 return v;
		}
	
	}
	
    
    private void toggleSelection(View v, int position) {
    	// Flips the stored flag: the first long press on row 3 sets it true and the count to 1,
    	// and a later tap on row 3 sets it false and the count to 0, which finishes the action
    	// mode.
    	boolean selected=!selectedItems.get(position);
    	selectedItems.append(position, selected);
    	getListView().invalidateViews();    	
    	if (selected)
    		selectedCount++;
    	else 
    		selectedCount--;
    	
        if (selectedCount>0) {
              actionMode.setTitle(String.format(getString(R.string.EditListFragmentBase_formatOdabrano), selectedCount));
              actionMode.invalidate();
        } else {
            // Finishing triggers onDestroyActionMode, which clears the selection and the count.
            actionMode.finish();
        }
        
	}

	
	@Override
	public void onListItemClick(ListView list, View v, int position, long id) {
        //if we are in action mode, toggle selection
        if (actionMode==null) {
            // The id comes from the adapter's getItemId, which subclass adapters can map to the
            // record id.
            listener.onItemPicked(id,position);
        } else {
            toggleSelection(v,position);            
        }        
    }

    

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		reloadList();
        getListView().setOnItemLongClickListener(this);		      
	}	
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        preferences = FiskalPreferences.getInstance(getActivity());
        // The host activity must implement OnItemSelectedListener, or this cast throws
        // ClassCastException.
        listener = (OnItemSelectedListener) activity;         
        daoSession = ((FiskalApplicationBase)activity.getApplication()).getDaoSession();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);        
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.edit_list, menu);
		SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        final MenuItem searchItem = menu.findItem(R.id.itemSearch);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setIconifiedByDefault(true);
        final CursorAdapter suggestionsAdapter=createSuggestionsAdapter();
        // Filtering the suggestions adapter calls this fragment's runQuery for a fresh cursor.
        suggestionsAdapter.setFilterQueryProvider(this);
        searchView.setSuggestionsAdapter(suggestionsAdapter);
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
			
			@Override
			public boolean onSuggestionSelect(int position) {				
				return false;
			}
			
			@Override
			public boolean onSuggestionClick(int position) {				
				// The suggestion's id is the record id from the cursor's first column; the loop
				// looks for the list position whose adapter item id equals it.
				long mid=suggestionsAdapter.getItemId(position);
				int i;
				//find item position with chosen id
				for (i=0;i<adapter.getCount();i++) {
					if (adapter.getItemId(i)==mid) break;
				}
				setSelection(i);
				listener.onItemPicked(mid, i); 
				MenuItemCompat.collapseActionView(searchItem);
				return true;
			}
		});
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				MenuItemCompat.collapseActionView(searchItem);				
				return true;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				suggestionsAdapter.getFilter().filter(newText);				
				return true;
			}
		});        
    }
    
    public CursorAdapter createSuggestionsAdapter() {
    	// Starts from the fragment's cursor field; later cursors come from runQuery as the user
    	// types.
    	return new CursorAdapter(getActivity(), cursor) {
    		
    		@Override
    		public View newView(Context context, Cursor c, ViewGroup parent) {
    			TextView tv=new TextView(getActivity());
    			tv.setPadding(10, 20, 10, 20);
    			tv.setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
    			tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
    			return tv;
    		}
    		
    		// Shows column 1 of each suggestion row, which for prijedloziPoNazivu is the name
    		// column.
    		@Override
    		public void bindView(View view, Context context, Cursor c) {
    			((TextView)view).setText(c.getString(1));
    		}
    	};
    }
    
    

	@Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
    
    
    
    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View v, int pos, long mid) {     	
    	// A long press starts selection only when it is enabled and no action mode is running, and
    	// only then returns true to mark the press as handled.
    	if (selectionEnabled) {
	        // Start the CAB using the ActionMode.Callback defined above
	    	if (actionMode==null) {
				actionMode = ((AppCompatActivity)getActivity()).startSupportActionMode(actionModeCallback);
				toggleSelection(v,pos);
				return true;
	    	} 
    	}
        
        return false;
    }
    
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==R.id.itemInsert) {
            listener.onInsertRequested();
            return true;
        } 
        if (item.getItemId()==R.id.itemSearch) {
            getActivity().onSearchRequested();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
	
	abstract ArrayAdapter createAdapter(DaoSession session);
	
    abstract Object findItem(long mid);
    
    protected void deleteSelected() {
    	try {   		
    		// All deletions run in one transaction, so an exception from any deleteItem aborts the
    		// whole batch and skips the reload and the finish below.
    		daoSession.runInTx(new Runnable() {	
    			
    			@Override
    			public void run() {
    				for (int i=0;i<selectedItems.size();i++) {
    			        if (selectedItems.valueAt(i)) {
    			        	Object item=getListView().getItemAtPosition(selectedItems.keyAt(i));
    			        	deleteItem(item);        	
    			        }
    				}			
    			}
    		});
    	   reloadList();
    	   actionMode.finish();
       } catch (SQLiteConstraintException e) {
       	Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
       } catch (Exception e) {
       	Common.showError(getActivity(), e);
       }
    	
    }
    
    abstract void deleteItem(Object item);
    
    public void refreshItem(int position) {
    	// Reloads the entity at the given position from the database through the session, then
    	// invalidates the adapter so its row shows the new values.
    	Object item=adapter.getItem(position);
        daoSession.refresh(item);
    	adapter.notifyDataSetInvalidated();    	
    }
    
    public void setSelectionEnabled(boolean enable) {
    	this.selectionEnabled=enable;
    }
    
    public void reloadList() {
    	// A new adapter re-runs the query. The first visible position is kept and clamped: with
    	// row 12 at the top and 8 rows afterwards it becomes 7, and an empty list gives -1, so no
    	// selection is set.
    	adapter=createAdapter(daoSession);
		ListView lv=getListView();
		int pos=lv.getFirstVisiblePosition();
        setListAdapter(adapter);        
        if (pos>=lv.getCount()) pos=lv.getCount()-1;
        if (pos>=0) lv.setSelectionFromTop(pos, 0);		
    }
    
    public void reloadItem(long id) {
    	findItem(id);    	
    }
    
    @Override
    public Cursor runQuery(CharSequence constraint) {
    	// Default for fragments without search: shows an error and returns null, so no suggestions
    	// appear.
    	Common.showError(getActivity(), new FiskalException(getString(R.string.errNijeMogucePretrazivati)));
        return null;
    }

    /** Prijedlozi pretrage: zapisi tablice koji nisu obrisani, naziv sadrži upisani tekst. */
    protected Cursor prijedloziPoNazivu(String tablica, Property id, Property naziv, Property deleted, CharSequence constraint) {
        // The typed text is bound as an argument wrapped in %, so "ab" becomes "%ab%" and a null
        // constraint becomes "%%", matching any non-null name; only rows with deleted 0 are kept,
        // sorted by name.
        return daoSession.getDatabase().query(tablica, new String[]{id.columnName, naziv.columnName},
                deleted.columnName + "=0 and " + naziv.columnName + " like ?",
                new String[]{"%" + (constraint == null ? "" : constraint) + "%"}, null, null, naziv.columnName);
    }
    
   
}

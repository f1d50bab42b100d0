/*
 * Base for entity edit forms that track whether the user changed anything. create() puts the
 * record id into the arguments, onCreate copies it into recordId, and onAttach fetches the
 * DaoSession. onActivityCreated then calls the subclass's loadForm, finds the forma container,
 * restores saved widget state, registers itself on every input and clears the changed flag. Any
 * input callback sets changed, and saveChangesAndGetId calls saveData only when it is set.
 * saveViews and restoreViews walk the same tree with the same keys.
 */
package co.torrafen.fiskal.ui.maticni;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.ui.fragment.BaseFragment;

import java.text.ParseException;

/**
 * Base fragment class for fragments for editing entities.
 *
 */
public abstract class EditFragmentBase extends BaseFragment implements TextWatcher,
		CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener, DatePicker.OnDateChangedListener {

	/**
	 * Set by the subclass's loadForm when no record exists yet, so its saveData inserts rather
	 * than updates.
	 */
	boolean isNew;
	protected Long recordId;
	DaoSession daoSession;
	private ViewGroup form;
	/**
	 * True once any watched input fired a change callback after loading; cleared after saveData
	 * returns.
	 */
	boolean changed=false;
	

	/**
	 * The class is instantiated through its no-argument constructor, so it must be a subclass of
	 * this fragment that has one; a null id leaves the "id" argument out.
	 */
	public static EditFragmentBase create(Long id, Class cls) throws java.lang.InstantiationException, IllegalAccessException {	    
        EditFragmentBase f = (EditFragmentBase) cls.newInstance();
	    Bundle args = new Bundle();	    
	    if (id!=null ) args.putLong("id",id);
	    f.setArguments(args);
	    return f;
	}
	
	/**
	 * Spinner and DatePicker are themselves ViewGroups, so they are matched before the generic
	 * ViewGroup branch; otherwise the walk would descend into their internal children instead of
	 * listening to them.
	 */
	private void attachListeners(ViewGroup v) {
		for (int i=0; i<v.getChildCount(); i++) {
			View c=v.getChildAt(i);			
			if (c instanceof EditText) {
				EditText et=(EditText)c;
				et.addTextChangedListener(this);
			} else if (c instanceof CheckBox) {
				CheckBox cb=(CheckBox)c;
				cb.setOnCheckedChangeListener(this);
			} else if (c instanceof Spinner) {
				Spinner s=(Spinner)c;
				s.setOnItemSelectedListener(this);
			} else if (c instanceof DatePicker) {
				DatePicker dp=(DatePicker) c;
				// init re-applies the picker's current date and registers this fragment as its
				// date listener.
				dp.init(dp.getYear(),dp.getMonth(),dp.getDayOfMonth(),this);	        
			} else if (c instanceof RadioButton) {
				RadioButton rb= (RadioButton) c;
				rb.setOnCheckedChangeListener(this);
			} else if (c instanceof ViewGroup) {
				attachListeners((ViewGroup)c);
			}			
		}		
	}

	/**
	 * Each input is stored under "key" plus its view id, e.g. an EditText with id 42 becomes
	 * "key42"; a DatePicker uses three keys, "keyY42", "keyM42" and "keyD42", for year, month and
	 * day.
	 */
	private void saveViews(ViewGroup v,Bundle bundle) {
		for (int i=0; i<v.getChildCount(); i++) {
			View c=v.getChildAt(i);
			if (c instanceof EditText) {
				EditText et=(EditText)c;
				bundle.putString("key"+c.getId(), et.getText().toString());
			} else if (c instanceof CheckBox) {
				CheckBox cb=(CheckBox)c;
				bundle.putBoolean("key"+c.getId(), cb.isChecked());
			}  else if (c instanceof Spinner) {
				Spinner s=(Spinner)c;
				bundle.putInt("key"+c.getId(), s.getSelectedItemPosition());
			} else if (c instanceof RadioButton) {
				RadioButton rb= (RadioButton) c;
				bundle.putBoolean("key"+c.getId(), rb.isChecked());
			} else if (c instanceof DatePicker) {
				DatePicker dp=(DatePicker) c;
				bundle.putInt("keyY"+c.getId(),dp.getYear());
				bundle.putInt("keyM"+c.getId(),dp.getMonth());
				bundle.putInt("keyD"+c.getId(),dp.getDayOfMonth());
			} else if (c instanceof ViewGroup) {
				saveViews((ViewGroup)c,bundle);
			}
		}
	}
	
	/**
	 * Reads back the keys saveViews wrote; missing booleans become false and missing spinner
	 * positions 0.
	 */
	private void restoreViews(ViewGroup v,Bundle bundle) {
		for (int i=0; i<v.getChildCount(); i++) {
			View c=v.getChildAt(i);
			if (c instanceof EditText) {
				EditText et=(EditText)c;
				et.setText(bundle.getString("key"+c.getId()));				
			} else if (c instanceof CheckBox) {
				CheckBox cb=(CheckBox)c;
				cb.setChecked(bundle.getBoolean("key"+c.getId(),false));
			} else if (c instanceof Spinner) {
				Spinner s=(Spinner)c;
				s.setSelection(bundle.getInt("key"+c.getId(),0));
			} else if (c instanceof RadioButton) {
				RadioButton rb= (RadioButton) c;
				rb.setChecked(bundle.getBoolean("key"+c.getId(),false));
			} else if (c instanceof DatePicker) {
				int y=bundle.getInt("keyY"+c.getId(),0);
				int m=bundle.getInt("keyM"+c.getId(),0);
				int d=bundle.getInt("keyD"+c.getId(),0);
				DatePicker dp=(DatePicker) c;
				dp.init(y,m,d,this);				
			} else if (c instanceof ViewGroup) {
				restoreViews((ViewGroup)c,bundle);
			}
		}		
	}
	
	/**
	 * Saves the item if it was changed and returns its id
	 * @return id of the saved item
	 * @throws ParseException
	 */
	public long saveChangesAndGetId() throws ParseException {
		// changed is cleared only after saveData returns, so a ParseException leaves it set and
		// the next call tries to save again.
		if (changed) {
			long id=saveData();
			changed=false;				
			return id;
		} else					
			return recordId;				
	}	
	
	abstract void loadForm();	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// loadForm fills the fields from the database before saved state is applied, so on
		// recreation the restored values replace what it just loaded.
		loadForm();
		//attach all appropriate listeners
		View v=getView().findViewById(R.id.forma);
		// The layout must contain a ViewGroup with id forma holding the inputs; without it change
		// tracking is impossible and this throws.
		if (v==null || !(v instanceof ViewGroup)) throw new IllegalAccessError(getString(R.string.errLayoutEditFragment));
		form=(ViewGroup)v;		
		//if contents were saved, restore them;
		//if we just loaded them from database, we don't need to restore them
		if (savedInstanceState!=null) {
			restoreViews(form,savedInstanceState);
		}
		// Listeners are attached only after loading and restoring, and changed is reset
		// afterwards, so filling the form in code is not counted as a user edit.
		attachListeners(form);				
		//after loading view, mark the form as unchanged
		changed=false;
	}
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		daoSession = ((FiskalApplicationBase)activity.getApplication()).getDaoSession();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		Bundle args = getArguments();
        if (args!=null && args.containsKey("id")) {
        	recordId=args.getLong("id");
        } else {
        	recordId=null;        	
        }
        
	}
	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		saveViews(form,outState);	
		super.onSaveInstanceState(outState);		
	}
	

	/**
	 * Implemented by subclasses to write the form into the entity and persist it, returning the
	 * record's id.
	 */
	abstract long saveData() throws ParseException;	
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		changed=true;		
	}

	@Override
	public void onDateChanged(DatePicker arg0, int arg1, int arg2, int arg3) {
		changed=true;
	}

	@Override
	public void afterTextChanged(Editable s) {
		changed=true;		
	}

	/**
	 * Only afterTextChanged marks the form changed; this callback and onTextChanged are left
	 * empty.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	
	public boolean isChanged() {
		return changed;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		changed=true;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		changed=true;						
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
}

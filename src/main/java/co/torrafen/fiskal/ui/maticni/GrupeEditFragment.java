/*
 * Edit form for one Grupe record with name, order, code and a colour choice. onCreateView binds
 * the fields, and loadForm, which the base class calls once the view exists, loads the record or
 * starts a new one and fills the fields. saveData writes them back and inserts or updates through
 * the Grupe DAO.
 */
package co.torrafen.fiskal.ui.maticni;

import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Grupe;

import java.text.ParseException;

public class GrupeEditFragment extends EditFragmentBase {
    
    private Grupe grupe;
    
    // View references for select elements.
    private EditText nameField,orderField,codeField;
    private ColorPickerSpinner colorSpinner;
    
    @Override
    void loadForm() {
        
        grupe=daoSession.getGrupeDao().load(recordId);
        
        // When load finds no record, the form switches to creating a new, empty Grupe.
        if (grupe==null) { // Create.
            isNew=true;            
            grupe=new Grupe();
        }
        
        nameField.setText(grupe.getNaziv());
        orderField.setText(""+grupe.getRedoslijed());
        codeField.setText(grupe.getSifra());
        
        // Colours are stored as a text and background pair; unless both are set, the spinner keeps
        // its default entry.
        if (grupe.getBojaTeksta()==null || grupe.getBojaPozadine()==null) return;
        for (int i=0;i<colorSpinner.getCount();i++) {
        	ColorPickerSpinner.Boje b=
        			(ColorPickerSpinner.Boje)colorSpinner.getItemAtPosition(i);
    		// An entry is chosen only when both its foreground and background equal the stored
    		// pair; if none matches, the spinner stays unchanged.
    		if (grupe.getBojaTeksta().intValue()==(int)b.foreground && grupe.getBojaPozadine().intValue()==(int)b.background) {
    			colorSpinner.setSelection(i);
    			return;
    		}        				
        }
    }

    @Override
    long saveData() throws ParseException, NumberFormatException {
        // Every save flags the entity as changed, and new ones are also flagged as inserted.
        grupe.setChanged(true);
        if (isNew) {
            grupe.setInserted(true);
        }
        grupe.setNaziv(nameField.getText().toString());
        // An empty order field stores 0; non-numeric text makes parseLong throw
        // NumberFormatException.
        if (orderField.length()>0) 
        	grupe.setRedoslijed(Long.parseLong(orderField.getText().toString()));
        else
            grupe.setRedoslijed(0L);
        
        if (codeField.getText().length()>0) 
            grupe.setSifra(codeField.getText().toString());
        else 
            grupe.setSifra(null);
        
        // Spinner position 0 means no colour and is stored as null for both values.
        if (colorSpinner.getSelectedItemPosition()==0) {
            grupe.setBojaTeksta(null);
            grupe.setBojaPozadine(null);
        } else {
            grupe.setBojaTeksta((int) ((ColorPickerSpinner.Boje)colorSpinner.getSelectedItem()).foreground); //foreground
            grupe.setBojaPozadine((int) ((ColorPickerSpinner.Boje)colorSpinner.getSelectedItem()).background); //background
        }               
        try {
            if (isNew) {   
                // insert returns the new row id, which becomes the result of saveData.
                return daoSession.getGrupeDao().insert(grupe);
            } else { 
                daoSession.getGrupeDao().update(grupe);
                return recordId;
            } 
        } catch (SQLiteException e) {
            // On a database error the entity is detached before the exception is rethrown, so the
            // session's identity scope no longer holds this modified object.
            daoSession.getGrupeDao().detach(grupe);
            throw e;
        }
        
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.edit_grupe, container,false);
		nameField=v.findViewById(R.id.naziv);
		orderField=v.findViewById(R.id.redoslijed);
		colorSpinner=v.findViewById(R.id.boja);
		codeField=v.findViewById(R.id.sifra_mat);
		return v;
	}


}

/*
 * Shows each Grupe by name and reports its database id as the row id, which the list fragment uses
 * for picking and matching suggestions.
 */
package co.torrafen.fiskal.ui.maticni;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.torrafen.fiskal.dao.Grupe;

class GrupeListAdapter extends EditListFragmentBase.ArrayItemAdapter<Grupe> {
    
    GrupeListAdapter(GrupeEditListFragment frag) {
        // The base adapter is an inner class, so its constructor needs the enclosing fragment
        // instance, whose query fills the list.
        frag.super();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
         View v = super.getView(position, convertView, parent);
         Grupe item=getItem(position);                 
         TextView tv1=v.findViewById(android.R.id.text1);
         tv1.setText(item.getNaziv());
         return v;
    }

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}
	
	
    
   
}

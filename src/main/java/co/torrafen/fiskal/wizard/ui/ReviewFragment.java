/*
 * Shows a review list built from the review items of every page, sorted by weight, and rebuilds it
 * whenever the wizard model reports a change. It gets the model from the host activity's Callbacks
 * at attach time and stays registered as a model listener until detach. Tapping a row asks the
 * activity to jump to the page key stored in that row.
 */
package co.torrafen.fiskal.wizard.ui;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import co.torrafen.fiskal.wizard.model.AbstractWizardModel;
import co.torrafen.fiskal.wizard.model.ModelCallbacks;
import co.torrafen.fiskal.wizard.model.Page;
import co.torrafen.fiskal.wizard.model.ReviewItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Zadnja stranica čarobnjaka: popis unesenih podataka svih stranica, složen po težini. Dodir retka
 * vraća korisnika na stranicu s koje je podatak.
 */
public class ReviewFragment extends ListFragment implements ModelCallbacks {

    /**
     * Contract the host activity must implement: it supplies the model and navigates to a page by
     * its key.
     */
    public interface Callbacks {
        AbstractWizardModel getModel();

        void selectPageByKey(String pageKey);
    }

    private Callbacks callbacks;
    private AbstractWizardModel model;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place, so the adapter
     * keeps working on the same list object.
     */
    private final ArrayList<ReviewItem> reviewItems = new ArrayList<>();
    private ArrayAdapter<ReviewItem> adapter;

    public ReviewFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof Callbacks)) {
            throw new ClassCastException("Activity must implement fragment's callbacks");
        }
        callbacks = (Callbacks) context;
        model = callbacks.getModel();
        model.registerListener(this);
        adapter = new ArrayAdapter<ReviewItem>(context, android.R.layout.simple_list_item_2, android.R.id.text1, reviewItems) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // simple_list_item_2 has two text views, and the base adapter would write the
                // item's toString into text1, so both views are overwritten here with the title
                // and the display value.
                ReviewItem item = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(item.getTitle());
                ((TextView) view.findViewById(android.R.id.text2)).setText(item.getDisplayValue());
                return view;
            }
        };
        setListAdapter(adapter);
        // Fills the list straight away rather than waiting for a model event; the page argument is
        // ignored by onPageModified.
        onPageModified(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops model notifications from reaching this fragment once it is detached.
        model.unregisterListener(this);
        callbacks = null;
    }

    @Override
    public void onPageModified(Page page) {
        // Items are collected into a fresh list and only then swapped into reviewItems, so the
        // adapter never sees a half-built list.
        ArrayList<ReviewItem> items = new ArrayList<>();
        for (Page p : model.getPageSequence()) {
            p.addReviewItems(items);
        }
        // Collections.sort is stable, so items with equal weight keep page order, then the order
        // each page added them; for example, weights 2, 1, 2 come out as 1 followed by the two
        // weight-2 items in their original order.
        Collections.sort(items, new Comparator<ReviewItem>() {
            @Override
            public int compare(ReviewItem a, ReviewItem b) {
                return Integer.compare(a.getWeight(), b.getWeight());
            }
        });
        reviewItems.clear();
        reviewItems.addAll(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void reloadPages() {
        // A changed page set is handled like a data change: the whole list is rebuilt from the
        // current page sequence.
        onPageModified(null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The position indexes reviewItems directly, which matches the adapter because both use
        // the same list.
        callbacks.selectPageByKey(reviewItems.get(position).getPageKey());
    }
}

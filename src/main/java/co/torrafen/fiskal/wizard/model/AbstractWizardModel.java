/*
 * Holds the ordered list of wizard pages, which a subclass builds once in the constructor, and
 * passes every page-change and reload notification on to the registered listeners. It also saves
 * and restores all page data as one Bundle keyed by page key. Pages report changes to this model,
 * which relays them to each listener in registration order. load matches saved keys back to pages
 * through findByKey and hands each matching Bundle to resetData.
 */
package co.torrafen.fiskal.wizard.model;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Model čarobnjaka: popis stranica koji daje podklasa, prosljeđivanje promjena prijavljenim
 * slušačima te spremanje i vraćanje podataka stranica.
 */
public abstract class AbstractWizardModel implements ModelCallbacks {
    protected Context context;

    private final List<ModelCallbacks> listeners = new ArrayList<>();
    private final List<Page> pages;

    public AbstractWizardModel(Context context) {
        this.context = context;
        // onNewRootPageList runs inside the superclass constructor, so any subclass fields
        // initialised in their declarations or in the subclass constructor are not yet set when it
        // executes.
        pages = onNewRootPageList();
    }

    /**
     * Stranice čarobnjaka redom kojim se prikazuju. Stranice primaju ovaj model kao ModelCallbacks.
     */
    protected abstract List<Page> onNewRootPageList();

    @Override
    public void onPageModified(Page page) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onPageModified(page);
        }
    }

    @Override
    public void reloadPages() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).reloadPages();
        }
    }

    public Page findByKey(String key) {
        for (Page page : pages) {
            // Linear search that returns the first page whose key matches, or null when none does;
            // load relies on that null to skip unknown keys.
            if (page.getKey().equals(key)) {
                return page;
            }
        }
        return null;
    }

    public List<Page> getPageSequence() {
        // Returns a new list, so callers can reorder or change it without touching the model's own
        // sequence.
        return new ArrayList<>(pages);
    }

    public void load(Bundle savedValues) {
        // Saved keys with no matching page are ignored, and pages absent from savedValues keep
        // their current data; each restored page calls notifyDataChanged, so listeners hear once
        // per restored page.
        for (String key : savedValues.keySet()) {
            Page page = findByKey(key);
            if (page != null) {
                page.resetData(savedValues.getBundle(key));
            }
        }
    }

    public Bundle save() {
        Bundle bundle = new Bundle();
        for (Page page : pages) {
            // If two pages shared a key, the later page would overwrite the earlier one's entry in
            // the Bundle.
            bundle.putBundle(page.getKey(), page.getData());
        }
        return bundle;
    }

    public void registerListener(ModelCallbacks listener) {
        // Duplicates are allowed: registering the same listener twice delivers each notification
        // twice, and unregisterListener removes only one occurrence.
        listeners.add(listener);
    }

    public void unregisterListener(ModelCallbacks listener) {
        listeners.remove(listener);
    }
}

package co.torrafen.fiskal.wizard.model;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Stranica čarobnjaka. Podaci koje korisnik unese drže se u Bundleu "data"; svaka promjena javlja
 * se modelu preko notifyDataChanged().
 */
public abstract class Page {
    protected ModelCallbacks callbacks;
    protected Bundle data = new Bundle();
    private final int id;
    private final String title;

    protected Page(int id, ModelCallbacks callbacks, String title) {
        this.id = id;
        this.callbacks = callbacks;
        this.title = title;
    }

    public Bundle getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return String.valueOf(id);
    }

    /**
     * Sve stranice čarobnjaka su obavezne: ne može se dalje dok stranica nije ispunjena.
     */
    public boolean isRequired() {
        return true;
    }

    public abstract Fragment createFragment();

    public abstract void addReviewItems(ArrayList<ReviewItem> dest);

    public boolean isComplete() {
        return true;
    }

    public void resetData(Bundle data) {
        this.data = data;
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        callbacks.onPageModified(this);
    }
}

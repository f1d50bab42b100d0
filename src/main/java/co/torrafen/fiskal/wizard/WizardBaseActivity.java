/*
 * Runs a multi-step form as a ViewPager whose pages come from a model supplied by the subclass,
 * followed by one final review page. The model reports edits and sequence changes through the
 * callbacks, and each change recomputes the first required page that is not complete. The adapter
 * exposes pages only up to that index, so the user cannot swipe or tap past it. Next advances one
 * page, jumps straight to review after an edit started from review, or calls submitWizard on the
 * review page. An event-bus listener kept for the activity's lifetime finishes with RESULT_OK on a
 * successful premises registration response and shows the error otherwise.
 */
package co.torrafen.fiskal.wizard;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.fiskalizacija.events.PrijavaPoslovnogProstoraResponseEvent;
import co.torrafen.fiskal.fiskalizacija.events.PrijavaPoslovnogProstoraResponseEventHr;
import co.torrafen.fiskal.fiskalizacija.events.PrijavaPoslovnogProstoraResponseEventHrBezPrijavePp;
import co.torrafen.fiskal.fiskalizacija.events.PrijavaPoslovnogProstoraResponseEventSi;
import co.torrafen.fiskal.ui.activity.BazniActivity;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.wizard.model.AbstractWizardModel;
import co.torrafen.fiskal.wizard.model.ModelCallbacks;
import co.torrafen.fiskal.wizard.model.Page;
import co.torrafen.fiskal.wizard.ui.PageFragmentCallbacks;
import co.torrafen.fiskal.wizard.ui.ReviewFragment;
import co.torrafen.fiskal.wizard.ui.StepPagerStrip;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public abstract class WizardBaseActivity extends BazniActivity
        implements PageFragmentCallbacks, ReviewFragment.Callbacks, ModelCallbacks {

    /**
     * Page count is capped by reviewIndex so fragments beyond the first blocking page are never
     * built; every position at or past pages.size() becomes the review page.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Position of the first required, incomplete page, or pages.size() + 1 when there is none;
         * stays 0 until updateReviewPosition first runs.
         */
        private int reviewIndex;

        public MyPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            if (pages == null) {
                return 0;
            } else {
                // With 5 pages and page 2 blocking, reviewIndex is 2 and the count is 3 (positions
                // 0 to 2); once all are complete reviewIndex is 6 and the count is min(7, 6) = 6,
                // i.e. five pages plus review.
                return Math.min(reviewIndex + 1, pages.size() + 1);
            }
        }

        /**
         * Fragment currently shown, kept so getItemPosition can spare it when the data set
         * changes.
         */
        private Fragment primaryItem;

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            primaryItem = (Fragment) object;
        }

        @Override
        public Fragment getItem(int i) {
            if (i >= pages.size()) {
                return new ReviewFragment();
            }
            return pages.get(i).createFragment();
        }

        @Override
        public int getItemPosition(Object object) {
            // Rezultat tome je da se fragmenti iza reviewIndexa uopce nece instancirati.
            //  If you care about the position of an object, having its position change would mean that it
            //  gets recreated fully (as adding or removing items from your PagerAdapter does). If the
            //  object's position does not change, ViewPager will not recreate it.
            //  If you notified the PagerAdapter that the data set has changed, the first thing ViewPager will
            //  do is call getItemPosition() to check where each view actually is. If position is different
            //  (i.e. a different int has been returned), ViewPager.destroyItem() will be called, then
            //  ViewPager.instantiateItem() with the new position.
            if (object == primaryItem) {
                //  The object has been found and should not be moved.
                return POSITION_UNCHANGED;
            } else {
                //  Don't know anything about this Object. Let ViewPager recreate it for now.
                return POSITION_NONE;
            }
        }

        public int getReviewIndex() {
            return reviewIndex;
        }

        public void setReviewIndex(int reviewIndex) {
            // A negative index is stored as Integer.MAX_VALUE, so getCount falls back to
            // pages.size() + 1 and nothing is hidden.
            this.reviewIndex = reviewIndex < 0 ? Integer.MAX_VALUE : reviewIndex;
        }
    }
    protected ProgressDialog progressDialog;
    /**
     * The ViewPager that will host the section contents.
     */
    private ViewPager pager;
    private StepPagerStrip stepStrip;
    private Button nextButton;
    private Button prevButton;
    private MyPagerAdapter pagerAdapter;
    /**
     * Set just before a jump made in code, so the next onPageSelected keeps reviewMode instead of
     * clearing it.
     */
    private boolean jumpPending;
    /**
     * True after a jump from the review page; Next then returns straight to review instead of
     * moving one page on.
     */
    private boolean reviewMode;
    protected AbstractWizardModel model;
    private List<Page> pages;
    private Object eventListener;

    /**
     * Called in onCreate before super.onCreate and before any view exists, so it must not touch
     * the layout.
     */
    abstract AbstractWizardModel createModel();

    abstract String getActionBarTitle();

    // poziva se kad se pritisne Gotovo
    abstract void submitWizard() throws Exception;

    public interface onPageDataChangedListener {
    }

    @Override
    public AbstractWizardModel getModel() {
        return model;
    }

    @Override
    public Page findPage(String key) {
        return model.findByKey(key);
    }

    /**
     * Returns true only when the index actually moved, letting callers skip a costly adapter
     * refresh; e.g. pages A, B (required, empty), C give index 1, and filling B gives 4.
     */
    private boolean updateReviewPosition() {
        int newRevIndex = pages.size() + 1;
        for (int i = 0; i < pages.size(); i++) {
            Page page = pages.get(i);
            if (page.isRequired() && !page.isComplete()) {
                newRevIndex = i;
                break;
            }
        }
        if (pagerAdapter.getReviewIndex() != newRevIndex) {
            pagerAdapter.setReviewIndex(newRevIndex);
            return true;
        }
        return false;
    }

    /**
     * The review position turns Next into the finish button; every other position shows the
     * forward or back-to-review label depending on reviewMode.
     */
    private void updateNavigationButtons() {
        int cur = pager.getCurrentItem();
        if (cur == pages.size()) {
            nextButton.setText(FiskalApplicationBase.getStringResource(R.string.WizardMainActivity_button_gotovo));
            nextButton.setBackgroundResource(R.drawable.finish_background);
            nextButton.setTextAppearance(this, R.style.TextAppearanceFinish);
        } else {
            nextButton.setText(reviewMode ? FiskalApplicationBase.getStringResource(R.string.WizardMainActivity_button_pregledaj) : FiskalApplicationBase.getStringResource(R.string.WizardMainActivity_button_naprijed));
            nextButton.setBackgroundResource(R.drawable.selectable_item_background);
            TypedValue v = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.textAppearanceMedium, v, true);
            nextButton.setTextAppearance(this, v.resourceId);
            // Next is disabled on the blocking page because the adapter has no later position to
            // move to.
            nextButton.setEnabled(cur != pagerAdapter.getReviewIndex());
        }
        prevButton.setVisibility(cur <= 0 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Runs when the model's page sequence changes and at the end of onCreate, so the pager, strip
     * and buttons must already exist; the strip gets one extra step for the review page.
     */
    @Override
    public void reloadPages() {
        pages = model.getPageSequence();
        updateReviewPosition();
        stepStrip.setPageCount(pages.size() + 1);
        pagerAdapter.notifyDataSetChanged();
        updateNavigationButtons();
    }

    @Override
    public void selectPageByKey(String key) {
        // Searches from the end, so with duplicate keys the last match wins; an unknown key
        // changes nothing.
        for (int i = pages.size() - 1; i >= 0; i--) {
            if (pages.get(i).getKey().equals(key)) {
                // Both flags are set before setCurrentItem so the page-selected callback it
                // triggers keeps review mode on.
                jumpPending = true;
                reviewMode = true;
                pager.setCurrentItem(i);
                updateNavigationButtons();
                break;
            }
        }
    }

    /**
     * Only pages implementing FiskalConfigSaver write anything; an exception from any page stops
     * the loop and reaches the caller.
     */
    protected void saveConfig() throws Exception {
        FiskalPreferences preferences = FiskalPreferences.getInstance(this);
        for (Page page : pages) {
            if (page instanceof FiskalConfigSaver) {
                ((FiskalConfigSaver) page).savePreferences(preferences);
            }
        }
    }

    @Override
    public void onPageModified(Page page) {
        // Only required pages can move the review index, so edits to optional pages never refresh
        // the adapter.
        if (page.isRequired()) {
            boolean resetRV = updateReviewPosition();
            if (resetRV) {
                // The refresh recreates every fragment except the shown one, so focus is captured
                // first and requested again afterwards to keep the user in the field being edited.
                View focusedView = getCurrentFocus();
                pagerAdapter.notifyDataSetChanged();
                updateNavigationButtons();
                if (focusedView != null) {
                    focusedView.requestFocus();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, hence first.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        ((FiskalApplicationBase) getApplication()).applyLocale(this);
        // The model is created and restored from the saved bundle before reloadPages reads its
        // page sequence.
        model = createModel();
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            model.load(savedInstanceState.getBundle("model"));
        }

        model.registerListener(this);

        setContentView(R.layout.activity_mainw);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getActionBarTitle());
        setSupportProgressBarIndeterminateVisibility(false);
        mDaoSession = ((FiskalApplicationBase) getApplication()).getDaoSession();

        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        stepStrip = (StepPagerStrip) findViewById(R.id.strip);
        stepStrip
                .setOnPageSelectedListener(new StepPagerStrip.OnPageSelectedListener() {
                    @Override
                    public void onPageStripSelected(int position) {
                        // A strip tap is clamped to the last position the adapter exposes, so
                        // steps past the blocking page are unreachable.
                        int target = Math.min(pagerAdapter.getCount() - 1, position);
                        if (pager.getCurrentItem() != target) {
                            pager.setCurrentItem(target);
                        }
                    }
                });

        nextButton = (Button) findViewById(R.id.next_button);
        prevButton = (Button) findViewById(R.id.prev_button);

        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                stepStrip.setCurrentPage(position);
                // A jump made in code only consumes the flag; any other page change (swipe, Next,
                // Prev) ends review mode and refreshes the buttons.
                if (jumpPending) {
                    jumpPending = false;
                } else {
                    reviewMode = false;
                    updateNavigationButtons();
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the review page Next submits; any exception from submitWizard is shown
                // through Common.showError rather than crashing.
                if (pager.getCurrentItem() == pages.size()) {
                    try {
                        submitWizard();
                    } catch (Exception e) {
                        Common.showError(WizardBaseActivity.this, e);
                    }
                } else {
                    if (reviewMode) {
                        // The last exposed position is the review page only when no required page
                        // is incomplete; otherwise this lands on the blocking page.
                        pager.setCurrentItem(pagerAdapter.getCount() - 1);
                    } else {
                        pager.setCurrentItem(pager.getCurrentItem() + 1);
                    }
                }
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.setCurrentItem(pager.getCurrentItem() - 1);
            }
        });

        reloadPages();

        // Registered here and unregistered in onDestroy, so this listener receives events even
        // while the activity is stopped.
        eventListener = new PrijavaListener();

        FiskalApplicationBase.getEventBus().register(eventListener);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading_pricekajte));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        model.unregisterListener(this);
        FiskalApplicationBase.getEventBus().unregister(eventListener);
    }

    @Override
    protected void onPause(){
        super.onPause();
        // The dialog is dismissed on pause so it is not left attached to a window that is going
        // away.
        if (progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same "model" key that onCreate reads back.
        outState.putBundle("model", model.save());
    }


    /** Public, so the event bus may call its @Subscribe method (an anonymous class is not). */
    public class PrijavaListener {

            @Subscribe
            public void onPrijavaPoslovnogProstoraEvent(PrijavaPoslovnogProstoraResponseEvent event) {
                WizardBaseActivity.this.setSupportProgressBarIndeterminateVisibility(false);
                if (event.isSuccess()) {
                    if(event instanceof PrijavaPoslovnogProstoraResponseEventHrBezPrijavePp) {
                        WizardBaseActivity.this.setResult(RESULT_OK);
                        WizardBaseActivity.this.finish();
                    } else {
                        String idPoruke;
                        if (event instanceof PrijavaPoslovnogProstoraResponseEventHr) {
                            idPoruke = ((PrijavaPoslovnogProstoraResponseEventHr) event).getResponse().zaglavlje.idPoruke;
                        } else if (event instanceof PrijavaPoslovnogProstoraResponseEventSi) {
                            idPoruke = ((PrijavaPoslovnogProstoraResponseEventSi) event).getResponse().Header.MessageID;
                        } else {
                            idPoruke = "?";
                        }
                        Toast.makeText(WizardBaseActivity.this, getString(R.string.SettingsActivity_pp_prijavljen_toast) + " " + idPoruke, Toast.LENGTH_LONG).show();
                        Log.i("FiskalPhone", "Uspješno prijavljen poslovni prostor, idPoruke=" + idPoruke);
                        WizardBaseActivity.this.setResult(RESULT_OK);
                        WizardBaseActivity.this.finish();
                    }
                } else {
                    Common.showError(WizardBaseActivity.this, event.getError());
                }
            }

    }
}

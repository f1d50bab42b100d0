/*
 * Custom view that draws one fixed-height bar per wizard step across its padded width. Three
 * paints colour the steps before the current one, the current step and the steps after it. A
 * touch-down x coordinate is mapped back to a step index and passed to the listener. setPageCount
 * and setCurrentPage only store values and request a redraw; the bar geometry is recomputed on
 * every draw and touch from the current width.
 */
package co.torrafen.fiskal.wizard.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Traka s jednim odsječkom po koraku čarobnjaka. Prijeđeni koraci, trenutni i preostali imaju
 * svaki svoju boju; dodir odsječka javlja njegov redni broj slušaču.
 */
public class StepPagerStrip extends View {

    public interface OnPageSelectedListener {
        void onPageStripSelected(int position);
    }

    private int pageCount;
    private int currentPage;
    private OnPageSelectedListener onPageSelectedListener;

    private final float tabHeight;
    private final float tabSpacing;
    private final Paint prevTabPaint = new Paint();
    private final Paint selectedTabPaint = new Paint();
    private final Paint nextTabPaint = new Paint();

    public StepPagerStrip(Context context) {
        this(context, null);
    }

    public StepPagerStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepPagerStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Bar height of 4dp and gap of 2dp, converted to pixels for the display density.
        tabHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        tabSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        prevTabPaint.setColor(0xff2e7d32);
        selectedTabPaint.setColor(0xff66bb6a);
        nextTabPaint.setColor(0x33000000);
    }

    public void setOnPageSelectedListener(OnPageSelectedListener onPageSelectedListener) {
        this.onPageSelectedListener = onPageSelectedListener;
    }

    public void setPageCount(int count) {
        pageCount = count;
        // Only a redraw is requested, because the measured height depends on the bar height and
        // padding, not on the count.
        invalidate();
    }

    public void setCurrentPage(int currentPage) {
        // The value is not range-checked: an index past the last step draws every bar in the past
        // colour, and a negative one draws every bar in the future colour.
        this.currentPage = currentPage;
        invalidate();
    }

    private float tabWidth() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Width left for each bar after subtracting pageCount - 1 gaps; for example, 206 px inner
        // width, 5 pages and a 2 px gap give (206 - 8) / 5 = 39.6 px. Both callers check pageCount
        // > 0 first to avoid dividing by zero.
        return (width - (pageCount - 1) * tabSpacing) / pageCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is one bar plus vertical padding; the width comes from an exact parent spec,
        // otherwise it falls back to the suggested minimum width.
        int height = (int) tabHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(View.resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                View.resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no pages there is nothing to draw, and tabWidth would divide by zero.
        if (pageCount == 0) {
            return;
        }
        float width = tabWidth();
        float top = getPaddingTop();
        for (int i = 0; i < pageCount; i++) {
            // Each bar starts one bar-plus-gap further right; with 39.6 px bars, a 2 px gap and 10
            // px left padding, bar 2 starts at 10 + 2 * 41.6 = 93.2.
            float left = getPaddingLeft() + i * (width + tabSpacing);
            // Indexes below currentPage use the past paint, indexes above it the future paint, and
            // the equal index the current paint.
            Paint paint = i < currentPage ? prevTabPaint : (i > currentPage ? nextTabPaint : selectedTabPaint);
            canvas.drawRect(left, top, left + width, top + tabHeight, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (onPageSelectedListener != null && pageCount > 0) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // Inverts the drawing formula, and a touch in the gap after bar i still maps to i
                // by truncation; for example, x = 93.2 gives (93.2 - 10) / 41.6 = 2. A touch in
                // the padding can produce an index outside the range, hence the clamp to
                // 0..pageCount - 1.
                int position = (int) ((event.getX() - getPaddingLeft()) / (tabWidth() + tabSpacing));
                onPageSelectedListener.onPageStripSelected(Math.max(0, Math.min(pageCount - 1, position)));
            }
            // While a listener and pages exist, every event is consumed so the gesture stays with
            // this view, but only ACTION_DOWN selects a step.
            return true;
        }
        return super.onTouchEvent(event);
    }
}

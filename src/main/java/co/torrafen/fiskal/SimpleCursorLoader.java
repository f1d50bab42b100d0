package co.torrafen.fiskal;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.AsyncTaskLoader;

public abstract class SimpleCursorLoader extends AsyncTaskLoader<Cursor> {
    private Cursor currentCursor;

    @Override
    public abstract Cursor loadInBackground();

    public SimpleCursorLoader(Context context) {
        super(context);
    }

    /* Runs on the UI thread */
    @Override
    public void deliverResult(Cursor cursor) {
        if (isReset()) {
            // An async query came in while the loader is reset
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        Cursor oldCursor = currentCursor;
        currentCursor = cursor;

        if (isStarted()) {
            super.deliverResult(cursor);
        }

        // Close the replaced cursor if it is still open.
        if (oldCursor != null && oldCursor != cursor &&
                !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    /* Runs on the UI thread */
    @Override
    public void onCanceled(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /* Runs on the UI thread
     *
     * This is where we should clear or add any extra code for our loader
     */
    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();

        // At this point we can release the resources associated with
        // 'currentCursor' if needed.
        if (currentCursor != null && !currentCursor.isClosed()) {
            currentCursor.close();
        }
        currentCursor = null;
    }

    /* Runs on the UI thread
     *
     * This is where we should add any extra code for our loader
     */
    @Override
    protected void onStartLoading() {
        if (currentCursor != null) {
            // If we currently have a result available, deliver it
            // immediately.
            deliverResult(currentCursor);
        }

        boolean contentChanged = takeContentChanged();

        if (contentChanged || currentCursor == null) {
            // If the data has changed since the last time it was
            // loaded or is not currently available, start a load.
            forceLoad();
        }
    }

    /* Runs on the UI thread
     *
     * Attempts to cancel the current load task.
     */
    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}

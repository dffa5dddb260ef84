package cn.com.ralvilix.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.os.CancellationSignal;
import android.support.v4.os.OperationCanceledException;

/**
 * Loads the cursor returned by {@link #createCursor()} in the background and,
 * when a uri is given, watches it for changes.
 */
public abstract class CursorAsyncLoader extends AsyncTaskLoader {
    // Observes the cursor to find out when it changes.
    private final Loader<Cursor>.ForceLoadContentObserver observer = new ForceLoadContentObserver();
    private final Uri uri;
    // Set while a load is running so that it can be cancelled.
    private CancellationSignal cancellationSignal;
    private Cursor cursor;

    public CursorAsyncLoader(Context context, Uri uri) {
        super(context);
        this.uri = uri;
    }

    /**
     * When pn is set, the new cursor is closed instead of kept. Otherwise the old cursor is closed
     * only after the new one is delivered, and only if it differs and is still open. Re-delivering
     * the same cursor therefore never closes it.
     */
    private void deliverResult(Cursor cursor) {
        if (isReset()) {
            if (cursor != null) {
                cursor.close();
            }
        } else {
            Cursor oldCursor = this.cursor;
            this.cursor = cursor;
            if (isStarted()) {
                super.deliverResult(cursor);
            }
            if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
                oldCursor.close();
            }
        }
    }

    private Cursor loadCursorInBackground() {
        synchronized (this) {
            if (isLoadInBackgroundCanceled()) {
                throw new OperationCanceledException();
            }
            // The signal is created under the lock so cancelLoadInBackground sees it. The finally
            // block clears it, so a finished load is never cancelled.
            cancellationSignal = new CancellationSignal();
        }
        try {
            Cursor cursor = createCursor();
            if (cursor == null) {
                return null;
            }
            try {
                // Touching the count makes the query run here on the worker thread. If this or the
                // observer registration throws, the cursor is closed before rethrowing so it does
                // not leak.
                cursor.getCount();
                // Change notifications are watched only when a uri was given.
                if (uri != null) {
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                    cursor.registerContentObserver(observer);
                }
            } catch (RuntimeException ex) {
                cursor.close();
                throw ex;
            }
            return cursor;
        } finally {
            synchronized (this) {
                cancellationSignal = null;
            }
        }
    }

    @Override
    public final void cancelLoadInBackground() {
        super.cancelLoadInBackground();

        synchronized (this) {
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
            }
        }
    }

    public abstract Cursor createCursor();

    /* Runs on a worker thread */
    @Override
    public final Object loadInBackground() {
        return loadCursorInBackground();
    }

    /* Runs on the UI thread */
    @Override
    public final void onCanceled(Object c) {
        // A cancelled result is never delivered, so it is closed here.
        Cursor cursor = (Cursor) c;
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected final void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        cancelLoad();

        // After a reset, nothing is cached, so the next onStartLoading forces a fresh load.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }

    /**
     * Delivers the cached cursor, if any, and starts a new load when the content
     * changed or nothing is cached yet.
     * <p>
     * Must be called from the UI thread
     */
    @Override
    protected final void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        // A load is forced when the content changed or no cursor is cached.
        boolean contentChanged = takeContentChanged();
        if (contentChanged || cursor == null) {
            forceLoad();
        }
    }

    /**
     * Must be called from the UI thread
     */
    @Override
    protected final void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    public final void deliverResult(Object data) {
        deliverResult((Cursor) data);
    }
}

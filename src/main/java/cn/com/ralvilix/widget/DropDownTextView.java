/*
 * An AutoCompleteTextView whose right compound-padding strip works as a button: a tap that starts
 * and ends inside that strip clears focus and opens the dropdown, while other touches go to the
 * normal text handling. Any adapter given to setAdapter is wrapped so that its filter does
 * nothing, and the dropdown keeps showing the adapter's full item list. touchStartedInDropArea
 * links the down and up events of one tap.
 */
package cn.com.ralvilix.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;

public class DropDownTextView extends AutoCompleteTextView {

    /**
     * Set on each ACTION_DOWN and read on ACTION_UP, so a press that starts in the text and is
     * released over the strip does not open the list.
     */
    private boolean touchStartedInDropArea;

    public DropDownTextView(Context context) {
        super(context);
    }

    /**
     * Constructor called by inflation.
     *
     * @param context of the current activity.
     * @param attrs   optional specified attributes.
     */
    public DropDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // returns a boolean indicating if the touchPoint is in the drawable region of the AutoCompleteTextView
    private boolean isInDropArea(MotionEvent event) {
        // The strip runs from the right compound-padding edge to the view's right edge over the
        // full height; with width 400 and compound padding right 48, x must lie strictly between
        // 352 and 400.
        int rightDrawableMinX = getWidth() - getCompoundPaddingRight();
        int rightDrawableMaxX = getWidth();
        int rightDrawableMinY = 0;
        int rightDrawableMaxY = getHeight();

        return event.getX() > rightDrawableMinX && event.getX() < rightDrawableMaxX
                && event.getY() > rightDrawableMinY && event.getY() < rightDrawableMaxY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (isInDropArea(event)) {
                    touchStartedInDropArea = true;
                    // super.onTouchEvent is not called for this press, so the text handling never
                    // sees it.
                    return true;	// consume the event
                }
                touchStartedInDropArea = false;
            }
            break;

            case MotionEvent.ACTION_UP: {
                // Both ends of the tap must be in the strip; any other up event falls through to
                // super.
                if (touchStartedInDropArea && isInDropArea(event)) {
                    // consume the event, clear the focus and show the dropdown
                    clearFocus();
                    showDropDown();
                    return true;
                }
            }
            break;
        }

        return super.onTouchEvent(event);
    }

    // Wraps an adapter so that typed text does not filter the dropdown list
    private static final class DelegatingListAdapter<T extends ListAdapter & Filterable> implements ListAdapter, Filterable {

        /**
         * Every ListAdapter call, including observer registration, is forwarded here, so data
         * changes in this adapter still reach the dropdown.
         */
        private final T adapter;

        DelegatingListAdapter(T adapter) {
            this.adapter = adapter;
        }

        @Override
        public Filter getFilter() {
            // A new filter on each call; its performFiltering returns null and publishResults does
            // nothing, so filtering never changes the forwarded item list.
            return new NoOpFilter();
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return adapter.getView(position, convertView, parent);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver dataSetObserver) {
            adapter.registerDataSetObserver(dataSetObserver);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        private static final class NoOpFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                return null;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // no-op
            }
        }
    }

    @Override
    public <T extends ListAdapter & Filterable> void setAdapter(T adapter) {
        // A null adapter is passed on as is, since there is nothing to wrap.
        if (adapter == null) {
            super.setAdapter((T) null);
        } else {
            // The cast is unchecked; the wrapper meets both bounds of T, and at run time it is
            // only a cast to ListAdapter.
            super.setAdapter((T) new DelegatingListAdapter<T>(adapter));
        }
    }
}

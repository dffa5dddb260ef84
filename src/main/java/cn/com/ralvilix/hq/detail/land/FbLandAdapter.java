/*
 * Fills a list widget with one row per PriceBar, showing time, rate and volume. getView reuses row
 * views through an FbItemHolder kept in the view's tag. It passes each bar to QuoteTextBinder
 * together with the shared baseRate, colorMode and priceScale fields. Those fields and the items
 * list are read on every bind, so set them before the list is drawn or refreshed.
 */
package cn.com.ralvilix.hq.detail.land;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ralvilix.f.f.cache.PriceBar;
import cn.com.ralvilix.hq.detail.QuoteTextBinder;

import java.util.List;

public final class FbLandAdapter extends BaseAdapter {
    /**
     * Reference value passed boxed to QuoteTextBinder on each bind, and shared by every row.
     */
    float baseRate;
    int colorMode;
    /**
     * A null list is treated as empty by getCount and getItem.
     */
    List<PriceBar> items;
    private final LayoutInflater inflater;
    int priceScale;

    public FbLandAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public final Object getItem(int i) {
        // An index at or past the end gives null instead of throwing, and getView then blanks that
        // row.
        if (this.items == null || i >= this.items.size()) {
            return null;
        }
        return this.items.get(i);
    }

    @Override
    public final long getItemId(int i) {
        return (long) i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        FbItemHolder fbItemHolder;
        if (view == null) {
            // Inflated with attachToRoot false because the list attaches the returned row itself.
            view = this.inflater.inflate(R.layout.stock_fb_land_item, viewGroup, false);
            fbItemHolder = new FbItemHolder(view);
            // Storing the holder as the tag lets a reused view skip the three findViewById
            // lookups.
            view.setTag(fbItemHolder);
        } else {
            fbItemHolder = (FbItemHolder) view.getTag();
        }
        PriceBar priceBar = (PriceBar) getItem(i);
        if (priceBar != null) {
            QuoteTextBinder.bindQuote(priceBar, fbItemHolder.timeView, fbItemHolder.rateView, fbItemHolder.volumeView, null, Float.valueOf(this.baseRate), this.colorMode, this.priceScale);
        } else {
            // A reused row may still show an earlier bar, so all three texts are cleared.
            fbItemHolder.timeView.setText(null);
            fbItemHolder.rateView.setText(null);
            fbItemHolder.volumeView.setText(null);
        }
        return view;
    }

    private static final class FbItemHolder {
        public final TextView rateView;
        public final TextView timeView;
        public final TextView volumeView;

        public FbItemHolder(View view) {
            this.timeView = (TextView) view.findViewById(R.id.time);
            this.rateView = (TextView) view.findViewById(R.id.rate);
            this.volumeView = (TextView) view.findViewById(R.id.volume);
        }
    }
}

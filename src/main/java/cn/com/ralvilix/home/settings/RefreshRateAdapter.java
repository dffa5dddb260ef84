/*
 * Lists the fixed quote refresh intervals, in seconds, for a ListView and marks the one equal to
 * AppConfig.getHqRefreshRate(). Each row carries its rate in its view tag and passes clicks to the
 * listener given to the constructor, which reads the tag to save the choice.
 */
package cn.com.ralvilix.home.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import cn.com.ralvilix.home.R;
import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.util.ResUtil;

public final class RefreshRateAdapter extends BaseAdapter {
    private View.OnClickListener clickListener;
    /**
     * Rates in seconds, where 0 stands for no refresh. The array order is the display order, and a
     * row position indexes straight into this array.
     */
    private int[] refreshRates = new int[]{0, 1, 2, 3, 5, 10, 20, 30, 60};

    public RefreshRateAdapter(View.OnClickListener l) {
        this.clickListener = l;
    }

    @Override
    public final int getCount() {
        return this.refreshRates.length;
    }

    @Override
    public final Object getItem(int i) {
        return this.refreshRates[i];
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.refresh_rate_item, viewGroup, false);
            view.setOnClickListener(this.clickListener);
        }
        // The tag holds the boxed Integer rate, which RefreshRateFragment.onClick casts back
        // and stores. It is set on every bind, so a recycled row saves the rate it now shows.
        view.setTag(this.refreshRates[i]);
        TextView textView = (TextView) view.findViewById(R.id.text);
        View selectMark = view.findViewById(R.id.select);
        // The first entry (0) means no automatic refresh
        if (i == 0) {
            textView.setText(viewGroup.getResources().getString(R.string.not_refresh));
        } else {
            // For example, rate 5 shows "5" followed by the localized seconds string.
            textView.setText(this.refreshRates[i] + viewGroup.getResources().getString(R.string.second));
        }
        // The selected row is found by value. If the stored rate is not in the array, no row is
        // marked.
        if (this.refreshRates[i] == AppConfig.getHqRefreshRate()) {
            selectMark.setVisibility(View.VISIBLE);
            textView.setTextColor(ResUtil.getAttrColor(view.getContext(), R.attr.global_text_color_primary2));
        } else {
            selectMark.setVisibility(View.GONE);
            textView.setTextColor(ResUtil.getAttrColor(view.getContext(), R.attr.global_text_color_primary));
        }
        return view;
    }
}

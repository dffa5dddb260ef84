/*
 * Inflates the time label layout into the parent and keeps its text view; passing true explicitly
 * matches the two-argument form and returns the parent.
 */
package cn.com.ralvilix.hq.detail.prices;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


public final class TimeHolder {
    public TextView timeView;

    public TimeHolder(Context context, ViewGroup parent) {
        final View root = LayoutInflater.from(context).inflate(R.layout.stock_ts_time_view, parent, true);
        timeView = (TextView) root.findViewById(R.id.time);
    }
}

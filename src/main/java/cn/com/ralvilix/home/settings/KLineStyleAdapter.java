/*
 * Feeds a list with exactly two fixed rows, solid at position 0 and hollow at position 1, and
 * marks the row that matches the stored candle style. Each row's tag holds its position, and
 * clicks go to the listener passed in, which reads the tag to choose the style.
 */
package cn.com.ralvilix.home.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ralvilix.f.f.cache.CandleStyle;
import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.indicator.IndicatorConfig;
import cn.com.ralvilix.home.R;

public final class KLineStyleAdapter extends BaseAdapter {
    private View.OnClickListener clickListener;
    public KLineStyleAdapter(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public final Object getItem(final int position) {
        // Rows carry no data object; the click listener uses the view tag instead of getItem.
        return null;
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(final int position, final View convertView,
                              final ViewGroup parent) {
        View itemView = convertView;
        if (itemView == null) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            itemView = inflater.inflate(R.layout.refresh_rate_item, parent, false);
            itemView.setTag(position);
            itemView.setOnClickListener(clickListener);
        }

        final TextView textView = itemView.findViewById(R.id.text);
        final View select = itemView.findViewById(R.id.select);
        if (position == 0)
            textView.setText(parent.getResources().getString(R.string.kline_solid));
        else
            textView.setText(parent.getResources().getString(R.string.kline_hollow));

        // Shows the marker only on the row matching the style. INVISIBLE hides it on the others
        // while the row keeps its layout space. A candle style other than SOLID or HOLLOW marks
        // neither row.
        final IndicatorConfig settings = AppConfig.getIndicatorConfig();
        if (settings.candleStyle == CandleStyle.SOLID && position == 0)
            select.setVisibility(View.VISIBLE);
        else if (settings.candleStyle == CandleStyle.HOLLOW && position == 1)
            select.setVisibility(View.VISIBLE);
        else
            select.setVisibility(View.INVISIBLE);
        return itemView;
    }

}

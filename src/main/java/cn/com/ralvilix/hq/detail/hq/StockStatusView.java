/*
 * Inflates a status strip made of a time label and three badge icons. setCode turns a date string
 * into month-day and time text, and bindItem decides the badges from StockVersionCache lookups on
 * the item's code and market id. getContentView exposes the inflated view for the caller to
 * attach, and getLayoutRes reports the view type constant TYPE_STATUS.
 */
package cn.com.ralvilix.hq.detail.hq;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ralvilix.device.StockVersionCache;
import cn.com.ralvilix.hq.StockItem;
import cn.com.ralvilix.util.ValueFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class StockStatusView implements HqDetailView {
    private View view;
    private TextView statusText;
    private ImageView hgtIcon;
    private ImageView rzrqIcon;
    private ImageView tsIcon;
    private StockItem stock;

    public StockStatusView(Context context) {
        LayoutInflater li = LayoutInflater.from(context);
        // Inflated without a parent, so the root's layout params are not applied until the caller
        // adds the view.
        view = li.inflate(R.layout.stock_hq_status_view, null);
        statusText = (TextView) view.findViewById(R.id.tvStatus);
        hgtIcon = (ImageView) view.findViewById(R.id.tvHgt);
        rzrqIcon = (ImageView) view.findViewById(R.id.tvRzrq);
        tsIcon = (ImageView) view.findViewById(R.id.tvTs);
    }

    @Override
    public final void setCode(String code) {
        // A null code clears the label, while text that ValueFormatter cannot parse leaves the
        // previous time showing; Locale.US keeps the digits ASCII.
        if (code != null) {
            Date time = ValueFormatter.parseDate(code);
            if (time != null) {
                SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.US);
                String s = format.format(time);
                statusText.setText(s);
            }
        } else {
            statusText.setText(null);
        }
    }

    @Override
    public final void bindItem(StockItem item) {
        // Binding the same item object again is skipped, so the cache is queried only when the
        // stock changes.
        if (this.stock != item) {
            this.stock = item;
            // The first of categories 0, 2 and 4 that contains the stock picks the single icon
            // image, and if none does the icon is hidden.
            if (StockVersionCache.contains(0, item.code, item.marketId)) {
                hgtIcon.setVisibility(View.VISIBLE);
                hgtIcon.setImageResource(R.drawable.stock_hgt_title);
            } else if (StockVersionCache.contains(2, item.code, item.marketId)) {
                hgtIcon.setVisibility(View.VISIBLE);
                hgtIcon.setImageResource(R.drawable.stock_ggt_title);
            } else if (StockVersionCache.contains(4, item.code, item.marketId)) {
                hgtIcon.setVisibility(View.VISIBLE);
                hgtIcon.setImageResource(R.drawable.stock_sgt_title);
            } else {
                hgtIcon.setVisibility(View.GONE);
            }

            if (StockVersionCache.contains(1, item.code, item.marketId)) {
                rzrqIcon.setVisibility(View.VISIBLE);
            } else {
                rzrqIcon.setVisibility(View.GONE);
            }

            if (StockVersionCache.contains(3, item.code, item.marketId)) {
                tsIcon.setVisibility(View.VISIBLE);
            } else {
                tsIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final int getLayoutRes() {
        return StatusViewFactory.StatusViewType.TYPE_STATUS;
    }

    @Override
    public final View getContentView() {
        return view;
    }
}

/*
 * Fills a portrait K-line detail row from a single KLinePoint. The constructor inflates the row
 * layout and caches its five text views, and setItem writes the point's date, high, open, low and
 * close into them. Each price is coloured by comparing it with the point's previous close, using
 * the up, down and flat colours from ValueFormatter.
 */
package cn.com.ralvilix.hq.detail.hq;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralvilix.f.f.cache.KLinePoint;
import cn.com.ralvilix.util.ValueFormatter;

/**
 * K线详情竖屏布局中的K线单项窗口
 */
public class KLineItemPortView extends LinearLayout {
    protected TextView timeView;
    protected TextView highPriceView;
    protected TextView openPriceView;
    protected TextView lowPriceView;
    protected TextView lastPriceView;

    /**
     * The layout is inflated into this LinearLayout itself, so the views found below are its
     * children; setItem relies on all five lookups having succeeded.
     */
    public KLineItemPortView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.stockdetail_kline_item_port, this);

        timeView = (TextView) findViewById(R.id.timeTv);
        highPriceView = (TextView) findViewById(R.id.zgcjTv);
        openPriceView = (TextView) findViewById(R.id.jrkpTv);
        lowPriceView = (TextView) findViewById(R.id.zdcjTv);
        lastPriceView = (TextView) findViewById(R.id.zjcjTv);
    }

    /**
     * A null point is ignored, so the views keep whatever they showed before.
     */
    public final void setItem(KLinePoint kLinePoint) {
        if (kLinePoint != null) {
            String date = String.valueOf(kLinePoint.date);
            // A zero time means only the date is shown; otherwise the time digits are appended
            // directly after the date digits, with no separator.
            if (kLinePoint.time != 0) {
                date += String.valueOf(kLinePoint.time);
            }

            // colorForChange is fed only the sign (1, -1 or 0), and the three colours are fetched
            // once and reused for all four prices.
            int upColor = ValueFormatter.colorForChange(1);
            int downColor = ValueFormatter.colorForChange(-1);
            int flatColor = ValueFormatter.colorForChange(0);

            // 日期
            timeView.setText(date);

            // 最高成交价
            highPriceView.setText(kLinePoint.high.toString());
            // Every price follows the same rule against prevClose. For example, a high of 10.5
            // with a previous close of 10.2 gets upColor, 10.0 gets downColor, and an equal value
            // gets flatColor. The comparison uses floatValue, so the two must be equal as floats
            // to count as flat.
            if (kLinePoint.high.floatValue() > kLinePoint.prevClose.floatValue())
                highPriceView.setTextColor(upColor);
            else if (kLinePoint.high.floatValue() < kLinePoint.prevClose.floatValue())
                highPriceView.setTextColor(downColor);
            else highPriceView.setTextColor(flatColor);

            //今日开盘价
            openPriceView.setText(kLinePoint.open.toString());
            if (kLinePoint.open.floatValue() > kLinePoint.prevClose.floatValue())
                openPriceView.setTextColor(upColor);
            else if (kLinePoint.open.floatValue() < kLinePoint.prevClose.floatValue())
                openPriceView.setTextColor(downColor);
            else openPriceView.setTextColor(flatColor);

            //最低成交价
            lowPriceView.setText(kLinePoint.low.toString());
            if (kLinePoint.low.floatValue() > kLinePoint.prevClose.floatValue())
                lowPriceView.setTextColor(upColor);
            else if (kLinePoint.low.floatValue() < kLinePoint.prevClose.floatValue())
                lowPriceView.setTextColor(downColor);
            else lowPriceView.setTextColor(flatColor);

            //最近成交价
            lastPriceView.setText(kLinePoint.close.toString());
            if (kLinePoint.close.floatValue() > kLinePoint.prevClose.floatValue())
                lastPriceView.setTextColor(upColor);
            else if (kLinePoint.close.floatValue() < kLinePoint.prevClose.floatValue())
                lastPriceView.setTextColor(downColor);
            else lastPriceView.setTextColor(flatColor);

        }
    }
}

/*
 * Landscape row showing one K-line point's time, open, high, low, close and percent change. Each
 * price is coloured against the previous close: above uses colorForChange(1), below uses
 * colorForChange(-1), and equal uses colorForChange(0). The child views are inflated once in the
 * only constructor, which takes AttributeSet. bindItem can be called again for each new point.
 */
package cn.com.ralvilix.hq.detail.land;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralvilix.f.f.cache.KLinePoint;
import cn.com.ralvilix.util.ValueFormatter;

/**
 * 横屏K线明细
 */
public class KLineItemLandView extends LinearLayout {
    protected TextView timeView;
    protected TextView openView;
    protected TextView highView;
    protected TextView lowView;
    protected TextView lastPriceView;
    protected TextView changeRateView;

    public KLineItemLandView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.stockdetail_kline_item_land, this);

        timeView = (TextView) findViewById(R.id.timeTv);
        highView = (TextView) findViewById(R.id.zgcjTv);
        openView = (TextView) findViewById(R.id.jrkpTv);
        lowView = (TextView) findViewById(R.id.zdcjTv);

        lastPriceView = (TextView) findViewById(R.id.zjcjTv);
        changeRateView = (TextView) findViewById(R.id.zdfTv);
    }

    /**
     * 设置K线点的值，颜色根据与昨收价比较的涨跌设置；点为空时不做处理
     */
    public final void bindItem(KLinePoint value) {
        if (value != null) {
            // The time is appended directly after the date digits with no separator; for example,
            // a time of 930 follows the date text as "930". A time of 0 leaves only the date.
            String timeText = String.valueOf(value.date);

            if (value.time != 0)
                timeText += String.valueOf(value.time);

            // Passing a change sign of 1, -1 or 0 gets the rise, fall and flat colours once per
            // bind.
            int colorRed = ValueFormatter.colorForChange(1);
            int colorGreen = ValueFormatter.colorForChange(-1);
            int colorZero = ValueFormatter.colorForChange(0);

            timeView.setText(timeText);
            // high, open, low, close and prevClose are all dereferenced, so any null among them
            // throws here or below.
            highView.setText(value.high.toString());

            // Comparisons use floatValue, so two prices that round to the same float get the flat
            // colour.
            if (value.high.floatValue() > value.prevClose.floatValue()) {
                highView.setTextColor(colorRed);
            } else if (value.high.floatValue() < value.prevClose.floatValue()) {
                highView.setTextColor(colorGreen);
            } else {
                highView.setTextColor(colorZero);
            }

            openView.setText(value.open.toString());
            if (value.open.floatValue() > value.prevClose.floatValue()) {
                openView.setTextColor(colorRed);
            } else if (value.open.floatValue() < value.prevClose.floatValue()) {
                openView.setTextColor(colorGreen);
            } else {
                openView.setTextColor(colorZero);
            }

            lowView.setText(value.low.toString());
            if (value.low.floatValue() > value.prevClose.floatValue()) {
                lowView.setTextColor(colorRed);
            } else if (value.low.floatValue() < value.prevClose.floatValue()) {
                lowView.setTextColor(colorGreen);
            } else {
                lowView.setTextColor(colorZero);
            }

            lastPriceView.setText(value.close.toString());
            // percentChange takes the previous close first and the close second, and "%" is
            // appended to its text.
            changeRateView.setText(ValueFormatter.percentChange(value.prevClose.floatValue(), value.close.floatValue()) + "%");
            // The close and the change rate share one colour, because both are judged by close
            // versus previous close.
            if (value.close.floatValue() > value.prevClose.floatValue()) {
                lastPriceView.setTextColor(colorRed);
                changeRateView.setTextColor(colorRed);
            } else if (value.close.floatValue() < value.prevClose.floatValue()) {
                lastPriceView.setTextColor(colorGreen);
                changeRateView.setTextColor(colorGreen);
            } else {
                lastPriceView.setTextColor(colorZero);
                changeRateView.setTextColor(colorZero);
            }
        }
    }
}

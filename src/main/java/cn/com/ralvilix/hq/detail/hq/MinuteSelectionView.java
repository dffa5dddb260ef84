/*
 * Shows one selected minute of an intraday price history as a horizontal row. showItem reads the
 * entry at a given index from the PriceHistory's parallel arrays, formats its time, price,
 * turnover, volume and percent change, and colours them against the previous close. setShowCjjj
 * hides or shows the turnover label and its value together.
 */
package cn.com.ralvilix.hq.detail.hq;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralvilix.core.util.DecimalValue;
import cn.com.ralvilix.f.f.cache.PriceHistory;
import cn.com.ralvilix.util.ValueFormatter;

/**
 * 分时选中布局时间-成交布局中的分时项布局
 */
public class MinuteSelectionView extends LinearLayout {
    protected TextView timeView;
    protected TextView lastPriceView;
    protected TextView avgPriceLabel;
    protected TextView avgPriceView;
    protected TextView changeView;
    protected TextView volumeView;

    public MinuteSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.stockdetail_minute_selection_view, this);
        timeView = (TextView) findViewById(R.id.time);
        lastPriceView = (TextView) findViewById(R.id.zjcj);
        avgPriceLabel = (TextView) findViewById(R.id.cjjjLabel);
        avgPriceView = (TextView) findViewById(R.id.cjjj);
        changeView = (TextView) findViewById(R.id.zdf);
        volumeView = (TextView) findViewById(R.id.cjsl);
    }

    /**
     * index must be valid for times, prices, turnovers and volumes alike. Prices and the previous
     * close are rebuilt as DecimalValue with the history's precision before display.
     */
    public final void showItem(PriceHistory history, int index) {
        int precision = history.precision;
        DecimalValue prevClose = new DecimalValue(history.prevClose, precision);
        String timeStr = String.valueOf(history.times[index]);
        // A three-digit hour-minute number such as 930 becomes "09:30", and a four-digit one such
        // as 1500 becomes "15:00"; any other length is shown as the raw number.
        if (timeStr.length() == 3) {
            timeStr = "0" + timeStr.substring(0, 1) + ":" + timeStr.substring(1);
        } else if (timeStr.length() == 4) {
            timeStr = timeStr.substring(0, 2) + ":" + timeStr.substring(2);
        }
        timeView.setText(timeStr);
        DecimalValue price = new DecimalValue(history.prices[index], precision);
        DecimalValue turnover = new DecimalValue(history.turnovers[index], precision);
        lastPriceView.setText(price.toString());
        avgPriceView.setText(turnover.toString());
        // The volume is passed together with the history's lotSize, so ValueFormatter does the
        // scaling.
        volumeView.setText(ValueFormatter.formatAmountScaled(Long.valueOf(history.volumes[index]), history.lotSize));
        // compareToValue supplies the sign that picks the colour. The same colour is reused for
        // the percent change, so the price and its change always match.
        int color = ValueFormatter.colorForChange(price.compareToValue(prevClose));
        lastPriceView.setTextColor(color);
        avgPriceView.setTextColor(ValueFormatter.colorForChange(turnover.compareToValue(prevClose)));
        // percentChange takes the previous close first and the price second, for example 10.00
        // then 10.50; the percent sign is appended here.
        changeView.setText(ValueFormatter.percentChange(prevClose.floatValue(), price.floatValue()) + "%");
        changeView.setTextColor(color);
    }

    /**
     * The label and the value are toggled together, so the label never shows without its number.
     */
    public void setShowCjjj(boolean showCjjj) {
        if (showCjjj) {
            avgPriceLabel.setVisibility(VISIBLE);
            avgPriceView.setVisibility(VISIBLE);
        } else {
            avgPriceLabel.setVisibility(GONE);
            avgPriceView.setVisibility(GONE);
        }
    }
}

/*
 * Feeds a two-line yield chart to MinutesView from a YieldHistory: series 0 reads getYield and
 * series 1 reads getHs300Yield at the same index. setWidth sends a query sized by the chart width
 * and passes yieldHistory as the receiver of the response. When yieldHistory then reports a
 * positive count, onCountUpdated stores the new size and notifies the chart. getRanges sets the
 * shared range field that getRangeLabels and getGuideValues read, so it must run before either of
 * them.
 */
package cn.com.ralvilix.talent.portfolio;

import android.content.Context;
import android.util.Pair;

import cn.com.ralvilix.core.util.DecimalValue;
import cn.com.ralvilix.quote.StockRequests;
import cn.com.ralvilix.hq.widget.MinutesView;
import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.focus.YieldHistory;
import cn.com.ralvilix.util.Range;

import java.util.Arrays;

public final class PortfolioYieldAdapter extends MinutesView.Adapter implements YieldHistory
        .CountListener {
    private final Context mContext;
    private final YieldHistory yieldHistory;
    private int count;
    /**
     * Set only by getRanges and shared by both series, the range labels and the guide values.
     */
    private Range<Float> range;

    public PortfolioYieldAdapter(Context context, String seriesCode, int term) {
        mContext = context;
        yieldHistory = new YieldHistory(seriesCode, term, this);
    }

    @Override
    public final float getValue(int series, int index) {
        return series == 0 ? yieldHistory.getYield(index) : yieldHistory.getHs300Yield(index);
    }

    @Override
    public final Pair<String, String> getSelectionLabels(int series, int index) {
        final float value = getValue(series, index);
        String valueText = DecimalValue.formatValue(value, 2);

        // A selection shows only the value with two decimals on the right, with no percent sign,
        // for either series.
        String leftText = null;
        String rightText = valueText;
        return new Pair<>(leftText, rightText);
    }

    @Override
    public final Pair<String, String> getLabels(int series, float value) {
        Pair<String, String> labels = null;
        if (series == 0) {
            String leftText = DecimalValue.formatValue(value, 2) + "%";
            labels = new Pair<>(leftText, null);
        }
        return labels;
    }

    @Override
    public final int getLineColor(int series) {
        int color;
        switch (series) {
            case 0:
                color = mContext.getResources().getColor(R.color
                        .minutes_view_avgLinePaint);
                break;
            case 1:
                color = mContext.getResources().getColor(R.color
                        .minutes_view_crossLinePaint);
                break;
            default:
                color = 0;
                break;
        }
        return color;
    }


    @Override
    public final String getLabelText(int series) {
        String text;
        switch (series) {
            case 0:
                text = "组合";
                break;
            case 1:
                text = "沪深300";
                break;
            default:
                text = null;
                break;
        }
        return text;
    }

    @Override
    public final int getLineCount() {
        return 2;
    }


    @Override
    public final int getPointCount() {
        return count;
    }

    @Override
    public final String getTimeText(int index) {
        return yieldHistory.dates[index];
    }

    @Override
    public final Pair<String, String> getEndLabels() {
        return null;
    }

    @Override
    public final void scroll(int direction) {

    }

    @Override
    public final Pair<String, String> getRangeLabels() {
        final String leftText = DecimalValue.formatValue(range.lower.floatValue(), 2) + "%";
        final String rightText = DecimalValue.formatValue(range.upper.floatValue(), 2) + "%";
        return new Pair<>(leftText, rightText);
    }

    @Override
    public final Range<Float>[] getRanges() {
        if (count == 0) {
            range = new Range<>(-1f, 1f);
        } else {
            double min = Double.MAX_VALUE;
            double max = -Double.MAX_VALUE;
            for (int series = 0; series < getLineCount(); ++series) {
                final int count = getPointCount();

                for (int i = 0; i < count; ++i) {
                    final float value = getValue(series, i);
                    if (max < value) {
                        max = value;
                    }
                    if (min > value) {
                        min = value;
                    }
                }
            }
            // min stays above max only when no comparison succeeded, as when every value is NaN,
            // and the -1 to 1 default is used then.
            if (min > max) {
                range = new Range<>(-1f, 1f);
            } else {
                // The range is centred on the data midpoint with a half-width of 5/8 of the data
                // span, so it covers 1.25 times the span, rounded to hundredths. For example, min
                // 1.0 and max 3.0 give s 1.25, si 125 and mi 200, so the range is 0.75 to 3.25.
                final double s = Math.abs(max - min) * 5 / 8;
                final float n = 2;
                final float f = (float) Math.pow(10, n);
                int si = (int) Math.round(s * f);
                // When all values are equal the span is 0, so si is forced to 1 and the range
                // becomes the midpoint plus or minus 0.01.
                if (si == 0) {
                    si = 1;
                }
                int mi = (int) Math.round((max + min) / 2 * f);
                range = new Range<>(Float.valueOf((float) (mi - si) / f), Float.valueOf((float) (mi
                        + si) / f));
            }
        }
        final Range<Float>[] res = new Range[2];
        Arrays.fill(res, range);
        return res;
    }

    @Override
    public final float[] getGuideValues(int series) {
        float[] res = null;
        if (series == 0) {
            final int count = 4;
            res = new float[count];
            // Four guide values split the range into five equal parts. For 0.75 to 3.25 the step
            // is 0.5, giving 1.25, 1.75, 2.25 and 2.75. Only series 0 gets guides.
            final float step = (range.upper - range.lower) / (count + 1);
            for (int i = 0; i < count; ++i) {
                res[i] = range.lower + (i + 1) * step;
            }
        }
        return res;
    }

    @Override
    public final void setWidth(float width) {
        // Requests one date per 4 pixels plus one, so a width of 400 asks for up to 101 points
        // through maxnum.
        final int datesCount = (int) (width / 4.0f) + 1;
        StockRequests.query("EliconsPortfolioYield",
                "tc_mfuncno=1100&tc_sfuncno=212&zid=" + yieldHistory.seriesCode + "&labeltype="
                + yieldHistory.term + "&maxnum=" + datesCount, yieldHistory);
    }

    @Override
    public final void onCountUpdated(int count) {
        // Non-positive counts are ignored, so an empty update keeps the previous points. The
        // stored value is yieldHistory.size, not the count argument.
        if (count > 0) {
            this.count = yieldHistory.size;
            dataObservable.notifyChanged();
        }
    }
}

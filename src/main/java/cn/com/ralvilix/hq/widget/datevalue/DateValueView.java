/*
 * Plots one series of date-keyed values from a NavTable as a single-line chart on top of
 * MinutesView. setData wraps the table in DateValueAdapter and passes it to setAdapter, and the
 * adapter's overrides then supply values, the vertical range, a guide line and labels. getRanges
 * computes minValue, midValue and maxValue and stores them in fields. getGuideValues and
 * getRangeLabels read those fields, so their answers come from the most recent getRanges call. The
 * rotate button sits at a fixed inset from the content's bottom-right corner.
 */
package cn.com.ralvilix.hq.widget.datevalue;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Pair;

import cn.com.ralvilix.core.util.DecimalValue;
import cn.com.ralvilix.f.f.cache.NavTable;
import cn.com.ralvilix.hq.widget.MinutesView;
import cn.com.ralvilix.hq.widget.RotateButtonHost;
import cn.com.ralvilix.util.Range;
import cn.com.ralvilix.util.ResUtil;

public class DateValueView extends MinutesView implements RotateButtonHost {
    public DateValueView(Context context) {
        super(context);
    }

    public DateValueView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public DateValueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public Point getRotateButtonLocation() {
        // The 40dp inset is converted to pixels and measured in from both the right and bottom
        // edges of contentRect.
        final float padding = ResUtil.dpToPx(getContext(), 40);
        return new Point((int) (contentRect.right - padding), (int) (contentRect.bottom - padding));
    }

    public void setData(NavTable data) {
        setAdapter(new DateValueAdapter(data));
    }

    public final class DateValueAdapter extends Adapter {
        private final NavTable data;

        private final int precision;
        private float midValue;
        private float minValue;
        private float maxValue;

        public DateValueAdapter(NavTable data) {
            this.data = data;

            // Display precision follows the number of decimals in the first value
            int precision = 3;
            if (data.rows.size() > 0) {
                String text = data.rows.get(0).nav;
                int p = text.indexOf(".");
                if (p >= 0) {
                    // Precision is the count of characters after the first dot: "1.2345" gives 6 -
                    // 1 - 1 = 4. With no rows, or a first value without a dot, it stays 3.
                    precision = text.length() - 1 - p;
                }
            }
            this.precision = precision;
        }

        @Override
        public final float getValue(final int line, final int position) {
            return data.getFloat(position);
        }

        @Override
        public final Range<Float>[] getRanges() {
            // Scans the first pointCount entries for the data's extremes. Both fields are
            // overwritten below with the padded, rounded range.
            minValue = Float.MAX_VALUE;
            maxValue = Float.MIN_VALUE;
            for (int i = 0; i < pointCount; i++) {
                if (maxValue < data.getFloat(i)) {
                    maxValue = data.getFloat(i);
                }
                if (minValue > data.getFloat(i)) {
                    minValue = data.getFloat(i);
                }
            }

            // Range centred on the midpoint, rounded to the display precision
            float dist = Math.abs(maxValue - minValue) * 0.625f;
            float multiplier = (float) Math.pow(10, precision);
            // The half-width is 0.625 of the spread, so the data fills 80% of the height. Working
            // in integer units of the last displayed decimal rounds the bounds to that precision.
            // Example with precision 3 and values from 1.200 to 1.280: dist is 0.05, iDist is 50
            // and iMid is 1240, giving a range of 1.190 to 1.290 with mid 1.240.
            int iDist = Math.round(dist * multiplier);
            // A flat series has zero spread. Forcing one unit keeps the range non-empty; for
            // example, all values at 1.000 give 0.999 to 1.001.
            if (iDist == 0) {
                iDist = 1;
            }
            int iMid = Math.round((maxValue + minValue) / 2 * multiplier);
            midValue = iMid / multiplier;
            minValue = (iMid - iDist) / multiplier;
            maxValue = (iMid + iDist) / multiplier;
            return new Range[]{new Range<>(minValue, maxValue)};
        }

        @Override
        public final float[] getGuideValues(final int line) {
            // A single guide line at the midpoint that was rounded in getRanges.
            return new float[]{midValue};
        }

        @Override
        public final int getLineCount() {
            return 1;
        }

        @Override
        public final int getPointCount() {
            return data.size();
        }

        @Override
        protected final int getFillFlag(final int p) {
            // Every point gets the same fill colour, whatever p is.
            return priceFillPaint.getColor();
        }

        @Override
        public final String getTimeText(int position) {
            return data.getKey(position);
        }

        @Override
        public final void setWidth(float pointWidth) {
        }

        @Override
        public final void scroll(int rights) {
        }

        @Override
        public final Pair<String, String> getRangeLabels() {
            // These labels use the padded bounds from getRanges and are returned bottom first,
            // then top.
            final String sTop = DecimalValue.formatValue(maxValue, precision);
            final String sBottom = DecimalValue.formatValue(minValue, precision);
            return new Pair(sBottom, sTop);
        }

        @Override
        public final Pair<String, String> getEndLabels() {
            return null;
        }

        @Override
        public final int getLineColor(final int line) {
            return getResources().getColor(R.color.minutes_view_crossLinePaint);
        }

        @Override
        public final String getLabelText(int line) {
            return null;
        }

        @Override
        public final Pair<String, String> getSelectionLabels(final int line, final int position) {
            // The selected point's value goes in the first slot; the second slot is left empty.
            String sTop = DecimalValue.formatValue(data.getFloat(position), precision);
            String sBottom = null;
            return new Pair(sTop, sBottom);
        }

        @Override
        public final Pair<String, String> getLabels(int line, float value) {
            return new Pair<>(DecimalValue.formatValue(value, precision), null);
        }
    }
}

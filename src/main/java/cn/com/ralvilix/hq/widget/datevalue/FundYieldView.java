package cn.com.ralvilix.hq.widget.datevalue;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Pair;

import cn.com.ralvilix.core.util.DecimalValue;
import cn.com.ralvilix.f.f.cache.MoneyMarketData;
import cn.com.ralvilix.hq.widget.MinutesView;
import cn.com.ralvilix.hq.widget.RotateButtonHost;
import cn.com.ralvilix.util.Range;
import cn.com.ralvilix.util.ResUtil;

public class FundYieldView extends MinutesView implements RotateButtonHost {
    public FundYieldView(Context context) {
        super(context);
    }

    public FundYieldView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public FundYieldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Gives the colour for each line index and is shared by the legend and getLineColor. Any index
     * other than 0 or 1 yields 0.
     */
    private int getLegendColor(int line) {
        switch (line) {
            case 0:
                return getResources().getColor(
                        R.color.minutes_view_crossLinePaint);
            case 1:
                return getResources().getColor(
                        R.color.minutes_view_avgLinePaint);
        }
        return 0;
    }

    /**
     * Gives the legend text for each line index, or an empty string for any other index.
     */
    private static String getLegendText(final int line) {
        switch (line) {
            case 0:
                return "七日年化";
            case 1:
                return "万份收益";
        }
        return "";
    }

    @Override
    public Point getRotateButtonLocation() {
        final float padding = ResUtil.dpToPx(getContext(), 40);
        // Uses the same 40dp inset as the single-line chart, raised further by one fontMetrics
        // line height (ascent minus descent, since ascent is negative).
        return new Point((int) (contentRect.right - padding), (int) (contentRect.bottom + fontMetrics.ascent - fontMetrics.descent - padding));
    }

    @Override
    protected final boolean hasHeader() {
        return true;
    }

    public void setData(MoneyMarketData data) {
        setAdapter(new FundYieldAdapter(data));
    }

    public final class FundYieldAdapter extends Adapter {
        private final MoneyMarketData data;
        private final int yieldPrecision;
        private final int incomePrecision;
        private float maxYield;
        private float minYield;
        private float minIncome;
        private float maxIncome;

        public FundYieldAdapter(final MoneyMarketData data) {
            this.data = data;
            int yieldPrecision = 2;
            if (data.qrnhsylValues.size() > 0) {
                String text = data.qrnhsylValues.get(0);
                int p = text.indexOf(".");
                if (p >= 0) {
                    yieldPrecision = text.length() - 1 - p;
                }
            }
            this.yieldPrecision = yieldPrecision;

            int incomePrecision = 3;
            if (data.wfsyValues.size() > 0) {
                String text = data.wfsyValues.get(0);
                int p = text.indexOf(".");
                if (p >= 0) {
                    incomePrecision = text.length() - 1 - p;
                }
            }
            this.incomePrecision = incomePrecision;
        }

        @Override
        public final float getValue(final int line, final int position) {
            // Any line other than 0 reads from getWfsy.
            return line == 0 ? data.getQrnhsyl(position) : data.getWfsy(position);
        }

        @Override
        public final Range<Float>[] getRanges() {
            // Finds the extremes of each series over the first pointCount positions, scanned
            // separately because each line gets its own range.
            minYield = Float.MAX_VALUE;
            maxYield = Float.MIN_VALUE;
            for (int i = 0; i < pointCount; i++) {
                if (maxYield < data.getQrnhsyl(i)) {
                    maxYield = data.getQrnhsyl(i);
                }
                if (minYield > data.getQrnhsyl(i)) {
                    minYield = data.getQrnhsyl(i);
                }
            }
            minIncome = Float.MAX_VALUE;
            maxIncome = Float.MIN_VALUE;
            for (int i = 0; i < pointCount; i++) {
                if (maxIncome < data.getWfsy(i)) {
                    maxIncome = data.getWfsy(i);
                }
                if (minIncome > data.getWfsy(i)) {
                    minIncome = data.getWfsy(i);
                }
            }
            // Start at zero when nothing is negative, otherwise use a range symmetric around zero
            if (minIncome >= 0 && minYield >= 0) {
                // In the non-negative case, each range runs from 0 to 112.5% of its maximum; for
                // example, yields up to 2.5 give 0 to 2.8125.
                this.minIncome = 0;
                this.maxIncome = maxIncome * 1.125f;

                this.minYield = 0;
                this.maxYield = maxYield * 1.125f;
            } else {
                // If either series has a negative minimum, both ranges become symmetric around
                // zero. The radius is 112.5% of the larger absolute extreme; for example, income
                // from -0.3 to 0.2 gives -0.3375 to 0.3375. A zero radius becomes 1 so the range
                // is never empty.
                float radius = Math.max(Math.abs(maxIncome), Math.abs(minIncome)) * 1.125f;
                if (radius == 0) {
                    radius = 1;
                }
                this.minIncome = -radius;
                this.maxIncome = radius;

                radius = Math.max(Math.abs(maxYield), Math.abs(minYield)) * 1.125f;
                if (radius == 0) {
                    radius = 1;
                }
                this.minYield = -radius;
                this.maxYield = radius;
            }
            // The order matches the line indices: the yield range first, then the income range.
            return new Range[]{new Range<>(minYield, maxYield), new Range<>(minIncome, maxIncome)};
        }

        @Override
        public final float[] getGuideValues(final int line) {
            return line == 0 || minIncome == 0 ? null : new float[]{0};
        }

        @Override
        public final int getLineCount() {
            return 2;
        }

        @Override
        public final int getPointCount() {
            return data.size();
        }

        @Override
        protected final int getFillFlag(final int p) {
            // Only index 0 gets a fill colour; the other line gets 0.
            return p == 0 ? priceFillPaint.getColor() : 0;
        }

        @Override
        public final String getTimeText(int position) {
            return data.getDate(position);
        }

        @Override
        public final void setWidth(float pointWidth) {
        }

        @Override
        public final void scroll(int rights) {
        }

        @Override
        public final Pair<String, String> getRangeLabels() {
            final String sTop = DecimalValue.formatValue(maxYield, yieldPrecision) + "%";
            final String sBottom = DecimalValue.formatValue(minYield, yieldPrecision) + "%";
            return new Pair(sBottom, sTop);
        }

        @Override
        public final Pair<String, String> getEndLabels() {
            final String sTop = DecimalValue.formatValue(maxIncome, incomePrecision);
            final String sBottom = DecimalValue.formatValue(minIncome, incomePrecision);
            return new Pair(sBottom, sTop);
        }

        @Override
        public final int getLineColor(final int line) {
            return getLegendColor(line);
        }

        @Override
        public final String getLabelText(final int line) {
            return getLegendText(line);
        }

        @Override
        public final Pair<String, String> getSelectionLabels(final int line, final int position) {
            if (line == 0) {
                final String sTop = data.getQrnhsylText(position) + '%';
                return new Pair(sTop, null);
            }
            final String sRight = data.getWfsyText(position);
            return new Pair(null, sRight);
        }

        @Override
        public final Pair<String, String> getLabels(int line, float value) {
            return null;
        }
    }

    @Override
    protected final void drawOverlay(Canvas canvas) {
        // The legend row sits just above contentRect, with the text baseline one descent above its
        // top. padding is half the ascent height, and each dot's centre is padding above the
        // baseline, which roughly centres it on the text.
        float padding = -fontMetrics.ascent / 2;
        float dotCy = contentRect.top - fontMetrics.descent - padding;
        dotPaint.setColor(getLegendColor(0));
        canvas.drawCircle(contentRect.left + padding, dotCy, dotRadius, dotPaint);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(getLegendText(0), contentRect.left + 2 * padding, contentRect.top - fontMetrics.descent, labelPaint);
        float right = contentRect.right;

        float lHalfWidth = labelPaint.measureText(getLegendText(1));
        dotPaint.setColor(getLegendColor(1));
        canvas.drawCircle(right - lHalfWidth - 2 * padding, dotCy, dotRadius, dotPaint);
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(getLegendText(1), right - padding, contentRect.top - fontMetrics.descent, labelPaint);
    }
}

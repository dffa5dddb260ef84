package cn.com.ralvilix.hq.hksc;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.util.Pair;

import cn.com.ralvilix.core.util.DecimalValue;
import cn.com.ralvilix.hq.widget.MinutesView;
import cn.com.ralvilix.quote.ConnectFlowHistory;
import cn.com.ralvilix.quote.StockRequests;
import cn.com.ralvilix.util.Range;

import java.util.Arrays;

public final class MarketLimitAdapter
        extends MinutesView.Adapter
        implements ConnectFlowHistory.ConnectFlowHistoryListener{

    private final Context mContext;
    private final ConnectFlowHistory data;
    private boolean autoLoad = true;
    private Range<Float> range;
    private int pageSize;
    private int offset;
    private int count;
    private float baseValue;

    public MarketLimitAdapter(Context context, int period){
        mContext = context;
        data = new ConnectFlowHistory(period, this );
    }

    @Override
    public int getLineCount() {
        return 2;
    }

    @Override
    public float getValue(int line, int pos) {
        float v;
        if ( line == 0 )
            v = data.getHgtUsedEd(offset+pos)/1E8f;
        else
            v = data.getSgtUsedEd(offset+pos)/1E8f;
        // A zero quota counts as no data and becomes NaN.
        return v==0 ? Float.NaN : v;
    }

    private float getBaseValue(int line, int pos){
        float v;
        if ( line == 0 )
            v = data.getHgtInitEd(offset+pos)/1E8f;
        else
            v = data.getSgtInitEd(offset+pos)/1E8f;
        return v==0 ? Float.NaN : v;
    }

    @Override
    public int getPointCount() {
        return count;
    }

    @Override
    public String getTimeText(int pos) {
        // pos is relative to the window, so offset is added to get the history index.
        return data.dates[offset+pos];
    }

    @Override
    public Pair<String, String> getRangeLabels() {
        String lower = DecimalValue.formatValue(range.lower, 2);
        String upper = DecimalValue.formatValue(range.upper, 2);
        return new Pair<>(lower,upper);
    }

    @Override
    public Pair<String, String> getEndLabels() {
        // Bounds are shown as percentages of baseValue, the initial quota picked in getRanges.
        String lower = DecimalValue.formatValue(range.lower / baseValue * 100, 2) + '%';
        String upper = DecimalValue.formatValue(range.upper / baseValue * 100, 2) + '%';
        return new Pair<>(lower,upper);
    }

    @Override
    public Pair<String, String> getSelectionLabels(int line, int pos) {
        float v = getValue(line, pos);
        float b = getBaseValue(line, pos);
        String value = DecimalValue.formatValue(v, 2);
        // The selection percent uses the point's own initial quota, not the chart-wide baseValue.
        String percent = DecimalValue.formatValue(v / b * 100, 2) + '%';
        return new Pair<>(value,percent);
    }

    @Override
    public String getLabelText(int line) {
        switch (line){
            case 0: return "沪港通";
            case 1: return "深港通";
            default: return null;
        }
    }

    @Override
    public int getLineColor(int line) {
        switch (line){
            case 0: return mContext.getResources().getColor(R.color.minutes_view_crossLinePaint);
            case 1: return mContext.getResources().getColor(R.color.minutes_view_avgLinePaint);
            default: return 0;
        }
    }

    @Override
    public Range<Float>[] getRanges() {
        if ( count == 0 ){
            range = null;
        }else {
            double min = Double.MAX_VALUE;
            double max = -Double.MAX_VALUE;
            float uMax = Float.MIN_VALUE;
            float uMin = Float.MIN_VALUE;
            // Both lines are scanned over the visible window only. Zero values become NaN, and
            // every comparison with NaN is false, so missing points never become the min or max.
            for (int line = 0; line < 2; line++) {
                for (int pos = 0; pos < count; pos++) {
                    double v;
                    if (line == 0)
                        v = data.getHgtUsedEd(offset + pos) / 1e8;
                    else
                        v = data.getSgtUsedEd(offset + pos) / 1e8;
                    if ( v == 0 )
                        v = Double.NaN;

                    // 记录最大值和最小值所在点的初始额度, 用作百分比的基准
                    if ( max < v ) {
                        uMax = getBaseValue(line, pos);
                        max = v;
                    } else if ( max == v ) {
                        // When several points tie for an extreme, the largest initial quota among
                        // them is kept.
                        uMax = Math.max(uMax, getBaseValue(line, pos));
                    }
                    if ( min > v ) {
                        uMin = getBaseValue(line, pos);
                        min = v;
                    } else if ( min == v ) {
                        uMin = Math.max(uMin, getBaseValue(line, pos));
                    }
                }
            }

            // The base follows the extreme with the larger magnitude. With min -30 and max 20, the
            // minimum's quota is used; otherwise the maximum's is.
            if ( min < 0 && -min > max )
                baseValue = uMin;
            else
               baseValue = uMax;

            final int digits = 2;
            // The range is centered on the midpoint with half-width 0.625 × span and rounded to
            // two decimals, at least 0.01. For min 10 and max 20: l is 6.25, u is 15, iL is 625,
            // iU is 1500, giving 8.75 to 21.25.
            double l = Math.abs(max - min);
            double u = (max+min)/2;
            l = l*0.625;

            float t = (float)Math.pow(10,digits);
            int iL = (int) Math.round(l*t);
            if ( iL == 0 )
                iL = 1;

            int iU = (int) Math.round(u*t);
            // (iU-iL)/t is the lower bound and goes first into Range, whatever the variable names.
            Float U = (iU-iL)/t;
            Float L = (iU+iL)/t;

            range = new Range<>(U, L);
        }

        Range<Float>[] ranges = new Range[2];
        // Both lines share one range object, so they are drawn on the same scale.
        Arrays.fill(ranges, range);
        return ranges;
    }

    @Override
    public void setWidth(float w) {
        // One point per 4 pixels of width plus one; 400 pixels give a pageSize of 101.
        this.pageSize = (int)(w / 4) + 1;
        if ( refreshCount() )
            dataObservable.notifyChanged();
        loadMoreData();
    }

    @Override
    public void scroll(int countToMove) {
        int orgOffset = offset;
        // A positive countToMove moves toward earlier indices. The result is clamped to 0 through
        // data.size-count, and only a real change notifies observers and may load more.
        offset -= countToMove;

        if ( offset < 0 )
            offset = 0;
        else if ( offset > data.size-count )
            offset = data.size - count;

        if ( orgOffset != offset ) {
            dataObservable.notifyChanged();
            loadMoreData();
        }
    }

    private void loadMoreData(){
        if ( !autoLoad )
            return;

        // 从当前位置起不足两屏的数据个数
        int nextPagesCount = pageSize*2 - (data.size - offset);
        if ( nextPagesCount > pageSize/2 ){
            // 至少少半屏数据时再获取, 减少获取次数
            if ( data.expectedCount <= 0 ) {
                // 没有进行中的请求时才发起新的请求
                StringBuilder builder = new StringBuilder("tc_mfuncno=1100&tc_sfuncno=51&term=")
                        .append(ConnectFlowHistory.PERIODS[data.term]);
                if ( data.size > 0 )
                    builder.append("&offset=").append(data.dates[data.size - 1]);
                builder.append("&count=").append(nextPagesCount);
                StockRequests.query("HkscMarketLimitHistory", builder.toString(), data);
                // expectedCount above zero is the in-flight marker checked above, so it is set
                // right after the query is issued.
                data.expectedCount = nextPagesCount;
            }
        }
    }

    @Override
    public void onDataAppended(int appendedCount, boolean isAllLoaded) {
        if ( appendedCount > 0 ) {
            if ( refreshCount() )
                dataObservable.notifyChanged();
            autoLoad = isAllLoaded;
            loadMoreData();
        }else{
            // A response that appends nothing switches automatic loading off for this adapter.
            autoLoad = false;
        }
    }

    /**
     * count becomes the smaller of data.size and pageSize. offset resets to 0 or is clamped so the
     * window stays inside the data. The method returns true only when count changed, so an
     * offset-only clamp does not notify observers here.
     */
    private boolean refreshCount() {
        int ori = count;
        if ( data.size < pageSize ){
            count = data.size;
            offset = 0;
        }else{
            count = pageSize;
            if ( offset > data.size-count )
                offset = data.size-count;
        }
        return ori != count;
    }
}

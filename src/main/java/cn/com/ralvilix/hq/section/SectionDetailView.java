/*
 * Compound view that inflates the section summary layout and shows one StockSnapshot's latest
 * price, change, change percent, volume, turnover and counts of rising, falling and flat stocks.
 * It also starts and stops the section detail request. setSectionId must run before onResume or
 * onStop, because both dereference the presenter that it creates. The presenter then calls
 * showDetail when a snapshot arrives. onResume rebuilds the request's code and query string from a
 * fresh sequence number before sending, while onStop marks the request cancelled and cancels its
 * pending timer.
 */
package cn.com.ralvilix.hq.section;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralvilix.quote.DetailResponseHandler;
import cn.com.ralvilix.quote.StockRequests;
import cn.com.ralvilix.quote.StockSnapshot;
import cn.com.ralvilix.util.ValueFormatter;

/**
 * 板块汇总信息
 */
public class SectionDetailView extends LinearLayout implements SectionDataListener {
    private TextView curPriceView;
    private TextView priceChangeView;
    private TextView changePercentView;
    private TextView volumeView;
    private TextView turnoverView;
    private TextView upCountView;
    private TextView downCountView;
    private TextView normalCountView;

    private SectionDetailPresenter presenter;

    public SectionDetailView(Context context) {
        this(context, null);
    }

    public SectionDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.section_detail_view, this);

        curPriceView = (TextView) findViewById(R.id.curPriceTv);
        priceChangeView = (TextView) findViewById(R.id.zdTv);
        changePercentView = (TextView) findViewById(R.id.zdfTv);
        volumeView = (TextView) findViewById(R.id.cjlTv);
        turnoverView = (TextView) findViewById(R.id.cjeTv);

        upCountView = (TextView) findViewById(R.id.upsTv);
        downCountView = (TextView) findViewById(R.id.downsTv);
        normalCountView = (TextView) findViewById(R.id.normalsTv);
    }

    /**
     * Each call replaces the presenter and so creates a new request handler, and the previous
     * handler is no longer reachable from this view.
     */
    public void setSectionId(String sectionId) {
        presenter = new SectionDetailPresenter(sectionId, this);
    }

    @Override
    public final void showDetail(StockSnapshot msg) {
        Context ctx = getContext();
        // Returns before touching any view when no context is available.
        if (ctx == null) {
            return;
        }

        curPriceView.setText(msg.latestPrice);
        // One color derived from the trend is applied to both the change amount and the change
        // percent further down.
        int color = ValueFormatter.colorForChange(msg.trend);

        String zd = msg.changeAmount;
        String zdf = msg.changePercent;
        priceChangeView.setText(zd);
        // The percent sign is appended here, so changePercent arrives without it; for example
        // "1.25" is shown as "1.25%".
        changePercentView.setText(zdf + '%');
        volumeView.setText(ValueFormatter.formatLongText(msg.volume));
        turnoverView.setText(ValueFormatter.formatLongText(msg.amount));

        priceChangeView.setTextColor(color);
        changePercentView.setTextColor(color);

        upCountView.setText(msg.upCount);
        // Up and down counts are colored as a fixed positive and a fixed negative change rather
        // than by the snapshot's trend, and the flat count keeps its default color.
        upCountView.setTextColor(ValueFormatter.colorForChange(1.0F));
        downCountView.setText(msg.downCount);
        downCountView.setTextColor(ValueFormatter.colorForChange(-1.0F));
        normalCountView.setText(msg.flatCount);
    }

    public final void onResume() {
        SectionDetailPresenter presenter = this.presenter;
        if (presenter.quoteRequest != null) {
            DetailResponseHandler request = presenter.quoteRequest;
            // 重新发起板块详情查询
            int requestId = request.timeoutTimer.nextSequence();
            // Any pending timer from an earlier send is cancelled and the cancelled flag is
            // cleared before the request goes out again.
            request.timeoutTimer.cancelPending();
            request.cancelled = false;
            request.code = "querySectionDetail" + requestId;
            // The query string embeds the handler's queryId as the code parameter and its
            // requestId as the market parameter.
            request.type = "tc_mfuncno=1100&tc_sfuncno=10&code=" + request.queryId
                    + "&market=" + request.requestId;
            StockRequests.send(request.code, request.type, request);
        }
    }

    public final void onStop() {
        SectionDetailPresenter presenter = this.presenter;
        if (presenter.quoteRequest != null) {
            DetailResponseHandler request = presenter.quoteRequest;
            // Marks the request cancelled; within this view only onResume clears the flag again.
            request.cancelled = true;
            request.timeoutTimer.cancelPending();
        }
    }
}

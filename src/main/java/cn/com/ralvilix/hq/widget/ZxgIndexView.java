/*
 * Shows the latest ZJCJ and ZDF values for a set of stock codes in a RecyclerView: either a list
 * that steps to the next row every five seconds, or a grid that does not scroll. PagedStockList
 * fetches the data and calls back onFinish, which refreshes the adapter and starts the scroll
 * loop; the adapter reads rows straight from that list. bindData must run before any data arrives,
 * because onFinish uses the adapter it creates.
 */
package cn.com.ralvilix.hq.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.com.ralvilix.quote.PagedStockList;
import cn.com.ralvilix.quote.QuoteListener;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.hq.R;

import com.net.task.ErrorCode;

import java.util.EnumMap;

public class ZxgIndexView extends LinearLayout implements QuoteListener.Callback{

    private static StockField[] indexCodes = new StockField[]{StockField.ZJCJ,StockField.ZDF};

    RecyclerView recyclerView;
    OptionIndexAdapter adapter;
    private PagedStockList indexData ;
    /**
     * A no-argument Handler is bound to the looper of the thread that constructs the view; the
     * scroll steps run there.
     */
    private Handler mHandler = new Handler();
    /**
     * True once a scroll loop is posted; it stops later onFinish calls from posting a second loop.
     */
    private boolean scrollScheduled = false;
    private int scrollPosition =0;
    /**
     * 1 selects the list with auto-scroll; any other value selects a grid.
     */
    private int viewType = 1;

    public ZxgIndexView(Context context,AttributeSet attrs) {
        super(context,attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_optionalindex,this);

        recyclerView = (RecyclerView) findViewById(R.id.rclView);

        indexData = new PagedStockList();
        indexData.setFields(indexCodes);
        indexData.setCallback(this);
    }

    public final void bindData(String codes,int viewType,int spanCount) {
        indexData.setCodes(codes);
        this.viewType = viewType;
        // The adapter gets the row count once, as getCount returns it right after setCodes; row
        // contents are read from indexData each time a row is bound.
        adapter = new OptionIndexAdapter(indexData.getCount()) {
            @Override
            public final EnumMap<StockField, Object> getItemMap(int row) {
                return indexData.getRowFields(row);
            }
        };

        recyclerView.setAdapter(adapter);
        if(viewType == 1){
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(),spanCount));
        }
    }

    /**
     * Clearing the flag lets the next onFinish start a new scroll loop. A loop that is already
     * posted is removed first, so only one loop runs.
     */
    public final void refresh(){
        mHandler.removeCallbacksAndMessages(null);
        indexData.setPageAndReload(0,indexData.getCount());
        scrollPosition = 0;
        scrollScheduled = false;
    }

    public final void stopAutoScroll(){
        // scrollScheduled stays true here, so a later onFinish does not restart scrolling until
        // refresh is called.
        indexData.cancelPending();
        mHandler.removeCallbacksAndMessages(null);

    }

    @Override
    public final void onException(ErrorCode code) {

    }

    @Override
    public final void onError(String msg) {

    }

    @Override
    public final void onFinish() {
        adapter.notifyDataSetChanged();
        // In list mode, move to the next index every 5 seconds
        if(viewType == 1 && !scrollScheduled) {
            scrollScheduled = true;
            mHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // Wraps to the first row after the last: with 3 rows the position goes 1, 2,
                    // 0, 1. With no rows it stays 0.
                    scrollPosition = scrollPosition+1;
                    if (scrollPosition >= indexData.getCount())
                        scrollPosition = 0;
                    recyclerView.scrollToPosition(scrollPosition);
                    // The task reposts itself, so the loop runs until the handler's callbacks are
                    // removed.
                    mHandler.postDelayed(this, 5000);
                }
            }, 5000);
        }
    }
}

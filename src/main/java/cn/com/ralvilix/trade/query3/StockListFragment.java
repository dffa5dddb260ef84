/*
 * Lists credit-trading securities for one of three query types, and queryType picks the layout.
 * Row taps go through StockItemClickListener and the search button through searchClickListener.
 * Both end at the host activity, which must implement StockListListener and is told when the view
 * is ready.
 */
package cn.com.ralvilix.trade.query3;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import cn.com.ralvilix.f.l.request.StatementType;
import cn.com.ralvilix.hq.StockItem;
import cn.com.ralvilix.trade.R;

import java.util.ArrayList;

/**
 * 信用交易：证券列表（标的证券、担保证券、融券可融头寸）
 */
public final class StockListFragment extends BaseQueryListFragment implements AbsListView.OnScrollListener {

    /** 可融券、目标证券、担保品账户证券宿主 */
    public interface StockListListener {

        void onStockListReady(StatementType queryType);

        void onSearchClick(StatementType queryType);

        void onStockSelected(ArrayList<StockItem> stocks, int selectedIdx);
    }

    // 搜索按键事件接收
    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // queryType is passed on so the host can open a search for the same list type.
            listener.onSearchClick(queryType);
        }
    };

    StockListListener listener;


    @Override
    protected final void initViews() {
        super.initViews();
        listView.setOnItemClickListener(new StockItemClickListener(this));
        rootView.findViewById(R.id.search).setOnClickListener(searchClickListener);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Any failure to cast is rethrown as a ClassCastException naming the host.
            listener = (StockListListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + "must implements StockListListener");
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (listener != null) {
            listener.onStockListReady(queryType);
        }
    }

    @Override
    public final int getLayoutRes() {
        // Any other queryType returns 0, which is not a valid layout resource.
        switch (queryType) {
            case TARGET_STOCK:
                return R.layout.target_stock_fragment;
            case SECURITY_STOCK:
                return R.layout.security_stock_fragment;
            case RQ_AVLLIMIT:
                return R.layout.rq_avllimit_fragment;
            default:
                return 0;
        }
    }
}

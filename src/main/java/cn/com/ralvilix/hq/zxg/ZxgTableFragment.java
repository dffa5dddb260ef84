/*
 * Shows the watchlist as a quote table with a column header bar on top of TableFragment. The
 * fragment builds an OrderQuoteList as its quote listener, an OptionalPresenter that reads that
 * listener, and a ZxgTableAdapter for the rows. Price column headers send clicks to the presenter,
 * which calls back updateSortState to rebuild the adapter and move the sort arrow. The list
 * position kept by the presenter is restored when the view is created.
 */
package cn.com.ralvilix.hq.zxg;

import cn.com.ralvilix.hq.R;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralvilix.quote.QuoteListener;
import cn.com.ralvilix.quote.SortOrder;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.quote.StockRequest;
import cn.com.ralvilix.f.watchlist.OrderQuoteList;
import cn.com.ralvilix.f.watchlist.WatchlistEntry;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.hq.list.BasePresenter;
import cn.com.ralvilix.hq.list.TableFragment;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.util.ViewUtil;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.ArrayList;
import java.util.EnumMap;

/**
 *
 * TableView 表格行情列表View
 *
 */
public final class ZxgTableFragment extends TableFragment implements OptionalPresenter.OptionalView {

    public ZxgTableFragment() {
    }

    @Override
    protected void initConfig() {
        // Layout and columns must be set before super.initConfig runs, since the base setup works
        // from them.
        layoutRes = R.layout.zxg_table_fragment;
        columns = StockRequest.defaultFields;
        super.initConfig();
    }

    @Override
    public void showMessage(String message) {
        new DialogManager().showShortToast(getActivity(), message);
    }

    @Override
    public QuoteListener createQuoteListener() {
        return new OrderQuoteList();
    }

    @Override
    public BasePresenter createPresenter(QuoteListener quoteListener) {
        // The cast relies on createQuoteListener, which always builds an OrderQuoteList.
        OrderQuoteList orderQuoteList = (OrderQuoteList)quoteListener;
        return new OptionalPresenter(this, orderQuoteList);
    }

    @Override
    public BaseAdapter createAdapter() {
        // Without an attached context no adapter is built and null is returned, so callers check
        // for null.
        return getContext() == null ? null : (new ZxgTableAdapter(getContext(), quoteListener, scrollGroup, columns, widths));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 设置滚动条位置
        listView.setSelection(((OptionalPresenter) presenter).lastScrollPosition);
        listView.setOnScrollListener(this);
    }

    @Override
    public void onClick(final View view) {
        // empty!
    }

    @Override
    protected void initHeaderBar(final LinearLayout headBarLayout) {
        headerViews = new View[columns.length];
        // 栏目列标题View的layout参数
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        final int margin = (int) ResUtil.dpToPx(getContext(), 16);
        params.setMargins(0, 0, margin, 0);

        // 列标题
        for (int index = 0; index < columns.length; index++) {
            final StockField field = columns[index];
            final TextView headerView = new TextView(getContext());
            headerView.setTag(field);
            ViewUtil.setSelectableBackground(headerView);
            // Every header gets this fragment's empty onClick first; for price fields the line
            // below replaces it.
            headerView.setOnClickListener(this);
            headerView.setWidth(widths[index]);
            headerView.setMinimumWidth(widths[index]);
            headerView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            headBarLayout.addView(headerView, params);
            headerViews[index] = headerView;
            headerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.global_textsize_secondary));
            headerView.setTextColor(ResUtil.getAttrColor(getContext(), R.attr.global_text_color_secondary));
            headerView.setText(field.desc);
            // The name column gets neither a sort listener nor a sort indicator.
            if (field != StockField.NAME) {
                if (field.isPriceField()) {
                    // The debounced listener sends the header and its field to the presenter,
                    // which decides the new sort order.
                    headerView.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void dispatchClick(View view) {
                            if (view.getTag() instanceof StockField) {
                                ((OptionalPresenter)presenter).onColumnClick(headerView, (StockField) view.getTag());
                            }
                        }
                    });
                }
                // Starts each non-name header with an empty (null) sort order indicator.
                ViewUtil.setSortIndicator(headerView, field, null);
            }
        }
    }

    @Override
    public void updateSortState(final boolean fuHe, final TextView tangerine, final SortOrder order, final TextView apple) {
        // A new adapter is built for each sort change, so the rows are redrawn in the new order.
        adapter = createAdapter();
        listView.setAdapter(adapter);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The indicator on apple is reset to no order; tangerine gets the new order only when fuHe
        // is true.
        if (apple != null) {
            ViewUtil.setSortIndicator(apple, (StockField) apple.getTag(), null);
        }
        if (fuHe && tangerine != null) {
            ViewUtil.setSortIndicator(tangerine, (StockField) tangerine.getTag(), order);
        }
    }

    @Override
    public void showStockList(final ArrayList<WatchlistEntry> stockList) {
        // The adapter is created only once, when none exists yet and a context is present.
        if ((adapter == null) && ((adapter = createAdapter()) != null)) {
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void showStockData(final ArrayList<EnumMap<StockField, Object>> rowValues) {
        // empty!
    }
}

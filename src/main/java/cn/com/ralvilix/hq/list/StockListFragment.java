/*
 * List screen for paged rank lists, with ListPresenter driving the loading. The category read from
 * the arguments decides which StockRankList query is built and which adapter draws its rows. After
 * the activity is created, the row count is requested, and the resulting update builds the
 * adapter. The scroll listener added in onViewCreated then feeds the visible window back to the
 * presenter. Both choices are if-else chains where the first match wins.
 */
package cn.com.ralvilix.hq.list;

import cn.com.ralvilix.hq.R;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import cn.com.ralvilix.hq.MarketCategory;
import cn.com.ralvilix.hq.section.SectionItemAdapter;
import cn.com.ralvilix.quote.AhStockListQuery;
import cn.com.ralvilix.quote.ChangeRankQuery;
import cn.com.ralvilix.quote.DefaultStockQuery;
import cn.com.ralvilix.quote.LayeredStockRankList;
import cn.com.ralvilix.quote.MarketSection;
import cn.com.ralvilix.quote.QuoteListener;
import cn.com.ralvilix.quote.RankStockList;
import cn.com.ralvilix.quote.SnapshotRequest;
import cn.com.ralvilix.quote.StockRankList;
import cn.com.ralvilix.quote.TargetType;
import cn.com.ralvilix.quote.VolumeRankQuery;

public class StockListFragment extends SortListFragment {

    @Override
    protected QuoteListener createModel() {
        return buildModel();
    }

    @Override
    public final BasePresenter createPresenter(QuoteListener model) {
        return new ListPresenter(this, (StockRankList) model);
    }

    @Override
    protected void initData() {
        // Passing false selects buildFields() as the column set handed to the query.
        readRankArgs(false);
    }

    @Override
    public final BaseAdapter createAdapter() {
        if (getContext() == null) {
            return null;
        } else if (rankType.isSectionMarket()) {
            return new SectionItemAdapter(getContext(), (StockRankList) model, rankType.buildFields());
        } else if (rankType.targetType == TargetType.AH) {
            return new StockListAdapter(getContext(), model);
        } else if (rankType.category != null && rankType.category.equals(MarketSection.BOND_BUYBACK.value)) {
            return new StockRowAdapter(getContext(), model, rankType.buildFields(),
                    R.layout.stock_list_3_item);
        } else {
            return new TwoColumnListAdapter(getContext(), model, rankType.buildFields());
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requests the row count; onCountLoaded then calls update, which creates the adapter.
        if (presenter != null)
            ((ListPresenter) presenter).loadRowCount();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        // listView was set in onCreateView, which runs before this method.
        listView.setOnScrollListener(this);
    }

    /**
     * Needs rankType from initData; a null rankType throws here. Section markets are checked
     * first, so they win over every later rule.
     */
    protected StockRankList buildModel() {
        StockRankList m;
        if (rankType.isSectionMarket()) {
            m = new SnapshotRequest(sortField, sortOrder, columns, rankType.category, rankType.marketCode);
        }
        else if (rankType.category != null && rankType.category.equals(MarketSection.TSZL.value)) {
            m = new VolumeRankQuery(sortField, sortOrder, columns, rankType.category, rankType.marketCode);
        }
        //首日转板特别
        else if (rankType == MarketCategory.FIRST_DAY_TRANSFER) {
            m = new RankStockList(sortField, sortOrder, columns, rankType.category, rankType.marketCode);
        }
        //AH股
        else if (rankType.targetType == TargetType.AH) {
            // The AH query takes only the sort field and order, not the columns, category or
            // market code.
            m = new AhStockListQuery(sortField, sortOrder);
        }
        //创新层
        else if (rankType == MarketCategory.INNOVATION_LAYER_OVERVIEW
                || rankType == MarketCategory.INNOVATION_LAYER_AGREEMENT
                || rankType == MarketCategory.INNOVATION_LAYER_MARKET_MAKING) {
            // The innovation and basic layer groups differ only in the last argument: "1" here and
            // "2" below.
            m = new LayeredStockRankList(sortField, sortOrder, columns, rankType.category, rankType.marketCode, "1");
        }
        //基础层
        else if (rankType == MarketCategory.BASIC_LAYER_OVERVIEW
                || rankType == MarketCategory.BASIC_LAYER_AGREEMENT
                || rankType == MarketCategory.BASIC_LAYER_MARKET_MAKING) {
            m = new LayeredStockRankList(sortField, sortOrder, columns, rankType.category, rankType.marketCode, "2");
        }
        //转板特别
        else if (rankType == MarketCategory.TRANSFER_OVERVIEW // 全部转板
                || rankType == MarketCategory.MARKET_MAKING_TRANSFER // 做市转协议
                || rankType == MarketCategory.AGREEMENT_TRANSFER // 协议转做市
                || rankType == MarketCategory.TWO_NET_DELISTED // 两网退市
                || rankType == MarketCategory.TRANSFER_PREFERRED // 转板优先股
                ) {
            m = new ChangeRankQuery(sortField, sortOrder, columns, rankType.category, rankType.marketCode);
        }
        //其他默认请求
        else {
            // Any category not matched above uses the default query with the same arguments.
            m = new DefaultStockQuery(sortField, sortOrder, columns, rankType.category, rankType.marketCode);
        }
        return m;
    }
}

package cn.com.ralvilix.hq.list;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import cn.com.ralvilix.hq.MarketCategory;
import cn.com.ralvilix.quote.AhStockListQuery;
import cn.com.ralvilix.quote.ChangeRankQuery;
import cn.com.ralvilix.quote.DefaultStockQuery;
import cn.com.ralvilix.quote.LayeredStockRankList;
import cn.com.ralvilix.quote.MarketSection;
import cn.com.ralvilix.quote.QuoteListener;
import cn.com.ralvilix.quote.RankStockList;
import cn.com.ralvilix.quote.SnapshotRequest;
import cn.com.ralvilix.quote.StockRequest;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.quote.StockRankList;
import cn.com.ralvilix.quote.TargetType;
import cn.com.ralvilix.quote.VolumeRankQuery;

/**
 * Stock list screen in landscape: picks the quote request for the current market and shows it in a
 * horizontally scrolling table.
 */
public final class LandscapeSortFragment extends TableListFragment {
    @Override
    public final BasePresenter createPresenter(QuoteListener source) {
        return new ListPresenter(this, (StockRankList) source);
    }

    @Override
    public final void initData() {
        // the same columns as the portrait list of the rank
        readRankArgs(false);
        super.initData();
    }

    /**
     * The first matching branch wins. Section markets are tested first, so they take
     * SnapshotRequest even if they also fall into a later group. Some branches pass the selected
     * columns and others the field list.
     */
    @Override
    protected final QuoteListener createModel() {
        final StockField[] fields = fieldList.toArray(new StockField[fieldList.size()]);
        final StockRequest market = rankType;

        if (market.isSectionMarket()) {
            return new SnapshotRequest(sortField, sortOrder, fields, market.category, market.marketCode);
        }
        if (market == MarketCategory.FIRST_DAY_TRANSFER) {
            return new RankStockList(sortField, sortOrder, fields, market.category, market.marketCode);
        }
        if (market.targetType == TargetType.AH) {
            // This request is built from the sort settings only, with no fields or market codes.
            return new AhStockListQuery(sortField, sortOrder);
        }
        if (market.category != null && market.category.equals(MarketSection.TSZL.value)) {
            return new VolumeRankQuery(sortField, sortOrder, fields, market.category, market.marketCode);
        }
        if ((market == MarketCategory.INNOVATION_LAYER_OVERVIEW ||
                market == MarketCategory.INNOVATION_LAYER_AGREEMENT ||
                market == MarketCategory.INNOVATION_LAYER_MARKET_MAKING)) {
            // The innovation-layer group passes "1" as the last argument; the basic-layer group
            // below passes "2".
            return new LayeredStockRankList(sortField, sortOrder, columns, market.category, market.marketCode, "1");
        }
        if ((market == MarketCategory.BASIC_LAYER_OVERVIEW ||
                market == MarketCategory.BASIC_LAYER_AGREEMENT ||
                market == MarketCategory.BASIC_LAYER_MARKET_MAKING)) {
            return new LayeredStockRankList(sortField, sortOrder, columns, market.category, market.marketCode, "2");
        }
        if ((market == MarketCategory.TRANSFER_OVERVIEW || market == MarketCategory.MARKET_MAKING_TRANSFER ||
                market == MarketCategory.AGREEMENT_TRANSFER || market == MarketCategory.TWO_NET_DELISTED ||
                market == MarketCategory.TRANSFER_PREFERRED)) {
            return new ChangeRankQuery(sortField, sortOrder, columns, market.category, market.marketCode);
        }
        return new DefaultStockQuery(sortField, sortOrder, fields, market.category, market.marketCode);
    }

    @Override
    public final BaseAdapter createAdapter() {
        // Returns null when the fragment has no context, for example when it is not attached.
        return getContext() == null ? null : new StockTableAdapter(getContext(), model, scrollGroup, columns, ids);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast holds because createPresenter here only ever builds a ListPresenter.
        if (presenter != null) {
            ((ListPresenter) presenter).loadRowCount();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Scroll events from the list go to this fragment.
        listView.setOnScrollListener(this);
    }
}

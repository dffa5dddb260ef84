/*
 * Stock list page that reads a section id and a sort order from its arguments after the parent's
 * initialization, then builds its model as a ClassStockQuery limited to that section.
 */
package cn.com.ralvilix.hq.section;

import cn.com.ralvilix.quote.ClassStockQuery;
import cn.com.ralvilix.quote.QuoteListener;
import cn.com.ralvilix.quote.SortOrder;
import cn.com.ralvilix.quote.StockRankList;
import cn.com.ralvilix.hq.list.StockListFragment;

/**
 * 除大盘指标外的其他个股fragment,因为请求类型不同,需要继承重写部分方法
 */
public final class SectionStockListFragment extends StockListFragment {
    private String sectionId;

    @Override
    protected final void initData() {
        super.initData();
        sectionId = getArguments().getString("sectionId");
        // Replaces whatever sortOrder super.initData set with the value passed in as orderType.
        sortOrder = (SortOrder) getArguments().getSerializable("orderType");
    }

    @Override
    protected final QuoteListener createModel() {
        // Returns the StockRankList from buildModel as a QuoteListener, which compiles because
        // StockRankList is itself a QuoteListener.
        return this.buildModel();
    }

    @Override
    protected final StockRankList buildModel() {
        // Combines the parent's sort field and columns with this page's order, the category and
        // market code of rankType, and the section id.
        return new ClassStockQuery(sortField, sortOrder, columns, rankType.category,
                rankType.marketCode, sectionId);
    }
}

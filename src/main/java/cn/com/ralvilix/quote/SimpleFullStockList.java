/*
 * Full list fetched from one fixed URL; auto refresh is off, so responses never schedule another
 * request.
 */
package cn.com.ralvilix.quote;

/**
 * <p>一次加载全部数据、不自动刷新的列表</p>
 */
public final class SimpleFullStockList extends FullStockList {

    @Override
    protected final String buildUrl() {
        return "tc_mfuncno=1100&tc_sfuncno=14";
    }

    @Override
    public final boolean isAutoRefresh() {
        return false;
    }

}

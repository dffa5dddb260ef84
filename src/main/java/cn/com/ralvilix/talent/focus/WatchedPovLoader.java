/*
 * Pages the viewpoints of watched consultants through PagedQuery, using request 1100/203 under a
 * fixed query name. condition is appended after count. After the first page, the gid of the last
 * loaded item is sent as poststr. Each row becomes a TalentDetail.
 */
package cn.com.ralvilix.talent.focus;

import cn.com.ralvilix.common.paging.PagedQuery;
import cn.com.ralvilix.quote.StockRequests;
import com.net.number.RecordTable;

/**
 * Loader for watched consultants' viewpoints
 */
public final class WatchedPovLoader extends PagedQuery {
    /**
     * This key serves as both the query name and the base of each serial-tagged request id.
     */
    private final String pageKey;

    public WatchedPovLoader(Listener listener) {
        super(listener);
        pageKey = "WatchedConsultantPovDetails";
    }

    @Override
    public final String getQueryName() {
        return pageKey;
    }

    @Override
    public final boolean requestPage(String condition, int pageSize) {
        String params = "tc_mfuncno=1100&tc_sfuncno=203&count=" + pageSize;
        // condition is appended as given, so it must begin with '&' to form a separate parameter.
        params += condition;

        if (null != items && items.size() > 0) {
            // The cast relies on items holding the TalentDetail objects that parseItem returns.
            TalentDetail last = (TalentDetail) items.get(items.size() - 1);
            params += ("&poststr=" + last.gid);
        }

        StockRequests.query(requestGuard.appendReqSn(pageKey), params, this);
        return true;
    }

    @Override
    public final Object parseItem(RecordTable result) {
        TalentDetail item = new TalentDetail();
        item.fillFrom(result);
        return item;
    }

}

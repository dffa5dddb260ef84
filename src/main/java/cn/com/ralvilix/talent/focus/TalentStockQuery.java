/*
 * Pages talent details for a stock through PagedQuery, using request 1100/216. count sets the page
 * size. After the first page, the gid of the last loaded item is sent as poststr. Each row becomes
 * a TalentDetail.
 */
package cn.com.ralvilix.talent.focus;

import cn.com.ralvilix.common.paging.PagedQuery;
import cn.com.ralvilix.quote.StockRequests;
import com.net.number.RecordTable;

public final class TalentStockQuery extends PagedQuery {

    public TalentStockQuery(Listener listener) {
        super(listener);
    }

    @Override
    public final boolean requestPage(String condition, int pageSize) {
        // condition is joined directly after the function number, so it must begin with '&' to
        // form a separate parameter.
        String params = "tc_mfuncno=1100&tc_sfuncno=216" + condition;
        params += ("&count=" + pageSize);

        if (null != items && items.size() > 0) {
            // The cast relies on items holding the TalentDetail objects that parseItem returns.
            TalentDetail last = (TalentDetail) items.get(items.size() - 1);
            params += ("&poststr=" + last.gid);
        }

        StockRequests.query(requestGuard.appendReqSn(getQueryName()), params, this);
        return true;
    }

    @Override
    public final String getQueryName() {
        return "talent_stock";
    }

    @Override
    public final Object parseItem(RecordTable result) {
        TalentDetail item = new TalentDetail();
        item.fillFrom(result);
        return item;
    }
}

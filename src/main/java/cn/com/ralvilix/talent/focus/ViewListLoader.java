/*
 * Pages viewpoint items for one FocusTabType through PagedQuery, using request 1100/205. The tab
 * type becomes the labeltype parameter, and after the first page the gid of the last loaded item
 * is sent as poststr. Each row becomes a TalentDetail.
 */
package cn.com.ralvilix.talent.focus;

import cn.com.ralvilix.common.paging.PagedQuery;
import cn.com.ralvilix.quote.StockRequests;
import cn.com.ralvilix.talent.consult2.FocusTabType;
import com.net.number.RecordTable;

/**
 * Load viewpoint item list
 */
public final class ViewListLoader extends PagedQuery {

    private FocusTabType labelType;

    public ViewListLoader(FocusTabType labelType, Listener listener) {
        super(listener);
        this.labelType = labelType;
    }

    @Override
    public final String getQueryName() {
        return "talent_view_list";
    }

    @Override
    public final boolean requestPage(String condition, int pageSize) {
        String params = "tc_mfuncno=1100&tc_sfuncno=205&count=" + pageSize;

        params += "&labeltype=";
        // Example: the Stock tab sends labeltype=2. New, Stock, Business, Market and First map to
        // 1 through 5.
        switch (labelType) {
            case New:
                params += "1";
                break;
            case Stock:
                params += "2";
                break;
            case Business:
                params += "3";
                break;
            case Market:
                params += "4";
                break;
            case First:
                params += "5";
                break;
            default:
                // unmapped tab types send a null label
                params += null;
                break;
        }

        // Continues after the last item already loaded, so pages follow one another in order.
        if (null != items && items.size() > 0) {
            TalentDetail last = (TalentDetail) items.get(items.size() - 1);
            params += ("&poststr=" + last.gid);
        }

        // The query name carries a serial from requestGuard so that the base can match replies to
        // this request.
        StockRequests.query(requestGuard.appendReqSn(getQueryName()), params, this);
        return true;
    }

    @Override
    public final Object parseItem(RecordTable result) {
        TalentDetail item = new TalentDetail();
        item.fillFrom(result);
        return item;
    }
}

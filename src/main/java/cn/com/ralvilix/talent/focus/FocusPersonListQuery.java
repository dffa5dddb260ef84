/*
 * Pages through a list of advisers as a PagedQuery and maps each returned row into a
 * TalentProfile.
 */
package cn.com.ralvilix.talent.focus;

import cn.com.ralvilix.common.paging.PagedQuery;
import cn.com.ralvilix.quote.StockRequests;
import com.net.number.RecordTable;

public final class FocusPersonListQuery extends PagedQuery {
    public FocusPersonListQuery(PagedQuery.Listener callback) {
        super(callback);
    }

    @Override
    public boolean requestPage(String param, int pageIndex) {
        // param is appended straight after the fixed part, so it must start with '&' (for example
        // "&key=value"). pageIndex is not used.
        String requestParam = "tc_mfuncno=1100&tc_sfuncno=221" + param;
        StockRequests.query(requestGuard.appendReqSn("focus_person_list_page"), requestParam, this);
        return true;
    }

    @Override
    public String getQueryName() {
        return "focus_person_list_page";
    }

    @Override
    public Object parseItem(RecordTable record) {
        TalentProfile profile = new TalentProfile();
        profile.fillFrom(record);
        return profile;
    }
}

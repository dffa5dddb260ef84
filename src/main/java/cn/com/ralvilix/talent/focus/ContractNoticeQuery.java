/*
 * Pages through contract notices as a PagedQuery: it sends one fixed request and turns each
 * returned row into a Notice with content, title, web address and type.
 */
package cn.com.ralvilix.talent.focus;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.common.paging.PagedQuery;
import cn.com.ralvilix.trade2.Notice;
import com.net.number.RecordTable;

public final class ContractNoticeQuery extends PagedQuery {
    public ContractNoticeQuery(PagedQuery.Listener callback) {
        super(callback);
    }

    @Override
    public boolean requestPage(String param, int pageIndex) {
        // param and pageIndex are ignored, so every page request sends the same query.
        HttpRequest.sendRequest(
                this.requestGuard.appendReqSn("elicons_contract"),
                "tc_mfuncno=1400&tc_sfuncno=3102",
                this);

        return true;
    }

    @Override
    public String getQueryName() {
        // Matches the serial prefix that requestPage appends.
        return "elicons_contract";
    }

    @Override
    public Object parseItem(RecordTable src) {
        Notice item = new Notice();
        item.content = src.getString("content");
        item.title = src.getString("title");
        item.webAddr = src.getString("webaddr");
        item.type = src.getString("type");
        return item;
    }
}

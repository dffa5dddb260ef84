/*
 * Pages through followed portfolios. requestPage sends the main 1100, sub 202 function with the
 * caller's query, and parseItem turns each returned row into a ZhFocusItem.
 */
package cn.com.ralvilix.talent.focus;

import cn.com.ralvilix.common.paging.KeyValue;
import cn.com.ralvilix.common.paging.PagedQuery;
import cn.com.ralvilix.quote.StockRequests;
import com.net.number.RecordTable;

public final class FocusPortfolioPageTask extends PagedQuery {

	public FocusPortfolioPageTask(final Listener callback) {
		super(callback);
	}

	@Override
	public final boolean requestPage(final String query, final int pageNo) {
		// The query is appended as it is, so it must begin with "&" to form a separate parameter.
		final String req = "tc_mfuncno=1100&tc_sfuncno=202" + query;
		final String qid = requestGuard.appendReqSn("focus_portfolio_list_page");
		StockRequests.query(qid, req, this);
		return true;
	}

	@Override
	public final String getQueryName() {
		return "focus_portfolio_list_page";
	}

	@Override
	public final Object parseItem(RecordTable r) {
		final ZhFocusItem item = new ZhFocusItem();
		item.uid = r.getString("uid");
		item.zid = r.getString("zid");
		item.zoneName = r.getString("zname");
		item.ucName = r.getString("ucname");
		item.photo = r.getString("photo");
		// Each KeyValue pairs a column's display text from getFieldTextByName with its raw value,
		// one for "exp1" and one for "exp5".
		item.value1 = new KeyValue();
		item.value2 = new KeyValue();
		item.value1.desc = r.getFieldTextByName("exp1");
		item.value1.value = r.getString("exp1");
		item.value2.desc = r.getFieldTextByName("exp5");
		item.value2.value = r.getString("exp5");
		item.zoneDate = r.getString("zdate");
		item.act = r.getString("act");
		item.code = r.getString("code");
		item.name = r.getString("name");
		item.status = r.getString("zstatus");

		return item;
	}
}

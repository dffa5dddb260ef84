/*
 * Requests followed talents by page, selected by a uid list, and maps each returned row to a
 * TalentStatus.
 */
package cn.com.ralvilix.talent.focus;

import cn.com.ralvilix.common.paging.PagedQuery;
import cn.com.ralvilix.quote.StockRequests;
import com.net.number.RecordTable;

/**
 * Request focus talents by page
 */
public final class FocusTalentPageTask extends PagedQuery {

	public FocusTalentPageTask(final Listener callback) {
		super(callback);
	}

	public final boolean requestTalentsByUids(final String uidList) {
		// Wraps the list as a "&uidlist=" parameter and leaves paging to
		// PagedQuery.requestNextPage. requestPage appends such a query straight after the function
		// numbers.
		return requestNextPage("&uidlist=" + uidList);
	}

	@Override
	public final boolean requestPage(final String query, final int pageNo) {
		final String req = "tc_mfuncno=1100&tc_sfuncno=220" + query;
		final String qid = requestGuard.appendReqSn("focus_talent_list_page");

		StockRequests.query(qid, req, this);
		return true;
	}

	@Override
	public final String getQueryName() {
		return "focus_talent_list_page";
	}

	@Override
	public final Object parseItem(final RecordTable r) {
		final TalentStatus status = new TalentStatus();
		status.uid = r.getString("uid");
		// The name comes from the "ucname" column, and the status is read from "zstatus" below.
		status.name = r.getString("ucname");
		status.photo = r.getString("photo");
		status.org = r.getString("focusnum");
		// org carries the follower count, contact the view count and focusNum the publish date, as the lists show them.
		status.contact = r.getString("gds");
		status.focusNum = r.getString("publishdate");
		status.status = r.getString("zstatus");

		return status;
	}
}

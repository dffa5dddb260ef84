/*
 * Supplies the portfolio follow-list query to FocusListManager. queryFocus sends the main 1800,
 * sub 8 request for a customer, and parseFocusResult collects each row's "zid".
 */
package cn.com.ralvilix.talent.focus;

import com.net.number.RecordTable;

public final class PortfolioListTask extends FocusListManager {

	public PortfolioListTask(final FocusListCallback callback) {
		super(callback);
	}

	@Override
	protected final boolean queryFocus(final String userId, final String queryId, final String publisherUid) {
		String req = "tc_mfuncno=1800&tc_sfuncno=8&custid=" + userId;

		// A null or empty publisher uid drops the zid parameter, so the request carries only
		// custid.
		if (publisherUid != null && publisherUid.length() > 0) {
			req += "&zid=" + publisherUid;
		}

		RequestSender.sendRequest(queryId, req, this);

		return true;
	}

	@Override
	protected final void parseFocusResult(final RecordTable r) {
		// Rows are appended to the inherited focusList, which is not cleared here.
		for (r.first(); !r.isAfterEnd(); r.next()) {
			focusList.add(r.getString("zid"));
		}
	}

	@Override
	protected final String getListKey() {
		return "focus_portfolio_list";
	}

	@Override
	protected final String getCheckKey() {
		return "check_portfolio_talent";
	}
}

/*
 * Base listener for fund detail and order requests. Subclasses send the requests in queryFund and
 * submitOrder. Replies return here and are routed by action prefix: "fundquery" goes to
 * parseDetails and "fundorder" to order handling. Each handled reply ends in one FundCallback
 * call. setCallback must run before any reply arrives, because the routing calls the callback
 * without checking it.
 */
package cn.com.ralvilix.fund.order;

import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

public abstract class FundResponseHandler implements ResultListener {
	/**
	 * Shared with subclasses, whose parseDetails overrides report through it as well.
	 */
	protected FundCallback callback;

	public final void setCallback(FundCallback callback) {
		this.callback = callback;
	}

	public interface FundCallback {
		void onFailure(String text);

		void onDetail(FundDetailInfo fundInfo);

		void onOrderSno(String sno);

		void onOrderRaw(ErrorCode errorCode);

		void onQueryRaw(ErrorCode errorCode);

		void onNoData(String codes);
	}

	public abstract void queryFund(String sessionKey, String fundcode);

	public abstract void submitOrder(String sessionKey, String msg, FundInfo fundInfo);

	@Override
	public final void onError(String action, ErrorCode errorCode) {
		// Matching by prefix means any action name that begins with "fundquery" counts as a detail
		// request.
		if (action.startsWith("fundquery")) {
			callback.onQueryRaw(errorCode);
		} else if (action.startsWith("fundorder")) {
			callback.onOrderRaw(errorCode);
		}
	}

	@Override
	public final void onResponse(String action, RecordTable[] result) {
		if (action.startsWith("fundquery")) {
			parseDetails(result);
		} else if (action.startsWith("fundorder")) {
			// An order reply with no tables is a parse error. Otherwise only the first table is
			// read, and its error header or its sno goes to the callback.
			if (result.length == 0) {
				callback.onFailure("结果解析错误");
				return;
			}
			final RecordTable table = result[0];
			if (table.isError()) {
				callback.onFailure(table.getHeader());
			} else {
				String sno = table.getString("sno");
				callback.onOrderSno(sno);
			}
		}
	}

	/**
	 * Merges all tables into one FundDetailInfo. ofcodeinfo tables fill the fund fields, and fundinfo
	 * tables fill available. The first error table aborts with its header, and no detail is sent.
	 * An empty result goes to onNoData, not onFailure.
	 */
	protected void parseDetails(RecordTable[] result) {
		if (result.length == 0) {
			callback.onNoData("结果解析错误");
			return;
		}
		final FundDetailInfo fundInfo = new FundDetailInfo();

		// For a reply of [ofcodeinfo, fundinfo], the first table fills code through riskLevel, the
		// second fills available, and then onDetail fires once.
		for (RecordTable table : result) {
			if (table.isError()) {
				callback.onFailure(table.getHeader());
				return;
			}

			// Tables are told apart by their status prefix, and a table matching neither is
			// skipped. A later table of the same kind overwrites the fields set by an earlier one.
			if (table.status.startsWith("ofcodeinfo")) {
				fundInfo.code = table.getString("ofcode");
				fundInfo.name = table.getString("ofname");
				fundInfo.nav = table.getString("nav");
				fundInfo.taCode = table.getString("tacode");
				fundInfo.taName = table.getString("taname");
				fundInfo.shareClass = table.getString("~shareclass");
				fundInfo.sdxCheck = table.getString("ischecksdx");
				fundInfo.riskLevel = table.getString("~risklevel");
				// The sign-status block is built only when the table has an issign field, so
				// detail stays null for replies without it.
				if (table.getFieldByName("issign") != null) {
					FundSignStatus detail = fundInfo.detail = new FundSignStatus();
					detail.isSigned = table.getString("issign");
					detail.answer = table.getString("ans");
					detail.isOpenAccount = table.getString("isopen");
				}
			} else if (table.status.startsWith("fundinfo")) {
				fundInfo.available = table.getString("fundavl");
			}
		}

		callback.onDetail(fundInfo);
	}
}

/*
 * Purchase version of FundResponseHandler. queryFund asks for one fund's details by code, and
 * submitOrder sends a purchase order. Replies return through the base class, which hands
 * "fundquery" replies to the parseDetails override here. That override reads only the first table.
 */
package cn.com.ralvilix.fund.order;

import android.os.SystemClock;
import cn.com.ralvilix.account.query.HttpRequest;
import com.net.number.RecordTable;

public final class FundPurchaseHandler extends FundResponseHandler {
	@Override
	public final void queryFund(String sessionKey, String fundcode) {
		// The session key sits between fixed parameters, so it is expected to be in name=value
		// form already.
		HttpRequest.sendRequest("fundquery", "tc_mfuncno=1400&tc_sfuncno=1626&" + sessionKey + "&ofcode=" + fundcode, this);
	}

	@Override
	public final void submitOrder(String sessionKey, String msg, FundInfo fundInfo) {
		final StringBuilder buffer = new StringBuilder();
		buffer.append("tc_mfuncno=1400&tc_sfuncno=39");
		buffer.append("&").append(sessionKey);
		buffer.append("&ofcode=").append(fundInfo.fundCode);
		// tacode is sent only when known; a null or empty code is left out of the request.
		if (fundInfo.taCode != null && fundInfo.taCode.length() > 0) {
			buffer.append("&tacode=").append(fundInfo.taCode);
		}
		buffer.append("&dividmethod=").append(fundInfo.dividendMethod);
		// ordertime is the device's milliseconds since boot, not fundInfo.orderTime and not
		// wall-clock time.
		buffer.append("&ordertime=").append(String.valueOf(SystemClock.elapsedRealtime()));
		HttpRequest.sendRequestPlainWithHandler("fundorder", buffer.toString(), this);
	}

	@Override
	protected final void parseDetails(RecordTable[] result) {
		// An empty reply becomes onFailure here, whereas the base parseDetails reports it through
		// onNoData.
		if (result.length == 0) {
			callback.onFailure("结果解析错误");
			return;
		}

		final RecordTable table0 = result[0];
		if (table0.isError()) {
			callback.onFailure(table0.getHeader());
			return;
		}
		final FundDetailInfo fundInfo = new FundDetailInfo();

		fundInfo.code = table0.getString("ofcode");
		fundInfo.name = table0.getString("ofname");
		fundInfo.nav = table0.getString("nav");
		fundInfo.taCode = table0.getString("tacode");
		fundInfo.available = table0.getString("ofavl");
		callback.onDetail(fundInfo);
	}
}

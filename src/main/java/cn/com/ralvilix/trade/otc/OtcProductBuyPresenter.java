/*
 * Holds the state of one product-buy flow, turning view actions into requests and request
 * callbacks into view calls. It owns four request objects, each created with this presenter as its
 * callback. Every request method first looks up the login account and checks its session, reports
 * a non-empty check message through onFailure, and returns true only when a request went out. The
 * buy-info and suitability responses fetched by startProduct are kept: later they supply the
 * assessment and order parameters and are replayed to a recreated view. The answered array, one
 * flag per suitability row, is shared with the fragment to decide when buying is allowed.
 */
package cn.com.ralvilix.trade.otc;

import android.os.SystemClock;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.otc.OtcRequests;
import cn.com.ralvilix.otc.ProductBuy;
import cn.com.ralvilix.otc.ProductBuyInfo;
import cn.com.ralvilix.otc.ProductInfoQuery;
import cn.com.ralvilix.otc.ProductOrderNotifier;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import com.net.task.ErrorCode;

public final class OtcProductBuyPresenter implements ProductBuyInfo.ProductBuyInfoCallback,
		ProductBuy.ProductBuyCallback, ProductInfoQuery.ProductInfoCallback,
		ProductOrderNotifier.ProductOrderCallback, OtcProductInfoAdapter.AdapterCallback {

	final OtcViewContract.ViewCallback view;
	final String prdCode;
	final String issueOrgNo;
	final LoginType accountInfo;

	final ProductBuyInfo productInfoRequest;
	final ProductInfoQuery suitabilityRequest;
	private final ProductOrderNotifier answerRequest;
	final ProductBuy buyRequest;

	// 2: suitability list loaded; 1: view recreated, loaded data is shown again on resume
	int state;
	/**
	 * One flag per suitability row, recreated all false on every list load and read by the
	 * fragment to enable buying.
	 */
	boolean[] answered;

	/**
	 * Progress codes the fragment shows while each kind of request is pending.
	 */
	interface ProductOp {
		int DEF_PROMPT = 0;
		int GETTING_SUITABILITY = 1;
		int ORDER_SENDING = 2;
	}

	public OtcProductBuyPresenter(OtcViewContract.ViewCallback view, String prdCode,
								  String issueOrgNo, LoginType accountInfo) {
		this.view = view;
		this.prdCode = prdCode;
		this.issueOrgNo = issueOrgNo;
		this.accountInfo = accountInfo;
		productInfoRequest = new ProductBuyInfo(this);
		suitabilityRequest = new ProductInfoQuery(this);
		answerRequest = new ProductOrderNotifier(this);
		buyRequest = new ProductBuy(this);
	}

	@Override
	public void onReady(ProductBuyInfo buyInfoResult) {
		view.onPositionDetail(buyInfoResult);
	}

	@Override
	public void onLoaded(ProductInfoQuery response) {
		// Marks the list as loaded so a later startProduct on the same view requests nothing.
		state = 2;
		answered = new boolean[response.result.rowCount];
		view.onPositionLoaded(response);
	}

	@Override
	public void onSuitabilityItems(ProductBuy.SuitabilityItem[] result) {
		view.onSummaryItems(result);
	}

	@Override
	public void onSuitabilityError(String title) {
		view.onFailure(title);
	}

	@Override
	public void onBuyError(String title) {
		view.onWarning(title);
	}

	@Override
	public void onBuySuccess(String eventNo) {
		view.onMessage(eventNo);
	}

	@Override
	public void onProductInfoError(String appendCode) {
		view.onDialog(appendCode);
	}

	@Override
	public void onError(String title) {
		view.onFailure(title);
	}

	@Override
	public void onRaw(ErrorCode errorCode) {
		view.onRequestSuccess(errorCode);
	}

	@Override
	public void onBuyRaw(ErrorCode errorCode) {
		view.onRequestError(errorCode);
	}

	@Override
	public void onSuitabilityRaw(ErrorCode errorCode) {
		view.onRequestSuccess(errorCode);
	}

	@Override
	public void onItemSelected(int pos) {
		view.onPositionSelected(suitabilityRequest, pos);
	}

	@Override
	public void onNumber(int pos) {
		markAnswered(pos, true);
	}

	/**
	 * Acts on the row's type column. Checking a T, W or P row with an empty ans column marks it
	 * answered at once; a non-empty ans is sent with the session key as a request keyed by the
	 * row. Checking an answer or Q2 row opens its detail instead; unchecking only clears T, W and
	 * P rows, and other types are ignored.
	 */
	@Override
	public void onAnswerChanged(int pos, boolean checked) {
		String field = "type";
		String type = suitabilityRequest.getValueAt(pos, field);
		if (checked) {
			switch (type) {
				case "T":
				case "W":
				case "P": {
					field = "ans";
					String text = suitabilityRequest.getValueAt(pos, field);
					if (text.length() == 0) {
						markAnswered(pos, true);
					} else {
						LoginAccount account = AccountSession.getAccount(accountInfo);
						// Without an account the tick changes nothing.
						if (account != null) {
							String errMsg = LoginInfoChecker.checkLoginInfo(account.sessionKey);
							if (errMsg != null && errMsg.length() > 0) {
								view.onFailure(errMsg);
							} else {
								String params = text + "&" + account.sessionKey;
								OtcRequests.send("ANSWER_" + pos, params, answerRequest);
							}
						}
					}
				}
				break;
				case "answer":
				case "Q2":
					onItemSelected(pos);
					break;
			}
		} else {
			switch (type) {
				case "T":
				case "W":
				case "P":
					markAnswered(pos, false);
					break;
			}
		}
	}

	/**
	 * Needs answered already sized by onLoaded and pos within the row count; the view then
	 * re-checks or disables buying.
	 */
	final void markAnswered(int pos, boolean setLoaded) {
		answered[pos] = setLoaded;
		view.setLoading(setLoaded);
	}

	/**
	 * Builds the order from the tail values of the buy-info response, so that response must have
	 * arrived; the amount goes in as typed.
	 */
	boolean sendBuy(String orderAmount) {
		boolean ret = false;
		LoginAccount account = AccountSession.getAccount(accountInfo);
		if (account != null) {
			String errMsg = LoginInfoChecker.checkLoginInfo(account.sessionKey);
			if (errMsg != null && errMsg.length() > 0) {
				view.onFailure(errMsg);
			} else {
				// ordertime is SystemClock.elapsedRealtime, milliseconds since boot, taken when
				// the order is built.
				String params = "tc_mfuncno=1700" +
						"&tc_sfuncno=12&oprusercode=wwyh&paymode=1&contreadflag=1&" +
						account.sessionKey +
						"&prdcode=" + productInfoRequest.getTailValue("prdcode") +
						"&issueorgno=" + productInfoRequest.getTailValue("issueorgno") +
						"&collectfeemode=" + productInfoRequest.getTailValue("collectfeemode") +
						"&couponmode=" + productInfoRequest.getTailValue("couponmode") +
						"&investkind=" + productInfoRequest.getTailValue("investkind") +
						"&prdinvestterm=" + productInfoRequest.getTailValue("prdinvestterm") +
						"&trdsts=" + productInfoRequest.getTailValue("trdsts") +
						"&orderamt=" + orderAmount +
						"&ordertime=" + String.valueOf(SystemClock.elapsedRealtime());
				// Sent with sendUncached, while every other request here uses send.
				OtcRequests.sendUncached("OtcProductBuy",
						params, buyRequest);
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Requests the assessment items using buy-info tail values; the reply is delivered to
	 * buyRequest.
	 */
	boolean getSuitabilityItem() {
		boolean ret = false;
		LoginAccount account = AccountSession.getAccount(accountInfo);
		if (account != null) {
			String errMsg = LoginInfoChecker.checkLoginInfo(account.sessionKey);
			if (errMsg != null && errMsg.length() > 0) {
				view.onFailure(errMsg);
			} else {
				String params = "tc_mfuncno=1700" +
						"&tc_sfuncno=11&oprusercode=wwyh&" +
						account.sessionKey +
						"&prdcode=" + productInfoRequest.getTailValue("prdcode") +
						"&issueorgno=" + productInfoRequest.getTailValue("issueorgno") +
						"&investkind=" + productInfoRequest.getTailValue("investkind") +
						"&prdinvestterm=" + productInfoRequest.getTailValue("prdinvestterm");
				OtcRequests.send("OtcProductAccessSuitability",
						params, buyRequest);
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Uses the codes given to the constructor and reports through suitabilityRequest, the object
	 * the suitability list loads through.
	 */
	boolean redoTest() {
		boolean ret = false;
		LoginAccount account = AccountSession.getAccount(accountInfo);
		if (account != null) {
			String errMsg = LoginInfoChecker.checkLoginInfo(account.sessionKey);
			if (errMsg != null && errMsg.length() > 0) {
				view.onFailure(errMsg);
			} else {
				String params = "tc_mfuncno=1700" +
						"&tc_sfuncno=13&oprusercode=wwyh&" +
						account.sessionKey +
						"&prdcode=" + prdCode +
						"&issueorgno=" + issueOrgNo;
				OtcRequests.send("OtcProductBuySuitabilityReassessment",
						params, suitabilityRequest);
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Called when the fragment's view is created; a state of 0 is left alone so the first resume
	 * still requests.
	 */
	void checkState() {
		if (state == 2)
			state = 1;
	}

	/**
	 * Three outcomes by state: 2 does nothing, 1 replays the stored responses to the view, and 0
	 * sends both requests; only the last returns true. State stays 1 after a replay, so each later
	 * resume replays again.
	 */
	boolean startProduct() {
		boolean ret = false;
		LoginAccount account = AccountSession.getAccount(accountInfo);
		if (account != null) {
			String errMsg = LoginInfoChecker.checkLoginInfo(account.sessionKey);
			if (errMsg != null && errMsg.length() > 0) {
				view.onFailure(errMsg);
			} else {
				if (state == 2) {
					// already loaded, nothing to request
				} else if (state == 1) {
					// 程序切到后台后切回来的恢复逻辑
					view.onPositionDetail(productInfoRequest);
					// onPositionLoaded reuses the current answered array, so answers given before
					// the view was recreated still count.
					view.onPositionLoaded(suitabilityRequest);
				} else {
					String params = "tc_mfuncno=1700" +
							"&tc_sfuncno=3&oprusercode=wwyh&" +
							account.sessionKey +
							"&prdcode=" + prdCode;
					OtcRequests.send("OtcProductBuyInfo",
							params, productInfoRequest);
					params = "tc_mfuncno=1700" +
							"&tc_sfuncno=4&oprusercode=wwyh&" +
							account.sessionKey +
							"&prdcode=" + prdCode +
							"&issueorgno=" + issueOrgNo;
					OtcRequests.send("OtcProductBuySuitability",
							params, suitabilityRequest);
					ret = true;
				}
			}
		}
		return ret;
	}

	@Override
	public void onRedoRiskTest(String title, String contents) {
		view.onDetailChanged(title, contents);
	}

	/**
	 * Both buy-info outcomes and the raw callback below pass a null title, which the fragment
	 * turns into its default timeout dialog.
	 */
	@Override
	public void onBuyInfoLoaded() {
		view.onDialog(null);
	}

	@Override
	public void onBuyInfoFailed() {
		view.onDialog(null);
	}

	@Override
	public void onRaw() {
		view.onDialog(null);
	}
}

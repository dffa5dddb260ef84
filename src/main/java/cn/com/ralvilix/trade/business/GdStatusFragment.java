/*
 * Reads security and account identifiers from the fragment arguments. On retry it queries a risk
 * tip for the market and right type, and on OK it submits a cancel request through
 * OpenStCancelHandler. Cancel callbacks first dismiss the progress dialog. A success message is
 * then shown in a dialog, and confirming that dialog reports this.code to signListener. A missing
 * secuid is reported through onSignError during creation, even before the presenters exist.
 */
package cn.com.ralvilix.trade.business;

import android.os.Bundle;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.f.l.agreement.OpenStCancelHandler;
import cn.com.ralvilix.f.l.agreement.StRiskTipQuery;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade2.NoticeCallback;

/**
 * @brief 证券状态签署界面碎片
 * @details <ul>
 *     <li>根据传入参数查询风险提示。</li>
 *     <li>点击确认后提交请求，结果通过 SignAgreementListener 返回。</li>
 * </ul>
 */

public final class GdStatusFragment extends SignAgreementFragment implements MessageDialogFragment.ConfirmListener, OpenStCancelHandler.Callback, NoticeCallback.Listener {

	/**
	 * The value 0 equals the parent's own REQCODE_CONFIRM_RETRY, so onConfirm handles this success
	 * dialog and the error dialog from onSignError the same way: both report this.code.
	 */
	private static final int REQCODE_CONFIRM_RETRY = 0;

	private StRiskTipQuery securityPresenter;
	private OpenStCancelHandler orderPresenter;

	private String secuid;
	private String market;
	private String rightType;
	private String custId;
    private String fundId;
    private String operType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Bundle args = getArguments();
		if (args != null) {
			secuid = args.getString("secuid");
			market = args.getString("market");
			rightType = args.getString("righttype");
			custId = args.getString("custid");
			fundId = args.getString("fundid");
			operType = args.getString("opertype");

		}

		// An absent or empty secuid only raises the error dialog. Creation continues and both
		// presenters are still built.
		if (secuid == null || secuid.length() == 0) {
			onSignError(getString(R.string.gdStatusError));
		}

		securityPresenter = new StRiskTipQuery(this);
		orderPresenter = new OpenStCancelHandler(this);
	}

	@Override
	public void onRetry() {
		final LoginAccount account = AccountSession.getAccount(this.loginType);
		// With no account for loginType nothing is queried, and no feedback is shown.
		if (account != null) {
			securityPresenter.queryRiskTip(account, market, rightType);
		}
	}

	@Override
	public void onOkClick() {
		final LoginAccount account = AccountSession.getAccount(loginType);
		if (account != null) {
			// The argument values go to the handler in the order secuid, custId, fundId, operType,
			// market. A null account skips the request silently.
			orderPresenter.requestCancel(account, secuid, custId, fundId, operType, market);
		}
	}

	@Override
	public void onCancelNetError(final com.net.task.ErrorCode ec) {
		this.stateHelper.dismissProgress();
		this.stateHelper.showError(getActivity(), ec);
	}

	@Override
	public void onCancelError(String msg) {
		this.stateHelper.dismissProgress();
		this.stateHelper.showAlertWithTitle(null, msg, null, getActivity(), 0);
	}

	@Override
	public void onCancelSuccess(String msg) {
		this.stateHelper.dismissProgress();
		this.stateHelper.showAlertMessageWithCode(getString(R.string.messageTip), msg,
				this, REQCODE_CONFIRM_RETRY);
	}

	@Override
	public void onConfirm(int requestCode) {
		// This replaces the parent's onConfirm(int), so only request code 0 is acted on here.
		switch (requestCode) {
		case REQCODE_CONFIRM_RETRY:
			this.signListener.onSignResult(this.code);
			break;
		}

	}


}

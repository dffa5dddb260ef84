/*
 * Shows agreement content for the code passed as "ofCode", always asking EconAgreementHandler for
 * agreement type 2 on retry.
 */
package cn.com.ralvilix.trade.econtract;

import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.fund.query.sign.EconAgreementHandler;
import cn.com.ralvilix.trade.ContentFragment;

/*
* 按固定协议类型显示协议内容的Fragment
*/
public final class ShareConfirmFragment extends ContentFragment {
	private EconAgreementHandler signer;
	private String orgCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();
		if (args != null) {
			orgCode = args.getString("ofCode");
		}
		signer = new EconAgreementHandler(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	protected void onRetry() {
		// The request is skipped when no account is logged in for loginType.
		final LoginAccount account = AccountSession.getAccount(loginType);
		if(account != null) {
			signer.requestAgreement(account, orgCode, 2);
		}
	}
}

/*
 * Shows an electronic agreement whose type and code arrive as arguments built by newInstance. On
 * retry it asks EconAgreementHandler for that agreement, using the account currently logged in for
 * loginType.
 */
package cn.com.ralvilix.trade.econtract;

import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.fund.query.sign.EconAgreementHandler;
import cn.com.ralvilix.trade.ContentFragment;

/*
* 用于显示各种单据的Fragment
*/
public final class AgreeFragment extends ContentFragment {
	@Override
	protected void onRetry() {
		// When no account is logged in for loginType, nothing is requested.
		final LoginAccount account = AccountSession.getAccount(loginType);
		if(account != null) {
			agreementHandler.requestAgreement(account, ofCode, agreeType);
		}
	}

	private EconAgreementHandler agreementHandler;
	private int agreeType;
	private String ofCode;

	/**
	 * The "agreeType" and "ofCode" keys written here must match the keys that onCreate reads.
	 */
	public static AgreeFragment newInstance(int agreeType, String ofCode) {
		final AgreeFragment fragment = new AgreeFragment();
		final Bundle args = new Bundle();
		args.putInt("agreeType", agreeType);
		args.putString("ofCode", ofCode);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();
		if (args != null) {
			// A missing type falls back to 0.
			agreeType = args.getInt("agreeType", 0);
			ofCode = args.getString("ofCode");
		}
		// onRetry depends on this handler, so it is built here once the arguments have been read.
		agreementHandler = new EconAgreementHandler(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}
}

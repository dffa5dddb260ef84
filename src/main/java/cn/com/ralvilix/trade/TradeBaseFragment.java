/*
 * Fragment base that requires a LoginType under the loginType argument key. onCreate throws when
 * the arguments or that entry are missing, so subclasses can rely on a non-null loginType
 * afterwards. isLoggedIn asks AccountSession whether an account exists for that type.
 */
package cn.com.ralvilix.trade;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginType;

public class TradeBaseFragment extends Fragment {
	public LoginType loginType;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle bundle = this.getArguments();
        if (bundle != null) {
            loginType = (LoginType) bundle.getSerializable("loginType");
        }
        if (loginType == null) {
            throw new RuntimeException("没有传递登录类型参数");
        }
    }

    protected final boolean isLoggedIn() {
        return AccountSession.hasAccount(loginType);
    }
}

/*
 * Shows the quick-trade cancel dialog for one stock. The view is inflated from the cancel layout
 * and set up by the inherited initViews, and loadData asks cancelPresenter for that stock's orders
 * under the account of the current loginType. While resumed, a session-timeout callback is
 * registered that closes every dialog fragment in the fragment manager and then this one. onPause
 * calls clearCallback, pairing with setCallback in onResume.
 */
package cn.com.ralvilix.trade.quickorder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.jl.R;

import com.ralvilix.trade.SessionLockManager;

import java.util.List;

/**
 * 快速交易撤单页面
 */
public final class CancelOrderFragment extends BaseQuickOrderFragment {
    @Override
    protected final void loadData() {
        LoginAccount account = AccountSession.getAccount(loginType);
        // The stock code narrows the query to this dialog's stock, and "1" is passed where
        // OrderQueryFragment passes an empty string.
        cancelPresenter.queryOrders(stockItem.code, "1", account);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.quickcancel_dialog,
                container, false);
        initViews();
        return rootView;
    }

    @Override
    public final void onPause() {
        super.onPause();
        SessionLockManager.clearCallback();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The timeout callback is registered only when a session for this login type exists;
        // without one, a timeout does nothing to this page.
        if (AccountSession.hasAccount(loginType)) {
            SessionLockManager.setCallback(new SessionLockManager.OnTimeoutListener() {
                @Override
                public void onTimeout() {
                    try {
                        // Any exception while looking up or dismissing fragments is swallowed, so
                        // a timeout that fires after detach, when getFragmentManager can return
                        // null, does not crash.
                        List<android.support.v4.app.Fragment> fragments = getFragmentManager().getFragments();
                        for (android.support.v4.app.Fragment f : fragments) {
                            if (f instanceof android.support.v4.app.DialogFragment) {
                                ((android.support.v4.app.DialogFragment) f).dismiss();
                            }
                        }
                        // This dialog is closed last, after the other dialog fragments.
                        dismiss();
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    @Override
    protected final String getTitle() {
        // The name and code are joined without a separator. For example, name "ABC" and code
        // "600000" give "无可撤单的【ABC600000】委托记录".
        return new StringBuilder().append("无可撤单的【").append(stockItem.name)
                .append(stockItem.code).append("】委托记录").toString();
    }
}

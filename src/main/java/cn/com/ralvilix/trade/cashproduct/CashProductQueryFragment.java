/*
 * Agreement screen that loads a rule text and signs quick withdrawal for the logged-in account.
 * The retry hook requests rule type 4 through CashProductRuleHandler, and the confirm hook signs
 * through QuickDrawSignHandler. Both calls are skipped when no account of this login type is
 * logged in.
 */
package cn.com.ralvilix.trade.cashproduct;

import android.os.Bundle;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.cashquery.CashProductRuleHandler;
import cn.com.ralvilix.f.l.cashquery.QuickDrawSignHandler;
import cn.com.ralvilix.trade.business.SignAgreementFragment;

//查询规则并签署快速取现
public final class CashProductQueryFragment extends SignAgreementFragment {

    private CashProductRuleHandler queryPresenter;
    private QuickDrawSignHandler yieldPresenter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both handlers take this fragment as their callback and are built in onCreate, before
        // retry or confirm can run.
        queryPresenter = new CashProductRuleHandler(this);
        yieldPresenter = new QuickDrawSignHandler(this);
    }

    @Override
    public final void onRetry() {
        LoginAccount account = AccountSession.getAccount(this.loginType);
        if (account != null) {
            // Always asks for rule type 4; CashProductRuleFragment instead takes its type from its
            // arguments.
            queryPresenter.requestRule(account, 4);
        }
    }

    @Override
    protected final void onConfirm() {
        LoginAccount account = AccountSession.getAccount(this.loginType);
        if (account != null) {
            yieldPresenter.signQuickDraw(account);
        }
    }
}

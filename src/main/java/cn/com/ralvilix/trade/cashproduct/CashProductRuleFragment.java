/*
 * Shows one cash-product rule, chosen by an integer type passed in the fragment's arguments.
 * newInstance stores the type under the "CashProductRule" key, and onCreate reads it back and
 * builds the handler. onRetry then requests that rule for the logged-in account.
 */
package cn.com.ralvilix.trade.cashproduct;

import android.os.Bundle;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.cashquery.CashProductRuleHandler;
import cn.com.ralvilix.trade.ContentFragment;

public final class CashProductRuleFragment extends ContentFragment {
    private int ruleType;

    private CashProductRuleHandler ruleQuery;

    public static CashProductRuleFragment newInstance(int type) {
        CashProductRuleFragment fragment = new CashProductRuleFragment();
        Bundle args = new Bundle();
        // onCreate reads the type back under this same key.
        args.putInt("CashProductRule", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Defaults to 0 when the key is absent, and ruleType also stays 0 when there are no
            // arguments at all.
            ruleType = getArguments().getInt("CashProductRule", 0);
        }
        ruleQuery = new CashProductRuleHandler(this);
    }

    @Override
    public final void onRetry() {
        LoginAccount account = AccountSession.getAccount(this.loginType);
        // With no logged-in account of this login type, nothing is requested.
        if (account != null) {
            ruleQuery.requestRule(account, ruleType);
        }
    }
}

/*
 * Provides an agreement screen that requests the e-sign content for the logged-in account and ties
 * a progress indicator to that request. onCreate builds the EsignContentQuery with this fragment.
 * onRetry looks up the account for loginType and shows progress only when queryEsignContent
 * returns true. The progress is dismissed once the content is shown or fails.
 */
package cn.com.ralvilix.trade.business;

import android.content.Context;
import android.os.Bundle;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.agreement.EsignContentQuery;
import cn.com.ralvilix.trade.rightset.ProtocolSignFragment;

public final class AgreementCheckFragment extends ProtocolSignFragment {

    private EsignContentQuery signChecker = null;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(final Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Must run before onRetry, which dereferences signChecker without a null check.
        this.signChecker = new EsignContentQuery(this);
    }

    @Override
    protected void onRetry() {
        final LoginAccount account = AccountSession.getAccount(loginType);
        if (this.signChecker.queryEsignContent(account)) {
            this.stateHelper.showProgressInActivity(getActivity(), null);
        }
    }

    @Override
    protected void onContentShown() {
        super.onContentShown();
        this.stateHelper.dismissProgress();
    }

    @Override
    protected void onContentError() {
        super.onContentError();
        this.stateHelper.dismissProgress();
    }
}

/*
 * Shows an e-contract agreement for the fund whose code arrives in the "ofCode" argument, and lets
 * the user sign it. onCreate builds both helpers, so they exist before any callback. onRetry
 * fetches the agreement through EconAgreementHandler. onConfirm shows progress and submits the
 * signature through SignEyRequest. onSuccess locks the page's controls before handing the result
 * to the parent.
 */
package cn.com.ralvilix.trade.econtract;

import android.os.Bundle;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.fund.query.sign.EconAgreementHandler;
import cn.com.ralvilix.fund.query.sign.SignEyRequest;
import cn.com.ralvilix.trade.business.SignAgreementFragment;

public final class OfDetailFragment extends SignAgreementFragment {
    private String ofCode;
    private EconAgreementHandler queryHelper;
    private SignEyRequest submitHelper;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // If no arguments were set, ofCode stays null and is passed to the agreement request
            // as it is.
            ofCode = args.getString("ofCode");
        }

        queryHelper = new EconAgreementHandler(this);
        submitHelper = new SignEyRequest(this);
    }

    @Override
    protected final void onRetry() {
        LoginAccount account = AccountSession.getAccount(loginType);
        // When no account is logged in for loginType, the agreement is not requested.
        if (account != null) {
            queryHelper.requestAgreement(account, ofCode, 1);
        }
    }

    @Override
    public final void onSuccess(String msg) {
        // Signed: this page stays while the wizard asks its next step (risk match 1400/244 or
        // 1400/294), so neither its box nor OK may sign a second time.
        acceptedCb.setEnabled(false);
        okBtn.setEnabled(false);
        super.onSuccess(msg);
    }

    @Override
    protected final void onConfirm() {
        LoginAccount account = AccountSession.getAccount(loginType);
        if (account != null) {
            // Progress is shown only after an account is found, so the indicator appears only when
            // a sign request is actually sent.
            stateHelper.showProgressInActivity(getActivity(), null);
            submitHelper.requestSignEy(account);
        }
    }
}

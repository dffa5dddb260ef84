/*
 * Shows an agreement for reading on top of SignAgreementFragment. onCreate takes the offer code
 * from the "ofCode" argument and creates the agreement handler with this fragment as its callback,
 * and onRetry uses both to fetch the agreement.
 */
package cn.com.ralvilix.trade.econtract;

import android.os.Bundle;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.fund.query.sign.EconAgreementHandler;
import cn.com.ralvilix.trade.business.SignAgreementFragment;

public final class ContractReadFragment extends SignAgreementFragment {
    private String offerCode;
    private EconAgreementHandler contractHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if(null != args) {
            offerCode = args.getString("ofCode");
        }
        contractHelper = new EconAgreementHandler(this);
    }

    @Override
    protected void onRetry(){
        // Without a login account for loginType nothing is requested; otherwise the request passes
        // the offer code and 3.
        LoginAccount account = AccountSession.getAccount(loginType);
        if(null != account){
            contractHelper.requestAgreement(account, this.offerCode,3);
        }
    }

    @Override
    protected void onConfirm(){
        super.onConfirm();
    }

}

/*
 * Risk agreement step built on SignAgreementFragment. onCreate reads a QueryField list from the
 * "defaultdata" argument and creates a FundQueryResultHandler bound to this fragment. Confirming
 * passes the inherited code and that list to the host's InvestmentRiskListener, and retrying sends
 * the queryrisk request again for the current login type's account.
 */
package cn.com.ralvilix.trade.fund2;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.fund.order.FundQueryResultHandler;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.trade.business.SignAgreementFragment;

public final class RiskQueryFragment extends SignAgreementFragment {
    private FundQueryResultHandler riskQuery;
    private ArrayList<QueryField> riskList;
    private InvestmentRiskListener riskListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            riskListener = (InvestmentRiskListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement InvestmentRiskListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When getArguments() is null, riskList stays null and onConfirm passes null on.
        if (getArguments() != null) {
            // The argument must be an ArrayList of QueryField, otherwise this cast throws.
            riskList = (ArrayList<QueryField>) getArguments().getSerializable("defaultdata");
        }
        riskQuery = new FundQueryResultHandler(this);
    }

    @Override
    public void onOkClick() {
        // code comes from the superclass; the host receives it together with the list unchanged.
        riskListener.onRiskLoaded(code, riskList);
    }

    @Override
    public void onRetry() {
        final LoginAccount account = AccountSession.getAccount(loginType);
        // With no logged-in account for loginType, a retry sends nothing and shows nothing.
        if (account != null) {
            final String param = "tc_mfuncno=1400&tc_sfuncno=1638&" + account.sessionKey;
            // riskQuery, created in onCreate, receives the reply for this fragment.
            HttpRequest.sendRequestCompat("queryrisk", param, riskQuery);
        }
    }

    public interface InvestmentRiskListener {
        void onRiskLoaded(int dlgcode, ArrayList<QueryField> list);
    }
}

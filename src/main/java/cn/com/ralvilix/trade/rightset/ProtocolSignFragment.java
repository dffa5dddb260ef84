/*
 * Shows an agreement through SignAgreementFragment and, once the user confirms, submits a step
 * sign for the current account. newInstance packs the display and sign settings into the arguments
 * Bundle. onCreate reads back the sign function number and builds the StepSignQuery presenter, and
 * onConfirm then uses both, so confirmation only works after onCreate has run.
 */
package cn.com.ralvilix.trade.rightset;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.trade2.Notice;
import cn.com.ralvilix.trade.right.StepSignQuery;
import cn.com.ralvilix.trade.business.SignAgreementFragment;

public class ProtocolSignFragment extends SignAgreementFragment {
    public static ProtocolSignFragment newInstance(
            LoginType loginType,
            int id,
            Notice protocolContent,
            String title,
            String sucTip,
            String extraInfo,
            String readTip,
            String buttonText,
            int totalTime,
            String signFuncno) {
        ProtocolSignFragment fragment = new ProtocolSignFragment();
        // A freshly built fragment has no arguments yet, so this normally falls through to a new
        // Bundle.
        Bundle b = fragment.getArguments();
        if (b == null)
            b = new Bundle();
        b.putSerializable("loginType", loginType);
        b.putParcelable("protocolContent", protocolContent);
        b.putInt("code", id);
        b.putString("title", title);
        b.putString("signSucTip", sucTip);
        b.putString("extraInfo", extraInfo);
        b.putString("readTip", readTip);
        b.putString("buttonText", buttonText);
        b.putInt("countdown",totalTime);
        fragment.setArguments(b);

        // Re-reads the Bundle that was just set, so the sign function number ends up beside the
        // other keys instead of replacing them.
        b = fragment.getArguments();
        if (b == null)
            b = new Bundle();
        b.putString("signFuncno",signFuncno);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            // Stays null if the key is missing and is passed on unchanged to submitStepSign.
            signFuncNo = b.getString("signFuncno");
        }
        this.presenter = new StepSignQuery(this);
    }

    @Override
    protected final void onConfirm() {
        LoginAccount account = AccountSession.getAccount(this.loginType);
        // Progress is shown only when submitStepSign reports that the request started; a false
        // return leaves the screen as it is.
        if (presenter.submitStepSign(account, signFuncNo))
            stateHelper.showProgressInActivity(getActivity(), null);
    }

    private StepSignQuery presenter;
    private String signFuncNo;
}

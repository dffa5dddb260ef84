/*
 * Main page for signing an electronic contract for one fund code. When the page becomes visible or
 * resumes, querySign asks SignEconHandler for the contract status, and the results come back
 * through the SignEconCallback methods. onEconInfo fills in the views and switches between the
 * signed and unsigned layouts. For code "AA0007" it also requests the current share balance, which
 * is answered by onOfBalance or shown inline in errorTv. Taps are passed to the host's
 * SignMainListener only after the contract info has arrived.
 */
package cn.com.ralvilix.trade.econtract;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.fund.query.sign.SignEconErrorReporter;
import cn.com.ralvilix.fund.query.sign.EconInfo;
import cn.com.ralvilix.fund.query.sign.SignEconHandler;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.widget.TradeMainFuncItem;
import cn.com.ralvilix.util.MessageFormatter;
import com.net.task.ErrorCode;

/**
 * 电子合同签署主页面
 */
public final class SignMainFragment extends TradeBaseFragment implements View.OnClickListener, MessageDialogFragment.ConfirmListener, SignEconHandler.SignEconCallback {
    /**
     * Read from the "ofCode" argument, sent as the ofcode request parameter, and compared against
     * "AA0007" to decide whether to fetch the share balance.
     */
    private String orgCode;
    private TextView fundNameTv;
    private TextView contractStatusTv;
    private TextView signDateTv;
    private TextView currentShareTv;
    private Button okBtn;
    private LinearLayout noSignedLayout;
    private LinearLayout mercuryLayout;
    private LinearLayout signedLayout;
    private TextView errorTv;

    /**
     * Created in onViewCreated, and querySign does nothing while it is still null.
     */
    private SignEconHandler contractQuery;
    private SignMainListener mainListener;
    /**
     * Null until the first onEconInfo, so onClick ignores every tap before then.
     */
    private EconInfo contractInfo;

    private TradeMainFuncItem ydsItem;
    private TradeMainFuncItem riskAnnounceItem;
    private TradeMainFuncItem econtractItem;
    /**
     * The progress shown by querySign is dismissed by onRawEconInfo, onEconInfo or onError.
     */
    private DialogApi progressHelper = new DialogManager();
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            mainListener = (SignMainListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement CheckEConSignFragListener");
        }
    }

    @Override
    public void onClick(final View v) {
        if (contractInfo != null) {
            if (v.equals(okBtn))
                mainListener.onSign(contractInfo);
            else if (v.equals(ydsItem))
                mainListener.onYdsClick(contractInfo.ofCode);
            else if (v.equals(riskAnnounceItem))
                mainListener.onRiskAnnounceClick(contractInfo.ofCode);
            else if (v.equals(econtractItem))
                mainListener.onEcontractClick(contractInfo.ofCode);
        }
    }

    /**
     * Called when the alert raised by onError with request code 1 is confirmed, and it does
     * nothing.
     */
    @Override
    public void onConfirm(final int reqCode) {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            orgCode = bundle.getString("ofCode");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View froot = inflater.inflate(R.layout.econtract_signmain_fragment, container, false);
        fundNameTv = (TextView) froot.findViewById(R.id.fundNameTv);
        contractStatusTv = (TextView) froot.findViewById(R.id.contractStatusTv);
        mercuryLayout = (LinearLayout) froot.findViewById(R.id.mercury1ShareLL);
        signedLayout = (LinearLayout) froot.findViewById(R.id.signedLL);
        noSignedLayout = (LinearLayout) froot.findViewById(R.id.noSignedLL);
        signDateTv = (TextView) froot.findViewById(R.id.signDateTv);
        currentShareTv = (TextView) froot.findViewById(R.id.currentShareTv);
        okBtn = (Button) froot.findViewById(R.id.okBtn);
        okBtn.setOnClickListener(this);
        ydsItem = (TradeMainFuncItem) froot.findViewById(R.id.ydsLL);
        ydsItem.setOnClickListener(this);
        riskAnnounceItem = (TradeMainFuncItem) froot.findViewById(R.id.riskAnnounceLL);
        riskAnnounceItem.setOnClickListener(this);
        econtractItem = (TradeMainFuncItem) froot.findViewById(R.id.econtractLL);
        econtractItem.setOnClickListener(this);
        errorTv = (TextView) froot.findViewById(R.id.errorTv);
        return froot;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The handler must exist before the host is told the page is ready, because querySign
        // checks for it.
        contractQuery = new SignEconHandler(this);
        mainListener.onReady();
    }

    /**
     * A failure of the contract query ends the progress and is shown as an error dialog.
     */
    @Override
    public void onRawEconInfo(ErrorCode errorCode) {
        progressHelper.dismissProgress();
        progressHelper.showError(getActivity(), errorCode);
    }

    /**
     * A failure of the balance query is shown inline in errorTv, not as a dialog.
     */
    @Override
    public void onRawAvail(ErrorCode errorCode) {
        errorTv.setVisibility(View.VISIBLE);
        errorTv.setText(MessageFormatter.errorMessage(errorCode));
    }

    @Override
    public void onEconInfo(EconInfo item) {
        // Returns early when getActivity() is null, before the contract is stored or the progress is
        // dismissed.
        if (getActivity() == null)
            return;
        this.contractInfo = item;
        progressHelper.dismissProgress();
        // The fund name and code are joined by a full-width space.
        fundNameTv.setText(item.ofName + "　" + item.ofCode);
        contractStatusTv.setText(item.qsStatus);
        signDateTv.setText(item.qsDate);
        // Only "1" counts as signed, so null or any other value shows the unsigned layout.
        if (item.isQs != null && item.isQs.equals("1")) {	// 已签署
            signedLayout.setVisibility(View.VISIBLE);
            noSignedLayout.setVisibility(View.GONE);
            // The share balance is fetched and its layout shown only for this fund code, and the
            // layout appears even when no account is found.
            if(orgCode != null && orgCode.equals("AA0007")) {
                LoginAccount account = AccountSession.getAccount(loginType);
                if(account != null) {
                    SignEconHandler query = contractQuery;
                    String sessionId = "";
                    if(account != null) {
                        sessionId = account.sessionKey;
                    }
                    // When checkLoginInfo returns a non-empty value, no query is sent, and a
                    // SignEconErrorReporter carrying that value is posted on a Handler 500 ms
                    // later.
                    String newSessionId = LoginInfoChecker.checkLoginInfo(sessionId);
                    if(newSessionId != null && newSessionId.length() > 0) {
                        Handler handler = new Handler();
                        handler.postDelayed(new SignEconErrorReporter(query,newSessionId),500);
                    } else {
                        // The session key follows the function numbers as is, so the key "abc"
                        // gives "tc_mfuncno=1400&tc_sfuncno=215&abc".
                        final String params = "tc_mfuncno=1400&tc_sfuncno=215&"
                                + sessionId;
                        HttpRequest.sendRequestCompat("queryOfAvail", params, query);
                    }
                }
                mercuryLayout.setVisibility(View.VISIBLE);
            }
        } else {	// 未签署
            signedLayout.setVisibility(View.GONE);
            noSignedLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The server's error text is shown as an alert with request code 1, which this fragment
     * confirms through onConfirm.
     */
    @Override
    public void onError(final String hsError) {
        progressHelper.dismissProgress();
        progressHelper.showAlertMessageWithCode(null, hsError, this, 1);
    }

    @Override
    public void onAvailError(String error) {
        errorTv.setVisibility(View.VISIBLE);
        errorTv.setText(error);
    }

    /**
     * A balance clears any earlier balance error, and a null balance is shown as empty text.
     */
    @Override
    public void onOfBalance(String bal) {
        errorTv.setVisibility(View.GONE);
        currentShareTv.setText(bal == null ? "" : bal);
    }

    @Override
    public void setUserVisibleHint(final boolean visible) {
        // Both this method and onResume call querySign, so the query runs when the page becomes
        // visible and again each time it resumes while visible.
        super.setUserVisibleHint(visible);
        if (visible) {
            querySign();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            querySign();
        }
    }


    private void querySign() {
        final LoginAccount account = AccountSession.getAccount(loginType);
        // A query needs a logged-in account, a false login flag and an existing handler, and
        // otherwise no progress is shown and nothing is sent.
        if (account != null && !AccountSession.isLoginFlag() && contractQuery != null) {
            progressHelper.showProgressInActivity(getActivity(), null);

            final SignEconHandler query = contractQuery;
            final String ofCode = orgCode;
            String sessionId = "";
            if(account != null) {
                sessionId = account.sessionKey;
            }
            String newSessionId = LoginInfoChecker.checkLoginInfo(sessionId);
            if(newSessionId != null && newSessionId.length() > 0) {
                Handler handler = new Handler();
                handler.postDelayed(new SignEconErrorReporter(query,newSessionId),500);
            } else {
                // With the session key "abc" and the code "AA0007" this gives
                // "tc_mfuncno=1400&tc_sfuncno=245&abc&ofcode=AA0007".
                final String params = "tc_mfuncno=1400&tc_sfuncno=245&"
                        + sessionId + "&ofcode=" + ofCode;
                HttpRequest.sendRequestPlain("querySignECon", params, query);
            }
        }
    }

    /**
     * onReady is called from onViewCreated, and the other methods receive the loaded contract info
     * or its fund code.
     */
    public interface SignMainListener {
        void onReady();
        void onSign(EconInfo info);
        void onYdsClick(String code);
        void onRiskAnnounceClick(String code);
        void onEcontractClick(String code);
    }
}

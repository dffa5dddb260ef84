/*
 * Shows the status of the user's e-sign engagement and offers a sign button while it is unsigned.
 * onViewCreated builds a query from the logged-in session and sends it with
 * EsignEngageStatusHandler as the response handler. The handler calls back onInfo, onEngageError
 * or onEngageNetError, which dismiss progress and then update the views or show a message. The
 * host must implement ESignEngagementListener and receives the sign request and error
 * confirmations. signInfo is shared by onInfo, updateSignButton and the click handler.
 */
package cn.com.ralvilix.trade.business;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.agreement.EsignEngageInfo;
import cn.com.ralvilix.f.l.agreement.EsignEngageStatusHandler;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.core.util.QueryStrings;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.widget.DebouncedClickListener;

public final class ESignEngagementFragment extends TradeBaseFragment implements
        MessageDialogFragment.ConfirmListener,
        EsignEngageStatusHandler.Callback
{
    /**
     * Host callbacks: showLoading when the page starts its query, startSign with the engagement's
     * answer when sign is tapped, and onEngageErrorConfirmed after the user confirms an error
     * alert.
     */
    public interface ESignEngagementListener
    {
        void showLoading();
        void startSign(String questions);
        void onEngageErrorConfirmed();
    }

    private ESignEngagementListener listener;
    private EsignEngageStatusHandler presenter;
    private DialogApi dialogHelper = new DialogManager();
    private EsignEngageInfo signInfo;

    private TextView businessNameView;
    private TextView businessStatusView;
    private Button signButton;

    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void dispatchClick(View v) {
            if (v.equals(signButton)) {
                listener.startSign(signInfo.answer);
            }
        }
    };

    /**
     * Until signInfo arrives, the button stays hidden. Afterwards it shows only when status is not
     * "0". A null status counts as unsigned: isSigned becomes false and the button is visible.
     */
    private void updateSignButton(){
        boolean isSigned = true;
        if(signInfo != null){
            // "0" marks an engagement that is already signed
            isSigned = signInfo.status != null && signInfo.status.equals("0");
        }
        if(isSigned){
            signButton.setVisibility(View.GONE);
            signButton.setEnabled(false);
        } else {
            signButton.setVisibility(View.VISIBLE);
            signButton.setEnabled(true);
        }
    }

    @Override
    public void onInfo(EsignEngageInfo info) {
        // Results that arrive when getActivity() is null or reports isFinishing() are dropped without
        // touching views or dialogs.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        dialogHelper.dismissProgress();
        signInfo = info;
        businessNameView.setText(info.businessName);
        businessStatusView.setText(info.statusText);
        updateSignButton();
    }

    @Override
    public void onEngageError(String msg) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        dialogHelper.dismissProgress();
        // Alert code 1 ties this message to onConfirm, which then calls onEngageErrorConfirmed.
        dialogHelper.showAlertMessageWithCode(null, msg, this, 1);
    }

    /**
     * Network failures use showError without an alert code, so onEngageErrorConfirmed is not
     * called on this path.
     */
    @Override
    public void onEngageNetError(com.net.task.ErrorCode code) {
        dialogHelper.dismissProgress();
        dialogHelper.showError(getActivity(), code);
    }

    /**
     * Only code 1, set in onEngageError, reaches the host; other codes are ignored.
     */
    @Override
    public void onConfirm(int i) {
        switch (i) {
            case 1:
                listener.onEngageErrorConfirmed();
                break;

            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (ESignEngagementListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    context.toString() + " must implement ESignEngagementListener"
            );
        }
    }

    /**
     * The handler is created once per fragment instance and holds this fragment as its callback.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new EsignEngageStatusHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.business_esignengagement_fragment, container, false);
        businessNameView = (TextView) view.findViewById(R.id.businessName);
        businessStatusView = (TextView) view.findViewById(R.id.businessStatus);

        signButton = (Button) view.findViewById(R.id.signBut);
        signButton.setOnClickListener(clickListener);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before any result arrives, while signInfo is null, so the button starts hidden.
        updateSignButton();

        listener.showLoading();

        // An absent account leaves infoType empty for the checker. A non-empty error is routed
        // through the handler's callback, which is this fragment, and no request is sent.
        LoginAccount loginAccount = AccountSession.getAccount(loginType);
        String infoType = "";

        if (loginAccount != null) {
            infoType = loginAccount.sessionKey;
        }

        boolean isParamOk = true;
        String error = LoginInfoChecker.checkLoginInfo(infoType);
        if ((error != null) && (error.length() > 0)) {
            if (presenter.callback != null) {
                presenter.callback.onEngageError(error);
            }
            isParamOk = false;
        }

        // The query is the fixed function prefix, then the session key string, then cust_code read
        // from the session's custid parameter.
        if (isParamOk) {
            infoType = loginAccount.sessionKey;
            String content = "tc_mfuncno=1400&tc_sfuncno=1620&";
            String query = content + infoType;
            query = query + "&cust_code=" + QueryStrings.getParam(loginAccount.sessionKey, "custid");

            final String url = "esignEngageStatus";
            HttpRequest.sendRequestPlain(url, query, presenter);
        }

        // Progress is shown only when a request was actually sent; the error path shows an alert
        // instead. listener.showLoading above runs in both cases.
        if (isParamOk) {
            dialogHelper.showProgressInFragment(this, null, 0);
        }
    }
}

/*
 * Shows the signing status of the fund-account agreement. Once the view exists, it asks
 * FundAccAgrStatusHandler for the status using the current login's session key. It shows a
 * progress dialog only if the handler reports the request as sent. When the status arrives, the
 * fragment shows the masked fund id and either the sign date or the status text, then redraws the
 * sign button. Clicking that button passes the status's answer to the host activity. Confirming
 * the error alert tells the host through onSignConfirmed.
 */
package cn.com.ralvilix.trade.business;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.f.l.agreement.FundAccAgrInfo;
import cn.com.ralvilix.f.l.agreement.FundAccAgrStatusHandler;
import cn.com.ralvilix.util.TextFormatter;
import cn.com.ralvilix.widget.DebouncedClickListener;

public final class FundAccAgrStatusFragment extends TradeBaseFragment implements MessageDialogFragment.ConfirmListener, FundAccAgrStatusHandler.Callback {

    private DialogApi dialogHelper = new DialogManager();
    private FundAccAgrStatusListener listener;
    private FundAccAgrStatusHandler presenter;
    private TextView accountText;
    private TextView signDateText;
    private Button signButton;
    /**
     * Stays null until the first onAccAgrStatus callback; refreshSignButton treats null like a
     * successful status and hides the button.
     */
    private FundAccAgrInfo status;

    public interface FundAccAgrStatusListener{
        void onStatusLoaded();
        void onSignRequested(String answer);
        void onSignConfirmed();
    }

    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public final void dispatchClick(View v) {
            if (v.equals(signButton)){
                listener.onSignRequested(status.answer);
            }
        }
    };

    private void refreshSignButton(){
        // The button is visible and enabled only for a loaded status that is not successful.
        // Before any status arrives, or once signing has succeeded, it is gone and disabled.
        if (status!=null && !status.isSuccess()){
            signButton.setVisibility(View.VISIBLE);
            signButton.setEnabled(true);
        } else {
            signButton.setVisibility(View.GONE);
            signButton.setEnabled(false);
        }
    }

    @Override
    public final void onAccAgrStatus(FundAccAgrInfo status) {
        // The handler may answer after the activity has closed; views are only touched while it is
        // still running.
        if (getActivity() != null && !getActivity().isFinishing()) {
            dialogHelper.dismissProgress();
            this.status = status;
            accountText.setText(TextFormatter.maskString(status.fundId));
            // A successful status shows when it was signed; otherwise the status text explains why
            // signing is still needed.
            if (status.isSuccess())
                signDateText.setText(status.setDate);
            else
                signDateText.setText(status.statusText);
            refreshSignButton();
        }
    }

    @Override
    public final void onAccAgrError(String msg) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            dialogHelper.dismissProgress();
            // Request code 1 sends this alert's confirmation to onConfirm, which calls
            // listener.onSignConfirmed.
            dialogHelper.showAlertMessageWithCode(null, msg, this, 1);
        }
    }

    @Override
    public final void onAccAgrNetError(com.net.task.ErrorCode error) {
        dialogHelper.dismissProgress();
        dialogHelper.showError(getActivity(), error);
    }

    @Override
    public final void onConfirm(int requestCode) {
        // Only request code 1, the error alert, is handled; other codes do nothing.
        switch (requestCode){
            case 1:
                listener.onSignConfirmed();
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host activity must implement FundAccAgrStatusListener; otherwise attaching fails
            // with a ClassCastException naming the context.
            listener = (FundAccAgrStatusListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement FundAccAgrStatusFragListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new FundAccAgrStatusHandler(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.business_fundaccagrstatus_fragment, container, false);
        accountText = root.findViewById(R.id.accountTv);
        signDateText = root.findViewById(R.id.signDateTv);
        signButton = root.findViewById(R.id.signBut);
        signButton.setOnClickListener(clickListener);
        return root;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before any status exists, so the button starts out hidden and disabled.
        refreshSignButton();
        listener.onStatusLoaded();

        // With no login account, an empty session key is passed and the handler decides how to
        // report it.
        final LoginAccount account = AccountSession.getAccount(loginType);
        // true when the request was sent, false when the error was reported at once
        boolean showProgress = presenter.fundAccAgrStatus(account == null ? "" : account.sessionKey);
        if (showProgress)
            dialogHelper.showProgressInFragment(this, null, 0);
    }
}

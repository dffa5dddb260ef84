/*
 * Submits a rights setting for the logged-in account as soon as it is created and reports the
 * outcome to the host activity. onCreate sends the request through RightSetQuery with the function
 * number from the arguments and shows progress, and each callback dismisses that progress. The
 * alert code carries the outcome: code 1 marks a failure message and code 2 a success. onConfirm
 * turns the user's confirmation into onSubmitFinished(false) or onSubmitFinished(true).
 */
package cn.com.ralvilix.trade.rightset;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.trade.right.RightSetQuery;
import cn.com.ralvilix.trade.TradeBaseFragment;

import com.net.task.ErrorCode;

public final class RightSetSubmitFragment extends TradeBaseFragment
        implements MessageDialogFragment.ConfirmListener, RightSetQuery.RightSetCallback {

    public static RightSetSubmitFragment newInstance(LoginType loginType, String submitFuncNo) {
        RightSetSubmitFragment f = new RightSetSubmitFragment();
        Bundle b = new Bundle();
        b.putSerializable("loginType", loginType);
        b.putString("rightsubmitfunc", submitFuncNo);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onResult(ErrorCode error) {
        // Drops callbacks that arrive after the activity is finishing or gone.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        messenger.dismissProgress();
        // A network error only shows the error; no alert is raised, so onSubmitFinished is not
        // called in this case.
        messenger.showError(getActivity(), error);
    }

    @Override
    public void onMessage(String msg) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        messenger.dismissProgress();
        // A null or empty server message is replaced with a fixed success text, so the success
        // alert always has something to show.
        if (msg == null || msg.length() == 0)
            msg = "提交申请成功";
        messenger.showAlertMessageWithCode(null, msg, this, 2);
    }

    @Override
    public void onConfirm(int resultCode) {
        switch (resultCode) {
            case 1:
                listener.onSubmitFinished(false);
                break;
            case 2:
                listener.onSubmitFinished(true);
                break;
            default:
        }
    }

    @Override
    public void onError(String errorInfo) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        messenger.dismissProgress();
        messenger.showAlertMessageWithCode(null, errorInfo, this, 1);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Requires the host activity to implement RightSetSubmitListener; otherwise attach
            // fails with a ClassCastException that names the context.
            listener = (RightSetSubmitFragment.RightSetSubmitListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement RightSetSubmitFragmentListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            funcNo = b.getString("rightsubmitfunc");
        }
        presenter = new RightSetQuery(this);

        LoginAccount account = AccountSession.getAccount(this.loginType);
        // The request goes out each time onCreate runs, and progress is shown only if the request
        // started.
        if (presenter.submitRightSet(account, funcNo)) {
            messenger.showProgressInActivity(getActivity(), null);
        }
    }

    protected DialogApi messenger = new DialogManager();
    private RightSetQuery presenter;
    private String funcNo;
    protected RightSetSubmitFragment.RightSetSubmitListener listener;

    public interface RightSetSubmitListener {
        void onSubmitFinished(boolean success);
    }
}

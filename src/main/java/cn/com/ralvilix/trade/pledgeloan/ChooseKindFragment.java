/*
 * Lets the user pick a loan kind, but only after a sign-status check for the logged-in account.
 * Each onResume starts the check. onSignStatus then loads the kind list, asks for confirmation
 * with request code 2, or shows a message with request code 1 that ends the flow. The kind-list
 * request reports through onKindList or the two kind-list error callbacks, which show an inline
 * retry or error view that runs loadKinds again. Dialog results go back to the host listener as
 * onRetry or onFinished.
 */
package cn.com.ralvilix.trade.pledgeloan;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.otc.OtcRequests;
import cn.com.ralvilix.pledgeloan.KindInfo;
import cn.com.ralvilix.pledgeloan.KindListHandler;
import cn.com.ralvilix.pledgeloan.PledgeContractInfo;
import cn.com.ralvilix.pledgeloan.SignStatusHandler;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.recyclerview.SpacingDecoration;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.widget.DebouncedClickListener;
import com.net.task.ErrorCode;

public final class ChooseKindFragment extends TradeBaseFragment implements ConfirmDialog.ConfirmListener,
        MessageDialogFragment.ConfirmListener, KindListHandler.Callback, SignStatusHandler.Callback {

    private PledgeLoanInteractionListener listener;
    private SignStatusHandler statusChecker;
    private KindListHandler kindRequest;
    private ViewGroup rootView;
    private RecyclerView kindList;

    /**
     * Created in onCreate; every callback uses it, so none may run before onCreate.
     */
    private DialogPresenter progress = null;

    public ChooseKindFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (PledgeLoanInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement PledgeLoanInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progress = DialogFactory.forFragment(this);
        statusChecker = new SignStatusHandler(this);
        kindRequest = new KindListHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.pledgeloan_borrow_choose_kind_fragment, container, false);
        kindList = (RecyclerView) rootView.findViewById(R.id.listView);
        int margin = (int) ResUtil.dpToPx(getContext(), 8);
        kindList.addItemDecoration(new SpacingDecoration(margin, false));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        LoginAccount info = AccountSession.getAccount(loginType);
        // The check runs on every resume, so coming back to this screen repeats it; the progress
        // dialog is shown only when checkSignStatus returns true.
        if (statusChecker.checkSignStatus(info)) {
            progress.showProgressWithCode(null, 0);
        }
    }

    // SignStatusHandler.Callback
    @Override
    public void onSignStatus(PledgeContractInfo sign) {
        // Skips the update once the activity is gone or finishing, since dialogs can no longer be
        // shown then.
        if (getActivity() == null || getActivity().isFinishing()) return;

        progress.dismissProgress();
        if (sign.isOpened()) {
            loadKinds();
        } else if (sign.isActive()) {
            // Request code 2 pairs with onOk, which retries, and with onCancelPressed, which
            // finishes.
            progress.showConfirmWithTexts(null, sign.contractDate, sign.amount, null, 2);
        } else {
            // Request code 1 pairs with onConfirm, which ends the flow.
            progress.showMessageWithCode(null, sign.contractDate, 1);
        }
    }

    /**
     * Shared by every retry and error view; it hides the retry view before reloading so it does
     * not stay on screen under the loading state.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void dispatchClick(View target) {
            progress.hideRetry();
            loadKinds();
        }
    };

    private void loadKinds() {
        LoginAccount info = AccountSession.getAccount(loginType);
        // A null account gives an empty key for the checker; the request branch runs only when the
        // checker returns null or an empty message.
        String sessionKey = info == null ? "" : info.sessionKey;
        String msg = LoginInfoChecker.checkLoginInfo(sessionKey);
        if (msg != null && msg.length() > 0) {
            progress.showRetryViewWithTitle(rootView, msg, null, clickListener);
        } else {
            KindListHandler request = kindRequest;
            // The query string is the fixed function numbers followed directly by the session key.
            StringBuilder sb = new StringBuilder("tc_mfuncno=1900&tc_sfuncno=9&");
            sb.append(info.sessionKey);
            OtcRequests.send("PledgeLoanKind", sb.toString(), request);
            // The loading view is shown after sending; onKindList and the kind-list error
            // callbacks hide it with hideLoading.
            progress.showLoadingIn(rootView);
        }
    }

    @Override
    public void onError(String message) {
        if (getActivity() == null || getActivity().isFinishing()) return;

        progress.dismissProgress();
        // Code 1 makes the OK press end the flow through onConfirm.
        progress.showMessageWithCode(null, message, 1);
    }

    @Override
    public void onKindListError(String message) {
        progress.hideLoading();
        progress.showRetryViewWithTitle(rootView, message, null, clickListener);
    }

    @Override
    public void onNetworkError(ErrorCode error) {
        progress.dismissProgress();
        progress.showErrorDialog(error);
        // A network failure on this path ends the flow at once, right after the error dialog is
        // shown.
        listener.onFinished();
    }

    @Override
    public void onKindListNetworkError(ErrorCode error) {
        progress.hideLoading();
        progress.showErrorView(rootView, error, clickListener);
    }


    // ConfirmDialog.ConfirmListener
    @Override
    public void onOk(int requestCode) {
        // Only code 2 is handled; other codes are ignored.
        switch (requestCode) {
            case 2:
                listener.onRetry();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCancelPressed(int requestCode) {
        switch (requestCode) {
            case 2:
                listener.onFinished();
                break;
            default:
                break;
        }
    }


    // MessageDialogFragment.ConfirmListener
    @Override
    public void onConfirm(int requestCode) {
        switch (requestCode) {
            case 1: {
                listener.onFinished();
            }
            break;
            default:
                break;
        }
    }


    // KindListHandler.Callback
    @Override
    public void onKindList(KindInfo[] items) {
        progress.hideLoading();

        // A new adapter is built for each result, and item choices go straight to the host
        // listener.
        cn.com.ralvilix.trade.pledgeloan.KindAdapter adapter = new cn.com.ralvilix.trade.pledgeloan.KindAdapter(items, listener);
        kindList.setAdapter(adapter);
    }
}

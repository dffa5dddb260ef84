/*
 * Lists the user's shareholder accounts and takes a chosen account through a chain of server
 * checks before handing it to the host activity. When the page is resumed or becomes visible, it
 * asks InformationCheckPresenter for the status list. Tapping an account with status "1" passes
 * its secuid straight to the listener. Status "0" starts a condition query; a sign-flag result of
 * "0" then starts requestInformation for that account, and a returned serial number is stored for
 * queryInformation, whose result ends in submitInformation on the host. Presenter results come
 * back through the InformationCheckView methods, and checkAlerted stops the list from refreshing
 * while a check is running.
 */
package cn.com.ralvilix.trade.cybzq.information;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.CountdownDialogFragment;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.MessageDialog;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.trade2.Notice;
import cn.com.ralvilix.trade2.RecordInfo;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.widget.DebouncedClickListener;
import com.net.task.ErrorCode;

import java.util.ArrayList;

public final class CybzqInformationCheckFragment extends TradeBaseFragment
        implements ConfirmDialog.ConfirmListener, MessageDialogFragment.ConfirmListener,
        CountdownDialogFragment.CountdownListener, InformationCheckView,
        ShareholderAdapter.OnItemClickListener {
    /**
     * These handles tag dialogs so that onConfirm, onOk and onCountdownFinish can tell which
     * dialog answered: CONFIRM_SELECT goes with the no-account alert and CONFIRM_RETRY with the
     * sign-flag retry confirm.
     */
    private static final int CONFIRM_SELECT = 1;
    private static final int CONFIRM_RETRY = 2;
    private static final int CONFIRM_COUNT = 3;

    private DialogApi dialogs = new DialogManager();

    public interface InformationCheckListener {
        void onSecuidSelected(String secuid);

        void submitInformation(Notice notice, String linkName, String phoneNo, String secuid, String serialNo);

        void onInformationViewReady();

        void onConfirmAccepted();
    }

    /**
     * Set from the host activity in onAttach; onConfirm and submitInformation call it without a
     * null check.
     */
    private InformationCheckListener listener;
    /**
     * Created in onViewCreated, so requestStatusQuery and onItemClick check it for null, while
     * onOk and onCountdownFinish do not.
     */
    private InformationCheckPresenter presenter;

    private RecyclerView recyclerView;
    private TextView tipText;
    private ShareholderAdapter adapter;

    private LinearLayout rootView;
    /**
     * Read from AccountSession in onViewCreated; while it is null, requestStatusQuery sends
     * nothing.
     */
    private LoginAccount account;
    /**
     * Filled by showQsStatusPrompt and used by queryInformation and submitInformation. It starts
     * empty, so onCountdownFinish skips the query until a serial arrives.
     */
    private String serialNo = "";
    /**
     * Holds the secuid of the last status "0" account tapped; onZdStatusResult and
     * submitInformation read it later.
     */
    private String trdAcct = "";
    /**
     * Set when a condition query starts for an account with status "0". While it is set,
     * requestStatusQuery does nothing. onViewStateRestored and the condition check error paths
     * clear it.
     */
    private boolean checkAlerted = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            listener = (InformationCheckListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + "must implements CybzqInformationCheckListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept as a field because dialogs.showLoading and showRetry draw over this view.
        rootView = (LinearLayout) inflater
                .inflate(R.layout.cybzq_information_check_fragment, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rcvView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ThinDividerDecoration(getActivity()));
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        adapter = new ShareholderAdapter(this);
        recyclerView.setAdapter(adapter);
        tipText = (TextView) rootView.findViewById(R.id.tipText);
        // Stays hidden until showInfoList receives a non-empty list.
        tipText.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Loading and retry overlays are removed on pause; onResume asks for the list again if the
        // page is visible.
        dialogs.hideLoading();
        dialogs.hideRetry();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If setUserVisibleHint(true) arrives before onViewCreated, account is still null and
        // nothing is sent, so this call covers that case once the fragment is resumed.
        if (getUserVisibleHint())
            requestStatusQuery();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (listener != null)
            listener.onInformationViewReady();

        presenter = new InformationCheckPresenter(this);
        account = AccountSession.getAccount(this.loginType);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Restoring view state clears the flag, so a restored fragment can query again.
        checkAlerted = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            requestStatusQuery();
        }
    }

    /**
     * While checkAlerted is set, this returns at once and leaves the check's dialogs open.
     * Otherwise it dismisses every DialogFragment in the fragment manager, and then, only if there
     * is an account and AccountSession.isLoginFlag() is false, shows loading over rootView and
     * asks the presenter for the status list.
     */
    private void requestStatusQuery() {
        if (!checkAlerted) {
            // Close any dialog fragments still showing before querying again
            if (getFragmentManager() != null) {
                for (Fragment f : getFragmentManager().getFragments()) {
                    if (f instanceof DialogFragment) {
                        ((DialogFragment) f).dismiss();
                    }
                }
            }
        } else {
            return;
        }
        if (this.account != null && !AccountSession.isLoginFlag()) {
            dialogs.showLoading(getActivity(), rootView);
            dialogs.hideRetry();
            if (presenter != null) {
                presenter.requestStatusQuery(this.account);
            }
        }
    }

    @Override
    public void onItemClick(RecordInfo info) {
        if (listener != null) {
            if (info.status != null && info.status.equals("1")) {
                listener.onSecuidSelected(info.secuid);
            } else if (info.status != null && info.status.equals("0")) {
                // Setting the flag before the query keeps a resume or visibility change during the
                // check from dismissing the message dialog and reloading the list.
                checkAlerted = true;
                MessageDialog.show(this.getString(R.string.messageTip),
                        this.getString(R.string.cybCheckInformatinMsg), this.getActivity());
                if (presenter != null) {
                    // Stored before the query because onZdStatusResult and submitInformation read
                    // it in later steps.
                    trdAcct = info.secuid;
                    presenter.requestConditionQuery(this.account, info.secuid);
                }
            }
        }
    }

    @Override
    public void showInfoList(ArrayList<RecordInfo> infos, String tip) {
        // Results that arrive after the fragment has left its activity are dropped, because
        // getString and the dialogs need the activity.
        if (getActivity() == null)
            return;
        dialogs.hideLoading();
        // A null or empty list shows an alert tagged CONFIRM_SELECT, and confirming it calls
        // listener.onConfirmAccepted.
        if (infos != null && infos.size() != 0) {
            tipText.setVisibility(View.VISIBLE);
            tipText.setText(tip);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.items = infos;
            adapter.notifyDataSetChanged();
        } else {
            dialogs.showAlertMessageWithCode(null,
                    this.getString(R.string.nonCybGDErrorTip), this, CONFIRM_SELECT);
        }
    }

    @Override
    public void showQueryError(String error) {
        dialogs.hideLoading();
        dialogs.showAlertWithTitle(this.getString(R.string.errorTip), error, null, this.getActivity(), 0);
    }

    @Override
    public void showCheckError(String error) {
        // Closes the message shown in onItemClick and clears checkAlerted, so the list can be
        // refreshed after a failed condition check; showFailureDialog and the failure branch of
        // onZdStatusResult do the same.
        MessageDialog.dismissCurrent();
        checkAlerted = false;
        dialogs.showAlertWithTitle(this.getString(R.string.errorTip), error, null, this.getActivity(), 0);
    }

    @Override
    public void showLoadError(String error) {
        dialogs.dismissProgress();
        // Handle 0 matches no case in onConfirm, so confirming this alert does nothing more.
        dialogs.showAlertMessageWithCode(this.getString(R.string.errorTip),
                error, this, 0);
    }

    @Override
    public void showQsStatusPrompt(String serial) {
        if (getActivity() == null)
            return;
        // Stored for the information query that onOk or onCountdownFinish sends, and later passed
        // to the host.
        this.serialNo = serial;
        dialogs.dismissProgress();
        dialogs.showTip(this.getString(R.string.cybQueryQSStatusTip), this);
    }

    @Override
    public void showStatusError(String error) {
        dialogs.dismissProgress();
        dialogs.showAlertWithTitle(this.getString(R.string.errorTip), error, null, this.getActivity(), 0);
    }

    @Override
    public void submitInformation(Notice notice, String linkName, String phoneNo) {
        if (getActivity() == null)
            return;
        dialogs.dismissProgress();
        // Adds the trdAcct and serialNo collected in earlier steps to the presenter's result.
        listener.submitInformation(notice, linkName, phoneNo, trdAcct, serialNo);
    }

    @Override
    public void onConfirm(int res) {
        // Only CONFIRM_SELECT has an action; every other handle is ignored.
        switch (res) {
            case CONFIRM_SELECT:
                listener.onConfirmAccepted();
                break;
        }
    }

    @Override
    public void onOk(int res) {
        switch (res) {
            // Re-sends the information query with the current serialNo and shows progress in the
            // activity.
            case CONFIRM_RETRY:
                dialogs.showProgressInActivity(getActivity(), null);
                presenter.queryInformation(account, this.serialNo);
                break;
        }
    }

    @Override
    public void onCancelPressed(int res) {
    }

    @Override
    public void onCountdownFinish(int handle) {
        switch (handle) {
            case CONFIRM_COUNT:
                // An empty or null serialNo skips the query, so a countdown that ends before a
                // serial arrives does nothing.
                if (serialNo != null && serialNo.length() > 0) {
                    dialogs.showProgressInActivity(getActivity(), null);
                    presenter.queryInformation(account, this.serialNo);
                }
                break;
        }
    }

    @Override
    public void onZdStatusResult(String status, String error) {
        if (getActivity() == null)
            return;
        MessageDialog.dismissCurrent();

        // Status "0" moves on to requestInformation for the stored trdAcct. Any other status,
        // including null, ends the check and shows the error.
        if (status != null && status.equals("0")) {
            dialogs.showProgressInActivity(getActivity(), null);
            presenter.requestInformation(account, this.trdAcct);
        } else {
            checkAlerted = false;
            dialogs.showAlertWithTitle(null, error, null, getActivity(), 0);
        }
    }

    @Override
    public void showZdError() {
        if (getActivity() == null)
            return;
        dialogs.dismissProgress();
        // The retry button is tagged CONFIRM_RETRY, which onOk answers by sending queryInformation
        // again.
        dialogs.showConfirm(this.getString(R.string.errorTip),
                getString(R.string.cybZDError),
                this.getString(R.string.retry), null, this, CONFIRM_RETRY);
    }

    @Override
    public void showSerialNoError() {
        if (getActivity() == null)
            return;
        dialogs.dismissProgress();
        dialogs.showAlertWithTitle(this.getString(R.string.errorTip),
                this.getString(R.string.cybSerialnoError), null, this.getActivity(), 0);
    }

    @Override
    public void showRetryableError(ErrorCode errorCode) {
        dialogs.hideLoading();
        // The retry overlay's click runs retryListener, which calls requestStatusQuery again.
        dialogs.showRetry(this.getActivity(), rootView, null, retryListener);
        dialogs.showError(this.getContext(), errorCode);
    }

    @Override
    public void showFailureDialog(ErrorCode errorCode) {
        MessageDialog.dismissCurrent();
        checkAlerted = false;
        dialogs.showError(this.getContext(), errorCode);
    }

    @Override
    public void showDialogError(ErrorCode errorCode) {
        dialogs.dismissProgress();
        dialogs.showError(this.getActivity(), errorCode);
    }

    @Override
    public void showToastError(ErrorCode errorCode) {
        dialogs.dismissProgress();
        dialogs.showError(this.getContext(), errorCode);
    }

    /**
     * Reruns the status query; checkAlerted still applies, so nothing happens while a check is
     * running.
     */
    private View.OnClickListener retryListener = new DebouncedClickListener() {
        @Override
        public void dispatchClick(View v) {
            requestStatusQuery();
        }
    };
}

/*
 * Lists the logged-in user's stockholder accounts with their status and lets the user pick one
 * whose transfer conditions are then checked. Loading goes through checkStatus, which runs when
 * the page becomes visible, when it resumes while visible, and from the retry button after a
 * network error. GemCheckPresenter reports back through the GemCheckView methods. The host
 * activity must implement CheckGemStatusListener; it gets the view-ready signal, a reconfirm
 * request when no accounts come back, and the condition result together with the chosen secuid and
 * market. onViewCreated must run before loading can start, because it creates the presenter and
 * reads the account.
 */
package cn.com.ralvilix.trade.gemtransfer;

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

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.trade2.Notice;
import cn.com.ralvilix.trade2.RecordInfo;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.widget.DebouncedClickListener;

import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.List;

public final class GemCheckStatusFragment extends TradeBaseFragment
        implements MessageDialogFragment.ConfirmListener, GemCheckView,
        StockholderAdapter.StockholderClickListener {

    /**
     * Read in onViewCreated; while it is null, checkStatus shows a login error toast and sends
     * nothing.
     */
    private LoginAccount stockholder;
    private RecyclerView recyclerView;
    private StockholderAdapter adapter;

    private LinearLayout rootLayout;
    private TextView tipText;
    private CheckGemStatusListener listener;

    /**
     * 用户选中的secuid
     */
    private String secuid = "";
    /**
     * 用户选中的market
     */
    private String market = "";

    private DialogApi uiHelper = new DialogManager();
    /**
     * Created in onViewCreated; it stays null before that, and both checkStatus and
     * onStockholderClick skip their work while it is null.
     */
    private GemCheckPresenter presenter;

    /**
     * Installed by showNetworkError so the user can retry the list load.
     */
    private DebouncedClickListener retryClickListener = new DebouncedClickListener() {
        @Override
        public void dispatchClick(View v) {
            checkStatus();
        }
    };

    /**
     * Dismisses every DialogFragment the fragment manager holds, so earlier alerts don't stay over
     * a new load. It then sends only when isLoginFlag returns false.
     */
    private void checkStatus() {
        if (stockholder == null) {
            uiHelper.showToast(getContext(), getString(R.string.tradeLogineError), null);
            return;
        }

        List<Fragment> fragments = getFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof DialogFragment)
                ((DialogFragment) fragment).dismiss();
        }

        if (!AccountSession.isLoginFlag() && presenter != null) {
            boolean sent = presenter.loadStatus(stockholder);
            // The loading overlay is shown only if loadStatus really sent the request; on a login
            // error it has already shown a message and returned false.
            if (sent) {
                uiHelper.showLoading(getActivity(), rootLayout);
                uiHelper.hideRetry();
            }
        }
    }

    @Override
    public void showStockholders(ArrayList<RecordInfo> data, String tip) {
        // A null activity means the fragment is detached, so the UI is not touched.
        if (getActivity() != null) {
            uiHelper.hideLoading();
            // Alert id 1 comes back through onConfirm, which asks the host to reconfirm.
            if (data == null || data.size() == 0) {
                uiHelper.showAlertMessageWithCode(null, getString(R.string.nonCybGDErrorTip), this, 1);
            } else {
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(tip);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.update(data);
            }
        }
    }

    @Override
    public void onStockholderClick(RecordInfo item) {
        if (listener == null || presenter == null) {
            return;
        }
        // The item's code field is sent as the market.
        boolean sent = presenter.checkTransfer(stockholder, item.secuid, item.code);
        // Both the secuid and the market are stored only after the request goes out, so
        // onTransferSuccess passes the host the account that produced the result.
        if (sent) {
            secuid = item.secuid;
            market = item.code;
            uiHelper.showProgressInActivity(getActivity(), null);
        }
    }

    @Override
    public void onTransferSuccess(Notice notice, String title, String tip, String customerName) {
        if (getActivity() != null) {
            uiHelper.dismissProgress();
            listener.onTransferSuccess(notice, title, tip, customerName, secuid, market);
        }
    }

    @Override
    public void showErrorDialog(String message) {
        // Condition-request failures dismiss the progress dialog from the click, while list-load
        // failures hide the loading overlay instead.
        uiHelper.dismissProgress();
        uiHelper.showAlertWithTitle(getString(R.string.errorTip), message, null, getActivity(), 0);
    }

    @Override
    public void showFailure(ErrorCode statusCode) {
        uiHelper.dismissProgress();
        uiHelper.showError(getContext(), statusCode);
    }

    @Override
    public void showNetworkError(ErrorCode statusCode) {
        uiHelper.hideLoading();
        // The retry overlay reruns checkStatus through retryClickListener.
        uiHelper.showRetry(getActivity(), rootLayout, null, retryClickListener);
        uiHelper.showError(getContext(), statusCode);
    }

    @Override
    public void onConfirm(int messageId) {
        // Only id 1, from the empty-list alert, is handled; any other id is ignored.
        switch (messageId) {
            case 1:
                listener.onReconfirm();
                break;
        }
    }

    @Override
    public void showMessage(String message) {
        uiHelper.hideLoading();
        uiHelper.showAlertWithTitle(getString(R.string.errorTip), message, null, getActivity(), 0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Any cast failure is rethrown as ClassCastException with the context's text.
            listener = (CheckGemStatusListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + "must implements CheckGemStatusListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootLayout = (LinearLayout) inflater.inflate(
                R.layout.gemtransfer_check_status_fragment, container, false);
        recyclerView = (RecyclerView) rootLayout.findViewById(R.id.rcvView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ThinDividerDecoration(getActivity()));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        adapter = new StockholderAdapter(this);
        recyclerView.setAdapter(adapter);

        tipText = (TextView) rootLayout.findViewById(R.id.tipText);
        // Hidden until showStockholders gets a non-empty list.
        tipText.setVisibility(View.GONE);

        return rootLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (listener != null)
            listener.onViewReady();
        presenter = new GemCheckPresenter(this);
        stockholder = AccountSession.getAccount(loginType);
    }

    /**
     * Removes the loading and retry overlays whenever the page pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        uiHelper.hideLoading();
        uiHelper.hideRetry();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The status is reloaded each time the page becomes visible to the user. A pager may mark
        // the page visible before onViewCreated sets presenter; onResume loads it then.
        if (isVisibleToUser && presenter != null) {
            checkStatus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On resume, the status is reloaded only when getUserVisibleHint() is set.
        if (getUserVisibleHint()) {
            checkStatus();
        }
    }

    /**
     * Implemented by the host activity, which onAttach casts the context to.
     */
    public interface CheckGemStatusListener {
        void onViewReady();

        void onReconfirm();

        void onTransferSuccess(Notice notice, String title, String tip, String customerName, String secuid, String market);
    }
}

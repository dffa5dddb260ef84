/*
 * Queries a list of TipMessage items for the logged-in account and passes them to the host
 * activity to display; this fragment only draws loading, retry and error states in its container.
 * onCreate reads the function number, and onViewCreated then builds the presenter and sends the
 * query. A tip list goes to showItems, a network error offers a retry that reruns loadData, and a
 * message error raises an alert whose confirmation becomes onCancel. The host must implement
 * RightShowListener and is also told of each resume.
 */
package cn.com.ralvilix.trade.rightset;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.trade.right.RightShowQuery;
import cn.com.ralvilix.trade.right.TipMessage;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.util.RefreshThrottle;

import com.net.task.ErrorCode;

import java.util.ArrayList;

public final class RightShowFragment extends TradeBaseFragment
        implements MessageDialogFragment.ConfirmListener, RightShowQuery.RightShowCallback {
    public static RightShowFragment newInstance(LoginType loginType, String showFuncNo) {
        RightShowFragment f = new RightShowFragment();
        Bundle b = new Bundle();
        b.putSerializable("loginType", loginType);
        b.putString("showFuncNo", showFuncNo);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the list layout but only looks up the container for state views; the RecyclerView
        // is not set up here.
        View view = inflater.inflate(R.layout.trade_rclv_fragment, container, false);

        this.container = (ViewGroup) view.findViewById(R.id.back);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Called on each resume, so the listener must already have been set by onAttach.
        listener.onResumed();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new presenter and query are made each time the view is created, so a return from the
        // back stack requests the tips again.
        presenter = new RightShowQuery(this);
        loadData();
    }

    private void loadData() {
        messenger.hideRetry();
        messenger.hideEmpty();
        LoginAccount account = AccountSession.getAccount(loginType);
        // Loading is shown only when queryRightShow reports that the request was sent.
        if (presenter.queryRightShow(account, showFuncNo))
            messenger.showLoading(getActivity(), container);
    }

    @Override
    public void onTipList(ArrayList<TipMessage> tipList) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        messenger.hideLoading();
        // The list is passed on as received, even when empty; this fragment shows no empty view
        // for it.
        listener.showItems(tipList);
    }

    @Override
    public void onResult(ErrorCode error) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        messenger.hideLoading();
        // The error display is throttled by RefreshThrottle, but the retry view appears every
        // time.
        if (netState.allowRefresh()) {
            messenger.showError(getContext(), error);
        }
        messenger.showRetry(getContext(), container, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });
    }

    @Override
    public void onError(String errorInfo) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        messenger.hideLoading();
        // Code 1 links this alert to onConfirm, where confirming it cancels through the listener.
        messenger.showAlertMessageWithCode(null, errorInfo, this, 1);
    }

    @Override
    public void onConfirm(int which) {
        switch (which) {
            case 1: {
                listener.onCancel();
                break;
            }
            default:
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Throws a ClassCastException with a readable message if the host does not implement
            // RightShowListener.
            listener = (RightShowListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement GetRightShowFuncFraListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            showFuncNo = b.getString("showFuncNo");
        }
    }

    protected DialogApi messenger = new DialogManager();
    private RightShowQuery presenter;
    private String showFuncNo;
    private RightShowListener listener;
    protected ViewGroup container;
    protected RefreshThrottle netState = new RefreshThrottle();

    public interface RightShowListener {
        void showItems(ArrayList<TipMessage> tipList);

        void onCancel();

        void onResumed();
    }
}

/*
 * Base screen that loads a rights list for the logged-in account and shows it in a RecyclerView,
 * drawing loading, empty, retry and error states through a DialogManager. Subclasses supply the
 * RightQuery through createPresenter, and results come back through the RightCallback methods. The
 * order of setup matters: onAttach takes the host activity as the toggle listener, onViewCreated
 * builds the presenter and adapter, and only then does each onStart call loadData.
 */
package cn.com.ralvilix.trade.rightset;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.trade.right.RightItem;
import cn.com.ralvilix.trade.right.RightQuery;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.trade.LegacyTradeFragment;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.util.RefreshThrottle;

import com.net.task.ErrorCode;

import java.util.ArrayList;

public abstract class RightListFragment extends LegacyTradeFragment implements RightQuery.RightCallback {
    @Override
    final public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.trade_rclv_fragment, container, false);

        this.container = (ViewGroup) view.findViewById(R.id.back);
        recyclerView = (RecyclerView) view.findViewById(R.id.rcvView);

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(llm);

        recyclerView.addItemDecoration(new ThinDividerDecoration(getActivity()));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);


        return view;
    }

    @Override
    final public void onStart() {
        super.onStart();

        loadData();
    }

    @Override
    final public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.presenter = this.createPresenter();

        // An existing adapter is reused when the view is rebuilt, so a return from the back stack
        // keeps the same adapter object.
        if (this.adapter == null)
            adapter = new RightListAdapter(listener);
        recyclerView.setAdapter(adapter);
    }

    private void loadData() {
        messenger.hideRetry();
        messenger.hideEmpty();
        // Clears old rows before querying, so stale rights do not sit under the loading view.
        adapter.setItems(null);
        LoginAccount account = AccountSession.getAccount(loginType);
        // The loading view appears only if validate reports that a request was sent.
        if (presenter.validate(account))
            messenger.showLoading(getActivity(), container);
    }

    @Override
    final public void onRightList(ArrayList<RightItem> rights) {
        // Results can arrive after the activity has gone; these guards drop them instead of
        // touching its UI.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        messenger.hideLoading();
        // An empty result shows the empty view with a fixed message, and the adapter stays empty
        // as loadData left it.
        if (rights.size() == 0) {
            messenger.showEmpty(getActivity(), container, "股东不存在");
            return;
        }
        adapter.setItems(rights);
    }

    @Override
    final public void onResult(ErrorCode error) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        messenger.hideLoading();
        // RefreshThrottle decides whether the error is shown, but the retry view appears on every
        // network error.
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
    final public void onError(String errorInfo) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        messenger.hideLoading();
        messenger.showAlertMessageWithCode(null, errorInfo, this, 1);
    }

    @Override
    final public void onAttach(Context context) {
        super.onAttach(context);
        // Fails during attach, with a clearer message, if the host activity does not implement the
        // toggle listener.
        try {
            this.listener = (RightListAdapter.OnRightCheckedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement RightListAdapter.OnRightCheckedChangedListener");
        }
    }

    public abstract RightQuery createPresenter();

    protected ViewGroup container;
    protected RecyclerView recyclerView;
    protected RightQuery presenter;
    protected RightListAdapter adapter;
    protected RightListAdapter.OnRightCheckedListener listener;
    protected DialogApi messenger = new DialogManager();
    protected RefreshThrottle netState = new RefreshThrottle();
}

/*
 * One-shot query list screen. onCreate reads the query parameters from the "listItem" argument,
 * onCreateView builds a vertical RecyclerView with a ThinDividerDecoration, and onViewCreated
 * creates the presenter and a DualListAdapter. requestData runs the presenter with the current
 * account. Replies arrive through onRecord, onError or onResult; each hides the loading view, then
 * onRecord shows the rows under getTitleText while the other two show a throttled prompt and a
 * retry view that calls requestData again.
 */
package cn.com.ralvilix.trade.query;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.BaseQueryHandler;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.f.l.request.ResultHandler;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.trade.LegacyTradeFragment;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.util.RefreshThrottle;

import com.net.task.ErrorCode;

import java.util.ArrayList;

public abstract class BaseRecyclerFragment extends LegacyTradeFragment implements ResultHandler.ListLoadListener {
    /**
     * Last rows received; onStart uses its size to decide whether a request is still needed.
     */
    protected ArrayList<QueryField> dataRows;
    /**
     * Query parameters from the arguments, passed unchanged to presenter.execute; null when no
     * arguments were given.
     */
    protected ArrayList<QueryField> listItems;

    protected ViewGroup backContainer;
    protected RecyclerView recyclerView;

    protected DualListAdapter listAdapter;
    protected BaseQueryHandler presenter;

    protected DialogApi dialogs = new DialogManager();
	// 两次连续提示的控制器
    protected RefreshThrottle connectionChecker = new RefreshThrottle();


    protected abstract BaseQueryHandler createPresenter();
    protected abstract String getTitleText();


    public void onCreate(Bundle arg) {
        super.onCreate(arg);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Unchecked cast: a value of another type under this key makes this line throw
            // ClassCastException.
            listItems = (ArrayList<QueryField>) bundle.getSerializable("listItem");
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle arg) {
        final View rootView =
                inflater.inflate(R.layout.trade_rclv_fragment, container, false);
        backContainer = rootView.findViewById(R.id.back);
        recyclerView = rootView.findViewById(R.id.rcvView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ThinDividerDecoration(getActivity()));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        return rootView;
    }

    @Override
    public final void onStart() {
        super.onStart();
        final LoginAccount user = AccountSession.getAccount(loginType);
        final int count = dataRows != null ? dataRows.size() : 0;
        // Requests only with an account for loginType, while isLoginFlag is false and no rows are
        // held; since onStart runs on every start, an earlier reply with zero rows leads to
        // another request.
        if (user != null && !AccountSession.isLoginFlag() && count == 0) {// 加载完成后不再加载
            requestData();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = createPresenter();
        listAdapter = new DualListAdapter();
        recyclerView.setAdapter(listAdapter);
    }

    @Override
    public void onRecord(ArrayList<QueryField> items) {
        // Replies that come after getActivity() is null or finishing are dropped.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        dialogs.hideLoading();
        // Keeping the rows here is what stops onStart from requesting again.
        dataRows = items;
        listAdapter.setData(items, getTitleText());
    }

    @Override
    public final void onError(String msg) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        dialogs.hideLoading();
        // Only the prompt is throttled; the retry view is shown on every error.
        if (connectionChecker.allowRefresh()) {
            dialogs.showToast(getContext(), msg, null);
        }
		// 显示回话行为，重新请求数据
        dialogs.showRetry(getContext(), backContainer, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        });
    }

    /**
     * 统一的查询结果处理
     */
    @Override
    public final void onResult(ErrorCode result) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // 隐藏加载框
        dialogs.hideLoading();
        // 使用控制器限制提示
        if (connectionChecker.allowRefresh()) {
            // 显示异常提示
            dialogs.showError(getContext(), result);
        }
        // 显示回话行为，重新请求数据
        dialogs.showRetry(getContext(), backContainer, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        });
    }


    /**
     * 请求接口数据
     */
    private void requestData() {
        dialogs.hideRetry();
        dialogs.hideEmpty();
        LoginAccount user = AccountSession.getAccount(loginType);
        // The loading view appears only when execute returns true; on false nothing is shown and
        // the retry and empty views stay hidden.
        if (presenter.execute(user, listItems)) {
            dialogs.showLoading(getActivity(), backContainer);
        }
    }

}

/*
 * Loads paged query results for one StatementType and shows them in a ListView, drawing loading,
 * empty and retry views into a shared background container. The final lifecycle methods fix the
 * order: onCreate reads the type and builds the PagedStockQuery presenter with this fragment as
 * its callback, onCreateView inflates the subclass layout and wires the list, and onViewCreated
 * sends the first request. Results return through onPagesLoaded, onError or onMessage, and
 * scrolling near the end asks for the next page.
 */
package cn.com.ralvilix.trade.query3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.contract.ConditionQueryHandler;
import cn.com.ralvilix.f.l.request.StatementType;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.R;
import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 基于查询条件的查询列表页面
 */

public abstract class BaseQueryListFragment extends TradeBaseFragment implements AbsListView.OnScrollListener, PagedQueryCallback {
    /**
     * Built in initArguments; while it is null, requestData and onPagesLoaded do nothing.
     */
    protected PagedStockQuery presenter;
    protected StatementType queryType;
    /**
     * Container the dialog helper draws loading, empty and retry views into; looked up in
     * initViews.
     */
    private ViewGroup backgroundView;
    protected LoginAccount accountInfo;
    protected LinearLayout rootView;
    protected ListView listView;
    protected QueryListAdapter adapter;
    protected DialogApi messageHelper = new DialogManager();

    /**
     * 返回解析完成的查询结果集合到页面用来展示
     *
     */
    @Override
    public final void onPagesLoaded(List<ArrayList<ConditionQueryHandler.ResultItem>> dataList) {
        if (presenter == null)
            return;

        messageHelper.hideLoading();
        // The list given replaces the adapter's whole data set, so a null or empty one hides the
        // list and shows the empty view.
        if (dataList == null || dataList.size() == 0) {
            listView.setVisibility(View.GONE);
            messageHelper.showEmpty(getContext(), backgroundView, null);
        } else {
            listView.setVisibility(View.VISIBLE);
            adapter.setData(dataList);
        }
    }

    /**
     * 接口返回异常后的处理，所有页面统一处理方式
     *
     */
    @Override
    public final void onError(ErrorCode originalResult) {
        messageHelper.hideLoading();
        // Only the popup is throttled by shouldRefresh; the retry view below is not.
        if (shouldRefresh())
            messageHelper.showError(getContext(), originalResult);
        // Non-paging types always swap the list for a retry view; statement or contract types do
        // so only when nothing is loaded yet, so pages already shown stay visible when a later
        // page fails.
        if (!queryType.isStatementOrContract() || listView.getAdapter().getCount() == 0) {
            listView.setVisibility(View.GONE);
            messageHelper.showRetry(getContext(), backgroundView, null, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestData(true);
                }
            });
        }
    }

    /**
     * 接口返回异常后的处理，所有页面统一处理方式
     *
     */
    @Override
    public final void onMessage(String msg) {
        messageHelper.hideLoading();
        // Same handling as onError, but with a toast carrying the server text.
        if (shouldRefresh())
            messageHelper.showToast(getContext(), msg, null);
        if (!queryType.isStatementOrContract() || listView.getAdapter().getCount() == 0) {
            listView.setVisibility(View.GONE);
            messageHelper.showRetry(getContext(), backgroundView, null, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestData(true);
                }
            });
        }
    }

    /**
     * Time of the last error prompt shown; it moves only when a prompt is allowed.
     */
    private Calendar lastRequestTime;

    /**
     * 检查距上次错误提示的时间是否超过5s，
     * 如超过则需要对错误信息做提示，否则不重复提醒
     *
     */
    private boolean shouldRefresh() {
        Calendar current = Calendar.getInstance();
        if (lastRequestTime == null) {
            lastRequestTime = current;
            return true;
        } else {
            // Whole seconds, rounded down: 5999 ms gives 5 and blocks the prompt, 6000 ms gives 6
            // and allows it, so at least six seconds must pass.
            long timeDur = (current.getTimeInMillis() - lastRequestTime.getTimeInMillis()) / 1000;

            if (timeDur > 5) {
                lastRequestTime = current;
                return true;
            }
        }
        return false;
    }

    /**
     * 发起网络查询，如果查询参数没有问题，则发起网络查询，并显示网络加载动画，否则弹出提示
     *
     */
    protected void requestData(boolean showDialog) {
        if (presenter == null)
            return;

        // No account was found for loginType when the arguments were read.
        if (accountInfo == null) {
            messageHelper.showToast(getContext(), getString(R.string.tradeLogineError), null);
        } else {
            messageHelper.hideEmpty();
            messageHelper.hideRetry();
            // The request is skipped while AccountSession.isLoginFlag() is true.
            if (accountInfo != null && !AccountSession.isLoginFlag()) {
                boolean isRequested = presenter.request(accountInfo.sessionKey, getExtraParams());
                // The loading overlay appears only when the presenter actually sent a request, so
                // a refused request leaves no spinner.
                if (isRequested && showDialog) {
                    messageHelper.showLoading(getActivity(), backgroundView);
                }
            }
        }
    }

    /**
     * 初始化界面组件，例如适配器
     *
     */
    protected void initViews() {
        listView = (ListView) rootView.findViewById(R.id.listView);
        backgroundView = (ViewGroup) rootView.findViewById(R.id.backGround);
        initAdapter();
        listView.setOnScrollListener(this);
    }

    /**
     * 用来初始化数据，例如从外部传参到内部等
     *
     */
    @Override
    public final void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Runs before onCreateView, so queryType is set when a subclass picks its layout.
        initArguments();
    }

    /**
     * 创建该fragment的根view
     *
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (LinearLayout) inflater.inflate(getLayoutRes(), container, false);
        initViews();
        return rootView;
    }

    /**
     * 页面销毁时隐藏动画和缺省页
     *
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        messageHelper.hideLoading();
        messageHelper.hideRetry();
    }

    /**
     * 列表滑动中调用分页逻辑，如果已经接近结尾，则发起分页请求
     *
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: with 50 rows, first visible at 35 and 8 visible, 50 - 35 - 8 = 7 rows remain,
        // within 10, so the next page is requested without an overlay. An empty list never pages,
        // and paging stops once the presenter reports the end.
        if (presenter.queryType.isStatementOrContract() && !presenter.endReached
                && totalItemCount != 0 && totalItemCount - firstVisibleItem - visibleItemCount <= 10) {
            requestData(false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * 在view创建完成后调用，用来发起首次查询请求
     *
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requestData(true);
    }

    /***
     * 初始化数据查询器
     */
    protected void initArguments() {
        // The arguments must carry a StatementType under "querytype".
        queryType = (StatementType) getArguments().getSerializable("querytype");
        presenter = new PagedStockQuery(queryType, this);
        accountInfo = AccountSession.getAccount(loginType);
    }

    protected abstract int getLayoutRes();

    /**
     * Query string appended to each request; null here, subclasses add their conditions.
     */
    protected String getExtraParams() {
        return null;
    }

    protected void initAdapter() {
        adapter = new QueryListAdapter(queryType);
        listView.setAdapter(adapter);
    }

}

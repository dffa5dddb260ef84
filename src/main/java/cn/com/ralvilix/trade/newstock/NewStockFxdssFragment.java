package cn.com.ralvilix.trade.newstock;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.ralvilix.subscription.IssueInfo;
import cn.com.ralvilix.subscription.IssueListHandler;
import cn.com.ralvilix.quote.StockRequests;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.trade.R;

import java.util.ArrayList;

/**
 * Tab fragment listing issues grouped under titles. It loads when it becomes visible and keeps the
 * loaded groups across recreation through saved state.
 */
public final class NewStockFxdssFragment extends android.support.v4.app.Fragment implements NewStockListAdapter.ItemClickListener, IssueListHandler.IssueListCallback {
    public interface JjsgFragmentListener {
        void onIssueClick(IssueInfo issue, String title);
    }

    private JjsgFragmentListener listener;

    private IssueListHandler fxdssRequest;
    private ArrayList<String> titles;    //所有title列表
    private ArrayList<ArrayList> dataGroups;   //分组数据
    private boolean hasData = false;     //有没有数据

    private LinearLayout rootLayout;
    private DialogApi viewHelper = new DialogManager();
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadData();
        }
    };

    private RecyclerView recyclerView;
    NewStockListAdapter adapter;

    /**
     * The query runs only after onViewCreated has created fxdssRequest. An earlier call only
     * switches the loading and retry views.
     */
    private void loadData() {
        viewHelper.showLoading(getActivity(), rootLayout);
        viewHelper.hideRetry();
        if (fxdssRequest != null) {
            StockRequests.queryAsync("fxdss", "tc_mfuncno=1500&tc_sfuncno=1&key=xgsgwsslist", fxdssRequest);
        }
    }

    /**
     * Fetches only until one response has arrived. Later calls redraw the cached groups without a
     * request, even when that response was empty.
     */
    private void refresh() {
        if (!hasData)
            loadData();
        else
            showData();
    }

    /**
     * An empty or missing group list shows the empty tip and hides the list.
     */
    private void showData() {
        if (dataGroups == null || dataGroups.size() == 0) {
            viewHelper.showEmpty(getActivity(), rootLayout, getString(R.string.newstockFxdssNoDataTip));
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setData(dataGroups, titles);
        }
    }

    @Override
    public void onItemClick(IssueInfo issue, String title) {
        if (listener != null)
            listener.onIssueClick(issue, title);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            this.listener = (JjsgFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnJjsgFraListener");
        }
    }

    /**
     * The keys must match onSaveInstanceState. Restoring hasData keeps a recreated fragment from
     * querying again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            titles = (ArrayList<String>) savedInstanceState.getSerializable("title");
            dataGroups = (ArrayList<ArrayList>) savedInstanceState.getSerializable("data");
            hasData = savedInstanceState.getBoolean("hasdata");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (LinearLayout) inflater.inflate(R.layout.newstock_ssbx_fragment, container, false);
        recyclerView = (RecyclerView) rootLayout.findViewById(R.id.rclView);
        LinearLayoutManager ll = new LinearLayoutManager(getContext());
        ll.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(ll);
        recyclerView.addItemDecoration(new ThinDividerDecoration(getActivity()));
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        adapter = new NewStockListAdapter(this);
        recyclerView.setAdapter(adapter);

        return rootLayout;
    }

    /**
     * Clears the overlays so they are not left showing when the page returns.
     */
    @Override
    public void onPause() {
        super.onPause();
        viewHelper.hideLoading();
        viewHelper.hideRetry();
        viewHelper.hideEmpty();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint())
            refresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("title", titles);
        outState.putSerializable("data", dataGroups);
        outState.putBoolean("hasdata", hasData);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fxdssRequest = new IssueListHandler(this);
    }

    /**
     * Each time the tab becomes visible it either loads or redraws the cached data.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 可见时加载数据
        if (isVisibleToUser)
            refresh();
    }

    /**
     * A null context means the fragment is detached, so the result is dropped. hasData is set even
     * for an empty result, which stops further automatic loads.
     */
    @Override
    public void onIssues(ArrayList<String> titles, ArrayList<ArrayList> data) {
        if (getContext() == null) {
            return;
        }
        viewHelper.hideLoading();
        this.titles = titles;
        this.dataGroups = data;
        hasData = true;
        showData();
    }

    /**
     * Shows the error and a retry view that runs loadData again.
     */
    @Override
    public void onError(com.net.task.ErrorCode errorCode) {
        viewHelper.hideLoading();
        viewHelper.showError(getActivity(), errorCode);
        viewHelper.showRetry(getActivity(), rootLayout, null, retryListener);
    }

}

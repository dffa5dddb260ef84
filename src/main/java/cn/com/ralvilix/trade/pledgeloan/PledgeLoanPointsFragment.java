/*
 * Loads and shows the customer's pledge point summary and point history for the current login
 * type. refreshPoints sends the point query with the account session key and passes the
 * PledgePointQueryHandler as the callback target. The handler answers through onSuccess, onError
 * or onResult, which fill the header views and the adapter or show warnings and a retry view. A
 * refresh starts both when the page becomes visible and on resume while it is visible. The
 * DialogPresenter created in onCreate must exist before any refresh, because every path uses it.
 */
package cn.com.ralvilix.trade.pledgeloan;

import cn.com.ralvilix.trade.R;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.otc.OtcRequests;
import cn.com.ralvilix.pledgeloan.PledgePointDetail;
import cn.com.ralvilix.pledgeloan.PledgePointQueryHandler;
import cn.com.ralvilix.pledgeloan.PledgePointSummary;
import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.util.RefreshThrottle;

import com.net.task.ErrorCode;

import java.util.ArrayList;

public final class PledgeLoanPointsFragment extends TradeBaseFragment implements PledgePointQueryHandler.PledgePointCallback {
    /**
     * Created in onCreate and used by every refresh and callback for the loading, empty, retry and
     * error views.
     */
    private DialogPresenter loadingHelper = null;

    private TextView custNameDescView;
    private TextView levelDescView;
    private TextView pointDescView;
    private TextView custNameView;
    private TextView levelView;
    private TextView pointView;
    private FrameLayout containerView;
    private RecyclerView recyclerView;
    private PledgeLoanPointsAdapter adapter;

    private PledgePointQueryHandler presenter;
    /**
     * Gates the warning and error dialogs in onError and onResult; the retry view in onResult is
     * shown whether it allows them or not.
     */
    private RefreshThrottle refreshThrottle = new RefreshThrottle();

    @Override
    public final View onCreateView(LayoutInflater mInflate, ViewGroup parentView, Bundle bootle) {
        ViewGroup view = (ViewGroup) mInflate.inflate(R.layout.pledgeloan_points_list_fragment,
                parentView, false);

        custNameDescView = (TextView) view.findViewById(R.id.custNameDesc);
        levelDescView = (TextView) view.findViewById(R.id.levelDesc);
        pointDescView = (TextView) view.findViewById(R.id.pointDesc);
        custNameView = (TextView)view.findViewById(R.id.custName);
        levelView = (TextView) view.findViewById(R.id.level);
        pointView = (TextView) view.findViewById(R.id.point);
        containerView = (FrameLayout) view.findViewById(R.id.containerView);
        recyclerView = (RecyclerView) view.findViewById(R.id.rcvView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(new ThinDividerDecoration(getActivity()));
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PledgeLoanPointsAdapter();
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // presenter exists only once the view does; setUserVisibleHint checks it for null, and
        // refreshPoints passes it as the callback target.
        presenter = new PledgePointQueryHandler(this);
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The query runs again every time the page becomes visible to the user, not only the first
        // time. A pager may mark the page visible before onViewCreated sets presenter; onResume
        // loads it then.
        if(isVisibleToUser && presenter != null) {
            refreshPoints();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reloads on every return to the screen while this page is the visible one.
        if(getUserVisibleHint()) {
            refreshPoints();
        }
    }

    private void refreshPoints() {
        // Clearing the retry and empty views first keeps the previous attempt's outcome from
        // staying on screen under the new loading indicator.
        loadingHelper.hideRetry();
        loadingHelper.hideEmpty();

        LoginAccount account = AccountSession.getAccount(loginType);
        // Without an account for loginType, nothing is sent and no loading indicator appears.
        if(account != null) {
            OtcRequests.send("pointquery", "tc_mfuncno=1900&tc_sfuncno=23&" + account.sessionKey, presenter);
            loadingHelper.showLoadingIn(containerView);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingHelper = DialogFactory.forFragment(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Removes the retry and empty views that this fragment may have placed in the container.
        loadingHelper.hideRetry();
        loadingHelper.hideEmpty();
    }

    @Override
    public final void onSuccess(PledgePointSummary summary, ArrayList<PledgePointDetail> points) {
        loadingHelper.hideLoading();
        PledgeLoanPointsAdapter.setTextOrDefault(custNameDescView, summary.custNameRaw);
        PledgeLoanPointsAdapter.setTextOrDefault(levelDescView, summary.custPointLevelRaw);
        PledgeLoanPointsAdapter.setTextOrDefault(pointDescView, summary.aggrPoint);
        PledgeLoanPointsAdapter.setTextOrDefault(custNameView, summary.custName);
        PledgeLoanPointsAdapter.setTextOrDefault(levelView, summary.custPointLevel);
        PledgeLoanPointsAdapter.setTextOrDefault(pointView, summary.aggrPointText);
        // An empty list hides the RecyclerView and shows the empty view in its container;
        // refreshPoints hides that view again before the next query.
        if(points.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            loadingHelper.showEmptyView(containerView, null);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }
        // The adapter reads items directly, so the list is swapped and the whole data set is
        // notified, even when it is empty.
        adapter.items = points;
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onError(String message) {
        loadingHelper.hideLoading();
        // onError only shows a warning and leaves no retry view, unlike onResult.
        if(refreshThrottle.allowRefresh()) {
            loadingHelper.showWarning(message);
        }
    }

    @Override
    public final void onResult(ErrorCode errorCode) {
        loadingHelper.hideLoading();
        if(refreshThrottle.allowRefresh()) {
            loadingHelper.showErrorDialog(errorCode);
        }
        // The retry view appears on every network failure, and clicking it runs refreshPoints
        // again.
        loadingHelper.showRetryView(containerView, null, new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                refreshPoints();
            }
        });
    }
}

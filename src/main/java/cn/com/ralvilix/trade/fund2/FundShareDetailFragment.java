/*
 * Shows the detail fields of one fund holding, identified by the "ofcode" argument, and offers
 * redeem, transfer, share and reset actions for it. onViewCreated hides the content and calls
 * loadDetail, which checks the session and sends the detail request with detailPresenter as
 * listener. A loaded list fills a two-column adapter and reveals the content; an error code or
 * message instead shows a retry view whose click calls loadDetail again. Each action button hands
 * the last loaded field list to the host's ShareDetailListener.
 */
package cn.com.ralvilix.trade.fund2;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.fund.order.FundListResponseListener;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.trade.LegacyTradeFragment;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.widget.DualListAdapter;
import cn.com.ralvilix.util.RefreshThrottle;
import cn.com.ralvilix.util.TextFormatter;

import com.net.task.ErrorCode;

import java.util.ArrayList;

public final class FundShareDetailFragment extends TradeBaseFragment implements View.OnClickListener,
        FundListResponseListener.FundListCallback {

    private DialogApi dialogHelper = new DialogManager();
    private FundListResponseListener detailPresenter;

    /**
     * Throttles how often error popups appear; the retry view is shown regardless.
     */
    private RefreshThrottle netChecker = new RefreshThrottle();
    private ShareDetailListener callback;
    private LegacyTradeFragment.LegacyResumeListener pageListener;

    private String fundCode;
    private View backView;
    private RecyclerView recyclerView;
    private DualListAdapter adapter;
    private View redeemView;
    private View shareView;
    private View resetView;
    private View transView;

    /**
     * Holds the last list delivered to onListLoaded, which is passed as is to the host's action
     * callbacks; it is null until the first load.
     */
    private ArrayList<QueryField> fundList;

    public interface ShareDetailListener {
        void onRedeem(ArrayList<QueryField> fundList);

        void onShare(ArrayList<QueryField> fundList);

        void onReset(ArrayList<QueryField> fundList);

        void onTrans(ArrayList<QueryField> fundList);
    }

    @Override
    public void onListLoaded(ArrayList<QueryField> fundList) {
        dialogHelper.hideLoading();
        backView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        // The list is stored even when empty or null, so later action clicks receive exactly what
        // the last load returned.
        this.fundList = fundList;

        // An empty or null list leaves the adapter's previous data in place, while the content
        // views are already visible.
        if (fundList != null && fundList.size() > 0) {
            ArrayList<String> labels = new ArrayList<>();
            ArrayList<String> values = new ArrayList<>();
            for (int i = 0; i < this.fundList.size(); i++) {
                QueryField queryField = this.fundList.get(i);
                if (!queryField.fieldName.equals(FieldKey.TACODE.key)) {
                    labels.add(queryField.fieldType);
                    if (queryField.fieldName.equals(FieldKey.TA_ACC.key)) {
                        values.add(TextFormatter.maskString(queryField.fieldValue));
                    } else {
                        values.add(queryField.fieldValue);
                    }
                }
            }
            adapter.setData(labels.toArray(new String[labels.size()]), values.toArray(new String[values.size()]));
        }
    }

    @Override
    public void onResult(ErrorCode code) {
        dialogHelper.hideLoading();
        if (netChecker.allowRefresh()) {
            dialogHelper.showError(getContext(), code);
        }
        // Both failure paths offer a retry on the root view that reruns loadDetail, which hides
        // the retry again once a request is sent.
        dialogHelper.showRetry(getContext(), (ViewGroup) getView(), null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadDetail();
            }
        });
    }

    @Override
    public void onError(String errMsg) {
        dialogHelper.hideLoading();
        if (netChecker.allowRefresh()) {
            dialogHelper.showToast(getContext(), errMsg, null);
        }
        dialogHelper.showRetry(getContext(), (ViewGroup) getView(), null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadDetail();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.trade_fund_share_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        backView = view.findViewById(R.id.back);
        backView.setVisibility(View.GONE);
        recyclerView = view.findViewById(R.id.rclView);
        recyclerView.setVisibility(View.GONE);
        adapter = new DualListAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new ThinDividerDecoration(getActivity()));

        redeemView = view.findViewById(R.id.redeem);
        transView = view.findViewById(R.id.trans);
        shareView = view.findViewById(R.id.share);
        resetView = view.findViewById(R.id.reset);
        redeemView.setOnClickListener(this);
        transView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        resetView.setOnClickListener(this);

        pageListener.onResumeTrade();
        loadDetail();
    }

    //刷新数据
    public void loadDetail() {
        // Content stays hidden until onListLoaded reveals it, so a reload does not show old rows
        // while loading.
        backView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        LoginAccount acct = AccountSession.getAccount(loginType);
        // 会话无效时把错误交给回调，不发请求
        String sessionError = LoginInfoChecker.checkLoginInfo(acct == null ? "" : acct.sessionKey);
        boolean execute;
        if (sessionError != null && sessionError.length() > 0) {
            if (detailPresenter.callback != null) {
                detailPresenter.callback.onError(sessionError);
            }
            execute = false;
        } else {
            // The request asks for detail output and ends with the fund code from the arguments.
            String params = "tc_mfuncno=1400&tc_sfuncno=1631&" + acct.sessionKey;
            params = params + "&requestdetail=1";
            HttpRequest.sendRequestCompat("fund_share_detail", params + "&ofcode=" + fundCode, detailPresenter);
            execute = true;
        }
        // Retry and loading views change only when a request was actually sent; a session error
        // leaves them as they were.
        if (execute) {
            dialogHelper.hideRetry();
            dialogHelper.showLoading(getContext(), (ViewGroup) getView());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement ShareDetailListener is accepted; callback stays null, and
        // onClick then ignores every button.
        try {
            callback = (ShareDetailListener) context;
        } catch (ClassCastException e) {
        }
        try {
            // Unlike the action listener, LegacyResumeListener is required, since onViewCreated
            // calls it unconditionally.
            pageListener = (LegacyTradeFragment.LegacyResumeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement BasePageFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // getArguments() must be non-null; the presenter is created here so it exists before
        // onViewCreated triggers loadDetail.
        detailPresenter = new FundListResponseListener(this);
        fundCode = getArguments().getString("ofcode");
    }

    //button点击回调
    @Override
    public void onClick(View view) {
        // Clicks before any load pass a null list to the host.
        if (callback == null) {
            return;
        }
        if (view.equals(redeemView)) {
            callback.onRedeem(fundList);
        } else if (view.equals(transView)) {
            callback.onTrans(fundList);
        } else if (view.equals(shareView)) {
            callback.onShare(fundList);
        } else if (view.equals(resetView)) {
            callback.onReset(fundList);
        }
    }
}

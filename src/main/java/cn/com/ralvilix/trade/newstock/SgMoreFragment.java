/*
 * Lets the user enter a quantity for each IssueDetail passed in the arguments, and builds the
 * batch order from those quantities. Entered quantities live in amounts, keyed by list position.
 * limits (keyed by market) and maxAmounts (keyed by subscribe code) come from the arguments, from
 * a savedState bundle written back into the arguments, or from the network. onResume requests
 * limits when none are held; onLimits then starts the max-quantity query, and onResultMap
 * pre-fills empty amounts with the maximum. The adapter reports edits through onAmountChanged,
 * which enables confirmation only while some amount parses to a positive number. The click turns
 * positive amounts into ShareholderOrderItems for the host.
 */
package cn.com.ralvilix.trade.newstock;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.SecuItem;
import cn.com.ralvilix.subscription.CustomerLimit;
import cn.com.ralvilix.subscription.IssueDetail;
import cn.com.ralvilix.subscription.SubscriptionLimitHandler;
import cn.com.ralvilix.trade.order3.BatchOrderItem;
import cn.com.ralvilix.trade.order3.ShareholderOrderItem;
import cn.com.ralvilix.trade.order3.MaxAmountListener;
import cn.com.ralvilix.trade.order3.MaxQtyInfo;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.widget.DebouncedClickListener;
import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 批量申购
 */

public final class SgMoreFragment extends TradeBaseFragment implements SubscriptionLimitHandler.SubscriptionLimitCallback, MaxAmountListener.MaxAmountCallback, SgMoreAdapter.SgMoreListener {
    private ArrayList<IssueDetail> sgEntities;
    private RecyclerView recyclerView;
    private SgMoreAdapter adapter;
    private SgMoreListener listener;
    private HashMap<String, CustomerLimit> limits;
    private HashMap<String, MaxQtyInfo> maxAmounts;
    private SubscriptionLimitHandler limitPresenter;
    private MaxAmountListener maxAmountPresenter;
    private Button confirmButton;
    /**
     * Keyed by position in sgEntities, not by code. Values are raw strings and may be empty or
     * non-numeric.
     */
    private HashMap<Integer, String> amounts = new HashMap<>();
    /**
     * A snapshot of amounts, maxAmounts and limits is kept inside the fragment arguments so it
     * survives the view being destroyed. onActivityCreated reads it back.
     */
    private Bundle savedState;

    public interface SgMoreListener {
        void onSgMoreReady();
        void onSubmit(ArrayList<ShareholderOrderItem> orderParams);
    }

    public SgMoreFragment() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Requires arguments to be set. onActivityCreated runs after onCreate, so restored limits
        // replace the ones taken from the "myed" argument.
        savedState = getArguments().getBundle("savedState");
        if (savedState !=null) {
            this.amounts = (HashMap<Integer, String>) savedState.getSerializable("amount");
            this.maxAmounts = (HashMap<String, MaxQtyInfo>) savedState.getSerializable("maxamount");
            this.limits = (HashMap<String, CustomerLimit>) savedState.getSerializable("limit");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            this.listener = (SgMoreListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnSgMoreListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle fromBundle = getArguments();
        if (fromBundle != null) {
            this.sgEntities = (ArrayList<IssueDetail>) fromBundle.getSerializable("sgEntity");
            this.limits = (HashMap<String, CustomerLimit>) fromBundle.getSerializable("myed");
        }

        // The fragment cannot work without the issue list, so creation fails at once.
        if (sgEntities == null) {
            throw new NullPointerException("没有指定申购股票的信息");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(R.layout.newstock_sgmore_fragment, container, false);

        recyclerView = fragmentView.findViewById(R.id.rclView);
        confirmButton = fragmentView.findViewById(R.id.sgBtn);
        confirmButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View v) {
                LoginAccount account = AccountSession.getAccount(loginType);
                // Nothing is sent without an account or at least one issue.
                if (account==null || sgEntities==null || sgEntities.size()==0) return;

                ArrayList<ShareholderOrderItem> orderParams = new ArrayList<>();
                int validCount = sgEntities.size();
                // Slots whose amount is missing, non-numeric or not positive are skipped, since
                // parseLong on null also throws and is caught. Example: amounts {0:"1000", 1:"",
                // 2:"-5"} yields one order item, for the first issue.
                for (int i = 0; i<validCount; i++) {
                    IssueDetail entity = sgEntities.get(i);
                    String amountStr = amounts.get(i);
                    try {
                        if (Long.parseLong(amountStr)<=0) continue;
                    } catch (Exception e) {
                        continue;
                    }

                    ShareholderOrderItem item = new ShareholderOrderItem();

                    // The securities id comes from the market's limit entry when that has a
                    // non-empty secuid, otherwise from the account's own entry for the market. If
                    // neither exists, secuid stays unset.
                    CustomerLimit customerLimit = limits == null? null: limits.get(entity.market);
                    if (customerLimit!=null && customerLimit.secuid!=null && customerLimit.secuid.length()>0) {
                        item.secuid = customerLimit.secuid;
                    } else {
                        SecuItem secuItem = account.findSecu(entity.market);
                        if (secuItem!=null) item.secuid = secuItem.secuId;
                    }
                    item.stockCode = entity.subscribeCode;
                    item.stockName = entity.name;
                    item.price = entity.issuePrice;
                    item.qty = entity.market;
                    item.market = amountStr;
                    item.remark = "B";
                    orderParams.add(item);
                }
                // The list can be empty when every slot was skipped, and the host still receives
                // it.
                if (listener!=null) listener.onSubmit(orderParams);
            }
        });

        return fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // adapter is null only if the view was never created.
        if (adapter!=null) adapter.keyboard.hideKeyboard();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            listener.onSgMoreReady();
        }
        //如果没有限制额列表,则从网络查询
        if (limits == null && getUserVisibleHint()) {
            // Only a visible fragment asks for limits. limitPresenter stays null until
            // onViewCreated.
            if (limitPresenter != null) {
                LoginAccount account = AccountSession.getAccount(loginType);
                if (account != null) {
                    limitPresenter.requestLimit(account);
                }
            }
        } else if (limits != null && limits.size() > 0) {
            // Limits already held, from the arguments or restored state, are just pushed to the
            // adapter without a request.
            refreshLimits();
        }

        //如果没有最大申购限额,则从网络查询。
        if (maxAmounts == null && getUserVisibleHint()) {
            // Runs only while no max map is held and uses whatever limits exist now. When limits
            // were also missing, onLimits sends a second max query once they arrive.
            updateMaxAmounts();
        }
        // Pushes the current amounts and max map to the adapter on every resume; maxAmounts may
        // still be null here.
        adapter.setData(amounts, maxAmounts);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A fresh snapshot is taken only when getView() is non-null. Otherwise the previous snapshot is
        // written back, so it persists across repeated saves.
        if (getView()!=null) {
            savedState = new Bundle();
            savedState.putSerializable("amount",amounts);
            savedState.putSerializable("maxamount",maxAmounts);
            savedState.putSerializable("limit",limits);
        }
        if (savedState!=null) {
            // Stored in the arguments as well as outState, because onActivityCreated reads the
            // snapshot from the arguments.
            getArguments().putBundle("savedState",savedState);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        this.adapter = new SgMoreAdapter(getActivity(),this);
        recyclerView.setAdapter(adapter);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        adapter.items = sgEntities;
        adapter.notifyDataSetChanged();
        // Starts disabled even when restored amounts hold a positive value; in this class only
        // onAmountChanged enables it.
        confirmButton.setEnabled(false);

        // Both handlers take this fragment as callback and must exist before onResume and onLimits
        // use them.
        limitPresenter = new SubscriptionLimitHandler(this);
        maxAmountPresenter = new MaxAmountListener(this);
    }

    @Override
    public void onLimits(HashMap<String, CustomerLimit> limits) {
        // Drops a result that arrives after the fragment has detached.
        if (getContext()==null) return;
        this.limits = limits;
        refreshLimits();
        //更新最大申购额。
        updateMaxAmounts();
    }

    private void refreshLimits() {
        // The adapter is given the same map instance that is held in limits.
        adapter.marketInfoMap = limits;
        adapter.notifyDataSetChanged();
    }

    private void updateMaxAmounts() {
        // Builds one BatchOrderItem per issue. Each carries the account's sessionKey and uses the
        // same secuid choice as the submit click.
        if (sgEntities==null) return;
        LoginAccount account = AccountSession.getAccount(loginType);
        if (account==null) return;

        ArrayList<BatchOrderItem> orderParams = new ArrayList<>();
        for (IssueDetail entity: this.sgEntities) {
            BatchOrderItem orderItem = new BatchOrderItem();
            orderItem.orderNo = "B";
            orderItem.stockCode = entity.subscribeCode;
            orderItem.quantity = entity.market;
            orderItem.price = entity.issuePrice;
            orderItem.params = account.sessionKey;

            CustomerLimit customerLimit = limits==null? null: limits.get(entity.market);
            if (customerLimit!=null && customerLimit.secuid!=null && customerLimit.secuid.length()>0) {
                orderItem.seq = customerLimit.secuid;
            } else {
                SecuItem secuItem = account.findSecu(entity.market);
                if (secuItem!=null) orderItem.seq = secuItem.secuId;
            }
            orderParams.add(orderItem);
        }

        // No request is sent when there are no issues.
        if (orderParams.size()>0) {
            maxAmountPresenter.submitBatch(orderParams, account);
        }


    }

    @Override
    public void onResponse(ErrorCode e) {
        // The error callbacks only show messages and leave limits and maxAmounts unchanged, so the
        // next resume queries again while they are still null.
        new DialogManager().showError(getActivity(),e);
    }

    @Override
    public void onFailure(String detail) {
        new DialogManager().showShortToast(getActivity(),detail);
    }

    @Override
    public void onResultMap(HashMap<String, MaxQtyInfo> maxqty) {
        // A result arriving without an activity is dropped before any state changes.
        if (getActivity()==null)
            return;
        this.maxAmounts = maxqty;

        if (this.maxAmounts!=null) {
            int count = sgEntities==null? 0: sgEntities.size();
            for (int i = 0; i<count; i++) {
                IssueDetail entity = sgEntities.get(i);
                // Matched by subscribeCode. A missing entry, or one with a non-empty errorInfo,
                // leaves that slot untouched.
                MaxQtyInfo info = maxAmounts.get(entity.subscribeCode);
                if (info == null) continue;
                if (info.errorInfo !=null && info.errorInfo.length()>0) {
                    // 有错误信息时不填入默认数量
                } else {
                    String maxQty = info.maxQty;
                    String currentQty = amounts.get(i);
                    // Only empty slots are filled, so a typed quantity is never overwritten.
                    // Example: amounts {0:"500"} and maxQty "1000" for both issues keeps slot 0 at
                    // 500 and sets slot 1 to 1000.
                    if (currentQty==null || currentQty.length()==0) {
                        amounts.put(i,maxQty);
                    }
                }
            }
        }
        adapter.setData(amounts, maxAmounts);
    }

    @Override
    public void onError(String detail) {
        new DialogManager().showShortToast(getActivity(),detail);
    }

    @Override
    public void onAmountChanged(int index, String amount) {
        // Without an account the edit is not recorded and the button is disabled.
        LoginAccount loginAccount = AccountSession.getAccount(loginType);
        if (loginAccount ==null) {
            confirmButton.setEnabled(false);
        } else {
            this.amounts.put(index, amount);
            boolean hasValidAmount = hasValidAmount();
            confirmButton.setEnabled(hasValidAmount);
        }
    }

    /**
     * Returns true as soon as any position holds a string that parses to a positive long.
     * Unparsable strings such as "1.5" are ignored.
     */
    private boolean hasValidAmount() {
        int count = sgEntities==null? 0: sgEntities.size();
        for (int i = 0; i<count; i++) {
            String amount = amounts.get(i);
            if (amount==null || amount.length() ==0) continue;
            try {
                if (Long.parseLong(amount)>0) return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    @Override
    public void onError(ErrorCode e) {
        new DialogManager().showError(getActivity(),e);
    }
}

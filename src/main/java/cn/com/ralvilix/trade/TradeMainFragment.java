/*
 * Drives the trade home screen: it inflates the layout, builds a status bar for the non-logged-in
 * states, and routes every tile or button click to the host activity as an integer action code.
 * The host must implement OnTradeMainListener, which is checked in onAttach. The host also
 * supplies a login state on each onResume. When that state is 4 and the fragment is visible to the
 * user, the TradeMainPresenter queries the account summary. Results come back through the
 * TradeResultListener callbacks: records fill the fund pager, and errors show a dialog or toast
 * and empty the pager. The lifecycle order matters: onAttach sets the listener, onCreateView finds
 * the views, onViewCreated creates the adapter and presenter, and onResume then applies the login
 * state.
 */
package cn.com.ralvilix.trade;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.fragment.ActionListener;
import cn.com.ralvilix.trade.widget.TradeStatusView;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.widget.DebouncedClickListener;

import com.net.task.ErrorCode;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.List;

public final class TradeMainFragment extends Fragment implements ConfirmDialog.ConfirmListener, TradeResultListener {
    // ui components
    private ViewPager fundPager;
    /**
     * Created in onViewCreated and fed with summary records; passing null data empties it, which
     * both clearing helpers rely on.
     */
    private FundSummaryPagerAdapter pagerAdapter;
    /**
     * Shown only while the last loaded result set has more than one record; it is hidden initially
     * and on every clear or failure.
     */
    private CirclePageIndicator pageIndicator;
    /**
     * Kept as a ScrollView so that onOk can smooth-scroll the whole page back to the top.
     */
    private ScrollView rootView;
    /**
     * Placeholder that holds statusView in login states 1 to 3; in state 4 the status view is
     * removed from it.
     */
    private FrameLayout statusFrame;
    private TradeStatusView statusView;
    private Button buyBtn;
    private Button sellBtn;
    private Button queryBtn;
    private View myAssetsLayout;
    private View moneyTransferLayout;
    private View localFundLayout;
    private View openFundLayout;
    private View hkscLayout;
    private View otcLayout;
    private View cashProductionLayout;
    private View ttlLayout;
    private View jzlLayout;
    private View businessLayout;
    private View prefLayout;
    private View entrustQueryLayout;
    private View dealQueryLayout;
    private View otherQueryLayout;
    private Button logoutBtn;
    private View networkVotingLayout;
    private View pledgeLoanLayout;
    private View shareTransferLayout;
    private View otherOrderLayout;


    // variables
    private LoginType tradeType;
    /**
     * Set in onAttach from the host context; the click paths check it for null before forwarding
     * actions.
     */
    private OnTradeMainListener listener;
    /**
     * Cached from the host on each onResume; both onResume and setUserVisibleHint start a summary
     * load only when it equals 4.
     */
    private int loginState;
    /**
     * Null until onViewCreated runs, so setUserVisibleHint (which can be called before the view
     * exists) checks it first.
     */
    private TradeMainPresenter presenter;

    public TradeMainFragment() {
        // Required empty public constructor
    }

    // action listener
    private DebouncedClickListener clickHandler = new DebouncedClickListener() {
        @Override
        public void dispatchClick(View v) {
            // Clicks arriving before attach are ignored.
            if (listener == null) {
                return;
            }

            if (v.equals(buyBtn)) {
                listener.onTradeAction(OnTradeMainListener.TradeAction.ACTION_BUY);
            } else if (v.equals(sellBtn)) {
                listener.onTradeAction(OnTradeMainListener.TradeAction.ACTION_SELL);
            } else if (v.equals(queryBtn)) {
                listener.onTradeAction(OnTradeMainListener.TradeAction.ACTION_QUERY);
            } else if (v.equals(myAssetsLayout)) {
                listener.onTradeAction(OnTradeMainListener.TradeAction.ACTION_MY_ASSETS);
            } else if (v.equals(moneyTransferLayout)) {
                listener.onTradeAction(OnTradeMainListener.TradeAction.ACTION_MONEY_TRANSFER);
            } else if (v.equals(localFundLayout)) {
                listener.onTradeAction(OnTradeMainListener.TradeAction.ACTION_LOCAL_FUND);
            } else if (v.equals(openFundLayout)) {
                listener.onTradeAction(OnTradeMainListener.TradeAction.ACTION_OPEN_FUND);
            } else if (v.equals(hkscLayout)) {
                listener.onTradeAction(OnTradeMainListener.TradeAction.ACTION_HKSC);
            } else if (v.equals(otcLayout)) {
                listener.onTradeAction(OnTradeMainListener.TradeAction.ACTION_OTC);
            } else if (v.equals(cashProductionLayout)) {
                listener.onTradeAction(OnTradeMainListener.TradeAction.ACTION_CASH_PRODUCTION);
            } else if (v.equals(ttlLayout)) {
                listener.onTradeAction(OnTradeMainListener.TradeAction.ACTION_TTL);
            } else if (v.equals(jzlLayout)) {
                listener.onTradeAction(OnTradeMainListener.TradeAction.ACTION_JZL);
            } else if (v.equals(logoutBtn)) {
                // 请求用户确认
                new DialogManager().showConfirm(null, "您是否要退出交易?", null, null, TradeMainFragment.this, 1);
            } else if (v.equals(prefLayout)) {
                listener.onTradeAction(OnTradeMainListener.TradeAction.ACTION_PREF);
            } else if (v.equals(businessLayout)) {
                listener.onTradeAction(OnTradeMainListener.TradeAction.ACTION_BUSINESS);
            } else if (v.equals(entrustQueryLayout)) {
                listener.onTradeAction(OnTradeMainListener.TradeAction.ACTION_ENTRUST_QUERY);
            } else if (v.equals(dealQueryLayout)) {
                listener.onTradeAction(OnTradeMainListener.TradeAction.ACTION_DEAL_QUERY);
            } else if (v.equals(otherOrderLayout)) {
                listener.onTradeAction(OnTradeMainListener.TradeAction.ACTION_OTHER_ORDER);
            } else if (v.equals(otherQueryLayout)) {
                listener.onTradeAction(OnTradeMainListener.TradeAction.ACTION_OTHER_QUERY);
            } else if (v.equals(networkVotingLayout)) {
                listener.onTradeAction(OnTradeMainListener.TradeAction.ACTION_NETWORK_VOTING);
            } else if (v.equals(pledgeLoanLayout)) {
                listener.onTradeAction(OnTradeMainListener.TradeAction.ACTION_PLEDGE_LOAN);
            } else if (v.equals(shareTransferLayout)) {
                listener.onTradeAction(OnTradeMainListener.TradeAction.ACTION_SHARE_TRANSFER);
            }
        }
    };

    /**
     * A host that does not implement OnTradeMainListener fails here with a ClassCastException that
     * names the context, rather than failing later at the first callback.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (OnTradeMainListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnTradeMainListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = (ScrollView) inflater.inflate(R.layout.trade_main_fragment, container, false);

        // 顶部状态条
        statusFrame = (FrameLayout) rootView.findViewById(R.id.tradeStatusFrame);
        // The status bar is built in code rather than in the layout and is only placed into
        // statusFrame by resizeStatusFrame.
        statusView = new TradeStatusView(getActivity());
        // The status view's lock/login button maps to ACTION_LOGIN_LOCK and its open-account
        // button to ACTION_OPEN_ACCOUNT; both are debounced like the main tiles.
        statusView.setLoginLockBtnListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View v) {
                if (listener != null) {
                    listener.onTradeAction(OnTradeMainListener.TradeAction.ACTION_LOGIN_LOCK);
                }
            }
        });
        statusView.setOpenAccountListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View v) {
                if (listener != null) {
                    listener.onTradeAction(OnTradeMainListener.TradeAction.ACTION_OPEN_ACCOUNT);
                }
            }
        });

        buyBtn = (Button) rootView.findViewById(R.id.buyBtn);
        buyBtn.setOnClickListener(clickHandler);

        sellBtn = (Button) rootView.findViewById(R.id.sellBtn);
        sellBtn.setOnClickListener(clickHandler);

        queryBtn = (Button) rootView.findViewById(R.id.queryBtn);
        queryBtn.setOnClickListener(clickHandler);

        myAssetsLayout = rootView.findViewById(R.id.myAssetsLL);
        myAssetsLayout.setOnClickListener(clickHandler);

        moneyTransferLayout = rootView.findViewById(R.id.moneyTransferLL);
        moneyTransferLayout.setOnClickListener(clickHandler);

        localFundLayout = rootView.findViewById(R.id.localFund);
        localFundLayout.setOnClickListener(clickHandler);

        openFundLayout = rootView.findViewById(R.id.openFund);
        openFundLayout.setOnClickListener(clickHandler);

        hkscLayout = rootView.findViewById(R.id.hksc);
        hkscLayout.setOnClickListener(clickHandler);

        otcLayout = rootView.findViewById(R.id.otc);
        otcLayout.setOnClickListener(clickHandler);

        cashProductionLayout = rootView.findViewById(R.id.cashProduction);
        cashProductionLayout.setOnClickListener(clickHandler);

        ttlLayout = rootView.findViewById(R.id.ttl);
        ttlLayout.setOnClickListener(clickHandler);

        jzlLayout = rootView.findViewById(R.id.jzl);
        jzlLayout.setOnClickListener(clickHandler);

        prefLayout = rootView.findViewById(R.id.prefLL);
        prefLayout.setOnClickListener(clickHandler);

        businessLayout = rootView.findViewById(R.id.businessLL);
        businessLayout.setOnClickListener(clickHandler);

        entrustQueryLayout = rootView.findViewById(R.id.wtQuery);
        entrustQueryLayout.setOnClickListener(clickHandler);

        dealQueryLayout = rootView.findViewById(R.id.cjQuery);
        dealQueryLayout.setOnClickListener(clickHandler);

        otherOrderLayout = rootView.findViewById(R.id.otherOrder);
        otherOrderLayout.setOnClickListener(clickHandler);

        otherQueryLayout = rootView.findViewById(R.id.otherQuery);
        otherQueryLayout.setOnClickListener(clickHandler);

        logoutBtn = (Button) rootView.findViewById(R.id.logoutTradeBtn);
        logoutBtn.setOnClickListener(clickHandler);

        networkVotingLayout = rootView.findViewById(R.id.networkVoting);
        networkVotingLayout.setOnClickListener(clickHandler);

        pledgeLoanLayout = rootView.findViewById(R.id.pledgeLoan);
        pledgeLoanLayout.setOnClickListener(clickHandler);

        shareTransferLayout = rootView.findViewById(R.id.sharetransfer);
        shareTransferLayout.setOnClickListener(clickHandler);

        // The pager and indicator are only looked up here; the adapter is attached in
        // onViewCreated.
        fundPager = (ViewPager) rootView.findViewById(R.id.fundView);
        pageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.pageIndicator);


        return rootView;
    }

    /**
     * 重新layout倒顶部状态条
     */
    private void resizeStatusFrame() {
        // Does nothing before onCreateView has created both views.
        if (statusFrame == null || statusView == null) {
            return;
        }
        // Removing the view first avoids addView throwing for a child that already has a parent.
        // It also makes the frame measure its own height without the status view.
        statusFrame.removeView(statusView);
        // Passing 0 for both specs means MeasureSpec.UNSPECIFIED, so getMeasuredHeight is the
        // frame's natural height. The status view is then sized to full width and exactly that
        // height.
        statusFrame.measure(0, 0);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusFrame.getMeasuredHeight());
        statusView.setLayoutParams(lp);
        statusFrame.addView(statusView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tells the host, through ActionListener.onAction, that this fragment is being destroyed.
        listener.onAction();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (listener != null) {
            // States 1 and 2 show the login tip (status 0), empty the pager and hide logout. State
            // 3 empties the pager and shows the unlock tip (status 1), leaving the logout
            // visibility unchanged. State 4 removes the status bar and shows logout. Any other
            // value changes nothing.
            loginState = listener.getLoginState();
            switch (loginState) {
                case 1:
                case 2:
                    resizeStatusFrame();
                    statusView.setStatus(
                            0,
                            getString(R.string.tradeMainLoginTip),
                            getString(R.string.tradeMainLoginBtn)
                    );
                    clearPagesView();
                    logoutBtn.setVisibility(View.GONE);
                    break;
                case 3:
                    clearPagesView();
                    resizeStatusFrame();
                    statusView.setStatus(
                            1,
                            getString(R.string.newstockUnlockTip),
                            getString(R.string.newstockUnlockBtn)
                    );
                    break;
                case 4:
                    statusFrame.removeView(statusView);
                    logoutBtn.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }


        if (listener != null) {
            // Sent on every resume, whatever the login state.
            listener.onTradeAction(OnTradeMainListener.TradeAction.ACTION_RESUME);
        }
        // Loads only when the fragment is visible to the user and logged in (state 4). When a
        // pager makes the fragment visible later, setUserVisibleHint performs the same start.
        if (getUserVisibleHint()) {
            if (presenter != null && loginState == 4) {
                presenter.onStart();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The trade type comes from the "tradeType" argument; when it is missing, it falls back to
        // LOGIN_TYPE_COMMON.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            Serializable tt = bundle.getSerializable("tradeType");
            if (tt != null) {
                this.tradeType = (LoginType) tt;
            }
        }
        if (this.tradeType == null) {
            tradeType = LoginType.LOGIN_TYPE_COMMON;
        }
        // The pager starts empty with the indicator hidden until onSummaryLoaded delivers records.
        pagerAdapter = new FundSummaryPagerAdapter(this.getContext());
        fundPager.setAdapter(pagerAdapter);
        pagerAdapter.setData(null, this.tradeType);
        pageIndicator.setVisibility(View.INVISIBLE);
        pageIndicator.setViewPager(fundPager);

        // Created after tradeType is resolved because the presenter uses it to look up the session
        // account.
        presenter = new TradeMainPresenter(this, this.tradeType);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming hidden stops nothing; it only skips the load.
        if (!isVisibleToUser) {
            return;
        }
        if (presenter != null && loginState == 4) {
            presenter.onStart();
        }
    }

    /**
     * 清空主页面汇总信息
     */
    private void clearPagesView() {
        // Resets the pager to empty for the current trade type and hides the indicator; onResume
        // uses it in login states 1 to 3.
        pagerAdapter.setData(null, this.tradeType);
        pageIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * Same reset as clearPagesView, used after a failed or rejected query.
     */
    private void clearPagesOnFailure() {
        pagerAdapter.setData(null, this.tradeType);
        pageIndicator.setVisibility(View.INVISIBLE);
    }

    // 主页信息加载完成callback
    @Override
    public void onSummaryLoaded(List<EnumMap<FieldKey, Object>> resultSet) {
        // A null context means the fragment is detached, so late results are dropped.
        if (getContext() == null) return;

        // If the session no longer has an account for this trade type (for example after logging
        // out while the query ran), the records are discarded rather than shown.
        LoginAccount account = AccountSession.getAccount(this.tradeType);
        if (account == null) {
            return;
        }
        pagerAdapter.setData(resultSet, this.tradeType);
        // For example, 3 records make the indicator visible, while 1 or 0 records hide it.
        if (resultSet.size() > 1) {
            pageIndicator.setVisibility(View.VISIBLE);
        } else {
            pageIndicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onRequestFailed(ErrorCode errorCode) {
        // Shows the network error in a dialog, then empties the pager so that no outdated summary
        // stays on screen.
        DialogManager dm = new DialogManager();
        dm.showError(getActivity(), errorCode);
        clearPagesOnFailure();
    }

    /**
     * 确认对话框响应
     */
    @Override
    public void onOk(int buttonNum) {
        // Button number 1 is the id passed when the logout confirm dialog was shown.
        switch (buttonNum) {
            case 1:
                // 用户点击退出提示框
                if (listener != null) {
                    // The host is told about the confirmed logout first, and then the page scrolls
                    // to the top; neither step happens if no listener is attached.
                    listener.onTradeAction(OnTradeMainListener.TradeAction.ACTION_SCROLL_TOP);

                    // 滚动到顶部
                    rootView.smoothScrollTo(0, 0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCancelPressed(int buttonNum) {
        // 用户点击退出提示框
    }

    /**
     * Shows the query's error text as a short toast, then empties the pager just like a network
     * failure.
     */
    @Override
    public void onTip(String tip) {
        DialogManager dm = new DialogManager();
        dm.showShortToast(getActivity(), tip);
        clearPagesOnFailure();
    }

    /**
     * 父组件回调接口
     */
    public interface OnTradeMainListener extends ActionListener {
        /**
         * 处理UI响应事件
         */
        void onTradeAction(int opCode);

        /***
         * 获取当前交易登录状态
         */
        int getLoginState();

        /**
         * 事件动作编码
         */
        final class TradeAction {
            /**
             * The private constructor makes this a pure holder of constants.
             */
            private TradeAction() {
            }

            /**
             * Each code from 1 to 25 is used once and passed to onTradeAction, where the host
             * switches on the value.
             */
            public static final int ACTION_RESUME = 1; // 页面恢复
            public static final int ACTION_LOGIN_LOCK = 2; // 交易登陆/记录锁定按钮
            public static final int ACTION_OPEN_ACCOUNT = 3; // 开立账户
            // 交易委托
            public static final int ACTION_BUY = 4; // 买入
            public static final int ACTION_SELL = 5; // 卖出界面
            public static final int ACTION_ENTRUST_QUERY = 6; // 委托查询
            public static final int ACTION_DEAL_QUERY = 7; // 成交查询
            public static final int ACTION_OTHER_QUERY = 8;
            public static final int ACTION_QUERY = 9;
            // 我的资产
            public static final int ACTION_MY_ASSETS = 10; // 我的资产

            // 资金转帐
            public static final int ACTION_MONEY_TRANSFER = 11; // 资金转帐
            //金融产品
            public static final int ACTION_LOCAL_FUND = 12; // 本地基金界面
            public static final int ACTION_OPEN_FUND = 13; // 开放式基金界面
            public static final int ACTION_HKSC = 14;
            public static final int ACTION_OTC = 15;
            public static final int ACTION_CASH_PRODUCTION = 16; // 理财产品
            public static final int ACTION_TTL = 17;
            public static final int ACTION_JZL = 18;

            public static final int ACTION_PREF = 19; //优先股
            public static final int ACTION_BUSINESS = 20;
            public static final int ACTION_NETWORK_VOTING = 21; //调用股东投票接口
            public static final int ACTION_SCROLL_TOP = 22; //确认退出交易
            public static final int ACTION_PLEDGE_LOAN = 23; //股票质押贷款
            public static final int ACTION_SHARE_TRANSFER = 24; //股权转让
            public static final int ACTION_OTHER_ORDER = 25;


            /**
             * Lists each of the 25 action codes exactly once, in numeric order.
             */
            private static final int[] actionValues = {
                    ACTION_RESUME,
                    ACTION_LOGIN_LOCK,
                    ACTION_OPEN_ACCOUNT,
                    ACTION_BUY,
                    ACTION_SELL,
                    ACTION_ENTRUST_QUERY,
                    ACTION_DEAL_QUERY,
                    ACTION_OTHER_QUERY,
                    ACTION_QUERY,
                    ACTION_MY_ASSETS,
                    ACTION_MONEY_TRANSFER,
                    ACTION_LOCAL_FUND,
                    ACTION_OPEN_FUND,
                    ACTION_HKSC,
                    ACTION_OTC,
                    ACTION_CASH_PRODUCTION,
                    ACTION_TTL,
                    ACTION_JZL,
                    ACTION_PREF,
                    ACTION_BUSINESS,
                    ACTION_NETWORK_VOTING,
                    ACTION_SCROLL_TOP,
                    ACTION_PLEDGE_LOAN,
                    ACTION_SHARE_TRANSFER,
                    ACTION_OTHER_ORDER
            };

            /**
             * Returns a clone so that callers cannot modify the private array.
             */
            public static int[] copyValues() {
                return actionValues.clone();
            }
        }
    }
}

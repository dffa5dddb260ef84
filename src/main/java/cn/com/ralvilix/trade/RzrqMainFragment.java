/*
 * Drives the credit-trading home screen: a status frame holding an account summary and an optional
 * login tip, four trade buttons, a grid of function labels and a set of menu items. Each of these
 * controls is turned into a MenuAction id sent to the host activity. The host must implement
 * OnTradeMainListener, checked in onAttach, and on every resume it supplies a login state. That
 * state decides which tip shows and whether the logout button appears. The DebtQueryPresenter
 * starts only in state 4 while the fragment is visible, and its results come back through the
 * DebtQueryView methods that fill the summary view.
 */
package cn.com.ralvilix.trade;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.device.TipKey;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.recyclerview.GridDividerDecoration;
import cn.com.ralvilix.trade.password.PasswordSelectDialog;
import cn.com.ralvilix.trade.widget.AccountSummaryView;
import cn.com.ralvilix.trade.widget.TradeStatusView;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.widget.DebouncedClickListener;

import com.net.task.ErrorCode;

import java.util.EnumMap;

/**
 * 融资融券界面
 */

public final class RzrqMainFragment extends Fragment implements ConfirmDialog.ConfirmListener, DebtQueryPresenter.DebtQueryView,
        PasswordSelectDialog.Listener, FuncListAdapter.ItemClickListener, AccountSummaryView.Listener {

    /**
     * Implemented by the host activity. getCreditLoginState is read in onResume, where values 1 to
     * 4 are handled; onMenuAction receives one of the MenuAction ids.
     */
    public interface OnTradeMainListener {
        int getCreditLoginState();
        void onMenuAction(int menuId);

        /**
         * The ids run from 1 to 29 with no gaps, and ACTION_VALUES lists all 29 in that order.
         */
        final class MenuAction {
            public static final int ACTION_HOME = 1;
            public static final int ACTION_LOGIN_LOCK = 2;
            public static final int ACTION_OPEN_ACCOUNT = 3;
            public static final int ACTION_DBP_BUY = 4;
            public static final int ACTION_DBP_SELL = 5;
            public static final int ACTION_RZ_BUY = 6;
            public static final int ACTION_RQ_SELL = 7;
            public static final int ACTION_MQHK = 8;
            public static final int ACTION_MQHQ = 9;
            public static final int ACTION_XJHK = 10;// 现金还款
            public static final int ACTION_XQHQ = 11;// 现券还券
            public static final int ACTION_WTCD = 12;// 委托撤单
            public static final int ACTION_HYZQ = 13;// 合约展期
            public static final int ACTION_ZJCC = 14;
            public static final int ACTION_DBHZ = 15;// 担保划转
            public static final int ACTION_ORDER_QUERY = 16;
            public static final int ACTION_BARGAIN_QUERY = 17;
            public static final int ACTION_YZ_TRANSFER = 18;
            public static final int ACTION_BUSINESS_BULLETIN = 19;
            public static final int ACTION_DKB = 20;
            public static final int ACTION_OTHER_QUERY = 21; // 其他查询
            public static final int ACTION_LIMIT_ADJUST = 22; // 额度调整
            public static final int ACTION_REPAY_ORDER = 23;
            public static final int ACTION_BUSINESS = 24;
            public static final int ACTION_ORDER_TYPE_1 = 25; // 交易密码
            public static final int ACTION_ORDER_TYPE_2 = 26; // 资金账户密码
            public static final int ACTION_STATUS = 27;
            public static final int ACTION_PREFERENCE = 28;
            public static final int ACTION_SCROLL_TOP = 29;
            private static final int[] ACTION_VALUES = new int[]{
                    ACTION_HOME, ACTION_LOGIN_LOCK, ACTION_OPEN_ACCOUNT, ACTION_DBP_BUY,
                    ACTION_DBP_SELL, ACTION_RZ_BUY, ACTION_RQ_SELL, ACTION_MQHK, ACTION_MQHQ,
                    ACTION_XJHK, ACTION_XQHQ, ACTION_WTCD, ACTION_HYZQ, ACTION_ZJCC, ACTION_DBHZ,
                    ACTION_ORDER_QUERY, ACTION_BARGAIN_QUERY, ACTION_YZ_TRANSFER, ACTION_BUSINESS_BULLETIN,
                    ACTION_DKB, ACTION_OTHER_QUERY, ACTION_LIMIT_ADJUST, ACTION_REPAY_ORDER, ACTION_BUSINESS,
                    ACTION_ORDER_TYPE_1, ACTION_ORDER_TYPE_2, ACTION_STATUS, ACTION_PREFERENCE, ACTION_SCROLL_TOP
            };

            /**
             * Returns a copy of the array, so callers cannot change the shared one.
             */
            public static int[] getActionValues() {
                return ACTION_VALUES.clone();
            }

            protected MenuAction() {

            }
        }
    }

    private OnTradeMainListener listener;

    private ScrollView scrollView;

    private FrameLayout statusFrame;
    private TradeStatusView loginTipView;

    private AccountSummaryView rzrqInfoView;

    private View dbpBuyButton; /// 担保品买入
    private View dbpSellButton; /// 担保品卖出
    private View rzBuyButton; /// 融资买入
    private View rqSellButton; /// 融券卖出

    private RecyclerView itemRecyclerView;

    private View orderQueryItem; /// 委托查询
    private View bargainQueryItem; // 成交查询
    private View yzTransferItem; // 银证
    private View businessBulletinItem; // 业务公告
    private View dkbItem;
    private View otherQueryItem; // 其他查询
    private View limitAdjustItem; // 额度调整
    private View repayOrderItem;
    private View businessItem; ///业务
    private View securityItem; /// 安全
    private View statusItem; /// 状态
    private View preferenceItem; /// 偏好设定

    private Button logoutTradeBtn;

    /**
     * Holds the last state reported by the host, stored in onResume. It stays 0 until the first
     * resume, so setUserVisibleHint cannot start the query before then.
     */
    private int loginState;

    /**
     * Maps the clicked view to its action by comparing it with the stored fields. While listener
     * is null nothing happens at all, including the password dialog and the logout confirm.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void dispatchClick(View v) {
            if (listener != null) {
                if (v.equals(dbpBuyButton)) {
                    listener.onMenuAction(OnTradeMainListener.MenuAction.ACTION_DBP_BUY);
                } else if (v.equals(dbpSellButton)) {
                    listener.onMenuAction(OnTradeMainListener.MenuAction.ACTION_DBP_SELL);
                } else if (v.equals(rzBuyButton)) {
                    listener.onMenuAction(OnTradeMainListener.MenuAction.ACTION_RZ_BUY);
                } else if (v.equals(rqSellButton)) {
                    listener.onMenuAction(OnTradeMainListener.MenuAction.ACTION_RQ_SELL);
                } else if (v.equals(orderQueryItem)) {
                    listener.onMenuAction(OnTradeMainListener.MenuAction.ACTION_ORDER_QUERY);
                } else if (v.equals(bargainQueryItem)) {
                    listener.onMenuAction(OnTradeMainListener.MenuAction.ACTION_BARGAIN_QUERY);
                } else if (v.equals(yzTransferItem)) {
                    listener.onMenuAction(OnTradeMainListener.MenuAction.ACTION_YZ_TRANSFER);
                } else if (v.equals(businessBulletinItem)) {
                    listener.onMenuAction(OnTradeMainListener.MenuAction.ACTION_BUSINESS_BULLETIN);
                } else if (v.equals(dkbItem)) {
                    listener.onMenuAction(OnTradeMainListener.MenuAction.ACTION_DKB);
                } else if (v.equals(otherQueryItem)) {
                    listener.onMenuAction(OnTradeMainListener.MenuAction.ACTION_OTHER_QUERY);
                } else if (v.equals(limitAdjustItem)) {
                    listener.onMenuAction(OnTradeMainListener.MenuAction.ACTION_LIMIT_ADJUST);
                } else if (v.equals(repayOrderItem)) {
                    listener.onMenuAction(OnTradeMainListener.MenuAction.ACTION_REPAY_ORDER);
                } else if (v.equals(businessItem)) {
                    listener.onMenuAction(OnTradeMainListener.MenuAction.ACTION_BUSINESS);
                } else if (v.equals(securityItem)) {
                    // 弹窗 选择
                    PasswordSelectDialog.show(RzrqMainFragment.this);
                } else if (v.equals(statusItem)) {
                    listener.onMenuAction(OnTradeMainListener.MenuAction.ACTION_STATUS);
                } else if (v.equals(preferenceItem)) {
                    listener.onMenuAction(OnTradeMainListener.MenuAction.ACTION_PREFERENCE);
                } else if (v.equals(logoutTradeBtn)) {
                    // The logout confirm is tagged 1, and onOk turns that id into
                    // ACTION_SCROLL_TOP plus a scroll to the top.
                    DialogManager dialogHelper = new DialogManager();
                    dialogHelper.showConfirm(null, "您是否要退出交易?", null, null, RzrqMainFragment.this, 1);
                }
            }
        }
    };

    /**
     * Resolves the two theme attributes to resource ids and builds a state list with the first id
     * in the first and fourth slots and the second id in the middle two. setBackground exists only
     * from API 16, so older devices use setBackgroundDrawable.
     */
    private void applyButtonBackground(View itemView, int[] stateIds) {
        int[] resIds = ResUtil.getResourceIds(getContext(), stateIds);
        StateListDrawable ret = ResUtil.createStateDrawableFromIds(getContext(), resIds[0], resIds[1], resIds[1], resIds[0]);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            itemView.setBackground(ret);
        } else {
            itemView.setBackgroundDrawable(ret);
        }
    }

    /**
     * Sizes the login tip to cover the frame's other content. The tip is taken out, and the frame
     * is measured with unspecified specs so that its height comes from the remaining children,
     * such as the summary view. The tip is then added back at full width and that height.
     */
    private void resizeStatusFrame() {
        if ((statusFrame != null) && (loginTipView != null)) {
            // Removing first also keeps addView from failing when the tip is already a child of
            // the frame.
            statusFrame.removeView(loginTipView);
            statusFrame.measure(0, 0);
            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusFrame.getMeasuredHeight());
            loginTipView.setLayoutParams(param);
            // Added last, so the FrameLayout draws it over the summary view.
            statusFrame.addView(loginTipView);
        }
    }

    /**
     * Empties the summary data but keeps the account info the view last had.
     */
    private void clearAssetInfo() {
        rzrqInfoView.setData(null);
    }


    /**
     * Reloads the credit login's account info and clears the data; used after login prompts and
     * network errors.
     */
    private void refreshDebtInfo() {
        LoginAccount loginAccount = AccountSession.getAccount(LoginType.LOGIN_TYPE_CREDIT);
        rzrqInfoView.setAccountInfo(loginAccount);
        rzrqInfoView.setData(null);
    }

    @Override
    public void onLoginRequired(String message) {
        // Relies on onCreate having run, since dialogHelper is created there.
        dialogHelper.showShortToast(getContext(), message);
        refreshDebtInfo();
    }

    @Override
    public void showDebtWarning(String title, String message) {
        // Alert id 0 is ignored by onOk.
        dialogHelper.showAlertMessageWithCode(title, message, this, 0);
    }

    @Override
    public void showDebtNotice(String title, String message) {
        dialogHelper.showAlertMessageWithCode(title, message, this, 0);
    }

    @Override
    public void onOk(int id) {
        // Only id 1, from the logout confirm, has an effect, and it is skipped while listener is
        // null.
        switch (id) {
            case 1:
                if (listener != null) {
                    listener.onMenuAction(OnTradeMainListener.MenuAction.ACTION_SCROLL_TOP);
                    scrollView.smoothScrollTo(0, 0);
                }
                break;
        }
    }

    @Override
    public void onCancelPressed(int id) {
        // do nothing
    }

    // DebtQueryView implementation ------------------------
    @Override
    public void showNetworkError(ErrorCode error) {
        // Shows the error, then resets the summary to account info with no data.
        dialogHelper.showError(getContext(), error);
        refreshDebtInfo();
    }

    @Override
    public void onChoiceSelected(int choice) {
        // Maps the password dialog choice to the two order-type actions; any other choice does
        // nothing.
        switch (choice) {
            case PasswordSelectDialog.Listener.Choice.TRADE:
                listener.onMenuAction(OnTradeMainListener.MenuAction.ACTION_ORDER_TYPE_1);
                break;
            case PasswordSelectDialog.Listener.Choice.FUND:
                listener.onMenuAction(OnTradeMainListener.MenuAction.ACTION_ORDER_TYPE_2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(String typeName) {
        if (listener != null) {
            // The label comes from the TradeType.labels() list set on the adapter in onCreateView
            // and is mapped back to its enum here; types without a case do nothing.
            TradeType type = TradeType.fromLabel(typeName);
            switch (type) {
                case MQHK: listener.onMenuAction(OnTradeMainListener.MenuAction.ACTION_MQHK); break;
                case MQHQ: listener.onMenuAction(OnTradeMainListener.MenuAction.ACTION_MQHQ); break;
                case XJHK: listener.onMenuAction(OnTradeMainListener.MenuAction.ACTION_XJHK); break;
                case XQHQ: listener.onMenuAction(OnTradeMainListener.MenuAction.ACTION_XQHQ); break;
                case WTCD: listener.onMenuAction(OnTradeMainListener.MenuAction.ACTION_WTCD); break;
                case HYZQ: listener.onMenuAction(OnTradeMainListener.MenuAction.ACTION_HYZQ); break;
                case ZJCC: listener.onMenuAction(OnTradeMainListener.MenuAction.ACTION_ZJCC); break;
                case DBHZ: listener.onMenuAction(OnTradeMainListener.MenuAction.ACTION_DBHZ); break;
                default: break;
            }
        }
    }

    // AccountSummaryView.Listener implementation ---------------------

    @Override
    public void onRealTextClick() {
        // Requests the warning tip, which comes back through showDebtWarning.
        presenter.requestDebtQuery(TipKey.RZRQ_SSWCDBBL);
    }

    @Override
    public void onHoldTipClick() {
        // Requests the notice tip, which comes back through showDebtNotice.
        presenter.requestDebtQuery(TipKey.RZRQ_WCDBBL);
    }

    /**
     * Both are created in onCreate, and the callbacks that use them rely on that having run.
     */
    private DebtQueryPresenter presenter;
    private DialogApi dialogHelper;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replaces the cast failure with a message that names the required interface.
        try {
            listener = (OnTradeMainListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnTradeMainListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // create presenter
        presenter = new DebtQueryPresenter(this, LoginType.LOGIN_TYPE_CREDIT);
        // This dialog manager is separate from the one clickListener creates for the logout
        // confirm.
        dialogHelper = new DialogManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is the ScrollView itself; onOk later uses it to scroll to the top.
        scrollView = (ScrollView) inflater.inflate(R.layout.trade_rzrq_main_fragment, container, false);

        statusFrame = (FrameLayout) scrollView.findViewById(R.id.tradeStatusFrame);
        // The login tip is built but not added here. onResume adds it through resizeStatusFrame
        // for states 1 to 3 and removes it for state 4.
        loginTipView = new TradeStatusView(getActivity());
        loginTipView.setLoginLockBtnListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View v) {
                if (listener != null) {
                    listener.onMenuAction(OnTradeMainListener.MenuAction.ACTION_LOGIN_LOCK);
                }
            }
        });
        loginTipView.setOpenAccountListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View v) {
                if (listener != null) {
                    listener.onMenuAction(OnTradeMainListener.MenuAction.ACTION_OPEN_ACCOUNT);
                }
            }
        });

        rzrqInfoView = new AccountSummaryView(getActivity());
        rzrqInfoView.setListener(this);
        // The summary view stays in the frame, and its height sets the tip's height in
        // resizeStatusFrame.
        statusFrame.addView(rzrqInfoView);

        dbpBuyButton = scrollView.findViewById(R.id.dbpBuyBtn);
        dbpBuyButton.setOnClickListener(clickListener);
        dbpSellButton = scrollView.findViewById(R.id.dbpSellBtn);
        dbpSellButton.setOnClickListener(clickListener);
        rzBuyButton = scrollView.findViewById(R.id.rzBuyBtn);
        rzBuyButton.setOnClickListener(clickListener);
        rqSellButton = scrollView.findViewById(R.id.rqSellBtn);
        rqSellButton.setOnClickListener(clickListener);

        // Each trade button gets a normal and a pressed background taken from theme attributes.
        applyButtonBackground(dbpBuyButton, new int[]{
                R.attr.trade_rzrq_btn_dbpmr_bg,
                R.attr.trade_rzrq_btn_dbpmr_bg_pressed
        });

        applyButtonBackground(dbpSellButton, new int[]{
                R.attr.trade_rzrq_btn_dbpmc_bg,
                R.attr.trade_rzrq_btn_dbpmc_bg_pressed
        });

        applyButtonBackground(rzBuyButton, new int[]{
                R.attr.trade_rzrq_btn_rzmr_bg,
                R.attr.trade_rzrq_btn_rzmr_bg_pressed
        });

        applyButtonBackground(rqSellButton, new int[]{
                R.attr.trade_rzrq_btn_rqmc_bg,
                R.attr.trade_rzrq_btn_rqmc_bg_pressed
        });

        itemRecyclerView = (RecyclerView) scrollView.findViewById(R.id.rcvView);
        FuncListAdapter adapter = new FuncListAdapter(this);
        // Fills the grid with TradeType labels, which onItemClick maps back to actions.
        adapter.items = TradeType.labels();
        itemRecyclerView.setAdapter(adapter);
        itemRecyclerView.setNestedScrollingEnabled(false);
        itemRecyclerView.addItemDecoration(new GridDividerDecoration(getActivity()));

        orderQueryItem = scrollView.findViewById(R.id.orderQueryItem);
        orderQueryItem.setOnClickListener(clickListener);
        bargainQueryItem =scrollView.findViewById(R.id.bargainQueryItem);
        bargainQueryItem.setOnClickListener(clickListener);
        yzTransferItem = scrollView.findViewById(R.id.yzTransferItem);
        yzTransferItem.setOnClickListener(clickListener);
        businessBulletinItem = scrollView.findViewById(R.id.businessBulletinItem);
        businessBulletinItem.setOnClickListener(clickListener);
        dkbItem = scrollView.findViewById(R.id.dkbItem);
        dkbItem.setOnClickListener(clickListener);
        otherQueryItem = scrollView.findViewById(R.id.otherQueryItem);
        otherQueryItem.setOnClickListener(clickListener);
        limitAdjustItem = scrollView.findViewById(R.id.limitAdjustItem);
        limitAdjustItem.setOnClickListener(clickListener);
        repayOrderItem = scrollView.findViewById(R.id.repayOrderItem);
        repayOrderItem.setOnClickListener(clickListener);
        businessItem = scrollView.findViewById(R.id.businessItem);
        businessItem.setOnClickListener(clickListener);
        securityItem = scrollView.findViewById(R.id.securityItem);
        securityItem.setOnClickListener(clickListener);
        statusItem = scrollView.findViewById(R.id.statusItem);
        statusItem.setOnClickListener(clickListener);
        preferenceItem = scrollView.findViewById(R.id.preferenceItem);
        preferenceItem.setOnClickListener(clickListener);
        logoutTradeBtn = (Button) scrollView.findViewById(R.id.logoutTradeBtn);
        logoutTradeBtn.setOnClickListener(clickListener);

        return scrollView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            loginState = listener.getCreditLoginState();

            // States 1 and 2 show the login tip in mode 0, clear the data and hide logout. State 3
            // clears the data, shows the unlock tip in mode 1 and leaves logout visibility
            // unchanged. State 4 removes the tip and shows logout. Any other value changes
            // nothing.
            switch(loginState) {
                case 1:
                case 2:
                    resizeStatusFrame();
                    loginTipView.setStatus(0, getString(R.string.smtTradeMainLoginTip), getString(R.string.smtTradeMainLoginBtn));
                    clearAssetInfo();
                    logoutTradeBtn.setVisibility(View.GONE);
                    break;
                case 3:
                    clearAssetInfo();
                    resizeStatusFrame();
                    loginTipView.setStatus(1, getString(R.string.newstockUnlockTip), getString(R.string.newstockUnlockBtn));
                    break;

                case 4:
                    statusFrame.removeView(loginTipView);
                    logoutTradeBtn.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
        }

        if (listener != null) {
            // ACTION_HOME is sent on every resume, whatever the state.
            listener.onMenuAction(OnTradeMainListener.MenuAction.ACTION_HOME);
        }

        // The query starts here only when the fragment is user-visible and the state is 4.
        if (getUserVisibleHint() && (presenter != null) && (loginState == 4)) {
            presenter.onStart();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);

        // Can be called before onCreate, hence the null check. Becoming visible in state 4 starts
        // the query again, so both a resume and a later visibility change can each send one.
        if ((presenter != null) && visible) {
            if (loginState == 4) presenter.onStart();
        }
    }

    @Override
    public void onDebtDataLoaded(EnumMap<FieldKey, Object> data) {
        // data is null when the query returned no records; the account info is refreshed along
        // with it.
        if (presenter != null) {
            LoginAccount loginAccount = AccountSession.getAccount(LoginType.LOGIN_TYPE_CREDIT);
            rzrqInfoView.setAccountInfo(loginAccount);
            rzrqInfoView.setData(data);
        }
    }
}

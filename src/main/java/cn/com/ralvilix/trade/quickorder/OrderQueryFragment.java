/*
 * Shows a stock's orders in the quick-trade dialog, with a tab row for the login types that the
 * stock supports. Each tab change and each loadData call goes through updateByLoginType. That
 * method either queries orders through cancelPresenter or places a TradeStatusView over the list
 * that asks the user to log in or unlock. The hosting activity must implement OrderQueryListener,
 * which decides whether the tab row shows and handles the login and open-account taps. The
 * "orderPoint" records from the arguments feed the boolean array given with the tabs. While
 * resumed, a session-timeout callback switches to the unlock tip and closes ConfirmDialogs.
 */
package cn.com.ralvilix.trade.quickorder;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.trade.order3.OrderCache;
import cn.com.ralvilix.trade.order3.OrderRecord;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.hq.StockItem;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.widget.DebouncedClickListener;
import cn.com.ralvilix.widget.TradeTypeTabView;

import com.ralvilix.trade.SessionLockManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 快速交易订单查询页面
 */
public final class OrderQueryFragment extends BaseQuickOrderFragment implements TradeTypeTabView.LoginTypeListener {


    private OrderQueryTradeTypeView tradeTypeTabView;
    private FrameLayout statusFrame;
    /**
     * Declared as the widget base type, but initViews creates it as this package's
     * TradeStatusView.
     */
    private cn.com.ralvilix.trade.widget.TradeStatusView lockView;
    /**
     * This is null unless the fragment arguments carry an "orderPoint" list, and only its first
     * record is read.
     */
    private ArrayList<OrderRecord> orderPoints;
    private int pointPos;
    /**
     * Holds the attached context cast in onAttach; a failed cast throws there instead of leaving
     * this null.
     */
    private OrderQueryFragment.OrderQueryListener listener;

    /**
     * 是否具有快捷委托
     */
    private boolean[] hasOrdersPerType(LoginType[] loginTypes) {
        // Returns null when there are no types or no records. Otherwise it returns one flag per
        // type, set true when OrderCache holds records matching the first record's account, date,
        // stock code and direction for that type. For example, types {COMMON, CREDIT} with only
        // common orders give {true, false}.
        boolean[] result = null;
        if (loginTypes != null && orderPoints != null && orderPoints.size() != 0) {
            OrderRecord selectedItem = orderPoints.get(0);
            result = new boolean[loginTypes.length];
            for (int i = 0; i < loginTypes.length; i++) {
                // A one-element list queries a single type, so each flag reflects only its own
                // type.
                ArrayList<LoginType> types = new ArrayList<>();
                types.add(loginTypes[i]);
                ArrayList<OrderRecord> records = OrderCache.getInstance().findOrders(
                        selectedItem.account,
                        selectedItem.date,
                        selectedItem.stockCode,
                        selectedItem.direction,
                        true,
                        types);
                result[i] = records != null && records.size() != 0;
            }
        }
        return result;
    }

    private void updateByLoginType(LoginType loginType) {
        // There are three cases. With an account and isLoginFlag false, it queries all of the
        // stock's orders. With no account, it shows the lock view with a login prompt. With an
        // account and isLoginFlag true, it shows the unlock tip.
        LoginAccount account = AccountSession.getAccount(loginType);
        if (account != null && !AccountSession.isLoginFlag()) {
            hideLockView();
            cancelPresenter.queryOrders(stockItem.code, "", account);
        } else if (account == null) {
            showLockView();
            // The prompt follows the field rather than the argument. Every caller either sets the
            // field first or passes the field's value, so the two match.
            switch (this.loginType) {
                case LOGIN_TYPE_COMMON: {
                    lockView.setStatus(0,
                            getString(R.string.tradeMainLoginTip),
                            getString(R.string.tradeMainLoginBtn));
                    break;
                }
                case LOGIN_TYPE_CREDIT: {
                    lockView.setStatus(0,
                            getString(R.string.smtTradeMainLoginTip),
                            getString(R.string.smtTradeMainLoginBtn));
                    break;
                }
                // For other login types, the lock view's text stays as it was.
                default: {
                    break;
                }
            }
        } else {
            showUnlockTip();
        }
    }

    private void showLockView() {
        if (statusFrame != null && lockView != null) {
            // Removing the view first keeps the frame from holding the lock view twice when it is
            // shown again.
            statusFrame.removeView(lockView);
            // measure(0, 0) uses UNSPECIFIED specs, so this gives the frame's natural height. A
            // height of zero falls back to MATCH_PARENT.
            statusFrame.measure(0, 0);
            int statusFrameHeight = statusFrame.getMeasuredHeight();
            if (statusFrameHeight == 0) {
                statusFrameHeight = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, statusFrameHeight);
            lockView.setLayoutParams(params);
            statusFrame.addView(lockView);
            // Hides the list without collapsing it and closes any progress dialog left from an
            // earlier query.
            recyclerView.setVisibility(View.INVISIBLE);
            dialogHelper.dismissProgress();
        }
    }

    private void showUnlockTip() {
        showLockView();
        // Status 1 with the unlock strings, compared with status 0 for the login prompt.
        lockView.setStatus(1,
                getString(R.string.newstockUnlockTip),
                getString(R.string.newstockUnlockBtn));
    }

    private void hideLockView() {
        // The list becomes visible again even if the lock view was not in the frame.
        statusFrame.removeView(lockView);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onLoginTypeSelected(LoginType loginType) {
        // The choice is also stored in AppConfig, so the next initViews selects the same tab. The
        // adapter's mode is updated before reloading.
        this.loginType = loginType;
        AppConfig.setLoginType(this.loginType);
        adapter.loginType = this.loginType;
        updateByLoginType(loginType);
    }


    @Override
    protected final void loadData() {
        updateByLoginType(loginType);
    }

    @Override
    protected final void initViews() {
        super.initViews();
        tradeTypeTabView = (OrderQueryTradeTypeView) rootView.findViewById(R.id.tradeTabView);
        LoginType[] loginTypes = StockItem.getLoginTypes(stockItem);
        String[] loginTypeNames = StockItem.getLoginTypeNames(stockItem);
        LoginType curLoginType = AppConfig.getLoginType();
        // In landscape, only types with a logged-in account get a tab. The AppConfig type stays
        // selected if it is among them; otherwise the first remaining tab is chosen, and with none
        // left no tab is selected. For example, types {COMMON, CREDIT} with only CREDIT logged in
        // and AppConfig set to COMMON give one CREDIT tab, selected. In portrait, all supported
        // types are shown and the AppConfig type is passed as current unchanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ArrayList<LoginType> newLoginTypes = new ArrayList<>();
            ArrayList<String> newLoginTypeNames = new ArrayList<>();
            boolean existed = false;
            for (int i = 0; i < loginTypes.length; i++) {
                if (AccountSession.getAccount(loginTypes[i]) != null) {
                    newLoginTypes.add(loginTypes[i]);
                    newLoginTypeNames.add(loginTypeNames[i]);
                    if (loginTypes[i] == curLoginType) {
                        existed = true;
                    }
                }
            }
            LoginType[] newLoginTypeObjects = new LoginType[newLoginTypes.size()];
            String[] newLoginTypeNameObjects = new String[newLoginTypeNames.size()];
            newLoginTypes.toArray(newLoginTypeObjects);
            newLoginTypeNames.toArray(newLoginTypeNameObjects);
            tradeTypeTabView.setTradeTypes(newLoginTypeObjects, newLoginTypeNameObjects, hasOrdersPerType(newLoginTypeObjects));
            LoginType loginType = null;
            if (existed) {
                loginType = curLoginType;
            } else {
                if (newLoginTypes.size() > 0) {
                    loginType = newLoginTypes.get(0);
                }
            }
            if (loginType != null) {
                tradeTypeTabView.setCurLoginType(loginType);
            }
        } else {
            tradeTypeTabView.setTradeTypes(loginTypes, loginTypeNames, hasOrdersPerType(loginTypes));
            tradeTypeTabView.setCurLoginType(curLoginType);
        }

        // The tab row appears only when the host reports canScrollUp as true.
        if (listener != null && listener.canScrollUp()) {
            tradeTypeTabView.setVisibility(View.VISIBLE);
        } else {
            tradeTypeTabView.setVisibility(View.GONE);
        }
        tradeTypeTabView.setTradeTabViewListener(this);
        statusFrame = (FrameLayout) rootView.findViewById(R.id.statusDataFrame);
        // The lock view is created on each view creation and is added to statusFrame only by
        // showLockView.
        lockView = new TradeStatusView(getActivity());
        lockView.setLoginLockBtnListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View view) {
                if (listener != null) {
                    // Reads the loginType field at tap time, so it follows later tab changes.
                    listener.onLoginClick(loginType);
                }
            }
        });
        lockView.setOpenAccountListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View view) {
                if (listener != null) {
                    listener.onOpenAccountClick();
                }
            }
        });
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement OrderQueryListener fails at attach with a
            // ClassCastException naming the context.
            listener = (OrderQueryFragment.OrderQueryListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + "must implements OrderQueryListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // This is an unchecked cast, so the list is assumed to hold OrderRecord entries. A
            // missing key leaves orderPoints null.
            ArrayList po = (ArrayList) args.getSerializable("orderPoint");
            if (po != null) {
                orderPoints = po;
            }
            // getInt returns 0 when "pointPos" is absent.
            pointPos = args.getInt("pointPos");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.quickquery_dialog,
                container, false);
        initViews();
        return rootView;
    }

    @Override
    public final void onPause() {
        super.onPause();
        SessionLockManager.clearCallback();
    }

    @Override
    public final void onResume() {
        super.onResume();


        // Registered without checking for an account. On timeout, a logged-in account switches the
        // overlay to the unlock tip, and every ConfirmDialog in the fragment manager is dismissed.
        SessionLockManager.setCallback(new SessionLockManager.OnTimeoutListener() {
            @Override
            public void onTimeout() {
                LoginAccount account = AccountSession.getAccount(loginType);
                if (account != null) {
                    showUnlockTip();
                }
                List<android.support.v4.app.Fragment> fragments = getFragmentManager().getFragments();
                for (android.support.v4.app.Fragment f : fragments) {
                    if (f instanceof ConfirmDialog) {
                        ((android.support.v4.app.DialogFragment) f).dismiss();
                    }
                }
            }
        });
    }

    public final void refreshIfCurrent(LoginType type) {
        // Types other than the selected one are ignored. The lock view is removed first, and
        // updateByLoginType may add it back.
        if (type == loginType) {
            hideLockView();
            updateByLoginType(type);
        }
    }

    @Override
    protected final String getTitle() {
        // For example, code "600000" gives "无【600000】的委托记录".
        return new StringBuilder().append("无【")
                .append(stockItem.code).append("】的委托记录").toString();
    }

    /**
     * Implemented by the hosting activity; canScrollUp is checked only in initViews.
     */
    public interface OrderQueryListener {
        boolean canScrollUp();

        void onLoginClick(LoginType loginType);

        void onOpenAccountClick();
    }
}

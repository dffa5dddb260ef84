/*
 * Runs the main new-stock trading screen: a two-column grid of per-market subscription limits,
 * three action buttons, a customer info strip and a ViewPager of four tabs served by
 * NewStockPagerAdapter. On each resume it reads the page state and login type from the host
 * through NewStockMainListener. It then either lays a login or unlock panel over the frame and
 * disables the buttons, or removes the panel, enables the buttons and requests limits for the
 * logged-in account. Limit results come back from SubscriptionLimitHandler through onLimits,
 * onFailure and onError and are merged into a default list holding an SH_A and an SZ_A entry.
 * Button clicks and login-type tab changes go to the host.
 */
package cn.com.ralvilix.trade.newstock;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.ralvilix.common.MarketType;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.subscription.CustomerLimit;
import cn.com.ralvilix.subscription.SubscriptionLimitHandler;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.util.TextFormatter;
import cn.com.ralvilix.widget.DebouncedClickListener;
import cn.com.ralvilix.widget.TradeTypeTabView;
import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.HashMap;

public final class NewStockMainFragment extends Fragment implements SubscriptionLimitHandler.SubscriptionLimitCallback {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private RecyclerView limitRecyclerView;
    private DialogApi statusView = new DialogManager();
    /**
     * Paired with loginTypeNames by index; both tab views get the two arrays together, so they
     * must keep the same length and order.
     */
    private static final LoginType[] loginTypes;
    private static final String[] loginTypeNames = new String[]{"普通", "信用"};
    private View rootView;
    private FrameLayout statusFrame;
    private NewStockTradeStatusView loginLockView;
    private TradeTypeTabView tradeTypeTabView;
    private View custInfoLayout;
    private TextView custNameView;
    private SubscriptionLimitHandler presenter;
    private NewStockMainListener listener;
    private View sgmxButton;
    private View phcxButton;
    private View zqjkButton;
    public NewStockPagerAdapter pagerAdapter;
    /**
     * The list shown in the limit grid; null means refreshLimitList must rebuild the grid with
     * default entries.
     */
    private ArrayList<CustomerLimit> stockList;
    /**
     * Holds the last map passed to onLimits, keyed by market code; resetting the grid does not
     * clear it.
     */
    public HashMap<String, CustomerLimit> stockMap;
    /**
     * Copied from the host in onResume; state 4 is the one in which limits are requested and
     * customer info is shown.
     */
    private int pageState;

    public NewStockMainFragment() {
    }

    /**
     * Removes the panel before adding it again, so repeated calls never add it twice; measure(0,
     * 0) passes UNSPECIFIED specs, so the panel gets the frame's natural content height.
     */
    private void showLoginLock() {
        if (this.statusFrame != null && this.loginLockView != null) {
            this.statusFrame.removeView(this.loginLockView);
            this.statusFrame.measure(0, 0);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    this.statusFrame.getMeasuredHeight());
            this.loginLockView.setLayoutParams(params);
            this.statusFrame.addView(this.loginLockView);
        }

        // The panel's login-type tabs follow the host's current type, and the three buttons stay
        // disabled until page state 4 enables them.
        this.loginLockView.setLoginType(this.listener.getLoginType());
        this.sgmxButton.setEnabled(false);
        this.phcxButton.setEnabled(false);
        this.zqjkButton.setEnabled(false);
    }

    /**
     * Does nothing while a list exists; only before the first result, or after clearStockList,
     * does it install a new SgLimitAdapter with the two default entries, replacing the one set in
     * onCreateView.
     */
    private void refreshLimitList() {
        if (this.stockList == null) {
            this.fillDefaultStocks();
            SgLimitAdapter adapter = new SgLimitAdapter();
            adapter.items = this.stockList;
            this.limitRecyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Always two entries in fixed order, SH_A then SZ_A, with only market set; this order decides
     * their grid positions.
     */
    private void fillDefaultStocks() {
        this.stockList = new ArrayList<>();
        CustomerLimit shLimit = new CustomerLimit();
        shLimit.market = MarketType.SH_A.code;
        this.stockList.add(shLimit);
        CustomerLimit szLimit = new CustomerLimit();
        szLimit.market = MarketType.SZ_A.code;
        this.stockList.add(szLimit);
    }

    /**
     * Resets the grid to its default entries by nulling the list and letting refreshLimitList
     * build a new adapter.
     */
    private void clearStockList() {
        this.stockList.clear();
        this.stockList = null;
        this.refreshLimitList();
    }

    /**
     * Handles a successful limit query: after the reset a second default list is built, and each
     * entry is filled from data by its market code. For example, if data holds only the SH_A code,
     * the first entry takes its secuid, quota and other fields, while the second takes those of a
     * fresh CustomerLimit that carries only its market. Markets in data other than the two
     * defaults are not shown. The filled list then goes to the adapter that clearStockList
     * installed.
     */
    @Override
    public final void onLimits(HashMap<String, CustomerLimit> data) {
        this.stockMap = data;
        this.clearStockList();
        this.fillDefaultStocks();

        for (CustomerLimit item : this.stockList) {
            CustomerLimit limit = data.get(item.market);
            if (limit == null) {
                limit = new CustomerLimit();
                limit.market = item.market;
            }

            item.secuid = limit.secuid;
            item.quota = limit.quota;
            item.market = limit.market;
            item.accountMarket = limit.accountMarket;
            item.customerId = limit.customerId;
            item.remark = limit.remark;
        }

        SgLimitAdapter adapter = (SgLimitAdapter) this.limitRecyclerView.getAdapter();
        adapter.items = this.stockList;
        this.limitRecyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public final void onFailure(String errorMsg) {
        // On both failure paths the grid falls back to its default entries after the message is
        // shown.
        this.statusView.showToast(this.getActivity(), errorMsg, null);
        this.clearStockList();
    }

    @Override
    public final void onError(ErrorCode errorCode) {
        this.statusView.showError(this.getActivity(), errorCode);
        this.clearStockList();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            this.listener = (NewStockMainListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnNewStockMainFraListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.newstock_main_fragment, container, false);
        this.statusFrame = (FrameLayout) this.rootView.findViewById(R.id.logtinStatusFrame);
        this.loginLockView = new NewStockTradeStatusView(this.getActivity());
        // Debounced listeners pass clicks to the host only while a listener is attached.
        this.loginLockView.setLoginLockBtnListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View v) {
                if (NewStockMainFragment.this.listener != null) {
                    NewStockMainFragment.this.listener.onUnlockClick();
                }
            }
        });
        this.loginLockView.setOpenAccountListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View v) {
                if (NewStockMainFragment.this.listener != null) {
                    NewStockMainFragment.this.listener.onOpenAccount();
                }
            }
        });
        this.loginLockView.tabView.setTabs(loginTypes, loginTypeNames);
        // Login-type tab changes on both the lock panel and the main tab view go straight to the
        // host listener.
        this.loginLockView.setTradeTabViewListener(listener);
        this.custInfoLayout = this.rootView.findViewById(R.id.custInfoLL);
        this.custNameView = (TextView) this.rootView.findViewById(R.id.custNameTv);
        this.tradeTypeTabView = (TradeTypeTabView) this.rootView.findViewById(R.id.loginTradeTypeTabView);
        this.tradeTypeTabView.setTabs(loginTypes, loginTypeNames);
        this.tradeTypeTabView.setTradeTabViewListener(listener);
        this.limitRecyclerView = (RecyclerView) this.rootView.findViewById(R.id.limitRcvView);
        // Two columns, so the two default market entries sit side by side.
        GridLayoutManager layoutManager = new GridLayoutManager(this.getActivity(), 2);
        this.limitRecyclerView.setLayoutManager(layoutManager);
        this.limitRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        SgLimitAdapter limitAdapter = new SgLimitAdapter();
        this.limitRecyclerView.setAdapter(limitAdapter);
        this.viewPager = (ViewPager) this.rootView.findViewById(R.id.viewpager);
        this.tabLayout = (TabLayout) this.rootView.findViewById(R.id.tabs);
        this.sgmxButton = this.rootView.findViewById(R.id.sgmxBtn);
        this.phcxButton = this.rootView.findViewById(R.id.phcxBtn);
        this.zqjkButton = this.rootView.findViewById(R.id.zqjkBtn);
        this.sgmxButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View v) {
                if (NewStockMainFragment.this.listener != null) {
                    NewStockMainFragment.this.listener.onSgmxClick();
                }
            }
        });
        this.phcxButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View v) {
                if (NewStockMainFragment.this.listener != null) {
                    NewStockMainFragment.this.listener.onPhcxClick();
                }
            }
        });
        this.zqjkButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View v) {
                if (NewStockMainFragment.this.listener != null) {
                    NewStockMainFragment.this.listener.onZqjkClick();
                }
            }
        });
        return this.rootView;
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.pagerAdapter = new NewStockPagerAdapter(this.getChildFragmentManager(), this.getActivity());
        this.viewPager.setAdapter(this.pagerAdapter);
        // With four pages this limit keeps every tab page alive, so switching tabs does not
        // recreate them.
        this.viewPager.setOffscreenPageLimit(4);
        this.tabLayout.setupWithViewPager(this.viewPager);
        // The four tabs share the width without scrolling.
        this.tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // Each tab gets its custom view from the pager adapter; only the first is marked selected
        // here, matching the pager's first page.
        for (int i = 0; i < this.tabLayout.getTabCount(); ++i) {
            TabLayout.Tab tab = this.tabLayout.getTabAt(i);
            View tabView = this.pagerAdapter.createTabView(i);
            tab.setCustomView(tabView);
            if (i == 0) {
                tabView.setSelected(true);
            }

        }

        // Created once the views exist, so onResume can request limits; onResume checks it for
        // null.
        this.presenter = new SubscriptionLimitHandler(this);
    }

    /**
     * Makes sure the grid holds at least the default entries before the page state decides what
     * else to show.
     */
    @Override
    public final void onResume() {
        super.onResume();
        this.refreshLimitList();
        if (this.listener != null) {
            this.listener.onPrepare();
            this.pageState = this.listener.getPageState();
            // States 1 and 2 ask for login, with text chosen by credit or common login type; state
            // 3 asks for unlocking; state 4 removes the panel and enables the buttons. Any other
            // value changes nothing here, and both lock cases reset the grid to its defaults.
            switch (this.pageState) {
                case 1:
                case 2:
                    this.showLoginLock();
                    if (this.listener.getLoginType() == LoginType.LOGIN_TYPE_CREDIT) {
                        this.loginLockView.setStatus(0, this.getString(R.string.newstockRzrqLoginTip), this.getString(R.string.newstockRzrqLoginBtn));
                    } else {
                        this.loginLockView.setStatus(0, this.getString(R.string.newstockTradeLoginTip), this.getString(R.string.newstockTradeLoginBtn));
                    }

                    this.clearStockList();
                    break;
                case 3:
                    this.showLoginLock();
                    this.loginLockView.setStatus(1, this.getString(R.string.newstockUnlockTip), this.getString(R.string.newstockUnlockBtn));
                    this.clearStockList();
                    break;
                case 4:
                    this.statusFrame.removeView(this.loginLockView);
                    this.sgmxButton.setEnabled(true);
                    this.phcxButton.setEnabled(true);
                    this.zqjkButton.setEnabled(true);
            }
        }

        // Limits are requested only when an account exists for the current login type; the strip
        // shows the user name and the masked account id, separated by a full-width space.
        if (4 == this.pageState) {
            LoginAccount account = AccountSession.getAccount(this.listener.getLoginType());
            if (this.presenter != null && account != null) {
                this.presenter.requestLimit(account);
            }
            this.custInfoLayout.setVisibility(View.VISIBLE);
            if (account != null) {
                this.custNameView.setText(account.userName + "　" + TextFormatter.maskString(account.accountId));
            }
            this.tradeTypeTabView.setCurLoginType(this.listener.getLoginType());
        } else {
            // INVISIBLE rather than GONE keeps the strip's space in the layout.
            this.custInfoLayout.setVisibility(View.INVISIBLE);
        }

    }

    static {
        loginTypes = new LoginType[]{LoginType.LOGIN_TYPE_COMMON, LoginType.LOGIN_TYPE_CREDIT};
    }

    /**
     * Defines what the host provides: the fragment reads the login type and page state from it,
     * calls onPrepare before reading the state, and passes on unlock, open-account and the three
     * button clicks.
     */
    public interface NewStockMainListener extends TradeTypeTabView.LoginTypeListener {
        LoginType getLoginType();

        void onPrepare();

        int getPageState();

        void onUnlockClick();

        void onOpenAccount();

        void onSgmxClick();

        void onPhcxClick();

        void onZqjkClick();
    }
}

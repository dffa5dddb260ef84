/*
 * Hosts the pages of the TTL trading flow, one TradePage per activity instance, taken from the
 * "Function" extra and defaulting to Main. Moving to another page mostly starts a new instance
 * through startFunction. Menu is instead swapped into the same container with a back-stack entry,
 * and Counter opens a common info page. The toolbar comes from a ViewStub that is inflated at most
 * once, with the layout chosen by whichever toolbar helper runs first. A fragment lifecycle
 * callback reads each resumed fragment's "Function" argument and sets the toolbar title, menu or
 * tabs to match. Orders and Bargains share a two-tab toolbar that swaps fragments in place.
 */
package cn.com.ralvilix.trade;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.common.paging.KeyValue;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.trade.right.RightItem;
import cn.com.ralvilix.orderquery.BondBalanceItem;
import cn.com.ralvilix.orderquery.OrderStatusItem;
import cn.com.ralvilix.util.ColorText;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.ttl.AppointmentDetailFragment;
import cn.com.ralvilix.trade.ttl.AppointmentsFragment;
import cn.com.ralvilix.trade.ttl.BargainQueryFragment;
import cn.com.ralvilix.trade.ttl.ContractType;
import cn.com.ralvilix.trade.ttl.ExistContractsDetailFragment;
import cn.com.ralvilix.trade.ttl.ExistContractsFragment;
import cn.com.ralvilix.trade.ttl.InteractionListener;
import cn.com.ralvilix.trade.ttl.MenuFragment;
import cn.com.ralvilix.trade.ttl.OnProductSelectedListener;
import cn.com.ralvilix.trade.ttl.OnRightSwitchListener;
import cn.com.ralvilix.trade.ttl.OrderQueryFragment;
import cn.com.ralvilix.trade.ttl.ProductListFragment;
import cn.com.ralvilix.trade.ttl.RightsFragment;
import cn.com.ralvilix.trade.ttl.TradePage;
import cn.com.ralvilix.trade.ttl.TtlBuyFragment;
import cn.com.ralvilix.widget.CommonToolBar;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.ArrayList;

public class TtlActivity extends LoginRequiredActivity implements
        TabLayout.OnTabSelectedListener,
        AppointmentsFragment.AppointmentsListener,
        TtlBuyFragment.FraListener,
        ExistContractsDetailFragment.ExistContractsDetailListener,
        ExistContractsFragment.ExistContractsListener,
        InteractionListener,
        OnProductSelectedListener, OnRightSwitchListener {

    /**
     * Set by setTitleAndMenu or showSimpleTitle, whichever inflated the stub.
     */
    private TextView titleView;
    private ViewStub toolbarStub;
    /**
     * The page whose fragment last resumed; the menu click and the repeated-resume check in
     * onCreate's callback both read it.
     */
    private TradePage currentFunction;
    /**
     * Non-null once the stub is inflated; every toolbar helper checks it, so the first layout
     * stays and the views that belong only to other layouts (tabLayout, menuView, commonToolbar)
     * are never filled in.
     */
    private View toolbarView;
    private TextView menuView;
    private TabLayout tabLayout;
    private CommonToolBar commonToolbar;

    /**
     * Inflates the title-plus-menu toolbar on first use. The menu click acts only while the
     * current page is Main, where it opens the business-info page; on any other page it does
     * nothing.
     */
    private void setTitleAndMenu(String title, String menu) {
        if (toolbarView == null) {
            toolbarStub.setLayoutResource(R.layout.inc_toolbar_simple_menu);
            toolbarView = toolbarStub.inflate();
            final View v = toolbarView.findViewById(R.id.backBtn);
            v.setOnClickListener(backClickListener);
            titleView = (TextView) toolbarView.findViewById(R.id.title);
            menuView = (TextView)toolbarView.findViewById(R.id.menu);
            menuView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public final void dispatchClick(View v) {
                    if (currentFunction != null) {
                        switch (currentFunction) {
                            case Main:
                                launchPage(InfoPageType.TTL_BUSIINFO);
                                break;
                        }
                    }
                }
            });
        }
        titleView.setText(title);
        menuView.setText(menu);
    }

    /**
     * Maps a page to its fragment. Main and BuyProductList share ProductListFragment and are told
     * apart by the "hasTitle" argument. The contract list pages share ExistContractsFragment and
     * the detail pages share ExistContractsDetailFragment, with the "Function" argument telling
     * them apart. Pages not listed, such as Counter, give null and every caller then skips the
     * transaction.
     */
    private static Fragment createFragment(TradePage function) {
        final TradeBaseFragment f;
        switch (function) {
            case Menu:
                f = new MenuFragment();
                break;
            case Main:
                f = new ProductListFragment();
                break;
            case BuyInput:
                f = new TtlBuyFragment();
                break;
            case BuyProductList:
                f = new ProductListFragment();
                break;
            case Orders:
                f = new OrderQueryFragment();
                break;
            case Bargains:
                f = new BargainQueryFragment();
                break;
            case Rights:
                f = new RightsFragment();
                break;
            case Appointments:
                f = new AppointmentsFragment();
                break;
            case AppointmentsDetail:
                f = new AppointmentDetailFragment();
                break;
            case CancelAppointment:
            case ExistContracts:
            case PreRedeemContracts:
            case StopContracts:
            case REPURCHASE:
                f = new ExistContractsFragment();
                break;
            case ExistContractsDetail:
            case PreRedeemContractsDetail:
            case StopContractsDetail:
            case CancelAppointmentDetail:
            case REPURCHASEDetail:
                f = new ExistContractsDetailFragment();
                break;
            default:
                f = null;
                break;
        }
        return f;
    }

    private void launchPage(InfoPageType infoPageType) {
        TradeNavigator.openCommonFunction(this, loginType, infoPageType);
    }

    /**
     * Opens the page in a new instance of this activity with request code 4; args travel as a
     * nested "FunctionArgs" bundle that onCreate hands to the new fragment.
     */
    private void startFunction(TradePage function, Bundle args) {
        Intent intent = new Intent(this, TtlActivity.class);
        intent.putExtra("loginType", loginType);
        intent.putExtra("Function", function);
        if (args != null)
            intent.putExtra("FunctionArgs", args);
        startActivityForResult(intent, 4);
    }

    /**
     * Tab 0 is the order query and tab 1 the bargain query, matching the positions onTabSelected
     * checks.
     */
    private void showTabToolbar(int initIndex) {
        if (toolbarView == null) {
            toolbarStub.setLayoutResource(R.layout.inc_toolbar_segtab);
            toolbarView = toolbarStub.inflate();
            View v = toolbarView.findViewById(R.id.backBtn);
            v.setOnClickListener(backClickListener);
            tabLayout = (TabLayout)toolbarView.findViewById(R.id.tabLayout);
            tabLayout.addTab(tabLayout.newTab().setText("委托查询"));
            tabLayout.addTab(tabLayout.newTab().setText("成交查询"));
        }
        // The listener is detached while selecting the tab in code, so the selection does not call
        // onTabSelected and replace the fragment that is already showing.
        tabLayout.removeOnTabSelectedListener(this);
        tabLayout.getTabAt(initIndex).select();
        tabLayout.addOnTabSelectedListener(this);
    }

    private void showSimpleTitle(String title) {
        if (toolbarView == null) {
            toolbarStub.setLayoutResource(R.layout.inc_toolbar_simple);
            toolbarView = toolbarStub.inflate();
            toolbarView.findViewById(R.id.backBtn).setOnClickListener(
                    backClickListener);
            titleView = (TextView)toolbarView.findViewById(R.id.title);
        }
        titleView.setText(title);
    }

    /**
     * Inflates only the bar and its back button; callers set the title and subtitle on
     * commonToolbar themselves.
     */
    private void showCommonToolbar() {
        if (toolbarView == null) {
            toolbarStub.setLayoutResource(R.layout.inc_toolbar_common);
            toolbarView = toolbarStub.inflate();
            commonToolbar = (CommonToolBar)toolbarView.findViewById(R.id.toolbar);
            commonToolbar.setBackButton(true, backClickListener);
        }
    }

    /**
     * Opens the buy-input page in a new instance, passing the product's code, name and last rate
     * along with loginType.
     */
    @Override
    public final void onProductSelected(BondBalanceItem item) {
        Bundle args = new Bundle();
        args.putString("prdcode", item.productCode);
        args.putString("prdname", item.productName);
        args.putParcelable("lastRate", item.lastRate);
        args.putSerializable("loginType", loginType);
        startFunction(TradePage.BuyInput, args);
    }

    @Override
    public final void onRightSwitched(OrderStatusItem item) {
        // Builds the showFunc request from fixed function numbers plus the item's account and
        // market; secuId "A1" and market "2" add "&secuid=A1&market=2".
        RightItem rightItem = new RightItem();
        rightItem.showFunc = "tc_mfuncno=1400&tc_sfuncno=1708" +
                "&secuid=" + item.secuId +
                "&market=" + item.market;
        rightItem.rightName = item.businessName;
        TradeNavigator.openTradeRightSet(this, loginType, rightItem);
    }

    /**
     * Menu is shown in this activity with a back-stack entry, so Back returns to the previous
     * page; a null args is replaced by a new bundle before the page keys are added. Counter opens
     * a common info page, and every other page starts a new instance.
     */
    @Override
    public final void navigate(TradePage function, Bundle args) {
        switch (function) {
            case Menu: {
                Fragment f = createFragment(function);
                if (f != null) {
                    if (args == null)
                        args = new Bundle();
                    args.putSerializable("Function", function);
                    args.putSerializable("loginType", loginType);
                    f.setArguments(args);
                    getSupportFragmentManager().beginTransaction().replace(
                        R.id.container, f).addToBackStack(null).commit();
                }
                break;
            }
            case Counter:
                launchPage(InfoPageType.TTL_COUNTER);
                break;
            default:
                startFunction(function, args);
                break;
        }
    }

    /**
     * The title joins code and name with a space, so "X" and "Y" give "X Y". The subtitle is added
     * only when a price or rate is given, and it shows the parsed text of that value rather than
     * its raw string.
     */
    @Override
    public final void onProductSelected(String prdCode, String prdName, KeyValue priceAndRate) {
        showCommonToolbar();
        commonToolbar.setTitle(prdCode + " " +prdName);
        if (priceAndRate != null) {
            ColorText colorText = ColorText.parse(priceAndRate.value);
            commonToolbar.setSubTitle(priceAndRate.desc + " " + colorText.text);
        }
    }

    @Override
    public final void onListChanged(ArrayList<QueryField> values, ContractType type) {
        Bundle args = new Bundle();
        args.putSerializable("type", type);
        args.putSerializable("data", values);
        switch (type) {
            case ExistContracts:
                startFunction(TradePage.ExistContractsDetail, args);
                break;
            case PreRedeemContracts:
                startFunction(TradePage.PreRedeemContractsDetail, args);
                break;
            case StopContracts:
                startFunction(TradePage.StopContractsDetail, args);
                break;
            case CancelContracts:
                startFunction(TradePage.CancelAppointmentDetail, args);
                break;
            case REPURCHASE:
                startFunction(TradePage.REPURCHASEDetail, args);
                break;
        }
    }

    /**
     * Closes this instance.
     */
    @Override
    public final void refreshList() {
        finish();
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        // Any position other than 0 or 1 leaves function null, so nothing is replaced.
        TradePage function = null;
        final int position = tab.getPosition();
        if (position == 0)
            function = TradePage.Orders;
        else if (position == 1)
            function = TradePage.Bargains;
        if (function != null) {
            Fragment f = createFragment(function);
            if (f != null) {
                Bundle args = new Bundle();
                args.putSerializable("Function", function);
                args.putSerializable("loginType", loginType);
                f.setArguments(args);
                // Replaced without a back-stack entry, so switching tabs back and forth adds no
                // history.
                getSupportFragmentManager().beginTransaction().replace(
                    R.id.container, f).commit();
            }
        }
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab e) {

    }

    @Override
    public final void onTabReselected(TabLayout.Tab e) {

    }

    @Override
    public final void onPostStrSelected(String postStr) {
        // Opens the appointment detail page in a new instance with the chosen post string.
        Bundle args = new Bundle();
        args.putString("poststr", postStr);
        startFunction(TradePage.AppointmentsDetail, args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A launch without the "Function" extra shows the Main page.
        TradePage function = (TradePage)getIntent().getSerializableExtra("Function");
        if (function == null)
            function = TradePage.Main;

        // Menu and BuyInput use the scrolling layout; every other page uses the plain flexible
        // layout.
        final int layoutId;
        switch (function) {
            case Menu:
            case BuyInput:
                layoutId = R.layout.flexible_toolbar_scroll_activity;
                break;
            case Main:
            default:
                layoutId = R.layout.flexible_toolbar_activity;
                break;
        }
        setContentView(layoutId);

        toolbarStub = (ViewStub)findViewById(R.id.toolbarStub);

        // After a recreation the fragment manager restores the old fragment into the container, so
        // a new one is made only when it is empty.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            Fragment f = createFragment(function);
            if (f != null) {
                Bundle args = getIntent().getBundleExtra("FunctionArgs");
                if (args == null)
                    args = new Bundle();
                args.putSerializable("Function", function);
                // The entry page's list has the header with the menu link; the buy tile's list has
                // none.
                args.putBoolean("hasTitle", function == TradePage.Main);
                // loginType is added last, so it takes the place of any "loginType" already
                // present in the passed-in args.
                args.putSerializable("loginType", loginType);
                f.setArguments(args);
                getSupportFragmentManager().beginTransaction().replace(
                    R.id.container, f).commit();
            }
        }

        // The false flag limits the callback to fragments of this manager and leaves out their
        // child fragments.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public final void onFragmentResumed(FragmentManager fm, Fragment fragment) {
                TradePage function = null;
                Bundle args = fragment.getArguments();
                if (args != null) {
                    function = (TradePage) args.getSerializable("Function");
                }
                // Fragments without a "Function" argument are ignored. A resume of the page
                // already current is skipped, as on return from a started instance, so the toolbar
                // is not set up again.
                if (function != null && currentFunction != function) {
                    currentFunction = function;
                    switch (currentFunction) {
                        case Menu:
                            setTitleAndMenu(getString(R.string.ttlMenu), null);
                            break;
                        case BuyInput:
                            showCommonToolbar();
                            break;
                        case BuyProductList:
                            setTitleAndMenu(getString(R.string.buy), null);
                            break;
                        case Orders:
                            showTabToolbar(0);
                            break;
                        case Bargains:
                            showTabToolbar(1);
                            break;
                        case Rights:
                            showSimpleTitle(getString(R.string.rightManage));
                            break;
                        case Appointments:
                            showSimpleTitle(getString(R.string.ttlAppointment));
                            break;
                        case AppointmentsDetail:
                            showSimpleTitle(getString(R.string.ttlAppointmentDetail));
                            break;
                        case CancelAppointment:
                            showSimpleTitle(getString(R.string.ttlCancelAppointment));
                            break;
                        case ExistContracts:
                            showSimpleTitle(getString(R.string.ttlExistAppointment));
                            break;
                        case ExistContractsDetail:
                        case PreRedeemContractsDetail:
                        case StopContractsDetail:
                        case CancelAppointmentDetail:
                        case REPURCHASEDetail:
                            showSimpleTitle(getString(R.string.ttlExistAppointmentDetail));
                            break;
                        case PreRedeemContracts:
                            showSimpleTitle(getString(R.string.ttlPreRedeemContracts));
                            break;
                        case StopContracts:
                            showSimpleTitle(getString(R.string.ttlStopContracts));
                            break;
                        case REPURCHASE:
                            showSimpleTitle(getString(R.string.ttlREPURCHASE));
                            break;
                        // Main and any page not listed get the TTL title with the business-intro
                        // menu, which the menu click handles only on Main.
                        default:
                            setTitleAndMenu(getString(R.string.ttl),
                                    getString(R.string.pledgeloan_busiintro));
                            break;
                    }
                }
            }
        }, false);
    }
}

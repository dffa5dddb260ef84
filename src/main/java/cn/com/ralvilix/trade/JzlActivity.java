/*
 * Hosts one page of the product flow per activity instance, chosen by the Page in the "Function"
 * extra and defaulting to Main. onCreate picks a layout, builds the page's fragment through
 * createFragment and fills in its arguments. A fragment-resumed callback reads "Function" back
 * from whichever fragment resumes and inflates the matching toolbar from a ViewStub. Fragments
 * report back through the listener interfaces: navigate swaps Menu into this same instance on the
 * back stack but starts a fresh JzlActivity for every other page. The product, row and status
 * callbacks open further pages through TradeNavigator.
 */
package cn.com.ralvilix.trade;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.common.paging.KeyValue;
import cn.com.ralvilix.jzl.JzlProduct;
import cn.com.ralvilix.jzl.JzlStatus;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.trade.right.RightItem;
import cn.com.ralvilix.trade.jzl.AppointmentQueryFragment;
import cn.com.ralvilix.trade.jzl.CancelAppointmentDetailFragment;
import cn.com.ralvilix.trade.jzl.CancelAppointmentFragment;
import cn.com.ralvilix.trade.jzl.ExistContractFragment;
import cn.com.ralvilix.trade.jzl.JzlBuyFragment;
import cn.com.ralvilix.trade.jzl.JzlDetailBaseFragment;
import cn.com.ralvilix.trade.jzl.JzlRightsFragment;
import cn.com.ralvilix.trade.jzl.MenuFragment;
import cn.com.ralvilix.trade.jzl.MortgageRateFragment;
import cn.com.ralvilix.trade.jzl.NavigationListener;
import cn.com.ralvilix.trade.jzl.OrderQueryFragment;
import cn.com.ralvilix.trade.jzl.Page;
import cn.com.ralvilix.trade.jzl.PreRedeemContractsFragment;
import cn.com.ralvilix.trade.jzl.PreRedeemDetailFragment;
import cn.com.ralvilix.trade.jzl.ProductClickListener;
import cn.com.ralvilix.trade.jzl.ProductListFragment;
import cn.com.ralvilix.trade.jzl.QuantityAdjustedDetailFragment;
import cn.com.ralvilix.trade.jzl.QuantityAdjustedFragment;
import cn.com.ralvilix.trade.jzl.RepurchaseDetailFragment;
import cn.com.ralvilix.trade.jzl.RepurchaseFragment;
import cn.com.ralvilix.trade.jzl.ResultCallback;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.util.ColorText;
import cn.com.ralvilix.widget.CommonToolBar;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.ArrayList;

public class JzlActivity extends LoginRequiredActivity
        implements ResultCallback, JzlBuyFragment.FraListener, JzlDetailBaseFragment.DetailFinishListener,
        NavigationListener, ProductClickListener, BaseNestedAdapter.OnRowsChangedListener {
    /**
     * Page of the fragment that last resumed. Only the lifecycle callback in onCreate sets it, and
     * the menu click and onRowsChanged read it to decide what to open. It stays null until the
     * first fragment resumes.
     */
    private Page currentFunction;
    /**
     * Root of the inflated toolbar. A ViewStub inflates only once, so whichever of the three
     * toolbar helpers runs first fixes the layout for this instance; later helper calls reuse that
     * view and only update its text.
     */
    private View toolbarView;
    private TextView titleView;
    private TextView menuView;
    private ViewStub toolbarStub;
    /**
     * Assigned only when showCommonToolbar is the helper that performs the inflation; it stays
     * null if another toolbar layout was inflated first.
     */
    private CommonToolBar commonToolBar;

    /**
     * Inflates the toolbar with a title and a right-hand menu link on first use, then just updates
     * both texts. A null menuText, which the Menu page passes, leaves the link with no text.
     */
    private void showToolbarWithMenu(String title, String menuText) {
        if (toolbarView == null) {
            toolbarStub.setLayoutResource(R.layout.inc_toolbar_simple_menu);
            toolbarView = toolbarStub.inflate();
            toolbarView.findViewById(R.id.backBtn).setOnClickListener(backClickListener);
            titleView = (TextView) toolbarView.findViewById(R.id.title);
            menuView = (TextView) toolbarView.findViewById(R.id.menu);
            menuView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public final void dispatchClick(View v) {
                    // The link acts only on the Main page, where it opens the business information
                    // page; a click on any other page does nothing.
                    if (currentFunction != null) {
                        switch (currentFunction) {
                            case Main:
                                TradeNavigator.openCommonFunction(JzlActivity.this, loginType, InfoPageType.JZL_BUSIINFO);
                                break;
                        }
                    }
                }
            });
        }
        titleView.setText(title);
        menuView.setText(menuText);
    }

    /**
     * Main and ProductList both build a ProductListFragment and differ in the "Function" argument
     * set by the caller and in "hasTitle", which only Main's list has. A Page not listed yields null, and callers then add no fragment.
     */
    private static Fragment createFragment(Page page) {
        Fragment fragment = null;
        switch (page) {
            case Main:
                fragment = new ProductListFragment();
                break;

            case Menu:
                fragment = new MenuFragment();
                break;

            case ProductList:
                fragment = new ProductListFragment();
                break;

            case Repurchase:
                fragment = new RepurchaseFragment();
                break;

            case PreRedeemContractsDetail:
                fragment = new PreRedeemDetailFragment();
                break;

            case PreRedeemContracts:
                fragment = new PreRedeemContractsFragment();
                break;

            case CancelAppointment:
                fragment = new CancelAppointmentFragment();
                break;

            case QuantityAdjusted:
                fragment = new QuantityAdjustedFragment();
                break;

            case ExistContract:
                fragment = new ExistContractFragment();
                break;

            case OrderQuery:
                fragment = new OrderQueryFragment();
                break;

            case Appointment:
                fragment = new AppointmentQueryFragment();
                break;

            case MortgageRate:
                fragment = new MortgageRateFragment();
                break;

            case Rights:
                fragment = new JzlRightsFragment();
                break;

            case Buy:
                fragment = new JzlBuyFragment();
                break;

            case CancelAppointmentDetail:
                fragment = new CancelAppointmentDetailFragment();
                break;

            case QuantityAdjustedDetail:
                fragment = new QuantityAdjustedDetailFragment();
                break;

            case RepurchaseDetail:
                fragment = new RepurchaseDetailFragment();
                break;
        }
        return fragment;
    }

    /**
     * Opens the page in a new instance of this activity rather than swapping fragments, so each
     * page keeps its own toolbar and back returns to the previous instance. The optional bundle
     * travels as "FunctionArgs" and becomes the new fragment's arguments in onCreate; the launch
     * uses request code 4.
     */
    private void startFunction(Page page, Bundle arg) {
        Intent intent = new Intent(this, JzlActivity.class);
        intent.putExtra("loginType", loginType);
        intent.putExtra("Function", page);
        if (arg != null) {
            intent.putExtra("FunctionArgs", arg);
        }
        startActivityForResult(intent, 4);
    }

    /**
     * Inflates the toolbar with only a back button and a title if no toolbar exists yet, then sets
     * the title text.
     */
    private void setSimpleToolbarTitle(String title) {
        if (toolbarView == null) {
            toolbarStub.setLayoutResource(R.layout.inc_toolbar_simple);
            toolbarView = toolbarStub.inflate();
            toolbarView.findViewById(R.id.backBtn).setOnClickListener(backClickListener);
            titleView = (TextView) toolbarView.findViewById(R.id.title);
        }
        titleView.setText(title);
    }

    /**
     * Inflates the shared CommonToolBar with a back button on first use. It sets no title; that
     * comes later from onStockSelected.
     */
    private void showCommonToolbar() {
        if (toolbarView == null) {
            toolbarStub.setLayoutResource(R.layout.inc_toolbar_common);
            toolbarView = toolbarStub.inflate();
            commonToolBar = (CommonToolBar) toolbarView.findViewById(R.id.toolbar);
            commonToolBar.setBackButton(true, backClickListener);
        }
    }

    /**
     * Receives a row's fields from the nested list. On the existing-contract page they open a
     * two-column detail page titled as contract details, and on the appointment page they open an
     * appointment-detail trade page. Every other page ignores the call.
     */
    @Override
    public final void onRowsChanged(ArrayList<QueryField> rows) {
        if (currentFunction != null) {
            switch (currentFunction) {
                case ExistContract:
                    TradeNavigator.openDualColumnPage(this, loginType, rows, "", "合约明细");
                    break;

                case Appointment:
                    TradeNavigator.openTradePageWithItems(this, loginType, TradePageType.JZL_APPOINTMENT_DETAIL, rows);
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra means the activity was opened as the entry point, so it starts on Main.
        Page page = (Page) getIntent().getSerializableExtra("Function");
        if (page == null) {
            page = Page.Main;
        }

        // Menu, Buy and the four detail pages use the scrolling layout; the list and query pages
        // use the plain one.
        switch (page) {
            case Menu:
            case Buy:
            case RepurchaseDetail:
            case PreRedeemContractsDetail:
            case CancelAppointmentDetail:
            case QuantityAdjustedDetail:
                setContentView(R.layout.flexible_toolbar_scroll_activity);
                break;

            default:
                setContentView(R.layout.flexible_toolbar_activity);
                break;
        }
        // Must be looked up before any toolbar helper runs, because all three inflate this stub.
        toolbarStub = (ViewStub) findViewById(R.id.toolbarStub);

        // On recreation the fragment manager restores the existing fragment, so a new one is built
        // only when the container is empty.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            Fragment fragment = createFragment(page);
            if (fragment != null) {
                // Caller-supplied arguments are reused and extended, so the fragment sees the
                // caller's keys plus the page, the title flag and the login type added here.
                Bundle args = getIntent().getBundleExtra("FunctionArgs");
                if (args == null) {
                    args = new Bundle();
                }
                // The lifecycle callback below reads this key back from the resumed fragment to
                // choose the toolbar.
                args.putSerializable("Function", page);
                // The entry page's list has the term header with the menu link; the buy tile's list
                // has none.
                args.putBoolean("hasTitle", page == Page.Main);
                args.putSerializable("loginType", loginType);
                fragment.setArguments(args);

                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, fragment)
                        .commit();
            }
        }
        // Fragment resumes drive the toolbar rather than onCreate, so popping Menu off the back
        // stack restores Main's toolbar. The false flag limits the callback to this manager's own
        // fragments, not nested child fragments.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new android.support.v4.app.FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public final void onFragmentResumed(android.support.v4.app.FragmentManager fm, Fragment f) {
                Bundle args = f.getArguments();
                if (args != null) {
                    Page page = (Page) args.getSerializable("Function");
                    // The toolbar is redrawn only when the page changes; resuming the same page
                    // again, for example after returning from another activity, leaves it as it
                    // is.
                    if (page != null && currentFunction != page) {
                        currentFunction = page;

                        switch (currentFunction) {
                            // Any page not listed below falls back to Main's title and
                            // business-introduction link.
                            case Main:
                            default:
                                showToolbarWithMenu(getString(R.string.jzl), getString(R.string.pledgeloan_busiintro));
                                break;

                            case Menu:
                                showToolbarWithMenu(getString(R.string.jzlMenu), null);
                                break;

                            case ProductList:
                                setSimpleToolbarTitle(getString(R.string.buy));
                                break;

                            case Repurchase:
                            case RepurchaseDetail:
                                setSimpleToolbarTitle(getString(R.string.jzlRepurchase));
                                break;

                            case PreRedeemContracts:
                            case PreRedeemContractsDetail:
                                setSimpleToolbarTitle(getString(R.string.ttlPreRedeemContracts));
                                break;

                            case CancelAppointment:
                            case CancelAppointmentDetail:
                                setSimpleToolbarTitle(getString(R.string.ttlCancelAppointment));
                                break;

                            case ExistContract:
                                setSimpleToolbarTitle(getString(R.string.existsContractQuery));
                                break;

                            case OrderQuery:
                                setSimpleToolbarTitle(getString(R.string.orderQuery));
                                break;

                            case Appointment:
                                setSimpleToolbarTitle(getString(R.string.appointmentQuery));
                                break;

                            case QuantityAdjusted:
                            case QuantityAdjustedDetail:
                                setSimpleToolbarTitle(getString(R.string.jzlQuantityAdjusted));
                                break;

                            case MortgageRate:
                                setSimpleToolbarTitle(getString(R.string.jzlMortgageRateQuery));
                                break;

                            case Rights:
                                setSimpleToolbarTitle("权限管理");
                                break;

                            // Buy gets its title and subtitle later, through onStockSelected.
                            case Buy:
                                showCommonToolbar();
                                break;
                        }
                    }
                }
            }
        }, false);
    }

    /**
     * Builds a rights item whose showFunc carries fixed function numbers plus the status's secuId
     * and market. The item is named after the business and opens the rights-setting page.
     */
    @Override
    public final void onResult(JzlStatus status) {
        RightItem rightItem = new RightItem();
        rightItem.showFunc = "tc_mfuncno=1400&tc_sfuncno=1732&secuid=" + status.secuId + "&market=" + status.market;
        rightItem.rightName = status.businessName;
        TradeNavigator.openTradeRightSet(this, loginType, rightItem);
    }

    /**
     * A detail page has finished its work. Closing this instance returns to the JzlActivity that
     * launched it with request code 4.
     */
    @Override
    public final void onDetailFinish() {
        finish();
    }

    /**
     * The status becomes the toolbar title. If a price is given, the subtitle is its desc, a
     * space, and the text part that ColorText parses out of its value. showCommonToolbar runs
     * first so commonToolBar exists when this page inflated the common layout.
     */
    @Override
    public final void onStockSelected(String status, KeyValue price) {
        showCommonToolbar();
        commonToolBar.setTitle(status);
        if (price != null) {
            ColorText rateValue = ColorText.parse(price.value);
            commonToolBar.setSubTitle(price.desc + " " + rateValue.text);
        }
    }

    /**
     * Menu is the only page shown inside this instance. Its fragment replaces the current one and
     * goes on the back stack, so back returns to the previous fragment and the resume callback
     * restores that page's toolbar. Unlike onCreate, this path sets no hasTitle flag. Every other
     * page opens a new instance through startFunction.
     */
    @Override
    public final void navigate(Page page, Bundle args) {
        switch (page) {
            case Menu:
                Fragment fragment = createFragment(Page.Menu);
                if (fragment != null) {
                    if (args == null) {
                        args = new Bundle();
                    }
                    args.putSerializable("Function", page);
                    args.putSerializable("loginType", loginType);
                    fragment.setArguments(args);

                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment)
                            .addToBackStack(null)
                            .commit();
                }
                break;

            default:
                startFunction(page, args);
                break;
        }
    }

    /**
     * Packs the clicked product's codes, name, last rate and buy type into arguments and opens Buy
     * in a new instance, where they reach JzlBuyFragment through "FunctionArgs".
     */
    @Override
    public final void onProductClick(JzlProduct product) {
        Bundle args = new Bundle();
        args.putString("stkcode", product.pdctCode);
        args.putString("stkname", product.pdctName);
        args.putString("prodcode", product.prodCode);
        args.putParcelable("lastRate", product.lastRate);
        args.putString("buyType", product.isBuy);
        args.putSerializable("loginType", loginType);
        startFunction(Page.Buy, args);
    }
}

/*
 * Runs the pledge-loan screens, one PledgeLoanPage per activity instance, chosen by the "Function"
 * extra and defaulting to Main. onCreate places that page's fragment in the container and
 * registers a fragment-lifecycle callback. Whenever a fragment with a different "Function"
 * argument resumes, that callback rebuilds the toolbar title, menu text or contract tabs. Most
 * navigation starts another instance of this activity with request code 4, while the borrow steps
 * swap fragments in place on the back stack. onActivityResult closes the chain of instances when a
 * child returns result code 1.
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
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.pledgeloan.PledgeTradeItem;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.trade.right.RightItem;
import cn.com.ralvilix.trade.business.SignAgreementFragment;
import cn.com.ralvilix.trade.format.FieldMapUtil;
import cn.com.ralvilix.trade.pledgeloan.BorrowConfirmFragment;
import cn.com.ralvilix.trade.pledgeloan.BorrowResultFragment;
import cn.com.ralvilix.trade.pledgeloan.ChooseKindFragment;
import cn.com.ralvilix.trade.pledgeloan.MainFragment;
import cn.com.ralvilix.trade.pledgeloan.OrderQueryFragment;
import cn.com.ralvilix.trade.pledgeloan.PledgeFragment;
import cn.com.ralvilix.trade.pledgeloan.PledgeLoanInteractionListener;
import cn.com.ralvilix.trade.pledgeloan.PledgeLoanOrderQueryFragment;
import cn.com.ralvilix.trade.pledgeloan.PledgeLoanPage;
import cn.com.ralvilix.trade.pledgeloan.PledgeLoanPointsFragment;
import cn.com.ralvilix.trade.pledgeloan.PledgeLoanRightFragment;
import cn.com.ralvilix.trade.pledgeloan.complementary.ComplementaryFragment;
import cn.com.ralvilix.trade.pledgeloan.complementary.ComplementaryResultListener;
import cn.com.ralvilix.trade.pledgeloan.complementary.PledgeLoanContractDetailFragment;
import cn.com.ralvilix.trade.pledgeloan.complementary.PledgeLoanExistContractFragment;
import cn.com.ralvilix.trade.pledgeloan.complementary.PledgeLoanFinishContractFragment;
import cn.com.ralvilix.trade.risktest.BaseRiskTestFragment;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.ArrayList;
import java.util.HashMap;

public class PledgeLoanActivity extends LoginRequiredActivity
        implements TabLayout.OnTabSelectedListener,
        SignAgreementFragment.SignAgreementListener,
        ContentFragment.ContentFragmentListener,
        ComplementaryResultListener,
        PledgeLoanContractDetailFragment.PledgeLoanContractDetailListener,
        PledgeLoanInteractionListener,
        PledgeLoanOrderQueryFragment.OnOrderClickItemListener,
        PledgeLoanRightFragment.PledgeLoanRightListener, BaseRiskTestFragment.RiskTestListener {

    /**
     * Forwards the font-size change only when the container currently holds a ContentFragment;
     * other pages are left as they are.
     */
    @Override
    public final void onFontSizeChanged() {
        super.onFontSizeChanged();
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof ContentFragment)
            ((ContentFragment) fragment).updateTextSize();
    }

    /**
     * The page whose toolbar was last applied. Only the lifecycle callback in onCreate writes it;
     * the menu click handler and onBackPressed read it.
     */
    private PledgeLoanPage currentFunction;
    /**
     * A ViewStub can be inflated only once, so whichever of setToolbarTitles, setSimpleTitle or
     * showContractTabs runs first picks the toolbar layout. Later calls find toolbarView set and
     * only update texts or tabs.
     */
    private ViewStub toolbarStub;
    private View toolbarView;
    /**
     * Only setToolbarTitles assigns menuView and only showContractTabs assigns tabLayout, so each
     * stays null when the toolbar was inflated with another layout.
     */
    private TextView titleView, menuView;
    private TabLayout tabLayout;

    /**
     * Uses the layout with a menu text beside the title. What a click does depends on
     * currentFunction at the time of the click, not at inflation.
     */
    private void setToolbarTitles(final String title, final String menuText) {
        if (null == toolbarView) {
            toolbarStub.setLayoutResource(R.layout.inc_toolbar_simple_menu);
            toolbarView = toolbarStub.inflate();
            toolbarView.findViewById(R.id.backBtn).setOnClickListener(backClickListener);
            titleView = (TextView) toolbarView.findViewById(R.id.title);
            menuView = (TextView) toolbarView.findViewById(R.id.menu);
            menuView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public final void dispatchClick(View v) {
                    if (null != currentFunction)
                        switch (currentFunction) {
                            case BorrowPledge:
                                // The cast holds because currentFunction becomes BorrowPledge only
                                // when a fragment with that Function argument resumes, and
                                // createFragment maps BorrowPledge to PledgeFragment.
                                final PledgeFragment psf =
                                        (PledgeFragment) getSupportFragmentManager().findFragmentById(R.id.container);
                                // selectAllMode 1 checks every entry and -1 clears every entry;
                                // any other value makes the click do nothing.
                                switch (psf.selectAllMode) {
                                    case 1:
                                        for (int i = 0; i < psf.settings.size(); i++)
                                            psf.settings.valueAt(i)
                                                    .setChecked(true);
                                        // The adapter is refreshed after the checks change so the
                                        // list redraws them. The select-all state and the total
                                        // are then recomputed from the new checks.
                                        psf.stockAdapter
                                                .notifyDataSetChanged();
                                        psf.updateSelectAllState();
                                        psf.updateTotal();
                                        break;
                                    case -1:
                                        for (int i = 0; i < psf.settings.size(); i++)
                                            psf.settings.valueAt(i)
                                                    .setChecked(false);
                                        psf.stockAdapter
                                                .notifyDataSetChanged();
                                        psf.updateSelectAllState();
                                        psf.updateTotal();
                                        break;
                                }
                                break;
                            default:
                                openWebPage(InfoPageType.XYY_BUSIINTRO);
                                break;
                            case Points:
                                openWebPage(InfoPageType.XYY_RULE);
                                break;
                        }
                }
            });
        }
        titleView.setText(title);
        menuView.setText(menuText);
    }

    private void setSimpleTitle(final String title) {
        if (null == toolbarView) {
            toolbarStub.setLayoutResource(R.layout.inc_toolbar_simple);
            toolbarView = toolbarStub.inflate();
            toolbarView.findViewById(R.id.backBtn).setOnClickListener(backClickListener);
            titleView = (TextView) toolbarView.findViewById(R.id.title);
        }
        titleView.setText(title);
    }

    /**
     * selected is the tab position: 0 for ContractsExist and 1 for ContractsFinish, the same
     * mapping onTabSelected uses.
     */
    private void showContractTabs(final int selected) {
        if (null == toolbarView) {
            toolbarStub.setLayoutResource(R.layout.inc_toolbar_segtab);
            toolbarView = toolbarStub.inflate();
            toolbarView.findViewById(R.id.backBtn).setOnClickListener(backClickListener);
            tabLayout = (TabLayout) toolbarView.findViewById(R.id.tabLayout);

            // The two tabs are added only on first inflation; later calls only move the selection.
            tabLayout.addTab(tabLayout.newTab().setText("存续合约"));
            tabLayout.addTab(tabLayout.newTab().setText("已终止合约"));
        }
        // The listener is removed around select() so this programmatic selection does not reach
        // onTabSelected. Otherwise onTabSelected would replace the contract fragment that has just
        // resumed.
        tabLayout.removeOnTabSelectedListener(this);
        tabLayout.getTabAt(selected).select();
        tabLayout.addOnTabSelectedListener(this);
    }

    /**
     * Returns null for Repay, which navigate opens through TradeNavigator, and for any page not
     * listed. Every caller checks for null.
     */
    private static Fragment createFragment(final PledgeLoanPage function) {
        TradeBaseFragment fragment = null;
        switch (function) {
            case Main:
                fragment = new MainFragment();
                break;
            case Repay:
                break;
            case Complementary:
                fragment = new ComplementaryFragment();
                break;
            case Points:
                fragment = new PledgeLoanPointsFragment();
                break;
            case OrdersDetail:
                fragment = new OrderQueryFragment();
                break;
            case Borrow:
                fragment = new ChooseKindFragment();
                break;
            case BorrowPledge:
                fragment = new PledgeFragment();
                break;
            case BorrowConfirm:
                fragment = new BorrowConfirmFragment();
                break;
            case BorrowResult:
                fragment = new BorrowResultFragment();
                break;
            case ContractsExist:
                fragment = new PledgeLoanExistContractFragment();
                break;
            case ContractsFinish:
                fragment = new PledgeLoanFinishContractFragment();
                break;
            case ContractDetail:
                fragment = new PledgeLoanContractDetailFragment();
                break;
            case Orders:
                fragment = new PledgeLoanOrderQueryFragment();
                break;
            case Rights:
                fragment = new PledgeLoanRightFragment();
                break;
        }
        return fragment;
    }

    /**
     * Each page opened this way runs in a new PledgeLoanActivity. args travel as the
     * "FunctionArgs" bundle, and onCreate hands them to the page fragment. onActivityResult checks
     * for request code 4.
     */
    private void openFunction(final PledgeLoanPage function, final Bundle args) {
        final Intent intent = new Intent(this, PledgeLoanActivity.class);
        intent.putExtra("loginType", loginType);
        intent.putExtra("Function", function);
        if (null != args)
            intent.putExtra("FunctionArgs", args);
        startActivityForResult(intent, 4);
    }

    /**
     * Opens a common information page of the given type with this activity's login type.
     */
    private void openWebPage(InfoPageType pageType) {
        TradeNavigator.openCommonFunction(this, loginType, pageType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PledgeLoanPage function =
                (PledgeLoanPage) getIntent().getSerializableExtra("Function");
        if (null == function) {
            function = PledgeLoanPage.Main;
        }
        // Main uses the scrolling layout and every other page uses the plain one. The code below
        // looks up toolbarStub and container in whichever layout was set.
        switch (function) {
            case Main:
                setContentView(R.layout.flexible_toolbar_scroll_activity);
                break;
            default:
                setContentView(R.layout.flexible_toolbar_activity);
                break;
        }

        toolbarStub = (ViewStub) findViewById(R.id.toolbarStub);

        // Skipped when getSupportFragmentManager().findFragmentById(R.id.container) is not null, so the page fragment is not replaced a
        // second time.
        if (null == getSupportFragmentManager().findFragmentById(R.id.container)) {
            // For Repay, createFragment returns null and the container stays empty.
            final Fragment fragment = PledgeLoanActivity.createFragment(function);
            if (null != fragment) {
                Bundle args = getIntent().getBundleExtra("FunctionArgs");
                if (null == args) {
                    args = new Bundle();
                }
                // Function and loginType are written last, so they override any keys of the same
                // name in FunctionArgs. The lifecycle callback reads Function from these
                // arguments.
                args.putSerializable("Function", function);
                args.putSerializable("loginType", loginType);
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, fragment)
                        .commit();
            }
        }

        // Passing false reports only fragments of this activity's own FragmentManager, not their
        // child fragments.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public final void onFragmentResumed(final FragmentManager fm, final Fragment shownFragment) {
                // getArguments() is null for a fragment added without arguments; every fragment
                // this activity adds has them set.
                final Bundle args = shownFragment.getArguments();
                final PledgeLoanPage selFunction =
                        (PledgeLoanPage) args.getSerializable("Function");
                // The toolbar is rebuilt only when the page changes, not on every resume. Example:
                // going from BorrowPledge to BorrowConfirm sets the confirm title. Pressing back
                // then pops to PledgeFragment, which resumes with BorrowPledge, so its own title
                // is restored.
                if (null != selFunction
                && currentFunction != selFunction) {
                    currentFunction = selFunction;
                    switch (currentFunction) {
                        // Main and any page not listed below get the pledge-loan name with the
                        // business-introduction menu.
                        default:
                            setToolbarTitles(getString(R.string.pledgeloan_name),
                                    getString(R.string.pledgeloan_busiintro));
                            break;
                        case Complementary:
                            setSimpleTitle(getString(R.string.pledgeloan_complementary_detail));
                            break;
                        case Points:
                            setToolbarTitles(getString(R.string.pledgeloan_points),
                                    getString(R.string.pledgeloan_points_rule));
                            break;
                        case OrdersDetail:
                            setSimpleTitle(getString(R.string.pledgeloan_order_detail));
                            break;
                        case Orders:
                            setSimpleTitle(getString(R.string.pledgeloan_order));
                            break;
                        case Borrow:
                            // The borrow steps pass no menu text, but the listener set in
                            // setToolbarTitles still handles clicks on the menu view.
                            setToolbarTitles(getString(R.string.borrowMoney), null);
                            break;
                        case BorrowPledge:
                            setToolbarTitles("选择质押股票", null);
                            break;
                        case BorrowConfirm:
                            setToolbarTitles("借钱确认", null);
                            break;
                        case BorrowResult:
                            setToolbarTitles("借钱结果", null);
                            break;
                        case ContractsExist:
                            // Contract pages show the segmented tabs instead of a title, with the
                            // tab for this page selected.
                            showContractTabs(0);
                            break;
                        case ContractsFinish:
                            showContractTabs(1);
                            break;
                        case ContractDetail:
                            setSimpleTitle(getString(R.string.pledgeloan_contract_detail));
                            break;
                        case Rights:
                            setSimpleTitle(getString(R.string.rightManage));
                            break;
                    }
                }
            }
        }, false);
    }

    /**
     * Position 0 opens ContractsExist and 1 opens ContractsFinish; any other position does
     * nothing. The fragment is replaced without a back stack entry, so Back does not step between
     * the two tabs.
     */
    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        final int selTab = tab.getPosition();
        PledgeLoanPage targetFunction = null;
        if (selTab == 0)
            targetFunction = PledgeLoanPage.ContractsExist;
        else if (selTab == 1)
            targetFunction = PledgeLoanPage.ContractsFinish;
        if (null != targetFunction) {
            final Fragment fragment = PledgeLoanActivity.createFragment(targetFunction);
            if (null != fragment) {
                final Bundle args = new Bundle();
                args.putSerializable("Function", targetFunction);
                args.putSerializable("loginType", loginType);
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, fragment)
                        .commit();
            }
        }
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
        // nothing to do
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
        // nothing to do
    }

    /**
     * The message goes into the menu text view, which exists only when setToolbarTitles inflated
     * the toolbar.
     */
    @Override
    public final void showMessage(String message) {
        menuView.setText(message);
    }

    @Override
    public final void showTitle(String title) {
        // nothing to do
    }

    /**
     * Only the three borrow steps stay in this activity, pushed on the back stack so Back returns
     * to the previous step. Repay opens the repay screen with the common login type and no items.
     * Every other page opens a new instance via openFunction.
     */
    @Override
    public final void navigate(PledgeLoanPage function, Bundle args) {
        switch (function) {
            default:
                openFunction(function, args);
                break;
            case BorrowPledge:
            case BorrowResult:
            case BorrowConfirm:
                final Fragment fragment = createFragment(function);
                if (null != fragment) {
                    if (null == args) {
                        args = new Bundle();
                    }
                    args.putSerializable("Function", function);
                    args.putSerializable("loginType", loginType);
                    fragment.setArguments(args);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment)
                            .addToBackStack(null)
                            .commit();
                }
                break;
            case Repay:
                TradeNavigator.openPledgeRepay(this, LoginType.LOGIN_TYPE_COMMON, null);
                break;
        }
    }

    /**
     * Opens Complementary for the given contract in a new instance; its result comes back through
     * onActivityResult with request code 4.
     */
    @Override
    public final void onBuy(String market, String contractNo) {
        final Bundle args = new Bundle();
        args.putString("contract_no", contractNo);
        args.putString("trade_market", market);
        openFunction(PledgeLoanPage.Complementary, args);
    }

    /**
     * Builds one PledgeTradeItem from the contract's fields, looked up by field name. It then
     * opens the repay screen with that single-item list and the common login type.
     */
    @Override
    public final void onRetMoney(final ArrayList<QueryField> data) {
        final ArrayList<PledgeTradeItem> items = new ArrayList<>();
        final PledgeTradeItem item = new PledgeTradeItem();
        final HashMap<String, QueryField> fieldMap = FieldMapUtil.toFieldMap(data);
        item.stkCode = FieldMapUtil.getFieldValue(fieldMap, "stkcode");
        item.secName = FieldMapUtil.getFieldValue(fieldMap, "secname");
        item.contNo = FieldMapUtil.getFieldValue(fieldMap, "contno");
        item.trdMktCode = FieldMapUtil.getFieldValue(fieldMap, "trdmktcode");
        item.underlyingQty = FieldMapUtil.getFieldValue(fieldMap, "underlyingqty");
        item.buybackAmt = FieldMapUtil.getFieldValue(fieldMap, "buyBackAmt");
        item.market = FieldMapUtil.getFieldValue(fieldMap, "market");
        items.add(item);
        TradeNavigator.openPledgeRepay(this, LoginType.LOGIN_TYPE_COMMON, items);
    }

    /**
     * Opens ContractDetail in a new instance with the contract number, whether the contract is
     * finished, and its fields.
     */
    @Override
    public final void onComplementaryResult(String contractNo, boolean finished, ArrayList<QueryField> data) {
        final Bundle args = new Bundle();
        args.putString("contract_no", contractNo);
        args.putBoolean("contract_finish", finished);
        args.putSerializable("contract_data", data);
        openFunction(PledgeLoanPage.ContractDetail, args);
    }

    /**
     * Opens OrdersDetail in a new instance with the clicked order's fields and its IsToday flag.
     */
    @Override
    public final void onOrderClick(final ArrayList<QueryField> data, final boolean isToday) {
        final Bundle args = new Bundle();
        args.putSerializable("listItem", data);
        args.putBoolean("IsToday", isToday);
        openFunction(PledgeLoanPage.OrdersDetail, args);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 4 are handled. Code 1 differs from RESULT_OK (-1) and
        // RESULT_CANCELED (0). This instance passes it on and finishes, so each parent started
        // through openFunction does the same and the whole chain closes.
        if (requestCode == 4)
            if (resultCode == 1) {
                setResult(resultCode);
                finish();
            } else {
                // Other codes depend on the page shown. The contract detail page closes and passes
                // RESULT_OK on, and the choose-kind page closes when the child was cancelled. Any
                // other page stays open.
                final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if (fragment instanceof PledgeLoanContractDetailFragment) {
                    if (resultCode == RESULT_OK) {
                        setResult(resultCode);
                        finish();
                    }
                } else if (fragment instanceof ChooseKindFragment) {
                    if (resultCode == RESULT_CANCELED)
                        finish();
                }
            }
    }

    @Override
    public final void onSignResult(final int result) {
        // Pops the back stack whatever result is reported.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onBackPressed() {
        // navigate pushed BorrowResult on the back stack. Finishing here leaves the activity
        // instead of popping back to the confirm step.
        if (null != currentFunction)
            switch (currentFunction) {
                case BorrowResult:
                    finish();
                    return;
            }
        super.onBackPressed();
    }

    @Override
    public final void onSignAction() {
        // Signing goes through the same right-setting screen as a retry.
        onRetry();
    }

    @Override
    public final void onFinished() {
        finish();
    }

    @Override
    public final void onRetry() {
        // Opens the right-setting screen with a right marked not granted and a fixed function
        // parameter string.
        final RightItem rightItem = new RightItem();
        rightItem.granted = false;
        rightItem.showFunc = "tc_service=801&tc_mfuncno=1900&tc_sfuncno=2";
        TradeNavigator.openTradeRightSet(this, loginType, rightItem);
    }

    @Override
    public final void onTestRequired() {
        // Pops the back stack, leaving the current pushed step.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public final void onOpenedAction() {
        // Opens the Borrow page, which createFragment shows as ChooseKindFragment, in a new
        // instance.
        openFunction(PledgeLoanPage.Borrow, null);
    }

    @Override
    public final void onBuy() {
        finish();
    }

    @Override
    public final void onTextContentShown() {
        // nothing to do
    }

    @Override
    public final void onViewReady() {
        // nothing to do
    }
}

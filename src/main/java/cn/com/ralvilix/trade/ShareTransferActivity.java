/*
 * Hosts one screen of the share-transfer trading flow, chosen by the serializable "Function" extra
 * and defaulting to Main when it is absent. onCreate picks a layout, inflates the matching toolbar
 * into the ViewStub, then places that function's fragment in the container unless one was
 * restored. Fragments call back through the implemented listeners. onActionSelected opens a buy or
 * sell order, or a new instance of this activity for another function. onOrderDataReady either
 * launches the order screen or hands the order back to the caller, and the two query functions
 * swap fragments by tab.
 */
package cn.com.ralvilix.trade;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.sharetransfer.BaseSearchFragment;
import cn.com.ralvilix.trade.sharetransfer.PrestockBargainListFragment;
import cn.com.ralvilix.trade.sharetransfer.PrestockDeclListFragment;
import cn.com.ralvilix.trade.sharetransfer.PrestockFragment;
import cn.com.ralvilix.trade.sharetransfer.ShareHqSearchFragment;
import cn.com.ralvilix.trade.sharetransfer.ShareTransferInteractionListener;
import cn.com.ralvilix.trade.sharetransfer.ShareTransferListFragment;
import cn.com.ralvilix.trade.sharetransfer.ShareTransferMainFragment;
import cn.com.ralvilix.trade.sharetransfer.ShareTransferOrder;
import cn.com.ralvilix.trade.sharetransfer.ShareTransferPage;
import cn.com.ralvilix.trade.sharetransfer.TradeTab;
import cn.com.ralvilix.widget.CommonToolBar;

public class ShareTransferActivity extends LoginRequiredActivity implements TabLayout.OnTabSelectedListener, LegacyTradeFragment.LegacyResumeListener,
        BaseSearchFragment.BaseSearchListener, ShareTransferInteractionListener {

    /**
     * A ViewStub can be inflated only once, so each onCreate runs exactly one of the toolbar
     * helpers or the Cancel branch against it.
     */
    private ViewStub toolbarStub;
    /**
     * Holds the fragment found or created in onCreate; tab switches and onReset read the container
     * directly instead of this field.
     */
    private Fragment fragment;
    /**
     * Starts from the launch intent and is rewritten by onTabSelected, so it tracks the query tab
     * currently shown.
     */
    private TradeTab function;

    /**
     * selectedTab must be 0 or 1, the same positions onTabSelected maps to order query and bargain
     * query.
     */
    private void addTabToolbar(int selectedTab) {
        toolbarStub.setLayoutResource(R.layout.inc_toolbar_segtab);
        final View toolbar = toolbarStub.inflate();
        View back = toolbar.findViewById(R.id.backBtn);
        back.setOnClickListener(backClickListener);
        TabLayout tabs = (TabLayout)toolbar.findViewById(R.id.tabLayout);
        tabs.addTab(tabs.newTab().setText("委托查询"));
        tabs.addTab(tabs.newTab().setText("成交查询"));
        // The tab is selected before this activity is registered as listener, so no onTabSelected
        // call fires here; the fragment comes from onCreate's own setup instead.
        tabs.getTabAt(selectedTab).select();
        tabs.addOnTabSelectedListener(this);
    }

    private void addSimpleToolbar(String t) {
        toolbarStub.setLayoutResource(R.layout.inc_toolbar_simple);
        final View toolbar = toolbarStub.inflate();
        View back = toolbar.findViewById(R.id.backBtn);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        back.setOnClickListener(backClickListener);
        title.setText(t);
    }

    @Override
    public final void onOrderDataReady(ShareTransferOrder orderParam, boolean goToOrder) {
        // When goToOrder is true, the order screen opens for result with request code 4. When it
        // is false, the order goes back to the activity that started this one as a RESULT_OK
        // extra, and this screen closes.
        if(goToOrder) {
            Intent intent = new Intent(this, TradeOrderActivity.class);
            intent.putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
            intent.putExtra("TradeOrderType", 5);
            // BsFlag is 0 only when gotoFlag is exactly "B"; a null flag or any other value gives
            // 1.
            intent.putExtra("BsFlag", orderParam.gotoFlag != null && orderParam.gotoFlag.equals("B") ? 0:1);
            intent.putExtra("StockCode", orderParam.stockCode);
            Bundle args = new Bundle();
            args.putParcelable("orderparam", orderParam);
            intent.putExtra("funcArg", args);
            startActivityForResult(intent,4);
        } else {
            Intent ret = new Intent();
            ret.putExtra("orderparam", orderParam);
            setResult(RESULT_OK, ret);
            finish();
        }
    }

    @Override
    public final void onActionSelected(TradeTab action) {
        // Buy and Sell go straight to the order screen with side "B" or "S". Every other tab
        // starts a fresh ShareTransferActivity carrying that tab as its Function and the current
        // loginType, so each sub-function runs in its own activity instance.
        switch (action) {
            case Buy:
                TradeNavigator.openOrderBySide(this, "B", null);
                break;
            case Sell:
                TradeNavigator.openOrderBySide(this, "S", null);
                break;
            default: {
                Intent intent = new Intent(this, ShareTransferActivity.class);
                intent.putExtra("loginType", loginType);
                intent.putExtra("Function", action);
                startActivityForResult(intent, 4);
            } break;
        }
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        // This local shadows the field of the same name; a tab switch leaves the field unchanged.
        Fragment fragment = null;
        // Position 0 shows the order query and position 1 the bargain query; any other position
        // leaves the fragment null, and the container is untouched.
        if(tab.getPosition() == 0) {
            function = TradeTab.OrderQuery;
            fragment = new PrestockFragment();
        } else if(tab.getPosition() == 1){
            function = TradeTab.BargainQuery;
            fragment = new ShareTransferPage();
        }
        if(fragment != null) {
            // Tab fragments get only loginType, unlike onCreate, which also forwards the caller's
            // "FunctionArgs".
            Bundle bundle = new Bundle();
            bundle.putSerializable("loginType", loginType);
            fragment.setArguments(bundle);
            // The first fragment is added; later ones replace the current one, without a
            // back-stack entry, so Back leaves the activity rather than stepping through tabs.
            if(getSupportFragmentManager().findFragmentById(R.id.container) == null)
                getSupportFragmentManager().beginTransaction().add(R.id.container , fragment).commit();
            else
                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // A missing "Function" extra yields null and falls back to Main.
        function = (TradeTab) getIntent().getSerializableExtra("Function");
        if(function == null)
            function = TradeTab.Main;
        // Only Main gets the scrolling layout; every other function uses the plain toolbar layout.
        switch (function) {
            case Main:
                setContentView(R.layout.flexible_toolbar_scroll_activity);
                break;
            default:
                setContentView(R.layout.flexible_toolbar_activity);
                break;
        }

        // Both layouts must supply R.id.toolbarStub, since every toolbar branch below inflates
        // through it.
        toolbarStub = (ViewStub)findViewById(R.id.toolbarStub);

        // A TradeTab value not listed here, such as Buy or Sell, leaves the stub uninflated and
        // the screen without a toolbar.
        switch (function) {
            case Main:
                addSimpleToolbar(getString(R.string.sharetransfer_name));
                break;
            case ShareHq:
                addSimpleToolbar(getString(R.string.sharetransfer_hq));
                break;
            case OrderQuery:
                addTabToolbar(0);
                break;
            case BargainQuery:
                addTabToolbar(1);
                break;
            case Cancel:
                final String title = getString(R.string.cancel_order);
                toolbarStub.setLayoutResource(R.layout.inc_toolbar_common);
                final View toolbar = toolbarStub.inflate();
                CommonToolBar commonToolBar = (CommonToolBar) toolbar.findViewById(R.id.toolbar);
                commonToolBar.setTitle(title);
                commonToolBar.setBackButton(true, backClickListener);
                // The right button acts only while the container holds a
                // ShareTransferListFragment; with any other fragment, or none, the click does
                // nothing.
                commonToolBar.addTextButton(CommonToolBar.Slot.RIGHT1, "一键撤单", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                        if(fragment != null && fragment instanceof ShareTransferListFragment) {
                            ((ShareTransferListFragment) fragment).cancelAll();
                        }
                    }
                });
                break;
            case PrestockDecl:
                addSimpleToolbar(getString(R.string.sharetransfer_prestock_decl));
                break;
            case PrestockBargain:
                addSimpleToolbar(getString(R.string.sharetransfer_prestock_bargain));
                break;
        }

        // After recreation the fragment manager has already restored the previous fragment, so a
        // new one is created only when the container is empty, which avoids a duplicate.
        fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if(fragment == null){
            switch (function) {
                case Main:
                    fragment = new ShareTransferMainFragment();
                    break;
                case ShareHq:
                    fragment = new ShareHqSearchFragment();
                    break;
                case OrderQuery:
                    fragment = new PrestockFragment();
                    break;
                case BargainQuery:
                    fragment = new ShareTransferPage();
                    break;
                case Cancel:
                    fragment = new ShareTransferListFragment();
                    break;
                case PrestockDecl:
                    fragment = new PrestockDeclListFragment();
                    break;
                case PrestockBargain:
                    fragment = new PrestockBargainListFragment();
                    break;
                // Functions without a screen leave fragment null, and nothing is committed.
                default:
                    fragment = null;
                    break;
            }
            if(fragment != null) {
                // The caller's "FunctionArgs" bundle becomes the fragment's arguments. loginType
                // is added to it and overwrites any entry already under that key.
                Bundle bundle = getIntent().getBundleExtra("FunctionArgs");
                if(bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putSerializable("loginType", loginType);
                fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
            }
        }
    }



    /**
     * Left empty; page-load notifications need no action from this activity.
     */
    public final void onPageLoaded() {
    }

    public final void onPageEmpty() {
    }

    @Override
    public final void onResumeTrade() {
    }

    @Override
    public final void onReset() {
        // Acts as Back only while a BaseSearchFragment is shown; with any other fragment a reset
        // is ignored.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if(fragment != null && (fragment instanceof BaseSearchFragment)) {
            onBackPressed();
        }
    }
}

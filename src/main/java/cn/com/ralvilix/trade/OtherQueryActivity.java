/*
 * Shows a menu of further queries and sends each menu callback on through TradeNavigator. The menu
 * fragment is added in onResume, not onCreate, once the inherited loginLaunched flag is set and
 * the container is empty. Common logins get the fragment from the query package and others the
 * query3 one. Statement callbacks choose the common or RZRQ statement type by loginType.
 */
package cn.com.ralvilix.trade;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.request.StatementType;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.query3.OtherQueryFragment;
import cn.com.ralvilix.trade.query3.OtherQueryListener;
import cn.com.ralvilix.widget.CommonToolBar;

public class OtherQueryActivity extends LoginRequiredActivity implements OtherQueryListener {

    private CommonToolBar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_activity);
        toolbar = (CommonToolBar) findViewById(R.id.toolbar);
        // The toolbar is set as the action bar before its back button is configured.
        setSupportActionBar(toolbar);
        toolbar.setBackButton(true, backClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The menu waits for the inherited loginLaunched flag, so the fragment is created on the
        // first resume after it is set.
        if (loginLaunched) {
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
            // onResume runs on every return to this screen; the null check keeps a single menu
            // fragment.
            if (f == null) {
                // Both menu classes are named OtherQueryFragment, so the common-login one is
                // written with its full package.
                if (loginType == LoginType.LOGIN_TYPE_COMMON)
                    f = new cn.com.ralvilix.trade.query.OtherQueryFragment();
                else
                    f = new OtherQueryFragment();
                Bundle args = new Bundle();
                args.putSerializable("loginType", loginType);
                f.setArguments(args);
                getSupportFragmentManager().beginTransaction().add(R.id.container, f).commit();
            }
        }
    }

    @Override
    public final void onViewReady() {
        // Guards against a callback arriving while the toolbar field is still unset.
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.otherQuery));
        }
    }

    @Override
    public final void onDzdClicked() {
        // Common logins get the DZD statement and other logins RZRQ_DZD; onJgdClicked makes the
        // same choice for JGD.
        if (loginType == LoginType.LOGIN_TYPE_COMMON)
            TradeNavigator.openOtherQueryList(this, loginType, StatementType.DZD);
        else
            TradeNavigator.openOtherQueryList(this, loginType, StatementType.RZRQ_DZD);
    }

    @Override
    public final void onJgdClicked() {
        if (loginType == LoginType.LOGIN_TYPE_COMMON)
            TradeNavigator.openOtherQueryList(this, loginType, StatementType.JGD);
        else
            TradeNavigator.openOtherQueryList(this, loginType, StatementType.RZRQ_JGD);
    }

    @Override
    public final void onYpcContractClicked() {
        // This and the following list callbacks pass loginType through unchanged, with a fixed
        // statement type.
        TradeNavigator.openOtherQueryList(this, loginType, StatementType.YPC);
    }

    @Override
    public final void onWpcContractClicked() {
        TradeNavigator.openOtherQueryList(this, loginType, StatementType.WPC);
    }

    @Override
    public final void onTargetStockClicked() {
        TradeNavigator.openOtherQueryList(this, loginType, StatementType.TARGET_STOCK);
    }

    @Override
    public final void onSecurityStockClicked() {
        TradeNavigator.openOtherQueryList(this, loginType, StatementType.SECURITY_STOCK);
    }

    @Override
    public final void onRqAvlLimitClicked() {
        TradeNavigator.openOtherQueryList(this, loginType, StatementType.RQ_AVLLIMIT);
    }

    @Override
    public final void onMarginClicked() {
        // Margin and settings open trade pages rather than statement lists.
        TradeNavigator.openTradePage(this, loginType, TradePageType.COMMON_BARGAINGATHER);
    }

    @Override
    public final void onCreditClicked() {
        TradeNavigator.openOtherQueryList(this, loginType, StatementType.WJJXSG_SEARCH);
    }

    @Override
    public final void onSettingsClicked() {
        TradeNavigator.openTradePage(this, loginType, TradePageType.COMMON_ORDERGATHER);
    }

}

/*
 * Shows the local-fund menu. A LofMenuFragment is added on resume once loginLaunched is set and
 * the container is empty, and the fragment drives this screen through TradeStepListener callbacks.
 * The first step sets the toolbar title, and each later step opens a LOF page for one
 * LofOperationType through TradeNavigator.
 */
package cn.com.ralvilix.trade;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.lof.LofMenuFragment;
import cn.com.ralvilix.trade.lof.TradeStepListener;
import cn.com.ralvilix.widget.CommonToolBar;

public class LofMenuActivity extends LoginRequiredActivity implements TradeStepListener {
    private CommonToolBar toolBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);
        toolBar = (CommonToolBar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        toolBar.setBackButton(true, backClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, so the fragment is added only once, after the flag is set, and
        // not again when recreation has restored it.
        if (loginLaunched && getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            Fragment fragment = new LofMenuFragment();
            Bundle args = new Bundle();
            args.putSerializable("loginType", loginType);
            fragment.setArguments(args);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    /**
     * Step one only titles the toolbar and opens no page.
     */
    @Override
    public final void onStepOne() {
        if (toolBar != null) {
            toolBar.setTitle(getString(R.string.localFund));
        }
    }

    /**
     * Steps two to eight each map to one fixed LofOperationType. No step opens merge or ETF stock
     * subscription; in LofActivity these are the second tabs of the split and ETF cash pages.
     */
    @Override
    public final void onStepTwo() {
        TradeNavigator.openLofPage(this, loginType, LofOperationType.LOFSUBSCRIBE);
    }

    @Override
    public final void onStepThree() {
        TradeNavigator.openLofPage(this, loginType, LofOperationType.LOFPURCHASE);
    }

    @Override
    public final void onStepFour() {
        TradeNavigator.openLofPage(this, loginType, LofOperationType.LOFREDEEM);
    }

    @Override
    public final void onStepFive() {
        TradeNavigator.openLofPage(this, loginType, LofOperationType.LOFSPLIT);
    }

    @Override
    public final void onStepSix() {
        TradeNavigator.openLofPage(this, loginType, LofOperationType.LOFTRANS);
    }

    @Override
    public final void onStepSeven() {
        TradeNavigator.openLofPage(this, loginType, LofOperationType.ETFCASH);
    }

    @Override
    public final void onStepEight() {
        TradeNavigator.openLofPage(this, loginType, LofOperationType.LOFETFSH);
    }
}

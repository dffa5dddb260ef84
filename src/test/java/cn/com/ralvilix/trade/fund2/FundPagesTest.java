/*
 * Logs in through a FundOrderTest helper, adds each fund page to a bare FragmentActivity and waits
 * until its list holds the stub's expected number of rows. setUp must run first, because show adds
 * fragments to the host it builds.
 */
package cn.com.ralvilix.trade.fund2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.jzl.MortgageRateFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The fund account and JZL collateral-rate pages, added as their host activities add
 * them (with the "loginType" argument), against the stub's seeded holdings.
 */
@RunWith(RobolectricTestRunner.class)
public class FundPagesTest {
    /**
     * Used only for its login step, which starts the session these pages query.
     */
    private final cn.com.ralvilix.fund.order.FundOrderTest orders = new cn.com.ralvilix.fund.order.FundOrderTest();
    private FragmentActivity host;

    @Before
    public void setUp() {
        orders.login();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The theme is set before any fragment is added, so the pages inflate under the day theme.
        host.setTheme(R.style.DayAppTheme);
    }

    /**
     * Each page gets the common login type and an otherwise empty argument Bundle.
     */
    private <F extends Fragment> F show(F fragment) {
        return cn.com.ralvilix.trade.TradeSessionRule.show(host, fragment, LoginType.LOGIN_TYPE_COMMON, new Bundle());
    }

    /**
     * Returns -1 while the list has no adapter, so a wait for a count, even 0, only matches once
     * the list is bound.
     */
    private static int rows(Fragment page) {
        RecyclerView list = page.getView().findViewById(R.id.rcvView);
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void fundAccountsAndRepoCollateralRatesAreListed() {
        FundAccountQueryFragment accounts = show(new FundAccountQueryFragment());
        // Two fund accounts in the stub's holdings.
        TestServer.waitFor(() -> rows(accounts) == 2);
        MortgageRateFragment rates = show(new MortgageRateFragment());
        // the five collateral bonds of stubs/data/repo_collateral.tsv
        TestServer.waitFor(() -> rows(rates) == 5);
    }
}

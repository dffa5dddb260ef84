/*
 * Places a subscription through IpoSubscriptionTest's batch-order helper, then opens the records
 * screen and the allotment screen with the "loginType" extra, as the new-share home's buttons do.
 * Each screen must then list exactly one row. The check waits on the adapter count, which reads -1
 * while the list or its adapter is still missing.
 */
package cn.com.ralvilix.trade.newstock;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.NewStockPhcxActivity;
import cn.com.ralvilix.trade.NewStockSgmxActivity;
import cn.com.ralvilix.trade.TradeSessionRule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The subscription-record and allotment screens, opened as the new-share home's buttons open them
 * (with the "loginType" extra), after a subscription through the app's batch order request.
 */
@RunWith(RobolectricTestRunner.class)
public class NewStockPagesTest {
    /**
     * Used only for its subscribe helper, which sends the order against the session logged in
     * below.
     */
    private final IpoSubscriptionTest ipo = new IpoSubscriptionTest();
    private final TradeSessionRule session = new TradeSessionRule();

    @Before
    public void setUp() {
        // Each test starts logged in as the common customer, because both screens query that
        // account.
        session.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456");
    }

    private static <A extends FragmentActivity> A open(Class<A> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static int rows(FragmentActivity page) {
        ListView list = page.findViewById(R.id.list);
        // -1 marks a list not yet inflated or not yet bound, so the wait for 1 cannot pass early.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    @Test
    public void todaysSubscriptionShowsInRecordsAndAllotments() {
        // Arguments are passed in the helper's array form: code 732999, amount 5000, then "1".
        ipo.subscribe(new String[] {"732999", "5000", "1"});
        NewStockSgmxActivity records = open(NewStockSgmxActivity.class);
        // The one subscription shows as one record row.
        TestServer.waitFor(() -> rows(records) == 1);
        NewStockPhcxActivity allotments = open(NewStockPhcxActivity.class);
        TestServer.waitFor(() -> rows(allotments) == 1);
    }
}

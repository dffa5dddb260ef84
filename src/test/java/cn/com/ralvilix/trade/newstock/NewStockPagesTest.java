package cn.com.ralvilix.trade.newstock;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.testing.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The subscription-record and allotment pages, added as their host activities add them (with the
 * "loginType" argument), after a subscription through the app's batch order request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewStockPagesTest {
    private final IpoSubscriptionTest ipo = new IpoSubscriptionTest();
    private FragmentActivity host;

    @Before
    public void setUp() {
        ipo.login();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.setTheme(R.style.DayAppTheme);
    }

    private <F extends Fragment> F show(F fragment) {
        return cn.com.ralvilix.trade.TradeSessionRule.show(host, fragment, LoginType.LOGIN_TYPE_COMMON, new Bundle());
    }

    private static int rows(Fragment page) {
        ListView list = page.getView().findViewById(R.id.list);
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    @Test
    public void todaysSubscriptionShowsInRecordsAndAllotments() {
        ipo.subscribe(new String[] {"732999", "5000", "1"});
        NewStockSgDetailFragment records = show(new NewStockSgDetailFragment());
        TestServer.waitFor(() -> rows(records) == 1);
        PhcxFragment allotments = show(new PhcxFragment());
        TestServer.waitFor(() -> rows(allotments) == 1);
    }
}

package cn.com.ralvilix.trade.ttl;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.TradeSessionRule;
import cn.com.ralvilix.trade.TtlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The repo product (TTL) screen opened as the trade home's tile opens it (loginType only): its two products (stubs/data/repo_products.tsv). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TtlActivityTest {
    private final TradeSessionRule session = new TradeSessionRule();

    @Test
    public void theMainPageListsTheProducts() {
        assertNotNull(session.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456"));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), TtlActivity.class);
        start.putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
        TtlActivity activity = Robolectric.buildActivity(TtlActivity.class, start).setup().get();
        RecyclerView rows = activity.findViewById(R.id.listView);
        TestServer.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
    }
}

package cn.com.ralvilix.trade.pledgeloan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.PledgeLoanActivity;
import cn.com.ralvilix.trade.TradeSessionRule;

import com.net.task.ResponseListener;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The pledge loan screen opened as the trade home's tile opens it: the borrow tile opens the loan kinds (stubs/data/pledge_kinds.tsv). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PledgeLoanActivityTest {
    private final TradeSessionRule session = new TradeSessionRule();

    @Test
    public void theBorrowTileListsTheLoanKinds() {
        LoginAccount account = session.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456");
        assertNotNull(account);
        // the pledge loan right is opened first, as the right-setting screen's last step sends it (showFunc 1900/2)
        final boolean[] opened = new boolean[1];
        ResponseListener openReply = (tag, body, error) -> opened[0] = true;
        cn.com.ralvilix.account.query.HttpRequest.sendRequestPlain("openPledge",
                "tc_mfuncno=1900&tc_sfuncno=2&" + account.sessionKey, openReply);
        TestServer.waitFor(() -> opened[0]);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PledgeLoanActivity.class);
        start.putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
        PledgeLoanActivity menu = Robolectric.buildActivity(PledgeLoanActivity.class, start).setup().get();
        // the tiles ignore taps within 500 ms of the clock's start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        menu.findViewById(R.id.borrow).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(PledgeLoanPage.Borrow, next.getSerializableExtra("Function"));

        PledgeLoanActivity kinds = Robolectric.buildActivity(PledgeLoanActivity.class, next).setup().get();
        RecyclerView rows = kinds.findViewById(R.id.listView);
        TestServer.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
    }
}

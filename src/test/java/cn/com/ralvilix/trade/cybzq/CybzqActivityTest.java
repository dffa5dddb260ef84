package cn.com.ralvilix.trade.cybzq;

import static cn.com.ralvilix.trade.ttl.ProductScreens.dialogText;
import static cn.com.ralvilix.trade.ttl.ProductScreens.host;
import static cn.com.ralvilix.trade.ttl.ProductScreens.inDialog;
import static cn.com.ralvilix.trade.ttl.ProductScreens.ok;
import static cn.com.ralvilix.trade.ttl.ProductScreens.row;
import static cn.com.ralvilix.trade.ttl.ProductScreens.tap;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import cn.com.ralvilix.dialog.CountdownDialogFragment;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.CybzqActivity;
import cn.com.ralvilix.trade.TradeSessionRule;
import cn.com.ralvilix.widget.CountdownTimer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * ChiNext trading opened as the business hall's 创业板 item opens it (loginType only): the eligibility check of
 * the account's SZ holder, the risk disclosure, the submitted application, then the permission query.
 */
@RunWith(RobolectricTestRunner.class)
public class CybzqActivityTest {
    private final TradeSessionRule session = new TradeSessionRule();

    @After
    public void closeTheScreens() {
        session.close();
    }

    @Test
    public void anEligibleHolderSignsSubmitsAndIsListedAsAppliedFor() {
        CybzqActivity cyb = host(session, CybzqActivity.class);
        RecyclerView holders = cyb.findViewById(R.id.rcvView);
        tap(row(holders, 1, 0));
        // conditions (3014), serial number (3015), then after the countdown the disclosure (3017)
        TestServer.waitFor(() -> inDialog(cyb, R.id.timerMsg) != null);
        // the 30 s countdown (a wall-clock timer) runs out
        CountdownDialogFragment countdown = null;
        for (Fragment f : cyb.getSupportFragmentManager().getFragments())
            if (f instanceof CountdownDialogFragment)
                countdown = (CountdownDialogFragment) f;
        CountdownTimer timer = ReflectionHelpers.getField(countdown, "countdown");
        timer.stop();
        timer.onFinish();
        TradeSessionRule.shows(cyb, "创业板股票价格波动较大");
        tap(cyb.findViewById(R.id.acceptedCb));
        tap(cyb.findViewById(R.id.okBtn));

        TestServer.waitFor(() -> cyb.findViewById(R.id.submitBtn) != null);
        ((EditText) cyb.findViewById(R.id.nameText)).setText("张三");
        ((EditText) cyb.findViewById(R.id.phoneNum)).setText("13800000001");
        tap(cyb.findViewById(R.id.submitBtn));
        ok(cyb);
        dialogText(cyb, "创业板交易权限申请已提交");
        ok(cyb);

        // back on the holders, now applied for: its row opens the permission query (3018), where the right takes effect T+2
        RecyclerView opened = cyb.findViewById(R.id.rcvView);
        TestServer.waitFor(() -> "3016".equals(session.lastFunction()));
        tap(row(opened, 1, 0));
        TradeSessionRule.shows(cyb, "已申请");
    }
}

package cn.com.ralvilix.trade.networkvoting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.NetworkVotingActivity;
import cn.com.ralvilix.trade.TradeSessionRule;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The voting host opened as the trade home opens it: a meeting found by its stock code, one-key voting on its
 * motions, then the order and result queries list the votes; a motion voted twice is refused by the stub.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkVotingTest {
    private final TradeSessionRule rules = new TradeSessionRule();

    /** Logs 10001 in, finds the meeting of 600000 by its code and taps it; gives the meeting list. */
    private NetworkVotingActivity tapTheMeetingFoundByCode() {
        rules.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), NetworkVotingActivity.class)
                .putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
        NetworkVotingActivity meetings = Robolectric.buildActivity(NetworkVotingActivity.class, start).setup().get();
        ((EditText) meetings.findViewById(R.id.stockCodeEt)).setText("600000");
        TradeSessionRule.shows(meetings, "浦发银行");
        RecyclerView rows = meetings.findViewById(R.id.rcvView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        rows.getChildAt(0).performClick();
        return meetings;
    }

    @Test
    public void aMeetingFoundByCodeIsVotedAndTheVotesAreListed() {
        NetworkVotingActivity meetings = tapTheMeetingFoundByCode();
        // voting opens today
        TradeSessionRule.shows(meetings, java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE));

        // 一键投票: agree with every motion, then vote
        NetworkVotingActivity vote = (NetworkVotingActivity) TradeSessionRule.start(shadowOf(meetings).getNextStartedActivity());
        TradeSessionRule.shows(vote, "关于续聘会计师事务所的议案");
        TradeSessionRule.tapToolbar(vote, "一键投票");
        DialogFragment choice = (DialogFragment) vote.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VoteDialogFragment).findFirst().get();
        choice.getView().findViewById(R.id.agree).performClick();
        choice.getView().findViewById(R.id.okBtn).performClick();
        NetworkVotingFragment page = (NetworkVotingFragment) vote.getSupportFragmentManager().findFragmentById(R.id.container);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        vote.findViewById(R.id.voteBtn).performClick();
        // the confirm's OK answers with its code 1
        page.onOk(1);
        TestServer.waitFor(() -> stub.HkNeeqHandlers.castOf(rules.server.state, "10001").size() == 3);

        // toolbar 查询: the order query, and its 结果查询 tab
        TradeSessionRule.tapToolbar(meetings, "查询");
        Activity orders = TradeSessionRule.start(shadowOf(meetings).getNextStartedActivity());
        TradeSessionRule.shows(orders, "同意");
        TradeSessionRule.withText(orders.getWindow().getDecorView(), "结果查询").performClick();
        TradeSessionRule.shows(orders, "关于年度报告的议案");
        // one-key voting sends count 0: all the 10000 shares held agree
        TradeSessionRule.shows(orders, "|10000|");

        // a second vote on the same motions is refused
        page.onOk(1);
        TestServer.waitFor(() -> rules.sent("288") == 2);
        assertEquals(3, stub.HkNeeqHandlers.castOf(rules.server.state, "10001").size());
    }

    @Test
    public void theOneKeyChoiceStillFillsTheVotesAfterTheScreenIsRecreated() {
        NetworkVotingActivity meetings = tapTheMeetingFoundByCode();

        // the dialog is open when the screen is recreated (e.g. rotated); its choice must still reach the page
        org.robolectric.android.controller.ActivityController<NetworkVotingActivity> controller =
                Robolectric.buildActivity(NetworkVotingActivity.class, shadowOf(meetings).getNextStartedActivity()).setup();
        TradeSessionRule.shows(controller.get(), "关于续聘会计师事务所的议案");
        TradeSessionRule.tapToolbar(controller.get(), "一键投票");
        controller.recreate();
        NetworkVotingActivity vote = controller.get();
        TradeSessionRule.shows(vote, "关于续聘会计师事务所的议案");
        DialogFragment choice = (DialogFragment) vote.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VoteDialogFragment).findFirst().get();
        choice.getView().findViewById(R.id.agree).performClick();
        choice.getView().findViewById(R.id.okBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(vote.findViewById(R.id.voteBtn).isEnabled());
    }
}

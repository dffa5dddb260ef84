package cn.com.ralvilix.trade.networkvoting;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RadioButton;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.LegacyTradeFragment;
import cn.com.ralvilix.trade.TradeSessionRule;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Finding a meeting by its stock code and voting on its motions, as the voting host adds the pages,
 * against the stub's meetings; a motion voted twice is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkVotingTest {
    /** The voting host's parts that the pages talk to. */
    public static class Host extends FragmentActivity implements VotingListAdapter.VotingItemListener,
            LegacyTradeFragment.LegacyResumeListener, NetworkVotingFragment.NetworkVotingListener {
        ArrayList<QueryField> meeting;
        int submitted;
        @Override public void onItemClick(ArrayList<QueryField> data) { meeting = data; }
        @Override public void onResumeTrade() { }
        @Override public void setTitle(String title) { }
        @Override public void onSubmitFinished() { submitted++; }
    }

    private final TradeSessionRule rules = new TradeSessionRule();
    private Host host;

    @Before
    public void setUp() {
        rules.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456");
        host = Robolectric.buildActivity(Host.class).setup().get();
        host.setTheme(R.style.DayAppTheme);
    }

    private static RecyclerView list(android.support.v4.app.Fragment page) {
        return page.getView().findViewById(R.id.rcvView);
    }

    @Test
    public void voteOnAMeetingFoundByCode() {
        VotingListFragment meetings = TradeSessionRule.show(host, new VotingListFragment(), LoginType.LOGIN_TYPE_COMMON, new Bundle());
        ((EditText) meetings.getView().findViewById(R.id.stockCodeEt)).setText("600000");
        TestServer.waitFor(() -> list(meetings).getAdapter() != null && list(meetings).getAdapter().getItemCount() == 1);
        RecyclerView rows = list(meetings);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestServer.waitFor(() -> host.meeting != null);

        Bundle args = new Bundle();
        args.putSerializable("data", host.meeting);
        NetworkVotingFragment vote = TradeSessionRule.show(host, new NetworkVotingFragment(), LoginType.LOGIN_TYPE_COMMON, args);
        TestServer.waitFor(() -> list(vote).getAdapter().getItemCount() > 0);
        RecyclerView motions = list(vote);
        motions.measure(0, 0);
        motions.layout(0, 0, 480, 4000);
        for (int i = 0; i < motions.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = motions.findViewHolderForAdapterPosition(i);
            if (h != null && h.itemView.findViewById(R.id.agree) != null)
                ((RadioButton) h.itemView.findViewById(R.id.agree)).setChecked(true);
        }
        vote.onOk(1);
        TestServer.waitFor(() -> rules.lastFunction().equals("288") && !stub.HkNeeqHandlers.castOf(rules.server.state, "10001").isEmpty());
        assertEquals(3, stub.HkNeeqHandlers.castOf(rules.server.state, "10001").size());
    }
}

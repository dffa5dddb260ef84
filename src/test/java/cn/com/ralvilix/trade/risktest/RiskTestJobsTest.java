package cn.com.ralvilix.trade.risktest;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.TradeSessionRule;
import cn.com.ralvilix.trade.right.TipMessage;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The risk questionnaire answered on its page (the last answer of each question), then the
 * result page showing the rating the stub computed from the answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RiskTestJobsTest {
    /** The risk test hosts' parts that the pages talk to. */
    public static class Host extends FragmentActivity implements RiskTestFragment.RiskTestFragmentListener,
            RiskTestResultFragment.ResultFragmentListener {
        boolean done;
        @Override public void onResultReady() { }
        @Override public void onRetestClicked() { }
        @Override public void onViewReady() { }
        @Override public void onTestRequired() { }
        @Override public void onResultReady(ArrayList<TipMessage> messages) { done = true; }
    }

    private final TradeSessionRule rules = new TradeSessionRule();
    private Host host;

    @Before
    public void setUp() {
        rules.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456");
        host = Robolectric.buildActivity(Host.class).setup().get();
        host.setTheme(R.style.DayAppTheme);
    }

    private static RadioGroup group(View v) {
        if (v instanceof RadioGroup)
            return (RadioGroup) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RadioGroup g = group(((ViewGroup) v).getChildAt(i));
                if (g != null)
                    return g;
            }
        return null;
    }

    @Test
    public void answersGiveTheRatingShownOnTheResultPage() {
        RiskTestFragment test = TradeSessionRule.show(host, new RiskTestFragment(), LoginType.LOGIN_TYPE_COMMON, new Bundle());
        RecyclerView list = test.getView().findViewById(R.id.listView);
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < 3; i++) {
            RadioGroup g = group(list.findViewHolderForAdapterPosition(i).itemView);
            ((RadioButton) g.getChildAt(g.getChildCount() - 1)).setChecked(true);
        }
        // the button ignores taps within 500 ms of the last one (and of the clock's start)
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        test.getView().findViewById(R.id.okButton).performClick();
        TestServer.waitFor(() -> rules.lastFunction().equals("2166"));

        RiskTestResultFragment result = TradeSessionRule.show(host, new RiskTestResultFragment(), LoginType.LOGIN_TYPE_COMMON, new Bundle());
        TextView level = result.getView().findViewById(R.id.riskLevelDescTv);
        TestServer.waitFor(() -> "积极型".contentEquals(level.getText()));
        assertEquals("12", ((TextView) result.getView().findViewById(R.id.scoreTv)).getText().toString());
    }
}

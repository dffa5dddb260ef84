package cn.com.ralvilix.trade.econtract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.EContractCheckActivity;
import cn.com.ralvilix.trade.EContractSignActivity;
import cn.com.ralvilix.trade.TradeSessionRule;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The e-contract check opened as TradeNavigator.openEContractCheck opens it, for a product of stubs/data/econ_products.tsv: its
 * signing state (1400/245 with ofcode), signed step by step.
 */
@RunWith(RobolectricTestRunner.class)
public class EContractCheckActivityTest {
    private final TradeSessionRule session = new TradeSessionRule();

    /** Opens the check of a product, which shows its name, signs it step by step and returns what the steps showed, then the alerts. */
    private String[] sign(String ofCode, String name) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), EContractCheckActivity.class)
                .putExtra("loginType", LoginType.LOGIN_TYPE_COMMON).putExtra("ofCode", ofCode);
        EContractCheckActivity check = Robolectric.buildActivity(EContractCheckActivity.class, start).setup().get();
        TradeSessionRule.shows(check, name + "　" + ofCode);
        TradeSessionRule.shows(check, "未签署");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        check.findViewById(R.id.okBtn).performClick();
        EContractSignActivity sign = (EContractSignActivity) TradeSessionRule.start(shadowOf(check).getNextStartedActivity());
        // each step: its text, its read box and OK, and the alert of what its OK signed
        String signed = "", seen = "";
        for (int step = 0; step < 8 && !sign.isFinishing(); step++) {
            // taps within 500 ms of the last one are ignored
            org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            // as a user: a page's OK once it takes a tap, or its read box once the text shows (ticking it enables OK)
            TestServer.waitFor(() -> sign.findViewById(R.id.okBtn) != null && sign.findViewById(R.id.okBtn).isShown() && (sign.findViewById(R.id.okBtn).isEnabled()
                    || sign.findViewById(R.id.acceptedCb) != null && sign.findViewById(R.id.acceptedCb).isShown() && !((CheckBox) sign.findViewById(R.id.acceptedCb)).isChecked()));
            // what the page shows, then its taps, with no reply handled in between (a late reply's page is the next step)
            Fragment shown = sign.getSupportFragmentManager().findFragmentById(R.id.container);
            seen += TradeSessionRule.shown(sign);
            View read = sign.findViewById(R.id.acceptedCb);
            boolean reading = read != null && read.isShown();
            if (reading && !((CheckBox) read).isChecked())
                read.performClick();
            sign.findViewById(R.id.okBtn).performClick();
            // the invest confirmation shows its read box only after a first OK
            TestServer.waitFor(() -> sign.isFinishing() || shown != sign.getSupportFragmentManager().findFragmentById(R.id.container) || alert(sign)
                    || !reading && read != null && read.isShown());
            if (alert(sign)) {
                signed += TradeSessionRule.ok(sign) + "|";
                // a signed page that stays while the next step loads (the risk match, 1400/244) takes no second tap
                assertTrue(sign.isFinishing() || shown != sign.getSupportFragmentManager().findFragmentById(R.id.container) || !sign.findViewById(R.id.okBtn).isEnabled());
            }
        }
        assertTrue(sign.isFinishing());
        TradeSessionRule.shows(TradeSessionRule.start(start), "已签署");
        return new String[] {seen, signed};
    }

    @Test
    public void signingWalksTheStepsAndTheContractShowsSigned() {
        assertNotNull(session.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456"));
        String[] steps = sign("AA0007", "现金增利");
        // the e-signature book (1400/217) first, the contract (1400/248) last; the customer, never rated, confirmed the risk
        assertEquals("电子约定书签署成功|电子合同签署成功|", steps[1]);
        assertTrue(steps[0].contains("您尚未进行风险测评"));
    }

    @Test
    public void aProductAboveTheCustomersRatingAsksToConfirmItsLevel() {
        assertNotNull(session.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456"));
        // rated 保守型 (C1, up to level 2): the second product is of level 3
        session.rate("10001", "20260101", "C1", "保守型", "3");
        String seen = sign("AA0012", "稳健增利")[0];
        assertTrue(seen, seen.contains("该产品风险等级为中风险，高于您的风险承受能力保守型"));
    }

    /** Whether the page shows an alert (a dialog with an OK button). */
    private static boolean alert(EContractSignActivity sign) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : sign.getSupportFragmentManager().getFragments())
            if (f instanceof android.support.v4.app.DialogFragment && f.getView() != null && f.getView().findViewById(R.id.okBtn) != null)
                return true;
        return false;
    }
}

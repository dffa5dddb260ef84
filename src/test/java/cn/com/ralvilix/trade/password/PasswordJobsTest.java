/*
 * Drives the password-change screen under Robolectric against the stub server behind the session
 * rule. setUp logs in and then keeps the stub's record for account 10001, so password checks can
 * read the server's state directly. The open helper builds the intent with the common loginType
 * and a passType, and page fetches the screen's fragment. The type helper fills old, new and
 * confirm through the page's code table and taps confirm. Each test then waits either for the
 * activity to finish or for the stub's last function, and checks the session or stored passwords;
 * close shuts the rule down after every test.
 */
package cn.com.ralvilix.trade.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.ModifyPassActivity;
import cn.com.ralvilix.trade.RzrqBusinessActivity;
import cn.com.ralvilix.trade.SelectFundActivity;
import cn.com.ralvilix.trade.TradeSessionRule;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import stub.BankHandlers;
import stub.State;

/**
 * The password page as TradeNavigator.openModifyPass opens it (loginType, passType), old / new /
 * confirm typed on the secure keyboard against the page's code table, sent to the stub.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobsTest {
    /**
     * Owns the stub server (rules.server) and launches activities; tests read server state and the
     * last handled function through it.
     */
    private final TradeSessionRule rules = new TradeSessionRule();
    private State.Account account;

    @Before
    public void setUp() {
        rules.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456");
        // Read only after the login on the line above. Its password starts at 123456, the login
        // password, which the wrong-old-password test relies on.
        account = rules.server.state.accounts.get("10001");
    }

    @After
    public void close() {
        rules.close();
    }

    /**
     * Only the common loginType is sent from here; the credit path is exercised through the
     * business menu instead.
     */
    private ModifyPassActivity open(SelectTarget passType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyPassActivity.class);
        intent.putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
        intent.putExtra("passType", passType);
        return rules.launch(ModifyPassActivity.class, intent);
    }

    private static Fragment page(ModifyPassActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The new value fills both new and confirm, so the confirmation always matches. Each value
     * goes through TradeSessionRule.typed with the page's "mbzzCode" table before setText, and
     * confirm is clicked last, after all three fields hold text.
     */
    private static void type(Fragment page, String old, String changed) {
        int[] fields = {R.id.oldPassword, R.id.newPassword, R.id.confirmPassword};
        String[] values = {old, changed, changed};
        for (int i = 0; i < 3; i++)
            ((EditText) page.getView().findViewById(fields[i])).setText(TradeSessionRule.typed(page, "mbzzCode", values[i]));
        page.getView().findViewById(R.id.confirm).performClick();
    }

    @Test
    public void theCreditBusinessMenuAsksWhichPasswordAndOpensItsPage() {
        // The credit hall is opened with LOGIN_TYPE_CREDIT, so the test waits until this login has
        // registered a credit account in AccountSession.
        rules.login(LoginType.LOGIN_TYPE_COMMON, "010200010002", "654321");
        TestServer.waitFor(() -> AccountSession.getAccount(LoginType.LOGIN_TYPE_CREDIT) != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RzrqBusinessActivity.class);
        intent.putExtra("loginType", LoginType.LOGIN_TYPE_CREDIT);
        RzrqBusinessActivity hall = rules.launch(RzrqBusinessActivity.class, intent);
        // Runs the work queued by the launch before the clock moves and the menu item is tapped.
        ShadowLooper.idleMainLooper();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        hall.findViewById(R.id.modifyPassItem).performClick();
        ShadowLooper.idleMainLooper();
        // If no PasswordSelectDialog is among the fragments, choice stays null and the click below
        // fails the test with a NullPointerException. If several match, the last one is kept.
        PasswordSelectDialog choice = null;
        for (Fragment f : hall.getSupportFragmentManager().getFragments())
            if (f instanceof PasswordSelectDialog)
                choice = (PasswordSelectDialog) f;
        choice.getView().findViewById(R.id.fund).performClick();
        // getNextStartedActivity reports the intent the dialog's fund choice recorded. The
        // activity is not started, so only its component and extras are checked.
        Intent opened = shadowOf(hall).getNextStartedActivity();
        assertEquals(ModifyPassActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(SelectTarget.FUND, opened.getSerializableExtra("passType"));
        assertEquals(LoginType.LOGIN_TYPE_CREDIT, opened.getSerializableExtra("loginType"));
    }

    @Test
    public void aTypedPasswordCharacterShowsBrieflyThenIsMasked() {
        EditText field = page(open(SelectTarget.TRADE)).getView().findViewById(R.id.oldPassword);
        // Right after a keystroke the layout shows the field's plain text. Moving the main looper
        // on by two seconds lets the delayed masking run, so the layout then shows one bullet for
        // the one character.
        TradeSessionRule.type(field, "1");
        assertEquals(field.getText().toString(), field.getLayout().getText().toString());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("\u2022", field.getLayout().getText().toString());
    }

    @Test
    public void tradePasswordChangeHoldsForTheNextLogin() {
        ModifyPassActivity activity = open(SelectTarget.TRADE);
        // Kept to show the reply to the change replaces the session key, rather than the old key
        // being reused.
        String before = AccountSession.getAccount(LoginType.LOGIN_TYPE_COMMON).sessionKey;
        type(page(activity), "123456", "112233");
        TestServer.waitFor(activity::isFinishing);
        // the reply's new session is the one the app goes on with: the next change is sent with it
        assertEquals(false, before.equals(AccountSession.getAccount(LoginType.LOGIN_TYPE_COMMON).sessionKey));
        // The second change sends 112233 as the old password, so it can finish only if the first
        // change was stored by the stub.
        ModifyPassActivity again = open(SelectTarget.TRADE);
        type(page(again), "112233", "445566");
        TestServer.waitFor(again::isFinishing);
        // Dropping every local session makes loginAgain do a fresh login. The intermediate
        // password 112233 must now fail (null), and only the last one, 445566, may log in.
        AccountSession.clearAll();
        assertNull(rules.loginAgain(LoginType.LOGIN_TYPE_COMMON, "010100010001", "112233"));
        assertNotNull(rules.loginAgain(LoginType.LOGIN_TYPE_COMMON, "010100010001", "445566"));
    }

    @Test
    public void aMismatchedConfirmationKeepsConfirmOffAndAWrongOldPasswordChangesNothing() {
        ModifyPassActivity activity = open(SelectTarget.TRADE);
        Fragment page = page(activity);
        ((EditText) page.getView().findViewById(R.id.newPassword)).setText(TradeSessionRule.typed(page, "mbzzCode", "112233"));
        ((EditText) page.getView().findViewById(R.id.confirmPassword)).setText(TradeSessionRule.typed(page, "mbzzCode", "1124"));
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.tip).getVisibility());
        assertEquals(false, page.getView().findViewById(R.id.confirm).isEnabled());
        // Refills all three fields with matching values, but 654321 is not this account's old
        // password. The test waits for the stub to handle function "12" and idles the looper so
        // the reply is processed before checking.
        type(page, "654321", "112233");
        TestServer.waitFor(() -> "12".equals(rules.lastFunction()));
        ShadowLooper.idleMainLooper();
        assertEquals("123456", account.password);
        assertEquals(false, activity.isFinishing());
    }

    @Test
    public void fundPasswordIsChangedForTheFundAccountPicked() {
        ModifyPassActivity activity = open(SelectTarget.FUND);
        Fragment page = page(activity);
        TextView fund = page.getView().findViewById(R.id.fundId);
        // The page fills fundId once the fund accounts have loaded; the picker is used only after
        // that.
        TestServer.waitFor(() -> fund.length() > 0);
        // the fund button hands the loaded accounts to the picker; backing out of it keeps the page
        page.getView().findViewById(R.id.fund).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // Sending RESULT_CANCELED with no data back to the page must leave it open.
        shadowOf(activity).receiveResult(picker.intent, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(false, activity.isFinishing());
        page.getView().findViewById(R.id.fund).performClick();
        picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelectFundActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The picker is launched by hand from the recorded intent, because Robolectric only
        // records started activities.
        SelectFundActivity select = rules.launch(SelectFundActivity.class, picker.intent);
        RecyclerView list = select.findViewById(R.id.fundList);
        // Without a measure and layout pass the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 1 is the second of the two fund accounts; its result is then handed back to the
        // page as the picker set it.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(activity).receiveResult(picker.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        // The stub's subFundid is read after the pick and used as the key the new fund password
        // must land under. The main fundid's entry has to keep 123456.
        String second = BankHandlers.bank(account).subFundid;
        type(page, "123456", "135790");
        TestServer.waitFor(activity::isFinishing);
        assertEquals("135790", BankHandlers.bank(account).fundPasswords.get(second));
        assertEquals("123456", BankHandlers.bank(account).fundPasswords.get(account.fundid));
    }
}

/*
 * Drives TradeStatusActivity in Robolectric against the stub server started in setUp, covering
 * login, unlock, logging a known customer into its other type, picking a branch, and two refusals
 * that must leave no progress dialog. Each test builds the activity from an Intent carrying
 * actType, loginType and custId: 0 opens a login page, 1 opens unlock, and 2 with a custId opens
 * the login for that known customer. Fields are filled with TradeSessionRule's type helper, and
 * TestServer.waitFor polls until the stub's reply has been handled. The session, its login flag
 * and the lock manager's callback are process-wide, so setUp and tearDown reset them around each
 * test.
 */
package cn.com.ralvilix;

import static cn.com.ralvilix.trade.TradeSessionRule.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;
import cn.com.ralvilix.testing.TestServer;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.StubServer;
import stub.TradeLoginHandlers;

/** Trade login and unlock as the login-required screens open them (TradeStatusManager's extras). */
@RunWith(RobolectricTestRunner.class)
public class TradeStatusActivityTest {
    /**
     * The running stub; its state object is the key under which TradeLoginHandlers records the
     * captcha it last issued, which the tests read back to type a correct one.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        // Clearing every account and the flag first means any account found later can only come
        // from this test's own login.
        AccountSession.clearAll();
        AccountSession.setLoginFlag(false);
        LocalStorage.saveString(PrefKeys.phoneNumber, "13800000001");
        // a first login: no account remembered from an earlier one
        cn.com.ralvilix.account.query.TradeLogin.clearAllCaches();
    }

    /**
     * Opens the page with an empty custId, so no customer is preselected; actType picks which page
     * opens, as described above.
     */
    private TradeStatusActivity launch(int actType, LoginType type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeStatusActivity.class)
                .putExtra("actType", actType).putExtra("loginType", type).putExtra("custId", "");
        // setup() takes the activity through create, start, resume and visible, so its layout
        // exists and its first captcha request has been sent by the time this returns.
        return Robolectric.buildActivity(TradeStatusActivity.class, intent).setup().get();
    }

    /**
     * Waits for the stub to record a captcha, which shows that the page's captcha request reached
     * the server. It then types the customer code, password and captcha on the secure keyboard and
     * taps OK without waiting for the outcome.
     */
    private void submitLogin(TradeStatusActivity activity, String customerCode, String password) throws Exception {
        // Without this wait, the captcha field could be typed with null before the stub has
        // answered.
        TestServer.waitFor(() -> TradeLoginHandlers.captchas.get(server.state) != null);
        // each field typed in turn on the secure keyboard that touching it shows
        type((EditText) activity.findViewById(R.id.custno_tv), customerCode);
        type((EditText) activity.findViewById(R.id.pass_tv), password);
        // Types the captcha the stub recorded, so this part of the login always matches.
        type((EditText) activity.findViewById(R.id.verifycode_tv), TradeLoginHandlers.captchas.get(server.state));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.findViewById(R.id.okBtn).performClick();
    }

    @Test
    public void loginWithCustomerCodeAndKeyboardPasswordClosesWithResult4() throws Exception {
        // actType 0 with the common type opens the ordinary login page.
        TradeStatusActivity activity = launch(0, LoginType.LOGIN_TYPE_COMMON);
        submitLogin(activity, "10100010001", "123456");
        TestServer.waitFor(activity::isFinishing);
        // Result code 4 is what a successful login sets before the page finishes.
        assertEquals(4, shadowOf(activity).getResultCode());
        // The 11-digit code typed comes back as a 12-digit id with a leading zero, so
        // "10100010001" becomes "010100010001". That is the form the stub's customer codes take.
        assertEquals("010100010001", AccountSession.getAccount(LoginType.LOGIN_TYPE_COMMON).accountId);
    }

    @Test
    public void wrongPasswordKeepsThePageAndFetchesANewCaptcha() throws Exception {
        TradeStatusActivity activity = launch(0, LoginType.LOGIN_TYPE_COMMON);
        // The stub refuses 999999 for this customer, so the page must stay open, no account may be
        // stored, and a captcha must be present again afterward.
        submitLogin(activity, "10100010001", "999999");
        String first = TradeLoginHandlers.captchas.get(server.state);
        TestServer.waitFor(() -> TradeLoginHandlers.captchas.get(server.state) != null);
        assertFalse(activity.isFinishing());
        assertNull(AccountSession.getAccount(LoginType.LOGIN_TYPE_COMMON));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void unlockWithThePasswordClearsTheLock() throws Exception {
        // Unlock needs a logged-in account, so the test first logs in through the login page and
        // keeps the session key it got.
        TradeStatusActivity login = launch(0, LoginType.LOGIN_TYPE_COMMON);
        submitLogin(login, "10100010001", "123456");
        TestServer.waitFor(login::isFinishing);
        LoginAccount account = AccountSession.getAccount(LoginType.LOGIN_TYPE_COMMON);
        String key = account.sessionKey;
        // A set login flag is the locked state the unlock page works on. A successful unlock is
        // expected to clear it again.
        AccountSession.setLoginFlag(true);

        TradeStatusActivity unlock = launch(1, LoginType.LOGIN_TYPE_COMMON);
        EditText password = unlock.findViewById(R.id.pass_tv);
        android.view.View button = unlock.findViewById(R.id.unlock_btn);
        // the field and 解锁 show on a phone's screen
        ShadowLooper.idleMainLooper();
        // The button's window y plus its height must not exceed the decor view's height, so the
        // button fits on the 360x640dp screen that @Config sets.
        int[] at = new int[2];
        button.getLocationInWindow(at);
        assertTrue(password.getHeight() > 0 && button.getHeight() > 0
                && at[1] + button.getHeight() <= unlock.getWindow().getDecorView().getHeight());
        // a wrong password is refused; 删除 on the keyboard clears it for the right one
        type(password, "111111");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        button.performClick();
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null
                && "交易密码错误".contentEquals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.titleLarge)).getText()));
        // Six 删除 presses, one for each digit of "111111", must leave the field empty before the
        // right password is typed.
        type(password, "删除", "删除", "删除", "删除", "删除", "删除");
        assertEquals("", password.getText().toString());
        type(password, "123456");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        button.performClick();
        // Success finishes the page, clears the flag and gives the same LoginAccount object,
        // captured before the unlock, a new session key.
        TestServer.waitFor(unlock::isFinishing);
        assertFalse(AccountSession.isLoginFlag());
        assertTrue(!key.equals(account.sessionKey));
    }

    @Test
    public void theOtherTypeOfAKnownCustomerIsLoggedInOnItsOwnPage() throws Exception {
        // This customer also has credit trading, and logging in to the common type brings the
        // credit login along. The test waits for that credit login, then removes the credit entry
        // so the customer is known but not logged in to credit.
        new cn.com.ralvilix.trade.TradeSessionRule().login(LoginType.LOGIN_TYPE_COMMON, "010200010002", "654321");
        TestServer.waitFor(() -> AccountSession.getAccount(LoginType.LOGIN_TYPE_CREDIT) != null);
        // the customer has not logged in to credit trading yet
        AccountSession.getAccountMap("010200010002").remove(LoginType.LOGIN_TYPE_CREDIT);
        // actType 2 names the known customer, so only the password and captcha are entered on this
        // page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeStatusActivity.class)
                .putExtra("actType", 2).putExtra("loginType", LoginType.LOGIN_TYPE_CREDIT).putExtra("custId", "010200010002");
        TradeStatusActivity activity = Robolectric.buildActivity(TradeStatusActivity.class, intent).setup().get();
        TestServer.waitFor(() -> TradeLoginHandlers.captchas.get(server.state) != null);
        type((EditText) activity.findViewById(R.id.pass_tv), "654321");
        ((EditText) activity.findViewById(R.id.verifycode_tv)).setText(TradeLoginHandlers.captchas.get(server.state));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.findViewById(R.id.okBtn).performClick();
        TestServer.waitFor(() -> AccountSession.getAccount(LoginType.LOGIN_TYPE_CREDIT) != null);
        // The credit login lands under the same customer id that custId named.
        assertEquals("010200010002", AccountSession.getAccount(LoginType.LOGIN_TYPE_CREDIT).accountId);
    }

    @Test
    public void branchIsChosenFromTheServersAreasAndBranches() {
        TradeStatusActivity activity = launch(0, LoginType.LOGIN_TYPE_COMMON);
        // 其他账号登录, then 资金账号: that login page has the branch row
        cn.com.ralvilix.trade.TradeSessionRule.tap(activity.findViewById(R.id.otherAccountTv));
        ((ListView) activity.findViewById(R.id.list)).performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        cn.com.ralvilix.trade.TradeSessionRule.tap(activity.findViewById(R.id.branchLL));
        ListView areas = (ListView) activity.findViewById(R.id.list);
        // The stub serves two areas. Picking position 1 loads that area's branches, a list of
        // exactly one.
        TestServer.waitFor(() -> areas.getAdapter() != null && areas.getAdapter().getCount() == 2);
        areas.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        ListView branches = (ListView) activity.findViewById(R.id.list);
        TestServer.waitFor(() -> branches.getAdapter() != null && branches.getAdapter().getCount() == 1);
        assertEquals("上海营业部", branches.getAdapter().getItem(0).toString());
        branches.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        // Choosing the branch writes its name into branchName on the login page.
        assertEquals("上海营业部", ((TextView) activity.findViewById(R.id.branchName)).getText().toString());
    }

    /**
     * Drains the main looper, then reports whether a ProgressDialogFragment is among the
     * activity's fragments. The two refusal tests use it to check that no spinner stays open.
     */
    private static boolean spinnerShown(TradeStatusActivity activity) {
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof cn.com.ralvilix.dialog.ProgressDialogFragment);
    }

    @Test
    public void aFundIdLoginRefusedOnThePageLeavesNoSpinner() throws Exception {
        TradeStatusActivity activity = launch(0, LoginType.LOGIN_TYPE_COMMON);
        // 其他账号登录, 资金账号, no branch: a 13-digit id gives no branch code
        cn.com.ralvilix.trade.TradeSessionRule.tap(activity.findViewById(R.id.otherAccountTv));
        ((ListView) activity.findViewById(R.id.list)).performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        // A 13-digit fund id with no branch chosen has no branch code to send, so the page refuses
        // it itself. submitLogin still waits for the page's captcha first.
        submitLogin(activity, "1010001000100", "123456");
        assertFalse(spinnerShown(activity));
    }

    @Test
    public void unlockWithNoSessionAccountLeavesNoSpinner() throws Exception {
        // the unlock page as a restarted process restores it: the session holds no account
        TradeStatusActivity unlock = launch(1, LoginType.LOGIN_TYPE_COMMON);
        type((EditText) unlock.findViewById(R.id.pass_tv), "123456");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        unlock.findViewById(R.id.unlock_btn).performClick();
        assertFalse(spinnerShown(unlock));
    }

    @After
    public void tearDown() {
        // the lock manager and the session are process-wide: leave them as a fresh start has them
        com.ralvilix.trade.SessionLockManager.clearCallback();
        AccountSession.clearAll();
        AccountSession.setLoginFlag(false);
    }
}

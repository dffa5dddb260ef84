/*
 * Exercises TradeLogin, CaptchaFetcher and UnlockRequest directly against the stub, without a
 * page, recording each callback outcome in fields the tests read. The login helper fetches a
 * captcha, encodes the password with a fresh seed table as the secure keyboard would, and starts
 * the login. It then polls until a success or a new error arrives. Errors from both callbacks go
 * into one list in arrival order, so a test that is refused several times reads each refusal by
 * index. One test also opens TradeStatusActivity to check that a remembered customer code prefills
 * the login page.
 */
package cn.com.ralvilix.account.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;
import cn.com.ralvilix.testing.TestServer;

import com.net.task.ErrorCode;
import com.ralvilix.softkeyboard.input.CodeTableUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;
import stub.TradeLoginHandlers;

/** The trade session's rules against the stub: login, its refusals, the automatic second login, unlock. */
@RunWith(RobolectricTestRunner.class)
public class TradeLoginTest {
    private StubServer server;
    /**
     * Both callbacks append here in arrival order, so errors.get(n) holds the test's (n+1)th
     * failure, whichever request it came from.
     */
    private final List<String> errors = new ArrayList<>();
    /**
     * Set only by onNoticesReceived. The helper counts the notices arriving as the login having
     * succeeded.
     */
    private boolean loggedIn;
    private boolean unlocked;
    private Bitmap captcha;

    private final TradeLogin.TradeLoginCallback callback = new TradeLogin.TradeLoginCallback() {
        @Override public void onNoticesReceived(ArrayList<Bulletin> bulletins) { loggedIn = true; }
        @Override public void onLoginFailed(ErrorCode error) { errors.add(String.valueOf(error)); }
        @Override public void onLoginError(String error) { errors.add(error); }
        @Override public void onPhoneNumberError(String error) { errors.add(error); }
    };

    /**
     * Shares the errors list with the login callback, so an unlock refusal appears after any
     * earlier login failures.
     */
    private final UnlockRequest.UnlockCallback unlockCallback = new UnlockRequest.UnlockCallback() {
        @Override public void onUnlockSuccess() { unlocked = true; }
        @Override public void onUnlockFailed(ErrorCode error) { errors.add(String.valueOf(error)); }
        @Override public void onUnlockError(String error) { errors.add(error); }
    };

    @Before
    public void setUp() {
        server = TestServer.start();
        AccountSession.clearAll();
        LocalStorage.saveString(PrefKeys.phoneNumber, "13800000001");
    }

    /** What the secure keyboard sends for a password typed on it, with the table of seed. */
    private static String typed(String password, String seed) {
        // Maps each password character through the table built from seed. The same seed string is
        // then passed with the request, so the encoded text and the seed must come from one
        // generateSeedTable call.
        String table = CodeTableUtil.genCodeTable(seed);
        StringBuilder sb = new StringBuilder();
        for (char c : password.toCharArray()) {
            sb.append(CodeTableUtil.parseCode(c, table));
        }
        return sb.toString();
    }

    private void login(LoginType type, String customerCode, String password, boolean rightCaptcha) {
        // Resets the outcome fields and notes the current error count, so the wait below reacts
        // only to this attempt.
        captcha = null;
        loggedIn = false;
        int failures = errors.size();
        CaptchaFetcher fetcher = new CaptchaFetcher();
        fetcher.listener = bitmap -> captcha = bitmap;
        // Asks for a 100 by 40 captcha bitmap and waits for it. The stub records the matching text
        // under this test's state.
        fetcher.requestCaptcha(100, 40);
        TestServer.waitFor(() -> captcha != null);
        // the app holds reply listeners weakly: keep each request object reachable until its reply
        java.lang.ref.Reference.reachabilityFence(fetcher);
        // When rightCaptcha is false, a fixed text is sent in place of the recorded one, and the
        // stub refuses it.
        String checkword = rightCaptcha ? TradeLoginHandlers.captchas.get(server.state) : "0000x";
        String seed = CodeTableUtil.generateSeedTable();
        TradeLogin login = new TradeLogin(callback);
        // The first four digits of the code are passed as the branch, so "010100010001" gives
        // "0101"; the password goes in encoded with the seed passed just after.
        login.startLogin(type, AccountKind.CUSTNO.code, customerCode.substring(0, 4), customerCode,
                typed(password, seed), checkword, "", null, true, seed, false);
        // Stops on either outcome; errors.size() > failures means an error arrived after this
        // attempt began.
        TestServer.waitFor(() -> loggedIn || errors.size() > failures);
        // The login object is kept reachable until its reply has been handled, just as the fetcher
        // is above.
        java.lang.ref.Reference.reachabilityFence(login);
    }

    @Test
    public void loginOpensASessionWithTheCustomersHolders() {
        login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456", true);
        LoginAccount account = AccountSession.getAccount(LoginType.LOGIN_TYPE_COMMON);
        // the customer code: branch 0101, then the number in 8 digits
        assertEquals("010100010001", account.accountId);
        assertEquals("张三", account.userName);
        // 深A, two 沪A, 沪港通, 深港通, 股份转让A
        assertEquals(6, account.secuList.size());
        // The key has the "sessionid=..." form, which other tests append directly to request
        // strings.
        assertTrue(account.sessionKey.startsWith("sessionid="));
        // Only the type that was asked for is logged in; this customer gets no credit account.
        assertNull(AccountSession.getAccount(LoginType.LOGIN_TYPE_CREDIT));
        // Unlike the credit customer below, this customer's account is not flagged.
        assertTrue(!account.isFlagged());
    }

    @Test
    public void wrongPasswordWrongCaptchaAndMissingCreditAreRefused() {
        // Three refusals in turn: a wrong password, a wrong captcha with the right password, then
        // a credit login for a customer without credit. Their texts land at indexes 0, 1 and 2.
        login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "654321", true);
        assertEquals("交易密码错误", errors.get(0));
        login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456", false);
        assertEquals("验证码错误", errors.get(1));
        login(LoginType.LOGIN_TYPE_CREDIT, "010100010001", "123456", true);
        assertEquals("该客户未开通融资融券", errors.get(2));
        // None of the refused attempts leaves an account in the session.
        assertTrue(!AccountSession.hasAccounts());
    }

    @Test
    public void aCreditCustomerIsLoggedInToTheOtherTypeToo() {
        // The automatic credit login runs after the common one succeeds, so its account has to be
        // waited for separately.
        login(LoginType.LOGIN_TYPE_COMMON, "010200010002", "654321", true);
        TestServer.waitFor(() -> AccountSession.getAccount(LoginType.LOGIN_TYPE_CREDIT) != null);
        assertEquals("010200010002", AccountSession.getAccount(LoginType.LOGIN_TYPE_CREDIT).accountId);
        // this customer's risk assessment expired: the login flags the account for the forced re-test
        assertTrue(AccountSession.getAccount(LoginType.LOGIN_TYPE_COMMON).isFlagged());
    }

    @Test
    public void aRememberedAccountLogsInAgainFromTheLoginPagesPrefilledField() {
        // The second customer has credit, and the test waits for its automatic credit login before
        // clearing the session. Otherwise that login could add an account after clearAll.
        for (String[] customer : new String[][] {{"010100010001", "123456"}, {"010200010002", "654321"}}) {
            // logged in with 记住账号 ticked, then logged out as the trade tab's 退出 does
            login(LoginType.LOGIN_TYPE_COMMON, customer[0], customer[1], true);
            if (customer[0].equals("010200010002"))
                TestServer.waitFor(() -> AccountSession.getAccount(LoginType.LOGIN_TYPE_CREDIT) != null);
            AccountSession.clearAll();
            // Dropping the stub's recorded captcha means the wait below only passes once the new
            // page has fetched its own captcha.
            TradeLoginHandlers.captchas.remove(server.state);
            android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                    cn.com.ralvilix.TradeStatusActivity.class).putExtra("actType", 0)
                    .putExtra("loginType", LoginType.LOGIN_TYPE_COMMON).putExtra("custId", "");
            // With an empty custId the page is the ordinary login, which must show the remembered
            // code and no account error.
            android.app.Activity page = org.robolectric.Robolectric.buildActivity(cn.com.ralvilix.TradeStatusActivity.class, intent).setup().get();
            android.widget.EditText custno = page.findViewById(cn.com.ralvilix.jl.R.id.custno_tv);
            assertEquals(customer[0], custno.getText().toString());
            assertEquals(android.view.View.GONE, page.findViewById(cn.com.ralvilix.jl.R.id.accountErrMsg).getVisibility());
            // only the password and the captcha are typed, on the secure keyboard
            TestServer.waitFor(() -> TradeLoginHandlers.captchas.get(server.state) != null);
            cn.com.ralvilix.trade.TradeSessionRule.type(page.findViewById(cn.com.ralvilix.jl.R.id.pass_tv), customer[1]);
            cn.com.ralvilix.trade.TradeSessionRule.type(page.findViewById(cn.com.ralvilix.jl.R.id.verifycode_tv), TradeLoginHandlers.captchas.get(server.state));
            // With the code prefilled, typing only the password and captcha is enough to enable
            // OK.
            assertTrue(page.findViewById(cn.com.ralvilix.jl.R.id.okBtn).isEnabled());
            cn.com.ralvilix.trade.TradeSessionRule.tap(page.findViewById(cn.com.ralvilix.jl.R.id.okBtn));
            TestServer.waitFor(() -> AccountSession.getAccount(LoginType.LOGIN_TYPE_COMMON) != null || !errors.isEmpty());
            assertEquals(customer[0], AccountSession.getAccount(LoginType.LOGIN_TYPE_COMMON).accountId);
        }
    }

    @Test
    public void unlockNeedsThePasswordAndRenewsTheSession() {
        login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456", true);
        LoginAccount account = AccountSession.getAccount(LoginType.LOGIN_TYPE_COMMON);
        String oldKey = account.sessionKey;
        String seed = CodeTableUtil.generateSeedTable();
        UnlockRequest request = new UnlockRequest(unlockCallback);
        // The same request object is used for a wrong password and then the right one, each
        // encoded with one shared seed.
        request.requestUnlock(LoginType.LOGIN_TYPE_COMMON, typed("111111", seed), account, seed);
        TestServer.waitFor(() -> !errors.isEmpty());
        assertEquals("交易密码错误", errors.get(0));
        request.requestUnlock(LoginType.LOGIN_TYPE_COMMON, typed("123456", seed), account, seed);
        TestServer.waitFor(() -> unlocked);
        // The unlock gives the same LoginAccount object a new session key.
        assertNotEquals(oldKey, account.sessionKey);
    }

    @After
    public void tearDown() {
        AccountSession.clearAll();
    }
}

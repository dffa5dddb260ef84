/*
 * Robolectric tests of the adviser agreement flow against the stub server, which setUp starts and
 * resets through TestServer before each test. Most tests first log a customer in with the login
 * helper, which fetches a captcha and then sends a keyboard-coded password. Some tests then query
 * and sign the agreement directly with check and StepSignQuery; the others click through the real
 * screens and their alert dialogs. Replies arrive asynchronously into the listener fields, which
 * start null or false. TestServer.waitFor idles the main looper until a field is filled, so a
 * reply that never comes fails after 10 s rather than hanging.
 */
package cn.com.ralvilix.talent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.graphics.Bitmap;

import cn.com.ralvilix.account.query.AccountKind;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.Bulletin;
import cn.com.ralvilix.account.query.CaptchaFetcher;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.account.query.TradeLogin;
import cn.com.ralvilix.f.l.agreement.SignQueryBase;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;
import cn.com.ralvilix.msgservice.MsgService;
import cn.com.ralvilix.talent.focus.ConsultSignHandler;
import cn.com.ralvilix.talent.focus.FocusListManager;
import cn.com.ralvilix.talent.focus.PortfolioListTask;
import cn.com.ralvilix.talent.focus.TalentStateStore;
import cn.com.ralvilix.talent.focus.ZhFocusItem;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.right.StepSignQuery;
import cn.com.ralvilix.trade.right.TipMessage;

import com.net.task.ErrorCode;
import com.ralvilix.softkeyboard.input.CodeTableUtil;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;
import stub.TradeLoginHandlers;

/** The adviser agreement: asked for on the trade line, signed with the request it offers. */
@RunWith(RobolectricTestRunner.class)
public class TalentSignTest {
    /**
     * Kept so login can look up the captcha answer the stub issued for its current state.
     */
    private StubServer server;
    private Bitmap captcha;
    /**
     * Set only when the notices arrive after a login. JUnit builds a new instance for each test,
     * so it starts false every time.
     */
    private boolean loggedIn;
    /**
     * The failure callbacks do nothing, so a failed login shows up only as waitFor's timeout.
     */
    private final TradeLogin.TradeLoginCallback loginCallback = new TradeLogin.TradeLoginCallback() {
        @Override public void onNoticesReceived(ArrayList<Bulletin> bulletins) { loggedIn = true; }
        @Override public void onLoginFailed(ErrorCode error) { }
        @Override public void onLoginError(String error) { }
        @Override public void onPhoneNumberError(String error) { }
    };

    @Before
    public void setUp() {
        server = TestServer.start();
        // Clears the login sessions and cached talent state left by earlier tests in the same
        // process.
        AccountSession.clearAll();
        TalentStateStore.talentState = null;
        // This phone number belongs with customer 10002. The test that logs in 10001 saves its own
        // number before logging in.
        LocalStorage.saveString(PrefKeys.phoneNumber, "13800000002");
    }

    /** Logs a customer in as the trade login page does (captcha, keyboard-coded password). */
    private LoginAccount login(String customerCode, String password) {
        // The captcha is fetched and waited for before the login, as on the page. The answer the
        // login sends comes from the stub's record, not from the bitmap.
        CaptchaFetcher fetcher = new CaptchaFetcher();
        fetcher.listener = bitmap -> captcha = bitmap;
        fetcher.requestCaptcha(100, 40);
        TestServer.waitFor(() -> captcha != null);
        // the app holds reply listeners weakly: keep each request object reachable until its reply
        java.lang.ref.Reference.reachabilityFence(fetcher);
        // The password is coded one character at a time through a table built from a fresh seed,
        // and that same seed goes along to startLogin.
        String seed = CodeTableUtil.generateSeedTable();
        String table = CodeTableUtil.genCodeTable(seed);
        StringBuilder typed = new StringBuilder();
        for (char c : password.toCharArray())
            typed.append(CodeTableUtil.parseCode(c, table));
        TradeLogin tradeLogin = new TradeLogin(loginCallback);
        // The branch argument is the first four digits of the customer code, for example "0102"
        // from "010200010002".
        tradeLogin.startLogin(LoginType.LOGIN_TYPE_COMMON, AccountKind.CUSTNO.code, customerCode.substring(0, 4), customerCode,
                typed.toString(), TradeLoginHandlers.captchas.get(server.state), "", null, true, seed, false);
        TestServer.waitFor(() -> loggedIn);
        java.lang.ref.Reference.reachabilityFence(tradeLogin);
        // The login result is read back from AccountSession, where the common account is held once
        // the notices arrive.
        return AccountSession.getAccount(LoginType.LOGIN_TYPE_COMMON);
    }

    /**
     * A Boolean rather than a boolean, so that null means no reply has come yet.
     */
    private Boolean agreed;
    private ArrayList<TipMessage> notices;
    /**
     * Only onNotices records anything; with a network or message error, waitFor times out.
     */
    private final ConsultSignHandler.ConsultSignListener signListener = new ConsultSignHandler.ConsultSignListener() {
        @Override
        public void onNotices(String account, boolean hasAgreed, ArrayList<TipMessage> list) {
            agreed = hasAgreed;
            notices = list;
        }

        @Override
        public void onNetworkError(ErrorCode error) {
        }

        @Override
        public void onMessageError(String msg) {
        }
    };
    private String signed;
    /**
     * onSuccess stores the server's message, so a non-null value marks the sign request as
     * answered.
     */
    private final SignQueryBase.SignQueryCallback stepCallback = new SignQueryBase.SignQueryCallback() {
        @Override public void onRawResponse(ErrorCode errorCode) { }
        @Override public void onSignError(String msg) { }
        @Override public void onSuccess(String message) { signed = message; }
    };

    private void check(LoginAccount account) {
        // Reset before each request, so that waitFor sees this reply and not the previous one.
        agreed = null;
        ConsultSignHandler handler = new ConsultSignHandler();
        handler.account = account;
        handler.listener = signListener;
        handler.requestSignCheck();
        TestServer.waitFor(() -> agreed != null);
    }

    @Test
    public void anUnsignedCustomerIsOfferedTheAgreementAndSignsItWithItsRequest() {
        LoginAccount account = login("010200010002", "654321");
        check(account);
        assertFalse(agreed);
        // An unsigned customer is offered exactly one notice, and it must be of the popup kind
        // that carries the request to sign with.
        assertEquals(1, notices.size());
        assertTrue(notices.get(0).isPopupType());
        StepSignQuery step = new StepSignQuery(stepCallback);
        // Signs by sending back the answer carried by that notice.
        step.submitStepSign(account, notices.get(0).answer);
        TestServer.waitFor(() -> signed != null);
        java.lang.ref.Reference.reachabilityFence(step);
        // Asking again after signing must now report the agreement as signed.
        check(account);
        assertTrue(agreed);
    }

    /** Signed-only content on a screen: its sign button runs the chain up to the agreement, which is accepted. */
    @Test
    public void signedOnlyContentLeadsALoggedInCustomerThroughTheAgreement() {
        login("010200010002", "654321");
        Bundle args = new Bundle();
        args.putString("stkCode", "600519");
        args.putString("stkName", "贵州茅台");
        // A bare host activity launches the page, so the intent it starts can be taken and built
        // into the real activity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        StockPortfolioActivity.launch(host, args);
        StockPortfolioActivity page = Robolectric.buildActivity(StockPortfolioActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The sign button exists only once the page has loaded its signed-only state.
        TestServer.waitFor(() -> page.findViewById(R.id.retryBtn) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a user's pause: clicks are debounced for 500 ms
        page.findViewById(R.id.retryBtn).performClick();
        TestServer.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent signIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(SignConsultActivity.class.getName(), signIntent.getComponent().getClassName());
        SignConsultActivity sign = Robolectric.buildActivity(SignConsultActivity.class, signIntent).setup().get();
        // The accept box is waited for until it is enabled, not just present.
        TestServer.waitFor(() -> sign.findViewById(R.id.acceptedCb) != null && sign.findViewById(R.id.acceptedCb).isEnabled());
        sign.findViewById(R.id.acceptedCb).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        sign.findViewById(R.id.okBtn).performClick();
        // After OK is pressed, an alert dialog with its own OK button has to appear.
        TestServer.waitFor(() -> alertOk(sign) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        alertOk(sign).performClick();
        TestServer.waitFor(sign::isFinishing);
        // The finished sign page returns the logged-in customer's code as custid.
        assertEquals("010200010002", shadowOf(sign).getResultIntent().getStringExtra("custid"));
        agreed = null;
        check(AccountSession.getAccount(LoginType.LOGIN_TYPE_COMMON));
        assertTrue(agreed);
    }

    /** 10001 used the advisers on this device; with 10002 logged in to trade, 切换账户 leads to 10002's own agreement. */
    @Test
    public void anotherCustomersTradeLoginLeadsToItsOwnAgreement() {
        // Records 10001 on this device as the adviser account, while 10002 is the one that logs in
        // to trade.
        LocalStorage.saveString(PrefKeys.curSignedAcc, "010100010001,true,null,");
        LocalStorage.saveString(PrefKeys.signedConsuList, "010100010001,false,null,|");
        login("010200010002", "654321");
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), EliconsActivity.class)
                .putExtra("EliconsFunction", TalentFunction.MyProfile);
        EliconsActivity profile = Robolectric.buildActivity(EliconsActivity.class, intent).setup().get();
        // The profile shows the stored adviser account 10001, not the trade login.
        assertEquals("010100010001", ((android.widget.TextView) profile.findViewById(R.id.account)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The menu raises an alert; confirming it must open the agreement page for 10002.
        profile.findViewById(R.id.menu).performClick();
        TestServer.waitFor(() -> alertOk(profile) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        alertOk(profile).performClick();
        TestServer.waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        assertEquals(SignConsultActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    /** The edit page as its toolbar opens it: followed portfolios handed over, all selected, deleted. */
    @Test
    public void editFollowsUnfollowsTheSelectedPortfolios() {
        // Customer 10001 logs in with its own phone number.
        LocalStorage.saveString(PrefKeys.phoneNumber, "13800000001");
        login("010100010001", "123456");
        // Cleared again, because the login may have filled the talent state.
        TalentStateStore.talentState = null;
        LocalStorage.saveString(PrefKeys.curSignedAcc, "010100010001,true,null,");
        LocalStorage.saveString(PrefKeys.pushId, "P-app");
        // The message service is started with a push id. The edit page's push switches need the
        // service's id, which is waited for.
        org.robolectric.android.controller.ServiceController<MsgService> service = Robolectric.buildService(MsgService.class).create().startCommand(0, 1);
        TestServer.waitFor(() -> MsgService.getPushId() != null);
        ZhFocusItem followed = new ZhFocusItem();
        followed.zid = "Z01";
        followed.zoneName = "稳健价值";
        ArrayList<ZhFocusItem> data = new ArrayList<>();
        data.add(followed);
        Bundle args = new Bundle();
        // The followed portfolios reach the edit page under the key "data", as its toolbar hands
        // them over.
        args.putParcelableArrayList("data", data);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TalentViewEditActivity.launch(host, TalentFunction.FocusPortfolioEdit, args);
        Intent next = shadowOf(host).getNextStartedActivity();
        TalentViewEditActivity edit = Robolectric.buildActivity(TalentViewEditActivity.class, next).setup().get();
        TestServer.waitFor(() -> edit.findViewById(R.id.selectAl) != null);
        // the push list (1800/10) comes back: its wait dialog closes and the row shows with its push switch
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) edit.findViewById(R.id.rclView);
        // checkedUids is filled once the push list reply is applied.
        TestServer.waitFor(() -> ((cn.com.ralvilix.talent.mine.FocusPortfolioEditAdapter) rows.getAdapter()).checkedUids != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(noDialogUp(edit));
        View root = edit.getWindow().getDecorView();
        // The window is measured and laid out at 720×1280, so that a height above zero shows the
        // row's push switch is actually visible.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        assertTrue(rows.getChildCount() == 1 && rows.getChildAt(0).findViewById(R.id.push).getHeight() > 0);
        ((CheckBox) edit.findViewById(R.id.selectAl)).setChecked(true);
        // Waits past the click debounce before the delete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        edit.findViewById(R.id.delete).performClick();
        // Polls the stub's followed list for 10001 until the deletion has taken effect.
        TestServer.waitFor(() -> followedPortfolios().isEmpty());
        service.destroy();   // its push subscription must not outlive the test (the push line is shared)
    }

    private ArrayList<String> followedList;
    private final FocusListManager.FocusListCallback listListener = new FocusListManager.FocusListCallback() {
        @Override public void onCheckResult(boolean exists) { }
        // The loaded list is copied, so later changes to the list passed in do not reach the
        // test's copy.
        @Override public void onListLoaded(ArrayList<String> list) { followedList = new ArrayList<>(list); }
        @Override public void onError(String error) { }
        @Override public void onRequestResult(ErrorCode error) { }
    };

    /**
     * Asks the stub for 10001's followed portfolios and blocks until the list comes back; it
     * resets followedList first.
     */
    private ArrayList<String> followedPortfolios() {
        followedList = null;
        PortfolioListTask list = new PortfolioListTask(listListener);
        list.isInFocusList("010100010001");
        TestServer.waitFor(() -> followedList != null);
        return followedList;
    }

    /**
     * Returns false as soon as any DialogFragment has a dialog that is showing, and true when
     * there are none.
     */
    private static boolean noDialogUp(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing())
                return false;
        return true;
    }

    /** The OK button of the alert that the activity shows, if one is up. */
    private static View alertOk(FragmentActivity activity) {
        // Takes the first DialogFragment that has a dialog, even one not yet showing. The result
        // is null when there is none or when its dialog has no okBtn.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null)
                return ((DialogFragment) f).getDialog().findViewById(R.id.okBtn);
        return null;
    }
}

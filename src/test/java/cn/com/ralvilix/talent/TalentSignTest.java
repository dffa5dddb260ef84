package cn.com.ralvilix.talent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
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
import cn.com.ralvilix.talent.focus.ConsultSignHandler;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.right.StepSignQuery;
import cn.com.ralvilix.trade.right.TipMessage;

import com.net.task.ErrorCode;
import com.ralvilix.softkeyboard.input.CodeTableUtil;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.StubServer;
import stub.TradeLoginHandlers;

/** The adviser agreement: asked for on the trade line, signed with the request it offers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TalentSignTest {
    private StubServer server;
    private Bitmap captcha;
    private boolean loggedIn;
    private final TradeLogin.TradeLoginCallback loginCallback = new TradeLogin.TradeLoginCallback() {
        @Override public void onNoticesReceived(ArrayList<Bulletin> bulletins) { loggedIn = true; }
        @Override public void onLoginFailed(ErrorCode error) { }
        @Override public void onLoginError(String error) { }
        @Override public void onPhoneNumberError(String error) { }
    };

    @Before
    public void setUp() {
        server = TestServer.start();
        AccountSession.clearAll();
        LocalStorage.saveString(PrefKeys.phoneNumber, "13800000002");
    }

    /** Logs customer 10002 in as the trade login page does (captcha, keyboard-coded password). */
    private LoginAccount login() {
        CaptchaFetcher fetcher = new CaptchaFetcher();
        fetcher.listener = bitmap -> captcha = bitmap;
        fetcher.requestCaptcha(100, 40);
        TestServer.waitFor(() -> captcha != null);
        String seed = CodeTableUtil.generateSeedTable();
        String table = CodeTableUtil.genCodeTable(seed);
        StringBuilder typed = new StringBuilder();
        for (char c : "654321".toCharArray())
            typed.append(CodeTableUtil.parseCode(c, table));
        new TradeLogin(loginCallback).startLogin(LoginType.LOGIN_TYPE_COMMON, AccountKind.CUSTNO.code, "0102", "010200010002",
                typed.toString(), TradeLoginHandlers.captchas.get(server.state), "", null, true, seed, false);
        TestServer.waitFor(() -> loggedIn);
        return AccountSession.getAccount(LoginType.LOGIN_TYPE_COMMON);
    }

    private Boolean agreed;
    private ArrayList<TipMessage> notices;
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
    private final SignQueryBase.SignQueryCallback stepCallback = new SignQueryBase.SignQueryCallback() {
        @Override public void onRawResponse(ErrorCode errorCode) { }
        @Override public void onSignError(String msg) { }
        @Override public void onSuccess(String message) { signed = message; }
    };

    private void check(LoginAccount account) {
        agreed = null;
        ConsultSignHandler handler = new ConsultSignHandler();
        handler.account = account;
        handler.listener = signListener;
        handler.requestSignCheck();
        TestServer.waitFor(() -> agreed != null);
    }

    @Test
    public void anUnsignedCustomerIsOfferedTheAgreementAndSignsItWithItsRequest() {
        LoginAccount account = login();
        check(account);
        assertFalse(agreed);
        assertEquals(1, notices.size());
        assertTrue(notices.get(0).isPopupType());
        new StepSignQuery(stepCallback).submitStepSign(account, notices.get(0).answer);
        TestServer.waitFor(() -> signed != null);
        check(account);
        assertTrue(agreed);
    }
}

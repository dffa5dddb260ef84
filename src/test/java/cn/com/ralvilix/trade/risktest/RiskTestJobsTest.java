/*
 * Tests drive the risk-assessment and trading-right screens under Robolectric against the stub
 * server behind the rules. A re-test's answers are submitted on the result page. The sign page it
 * starts is built from the captured start intent, and its result code is fed back so the result
 * page reloads the new rating. One test logs in the second customer to take the forced re-test,
 * and another walks a right through notice, quiz and submit. Each test starts from the login in
 * setUp and ends with rules.close.
 */
package cn.com.ralvilix.trade.risktest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.hkstock.HkscRightQuery;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.CommonSignActivity;
import cn.com.ralvilix.trade.ForceRiskResultNoticeActivity;
import cn.com.ralvilix.trade.ForceRiskTestActivity;
import cn.com.ralvilix.trade.RiskTestResultActivity;
import cn.com.ralvilix.trade.TradeRightSetActivity;
import cn.com.ralvilix.trade.TradeSessionRule;
import cn.com.ralvilix.trade.right.RightItem;
import cn.com.ralvilix.trade.right.RightQuery;

import com.net.task.ErrorCode;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import stub.BankHandlers;
import stub.State;

/**
 * The risk questionnaire answered from the result page's retest, its result notice signed on the
 * sign page (the rating takes effect then), and a trading right opened step by step (notice,
 * knowledge test, submit), each screen opened with the extras its navigator gives it.
 */
@RunWith(RobolectricTestRunner.class)
public class RiskTestJobsTest {
    /**
     * JUnit makes a fresh instance per test, so each test gets its own session rule, stub server
     * and login.
     */
    private final TradeSessionRule rules = new TradeSessionRule();
    /**
     * The stub server's record of customer 10001, read after signing to see which notices its bank
     * state holds as signed.
     */
    private State.Account account;

    @Before
    public void setUp() {
        // Every test needs a common-type trade session, so it is made before each test.
        rules.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456");
        account = rules.server.state.accounts.get("10001");
    }

    @After
    public void close() {
        // As an @After method, this runs even when the test fails.
        rules.close();
    }

    private <A extends FragmentActivity> A launch(Class<A> type, Intent intent) {
        return rules.launch(type, intent);
    }

    /**
     * The page in R.id.container, where these activities place their questionnaire and
     * right-setting steps; null when none is there.
     */
    private static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Depth-first search that returns the view itself if it is a RadioGroup, else the first one
     * among its descendants, else null; a question row keeps its options nested inside other
     * layouts.
     */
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

    /** Waits for the questionnaire page's questions, picks answer `answer` (0 = A) of each and submits. */
    private static void answer(Fragment page, int count, int answer) {
        RecyclerView list = page.getView().findViewById(R.id.listView);
        // Questions arrive asynchronously, so this waits for exactly count rows before touching
        // them.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        list.measure(0, 0);
        // A tall layout binds a view holder for every row; findViewHolderForAdapterPosition
        // returns null for rows that were never laid out.
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < count; i++) {
            // A negative answer picks the group's last option: with four options, -1 gives index 3
            // and 0 gives index 0.
            RadioGroup g = group(list.findViewHolderForAdapterPosition(i).itemView);
            ((RadioButton) g.getChildAt(answer < 0 ? g.getChildCount() - 1 : answer)).setChecked(true);
        }
        TradeSessionRule.tap(page.getView().findViewById(R.id.okButton));
    }

    /** The result page's re-test, answered up to the point where it opens its sign page. */
    private RiskTestResultActivity retestAnswered() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RiskTestResultActivity.class);
        intent.putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
        RiskTestResultActivity result = launch(RiskTestResultActivity.class, intent);
        // The page fills its rating asynchronously; the re-test is started only after the unrated
        // state shows.
        TestServer.waitFor(() -> "未评测".contentEquals(((TextView) result.findViewById(R.id.riskLevelDescTv)).getText()));
        TradeSessionRule.tap(result.findViewById(R.id.retestBut));
        // the last answer of each question: 4 + 4 + 4 points
        answer(shown(result), 3, -1);
        // peek leaves the recorded intent in place, so callers can still take it with
        // getNextStartedActivityForResult.
        TestServer.waitFor(() -> shadowOf(result).peekNextStartedActivityForResult() != null);
        return result;
    }

    @Test
    public void retestAnswersTakeEffectOnceTheResultNoticeIsSigned() {
        RiskTestResultActivity result = retestAnswered();
        ShadowActivity.IntentForResult opened = shadowOf(result).getNextStartedActivityForResult();
        // The sign page is started for result with request code 180.
        assertEquals(180, opened.requestCode);
        CommonSignActivity sign = launch(CommonSignActivity.class, opened.intent);
        // the notices in turn: the result's confirmation, then the risk disclosure
        TradeSessionRule.accept(sign);
        // One accept is not enough: the page stays open for the second notice.
        assertEquals(false, sign.isFinishing());
        TradeSessionRule.accept(sign);
        assertTrue(sign.isFinishing());
        // Both notice codes must be among the bank state's signed notices once the page finishes.
        assertTrue(BankHandlers.bank(account).signed.containsAll(java.util.Arrays.asList("fxcp", "fxjs")));
        // Delivers the sign page's result code to the result page as the system would; idling the
        // main looper then runs its handling.
        shadowOf(result).receiveResult(opened.intent, shadowOf(sign).getResultCode(), null);
        ShadowLooper.idleMainLooper();
        // The new rating appears only after the signed result comes back.
        TestServer.waitFor(() -> "积极型".contentEquals(((TextView) result.findViewById(R.id.riskLevelDescTv)).getText()));
        assertEquals("12", ((TextView) result.findViewById(R.id.scoreTv)).getText().toString());
    }

    /** Answers submitted after the trade login is gone: the page says so, and no progress is left over the message. */
    @Test
    public void answersSubmittedWithoutTheTradeLoginShowWhyAndNoProgress() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RiskTestResultActivity.class);
        intent.putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
        RiskTestResultActivity result = launch(RiskTestResultActivity.class, intent);
        TestServer.waitFor(() -> "未评测".contentEquals(((TextView) result.findViewById(R.id.riskLevelDescTv)).getText()));
        TradeSessionRule.tap(result.findViewById(R.id.retestBut));
        RecyclerView list = shown(result).getView().findViewById(R.id.listView);
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // Sessions are cleared after the questions have loaded but before submitting, so the
        // submit runs without a trade login.
        AccountSession.clearAll();
        answer(shown(result), 3, -1);
        // The error text must be the message returned by the OK dialog helper.
        assertEquals("交易登录信息错误，请退出后重新登录。", TradeSessionRule.ok(result));
        // No progress dialog fragment may remain among the activity's fragments once the error is
        // shown.
        for (Fragment f : result.getSupportFragmentManager().getFragments())
            assertEquals(false, f instanceof cn.com.ralvilix.dialog.ProgressDialogFragment);
    }

    @Test
    public void anAnsweredQuestionKeepsItsAnswerThroughAParcel() {
        // The re-test left its questionnaire page shown; its first question was answered with its
        // last option.
        cn.com.ralvilix.f.l.rating.QuestionItem question = ((BaseRiskTestFragment) shown(retestAnswered())).questions[0];
        android.os.Parcel parcel = android.os.Parcel.obtain();
        parcel.writeParcelable(question, 0);
        // Rewinds the parcel so reading starts at the written object.
        parcel.setDataPosition(0);
        // The test's class loader lets the parcel find the QuestionItem class.
        assertEquals("D", parcel.<cn.com.ralvilix.f.l.rating.QuestionItem>readParcelable(getClass().getClassLoader()).answer);
        parcel.recycle();
    }

    @Test
    public void aSignPageRecreatedAfterItsFirstNoticeGoesOnToTheSecond() {
        RiskTestResultActivity result = retestAnswered();
        // A controller is built here instead of using launch, because recreate needs the
        // controller.
        ActivityController<CommonSignActivity> sign = Robolectric.buildActivity(CommonSignActivity.class,
                shadowOf(result).getNextStartedActivityForResult().intent).setup();
        TradeSessionRule.accept(sign.get());
        // turned on the risk disclosure, the second of the two notices: signing it ends the page
        sign.recreate();
        TradeSessionRule.accept(sign.get());
        assertTrue(sign.get().isFinishing());
        // Drives the rebuilt page through the rest of its lifecycle.
        sign.pause().stop().destroy();
    }

    @Test
    public void theForcedRetestEndsOnceItsResultIsSigned() {
        // 10002's risk assessment has expired (risktips.tsv): the login flags the forced re-test
        rules.login(LoginType.LOGIN_TYPE_COMMON, "010200010002", "654321");
        assertTrue(AccountSession.getAccount(LoginType.LOGIN_TYPE_COMMON).isFlagged());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForceRiskTestActivity.class);
        intent.putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
        ForceRiskTestActivity test = launch(ForceRiskTestActivity.class, intent);
        // Each question is answered with its first option.
        answer(shown(test), 3, 0);
        TestServer.waitFor(() -> shadowOf(test).peekNextStartedActivityForResult() != null);
        // The notice page is built from the intent the test page started for result.
        ForceRiskResultNoticeActivity sign = launch(ForceRiskResultNoticeActivity.class, shadowOf(test).getNextStartedActivityForResult().intent);
        TradeSessionRule.accept(sign);
        TradeSessionRule.accept(sign);
        assertTrue(sign.isFinishing());
        // the new rating is in force: the next login asks for no re-test
        AccountSession.clearAll();
        // A fresh login after clearing the sessions must come back without the re-test flag.
        assertEquals(false, rules.loginAgain(LoginType.LOGIN_TYPE_COMMON, "010200010002", "654321").isFlagged());
    }

    /** The HK Connect trading rights (1400/1558) as the rights page lists them: 沪港通, 深港通. */
    private static ArrayList<RightItem> rights() {
        final ArrayList<RightItem> rights = new ArrayList<>();
        // The callback only collects the listed rights; results and errors are ignored, so a
        // failure shows up as a waitFor timeout.
        RightQuery query = new HkscRightQuery.RightQuery(new RightQuery.RightCallback() {
            public void onResult(ErrorCode errno) { }
            public void onError(String errorMsg) { }
            public void onRightList(ArrayList<RightItem> items) { rights.addAll(items); }
        });
        query.validate(AccountSession.getAccount(LoginType.LOGIN_TYPE_COMMON));
        // The query answers asynchronously; this waits until both rights have arrived.
        TestServer.waitFor(() -> rights.size() == 2);
        // Keeps query strongly reachable until the wait is over, so it cannot be collected while
        // its reply is pending.
        java.lang.ref.Reference.reachabilityFence(query);
        return rights;
    }

    @Test
    public void aTradingRightOpensOnceItsNoticeIsSignedAndItsTestPassed() {
        // The second listed right starts out not granted.
        RightItem right = rights().get(1);
        assertEquals(false, right.granted);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeRightSetActivity.class);
        intent.putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
        intent.putExtra("rightInfo", right);
        TradeRightSetActivity activity = launch(TradeRightSetActivity.class, intent);
        // The notice to sign is the first step the page shows.
        TestServer.waitFor(() -> shown(activity) instanceof cn.com.ralvilix.trade.rightset.ProtocolSignFragment);
        TradeSessionRule.accept(activity);
        TestServer.waitFor(() -> shown(activity) instanceof cn.com.ralvilix.trade.rightset.RightQaFragment);
        Fragment test = shown(activity);
        // a wrong answer is refused with the count of right ones; both right passes
        answer(test, 2, 0);
        // The quiz answer is refused with a message that starts with zero correct answers.
        assertEquals(true, TradeSessionRule.confirm(activity).startsWith("答对0题"));
        answer(test, 2, 1);
        assertEquals("测试通过", TradeSessionRule.confirm(activity));
        TestServer.waitFor(() -> shown(activity) instanceof cn.com.ralvilix.trade.rightset.RightSetSubmitFragment);
        // Confirms the submit step, after which the page finishes with RESULT_OK.
        TradeSessionRule.confirm(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // A new query shows the same right as granted now.
        assertTrue(rights().get(1).granted);
    }
}

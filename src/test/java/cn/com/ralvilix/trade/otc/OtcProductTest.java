/*
 * Runs OtcProductBuyPresenter without a screen: an anonymous ViewCallback records the few
 * callbacks the checks read into fields. Each test logs in, starts the product with startProduct,
 * and waits until either the agreements load or a failure arrives. It then calls sendBuy and waits
 * for a re-assessment title, a message or a failure. The second test raises the customer's rating
 * so the buy goes through, then clears the server's sessions to show that the suitability query
 * alone is refused.
 */
package cn.com.ralvilix.trade.otc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.otc.ProductBuy;
import cn.com.ralvilix.otc.ProductBuyInfo;
import cn.com.ralvilix.otc.ProductInfoQuery;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.TradeSessionRule;

import com.net.task.ErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The buy page's presenter against the customer's risk level (his last rating): a product above it offers a re-assessment, one within it is bought. */
@RunWith(RobolectricTestRunner.class)
public class OtcProductTest {
    private final TradeSessionRule session = new TradeSessionRule();
    /**
     * Set when the product's agreements load; waits use it as the sign that startProduct's query
     * has finished.
     */
    private ProductInfoQuery agreements;
    /**
     * The only outputs the tests read: a success message, a re-assessment title and a failure
     * text.
     */
    private String message, redoTitle, failure;

    /** Stands in for the buy page: records what the presenter shows. */
    private final OtcViewContract.ViewCallback view = new OtcViewContract.ViewCallback() {
        @Override public void setLoading(boolean loading) { }
        @Override public void onSummaryItems(ProductBuy.SuitabilityItem[] items) { }
        @Override public void onPositionDetail(ProductBuyInfo buyInfo) { }
        @Override public void onPositionSelected(ProductInfoQuery info, int selectIndex) { }
        @Override public void onPositionLoaded(ProductInfoQuery info) { agreements = info; }
        @Override public void onRequestSuccess(ErrorCode e) { failure = String.valueOf(e); }
        @Override public void onRequestError(ErrorCode e) { failure = String.valueOf(e); }
        @Override public void onMessage(String m) { message = m; }
        // Only the title is kept; a non-null title means the presenter offered a re-assessment.
        @Override public void onDetailChanged(String title, String text) { redoTitle = title; }
        @Override public void onWarning(String w) { failure = w; }
        @Override public void onDialog(String m) { }
        @Override public void onFailure(String f) { failure = f; }
    };

    @Test
    public void aProductAboveTheCustomersRiskAsksForAReassessment() {
        assertNotNull(session.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456"));
        OtcProductBuyPresenter presenter = new OtcProductBuyPresenter(view, "SA0002", "0002", LoginType.LOGIN_TYPE_COMMON);
        assertTrue(presenter.startProduct());
        // Waiting on either field ends the wait on a failed load as well, rather than running
        // until the timeout.
        TestServer.waitFor(() -> agreements != null || failure != null);
        // An amount of 100000 for product SA0002 against the customer's rating.
        presenter.sendBuy("100000");
        TestServer.waitFor(() -> redoTitle != null || message != null || failure != null);
        // "Risk level mismatch": with no newer rating, the customer falls below the product's
        // level.
        assertEquals("风险等级不匹配", redoTitle);
    }

    @Test
    public void aCustomerRatedAboveTheProductBuysItAndAStaleSessionIsRefused() {
        assertNotNull(session.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456"));
        // the customer's last rating is 积极型 (C3): products up to R5 suit him
        session.rate("10001", "20260101", "C3", "积极型", "12");
        OtcProductBuyPresenter presenter = new OtcProductBuyPresenter(view, "SA0002", "0002", LoginType.LOGIN_TYPE_COMMON);
        assertTrue(presenter.startProduct());
        TestServer.waitFor(() -> agreements != null || failure != null);
        presenter.sendBuy("100000");
        TestServer.waitFor(() -> redoTitle != null || message != null || failure != null);
        // No re-assessment is offered once the rating covers the product.
        assertEquals(null, redoTitle);
        // The confirmation message starts with "OT"; the message itself is the assertion text if
        // it does not.
        assertTrue(message, message.startsWith("OT"));

        // the suitability check (1700/11) needs the session too
        synchronized (session.server) {
            // The clear runs while holding the server object's monitor, so it does not interleave
            // with code that locks the same object.
            session.server.state.sessions.clear();
        }
        // Queried again after the sessions are gone, so the request has no valid session.
        presenter.getSuitabilityItem();
        TestServer.waitFor(() -> failure != null);
        // "Please log in again" is the failure reported for the missing session.
        assertEquals("请重新登录", failure);
    }
}

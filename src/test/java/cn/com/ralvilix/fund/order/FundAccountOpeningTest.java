/*
 * Logs a customer in through TradeSessionRule, then sends the customer-info and account-opening
 * requests through one CustInfoHandler. Its callback records the info, the delivery-type count,
 * any error text and whether the account opened. The info is read first because its idNo and
 * custName feed the opening request. An opening under another name must be refused before one
 * under the customer's own name succeeds.
 */
package cn.com.ralvilix.fund.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.fund.query.sign.CustInfoHandler;
import cn.com.ralvilix.fund.query.sign.CustomerInfo;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.trade.TradeSessionRule;
import cn.com.ralvilix.trade2.NameValue;

import com.net.task.ErrorCode;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Opening a fund (TA) account through the requests OpenAccountFragment sends: the customer's data, then the opening, refused for another name. */
@RunWith(RobolectricTestRunner.class)
public class FundAccountOpeningTest {
    private final TradeSessionRule session = new TradeSessionRule();
    private CustomerInfo info;
    private int deliverTypes;
    private boolean opened;
    private String error;

    @Test
    public void anAccountOpensForTheCustomersOwnName() {
        // Logs in with TradeSessionRule; the returned account's sessionKey is appended to each
        // request below.
        LoginAccount account = session.login(LoginType.LOGIN_TYPE_COMMON, "010100010001", "123456");
        assertNotNull(account);
        CustInfoHandler handler = new CustInfoHandler(new CustInfoHandler.CustInfoCallback() {
            @Override public void onRawCustInfo(ErrorCode e) { error = String.valueOf(e); }
            @Override public void onRawOpenAccount(ErrorCode e) { error = String.valueOf(e); }
            @Override public void onCustInfo(CustomerInfo c, ArrayList<NameValue> types, ArrayList<NameValue> ways) {
                info = c;
                deliverTypes = types.size();
            }
            @Override public void onCustInfoError(String m) { error = m; }
            @Override public void onOpenAccountError(String m) { error = m; }
            @Override public void onOpenAccount() { opened = true; }
        });
        // Function numbers 1400/250 ask for the customer's data; the test waits for either the
        // info or an error.
        HttpRequest.send("queryCustInfo", "tc_mfuncno=1400&tc_sfuncno=250&" + account.sessionKey, handler);
        TestServer.waitFor(() -> info != null || error != null);
        assertEquals("张三", info.custName);
        // the customer's own address of record (stubs/data/accounts.tsv), as the business hall's contact shows it
        assertEquals("北京市西城区金融大街1号", info.address);
        // The stub offers two delivery types to this customer.
        assertEquals(2, deliverTypes);

        // The request is built once, up to "name=", so the two attempts differ only in the name
        // appended.
        String open = "tc_mfuncno=1400&tc_sfuncno=251&" + account.sessionKey + "&tacode=21&acctype=1&idtype=0&idno=" + info.idNo + "&name=";
        HttpRequest.send("openAccount", open + "李四", handler);
        TestServer.waitFor(() -> error != null);
        assertEquals("姓名与开户资料不符", error);
        // Clearing the refusal makes the next wait depend on the second reply rather than the
        // stale error.
        error = null;
        HttpRequest.send("openAccount", open + info.custName, handler);
        TestServer.waitFor(() -> opened || error != null);
        assertTrue(opened);
    }
}

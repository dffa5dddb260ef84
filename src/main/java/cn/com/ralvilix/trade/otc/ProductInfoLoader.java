/*
 * Fetches the details of one product for the logged-in account of the given login type and relays
 * each outcome to an OtcBuyContract.Callback. Request errors go to onRequestError, message errors
 * go to showMessage, and a loaded result goes to onDataLoaded.
 */
package cn.com.ralvilix.trade.otc;

import com.net.task.ErrorCode;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.otc.OtcRequests;
import cn.com.ralvilix.otc.ProductDetailsQuery;
import cn.com.ralvilix.core.util.LoginInfoChecker;

public final class ProductInfoLoader implements ProductDetailsQuery.ProductDetailsCallback {
    private final OtcBuyContract.Callback listener;
    private final String prdCode;
    private final ProductDetailsQuery request;
    private final LoginType account;
    /**
     * Set only on a successful response, after which load sends nothing; an error leaves it false,
     * so the next load retries.
     */
    private boolean loaded;

    public ProductInfoLoader(OtcBuyContract.Callback listener, String prdCode, LoginType account) {
        this.listener = listener;
        this.prdCode = prdCode;
        this.account = account;
        request = new ProductDetailsQuery(this);
    }

    boolean load() {
        boolean wait = false;
        LoginAccount user = AccountSession.getAccount(account);
        if (user != null) {
            String error = LoginInfoChecker.checkLoginInfo(user.sessionKey);
            if (error != null && error.length() > 0) {
                listener.showMessage(error);
            } else {
                if (!loaded) {
                    // The session key is inserted as is between '&' separators, and the product
                    // code is appended last.
                    String p = "tc_mfuncno=1700&tc_sfuncno=2&oprusercode=wwyh&"+user.sessionKey+"&prdcode="+prdCode;
                    OtcRequests.send("OtcProductDetails", p, request);
                    wait = true;
                }
            }
        }
        return wait;
    }

    @Override
    public void onError(String msg) {
        listener.showMessage(msg);
    }

    @Override
    public void onRaw(ErrorCode error) {
        listener.onRequestError(error);
    }

    @Override
    public void onLoaded(ProductDetailsQuery response) {
        loaded = true;
        listener.onDataLoaded(response);
    }
}

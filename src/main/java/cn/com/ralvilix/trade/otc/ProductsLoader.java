/*
 * Fetches the product list for the account of the given login type and relays the outcome to a
 * ProductsContract.ProductsView. String errors go to onMessage, request errors go to onError, and
 * a result goes to onProductsLoaded.
 */
package cn.com.ralvilix.trade.otc;

import com.net.task.ErrorCode;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.otc.OtcRequests;
import cn.com.ralvilix.otc.ProductListQuery;
import cn.com.ralvilix.core.util.LoginInfoChecker;

public final class ProductsLoader implements ProductListQuery.ProductListCallback {
    private final ProductsContract.ProductsView listener;
    private final ProductListQuery request;
    private final LoginType account;
    private boolean loaded;

    public ProductsLoader(ProductsContract.ProductsView listener, LoginType account) {
        this.listener = listener;
        this.account = account;
        request = new ProductListQuery(this);
    }

    /**
     * Returns true only when a request goes out. No account for the login type gives false with no
     * callback, a failed session check gives false after onMessage, and a list already loaded
     * gives false with no callback.
     */
    public boolean start() {
        boolean wait = false;
        LoginAccount user = AccountSession.getAccount(account);
        if (user != null) {
            String error = LoginInfoChecker.checkLoginInfo(user.sessionKey);
            if (error != null && error.length() > 0) {
                listener.onMessage(error);
            } else {
                if (!loaded) {
                    String p = "tc_mfuncno=1700&tc_sfuncno=1&oprusercode=wwyh&"+user.sessionKey;
                    OtcRequests.send("OtcProducts", p, request);
                    wait = true;
                }
            }
        }
        return wait;
    }

    @Override
    public void onError(String msg) {
        listener.onMessage(msg);
    }

    @Override
    public void onRaw(ErrorCode error) {
        listener.onError(error);
    }

    @Override
    public void onLoaded(ProductListQuery response) {
        // Marked loaded only on success, so after an error start sends the request again.
        loaded = true;
        listener.onProductsLoaded(response);
    }
}

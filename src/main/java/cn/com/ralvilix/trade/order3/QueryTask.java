/*
 * Base for legacy queries that share one LegacyQueryCallback; each subclass builds its request in
 * runQuery from the account and optional parameter text.
 */
package cn.com.ralvilix.trade.order3;

import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.LegacyQueryCallback;
import cn.com.ralvilix.f.l.request.LegacyResultHandler;

public abstract class QueryTask extends LegacyResultHandler {

    public QueryTask(LegacyQueryCallback callback) {
        super(callback);
    }

    public abstract void runQuery(LoginAccount account, String param);
}

/*
 * Sends the booking query between two dates for one session, and leaves reply handling to the
 * inherited LegacyResultHandler under tag "query". When the login check fails, the error goes to
 * the callback's onQueryError 500 ms later and no request is sent.
 */
package cn.com.ralvilix.f.l.cashquery;

import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.account.query.HttpRequest;
import android.os.Handler;
import cn.com.ralvilix.f.l.request.LegacyQueryCallback;
import cn.com.ralvilix.f.l.request.LegacyResultHandler;

public final class CashHandler extends LegacyResultHandler {
    public CashHandler(final LegacyQueryCallback callback) {
        super(callback);
    }

    /** The bookings between two dates (1400/214 with strdate and enddate). */
    public final void queryCurrentEntrust(String session, String begin, String end) {
        String error = LoginInfoChecker.checkLoginInfo(session);
        // A null or empty result from checkLoginInfo means the session passed; any other text is
        // the error to report.
        if (error != null && error.length() > 0) {
            new Handler().postDelayed(new CashErrorTask(this, error), 500L);
        } else {
            HttpRequest.sendRequestPlain("query", "tc_mfuncno=1400&tc_sfuncno=214&" + session + "&ofcode=AA0007&strdate=" + begin
                    + "&enddate=" + end, this);
        }
    }
}

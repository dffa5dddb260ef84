/*
 * Sends the cash product brief query under tag "CashProductBriefQuery" and turns the reply into
 * calls on a BriefErrorCallback. requestBrief checks the session first. On failure it posts a
 * CashProductBriefErrorTask that reports the error after 500 ms; otherwise the HTTP reply arrives
 * in onResponse. There a network error, a parse failure, an error table or the first table's rows
 * each lead to one callback call.
 */
package cn.com.ralvilix.f.l.cashquery;

import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.HttpRequest;
import android.os.Handler;
import cn.com.ralvilix.f.l.request.LegacyQueryCallback;
import cn.com.ralvilix.f.l.request.ResultParser;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

public final class CashProductBriefHandler implements ResponseListener {

    /**
     * Receives every outcome and is also read by CashProductBriefErrorTask; when it is null,
     * onResponse drops replies unread.
     */
    final BriefErrorCallback handler;

    public CashProductBriefHandler(BriefErrorCallback callback) {
        handler = callback;
    }

    @Override
    public final void onResponse(String tag, byte[] data, ErrorCode errorcode) {
        if (handler != null) {
            if (errorcode != null) {
                handler.onNetError(errorcode);
            } else {
                // Replies under any other tag are ignored, so this string must match the tag
                // passed in requestBrief.
                if (tag.equals("CashProductBriefQuery")) {
                    final RecordTable[] results;
                    try {
                        // parseAll splits the reply bytes into tables; any exception there is
                        // reported as the fixed parse-error message and ends handling.
                        results = RecordTable.parseAll(data);
                    } catch (Exception e) {
                        handler.onQueryError("结果解析错误");
                        return;
                    }
                    // Only the first table is inspected. errcode 6002 goes to onSpecialError and
                    // every other code goes to onQueryError, each with the header text.
                    if (results.length == 0) {
                        handler.onQueryError("结果解析错误");
                    } else if (results[0].isError()) {
                        if (results[0].getString("errcode").equals("6002")) {
                            handler.onSpecialError(results[0].getHeader());
                        } else {
                            handler.onQueryError(results[0].getHeader());
                        }
                    } else {
                        // A non-error first table is turned row by row into field maps for
                        // onRecords; any further tables are not read.
                        handler.onRecords(ResultParser.toMapList(results[0]));
                    }
                }
            }
        }
    }

    /** The product's brief (1400/213): name, code, share, available and withdrawable amounts. */
    public final void requestBrief(LoginAccount account) {
        // A null account is passed to the login check as an empty session key.
        String error = LoginInfoChecker.checkLoginInfo(account == null ? "" : account.sessionKey);
        if (error != null && error.length() > 0) {
            // The error reaches the handler field 500 ms later through the calling thread's
            // Looper, not from inside this call.
            new Handler().postDelayed(new CashProductBriefErrorTask(this, error), 500L);
        } else {
            // The session key is spliced in between two ampersands as is, so it must already be in
            // name=value form.
            HttpRequest.sendRequestPlain("CashProductBriefQuery", "tc_mfuncno=1400&tc_sfuncno=213&" + account.sessionKey + "&ofcode=AA0007", this);
        }
    }

    /**
     * Adds onSpecialError to the legacy callback for the one error code that onResponse routes
     * apart.
     */
    public interface BriefErrorCallback extends LegacyQueryCallback {
        public void onSpecialError(String message);
    }
}

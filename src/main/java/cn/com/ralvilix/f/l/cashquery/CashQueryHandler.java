/*
 * Lists the cash bookings that may be cancelled and cancels one, with a single callback serving
 * two request tags. requestQuery sends under "query", and that reply gets LegacyResultHandler's
 * standard handling. requestCancel sends under "cancel", and that reply is parsed here into
 * onCancelled, onQueryError or onNetError. Both methods check the session first and post a
 * CashQueryErrorTask with a 500 ms delay when the check fails.
 */
package cn.com.ralvilix.f.l.cashquery;

import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.account.query.HttpRequest;
import android.os.Handler;
import cn.com.ralvilix.f.l.request.LegacyQueryCallback;
import cn.com.ralvilix.f.l.request.LegacyResultHandler;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;

public final class CashQueryHandler extends LegacyResultHandler {

    /**
     * Requiring a CancelCallback is what lets the cancel branch cast the inherited callback back
     * to CancelCallback.
     */
    public CashQueryHandler(final CancelCallback listener) {
        super(listener);
    }

    @Override
    public final void onResponse(String tag, byte[] data, ErrorCode errorcode) {
        // Tags other than query and cancel fall through with no callback.
        if (tag.equals("query")) {
            super.onResponse(tag, data, errorcode);
        } else if (tag.equals("cancel")) {
            if (errorcode != null) {
                callback.onNetError(errorcode);
            } else {
                final RecordTable result;
                try {
                    // A cancel reply is a single table parsed straight from the bytes; a parse
                    // exception becomes the fixed parse-error message.
                    result = new RecordTable(data);
                } catch (Exception e) {
                    callback.onQueryError("结果解析错误");
                    return;
                }

                if (result.isError()) {
                    callback.onQueryError(result.getHeader());
                } else {
                    ((CancelCallback) callback).onCancelled();
                }
            }
        }
    }

    /** The bookings that may be cancelled (1400/214), under tag "query". */
    public final void requestQuery(String session) {
        String error = LoginInfoChecker.checkLoginInfo(session);
        if (error != null && error.length() > 0) {
            new Handler().postDelayed(new CashQueryErrorTask(this, error), 500L);
        } else {
            HttpRequest.sendRequestPlain("query", "tc_mfuncno=1400&tc_sfuncno=214&" + session + "&ofcode=AA0007", this);
        }
    }

    /** Cancels a booking: the booking function 1400/212 with action D, under tag "cancel". */
    public final void requestCancel(String session, String date, String amt, String ofcode) {
        String error = LoginInfoChecker.checkLoginInfo(session);
        if (error != null && error.length() > 0) {
            new Handler().postDelayed(new CashQueryErrorTask(this, error), 500L);
        } else {
            // Action D selects cancellation on the same booking function that SubscribeHandler
            // calls with action A.
            HttpRequest.sendRequestPlain("cancel", "tc_mfuncno=1400&tc_sfuncno=212&" + session + "&ofcode=" + ofcode + "&reservedate=" + date
                    + "&cptlamt=" + amt + "&action=D", this);
        }
    }

    public interface CancelCallback extends LegacyQueryCallback {
        public void onCancelled();
    }
}

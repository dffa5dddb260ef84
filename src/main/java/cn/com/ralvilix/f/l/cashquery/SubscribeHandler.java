/*
 * Queries the cash that may be booked and places a booking, with one SubscribeCallback serving two
 * request tags. queryAccontcash sends under "query" and leaves that reply to LegacyResultHandler.
 * subscribe sends under "subscribe", and its single-table reply is parsed here into onSubscribed,
 * onQueryError or onNetError.
 */
package cn.com.ralvilix.f.l.cashquery;

import android.os.Handler;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.f.l.request.LegacyQueryCallback;
import cn.com.ralvilix.f.l.request.LegacyResultHandler;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;

public final class SubscribeHandler extends LegacyResultHandler {

    public SubscribeHandler(final SubscribeCallback listener) {
        super(listener);
    }

    @Override
    public final void onResponse(String tag, byte[] data, ErrorCode errorcode) {
        // Tags other than query and subscribe get no callback.
        if (tag.equals("query")) {
            super.onResponse(tag, data, errorcode);
        } else if (tag.equals("subscribe")) {
            if (errorcode != null) {
                callback.onNetError(errorcode);
            } else {
                final RecordTable result;
                try {
                    // A booking reply is a single table; a parse exception becomes the fixed
                    // parse-error message and ends handling.
                    result = new RecordTable(data);
                } catch (Exception e) {
                    callback.onQueryError("结果解析错误");
                    return;
                }
                if (result.isError()) {
                    callback.onQueryError(result.getHeader());
                } else {
                    ((SubscribeCallback) callback).onSubscribed();
                }
            }
        }
    }

    /**
     * Books an amount for a date on the given product code through function 1400/212 with action
     * A; CashQueryHandler cancels through the same function with action D.
     */
    public final void subscribe(String session, String date, String amt, String ofcode) {
        // The request string is built before the login check, so it is assembled even when that
        // check then discards it.
        final StringBuilder request = new StringBuilder();
        request.append("tc_mfuncno=1400&");
        request.append("tc_sfuncno=212&");
        request.append(session);
        request.append("&ofcode=").append(ofcode);
        request.append("&reservedate=").append(date);
        request.append("&cptlamt=").append(amt);
        request.append("&action=").append("A");

        String error = LoginInfoChecker.checkLoginInfo(session);
        if (error != null && error.length() > 0) {
            // Unlike the other requests here, the login error reaches the callback synchronously,
            // inside this call, not after a 500 ms delay.
            callback.onQueryError(error);
        } else {
            HttpRequest.sendRequestPlain("subscribe", request.toString(), this);
        }
    }

    /**
     * The cash that may be booked: the product's available share (1400/215, the fund availability query), under
     * tag "query". A login error arrives 500 ms later.
     */
    public final void queryAccontcash(String session) {
        String error = LoginInfoChecker.checkLoginInfo(session);
        if (error != null && error.length() > 0) {
            new Handler().postDelayed(new SubscribeErrorTask(this, error), 500L);
        } else {
            HttpRequest.sendRequestPlain("query", "tc_mfuncno=1400&tc_sfuncno=215&" + session + "&ofcode=AA0007", this);
        }
    }

    public interface SubscribeCallback extends LegacyQueryCallback {
        void onSubscribed();
    }
}

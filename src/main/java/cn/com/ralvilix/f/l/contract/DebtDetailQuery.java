/*
 * LegacyResultHandler subclass whose Listener adds nothing to LegacyQueryCallback, and which
 * filters replies before the inherited handling.
 */
package cn.com.ralvilix.f.l.contract;

import cn.com.ralvilix.f.l.request.LegacyQueryCallback;
import cn.com.ralvilix.f.l.request.LegacyResultHandler;
import com.net.task.ErrorCode;

public final class DebtDetailQuery extends LegacyResultHandler {
    public interface Listener extends LegacyQueryCallback {
    }

    public DebtDetailQuery(final Listener listener) {
        super(listener);
    }

    @Override
    public final void onResponse(String resultId, byte[] bytes, ErrorCode ec) {
        // Forwards to the parent only when a callback is set and the result id is not
        // "debt_detail"; otherwise the reply is dropped without a callback.
        if (callback != null && !resultId.equals("debt_detail")) {
            super.onResponse(resultId, bytes, ec);
        }
    }
}

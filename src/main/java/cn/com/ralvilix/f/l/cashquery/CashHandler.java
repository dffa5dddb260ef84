package cn.com.ralvilix.f.l.cashquery;

import cn.com.ralvilix.f.l.request.LegacyQueryCallback;
import cn.com.ralvilix.f.l.request.LegacyResultHandler;

/**
 * Behaves exactly like LegacyResultHandler. It exists as the concrete type that CashErrorTask
 * holds.
 */
public final class CashHandler extends LegacyResultHandler {
    public CashHandler(final LegacyQueryCallback callback) {
        super(callback);
    }
}

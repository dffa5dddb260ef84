/*
 * Thin LegacyResultHandler subclass that only hands its callback to the parent, which does all the
 * response handling.
 */
package cn.com.ralvilix.f.l.contract;

import cn.com.ralvilix.f.l.request.LegacyQueryCallback;
import cn.com.ralvilix.f.l.request.LegacyResultHandler;

public final class CreditAssetsQuery extends LegacyResultHandler {
    public CreditAssetsQuery(final LegacyQueryCallback listener) {
        super(listener);
    }
}

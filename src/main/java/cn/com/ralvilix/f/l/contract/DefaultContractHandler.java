/*
 * A concrete, final LegacyResultHandler that adds no behaviour, so the base class handles every
 * response given to it.
 */
package cn.com.ralvilix.f.l.contract;

import cn.com.ralvilix.f.l.request.LegacyQueryCallback;
import cn.com.ralvilix.f.l.request.LegacyResultHandler;

public final class DefaultContractHandler extends LegacyResultHandler {
    public DefaultContractHandler(LegacyQueryCallback callback){
        super(callback);
    }
}

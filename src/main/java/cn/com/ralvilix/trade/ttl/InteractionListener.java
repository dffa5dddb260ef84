/*
 * Host callback that switches to a TradePage, passing an optional Bundle of arguments.
 */
package cn.com.ralvilix.trade.ttl;

import android.os.Bundle;

public interface InteractionListener {
    void navigate(TradePage target, Bundle data);
}

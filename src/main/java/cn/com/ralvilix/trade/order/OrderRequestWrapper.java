/*
 * Subclass of PositionQuery that only passes its listener to the parent constructor.
 */
package cn.com.ralvilix.trade.order;

import cn.com.ralvilix.trade2.PositionQuery;

public final class OrderRequestWrapper extends PositionQuery {

    public OrderRequestWrapper(PositionQuery.Listener listener) {
        super(listener);
    }
}

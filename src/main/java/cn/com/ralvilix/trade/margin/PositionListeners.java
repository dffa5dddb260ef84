/*
 * Holds the callback interface through which PositionPresenter reports errors, loaded positions,
 * messages and login expiry to its view.
 */
package cn.com.ralvilix.trade.margin;

import com.net.task.ErrorCode;

import cn.com.ralvilix.trade2.Position;

import java.util.ArrayList;

public final class PositionListeners {

    public interface PositionListener {

        void onError(ErrorCode error);

        void onPositionsLoaded(ArrayList<Position> values);

        void onMessage(String message);

        void onRetry();
    }
}

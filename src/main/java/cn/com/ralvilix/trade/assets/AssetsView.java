/*
 * Calls the presenter makes to show fund data with positions, short messages, and error codes on
 * the screen.
 */
package cn.com.ralvilix.trade.assets;

import cn.com.ralvilix.trade2.Position;
import cn.com.ralvilix.f.l.request.FieldKey;

import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.EnumMap;

public interface AssetsView {

    void showMessage(String message);

    void showAssets(EnumMap<FieldKey, Object> fundData, ArrayList<Position> positions);

    void showError(ErrorCode errorCode);
}

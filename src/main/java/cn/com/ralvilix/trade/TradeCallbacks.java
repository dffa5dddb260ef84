/*
 * Holds only TradeListener, which a trade list request calls with the positions, or with a failure
 * as an error code or a message.
 */
package cn.com.ralvilix.trade;

import com.net.task.ErrorCode;

import cn.com.ralvilix.trade2.Position;

import java.util.ArrayList;

/**
 * 交易列表请求的回调接口
 */
public final class TradeCallbacks {

    public interface TradeListener {
        void onListLoaded(ArrayList<Position> positionList); // 请求到的列表
        void onError(ErrorCode errorCode);                    // 失败：错误码
        void onMessage(String message);                      // 失败：错误提示信息
    }
}

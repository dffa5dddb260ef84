/*
 * Receives a paged query's outcome: the accumulated result rows, a request error code, or a plain
 * text message.
 */
package cn.com.ralvilix.trade.query3;

import cn.com.ralvilix.f.l.contract.ConditionQueryHandler;

import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.List;

public interface PagedQueryCallback {

    void onPagesLoaded(List<ArrayList<ConditionQueryHandler.ResultItem>> pages);

    void onError(ErrorCode error);

    void onMessage(String msg);
}

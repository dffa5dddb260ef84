/*
 * Loads a result set page by page. requestNextPage asks the subclass's requestPage for up to
 * pageSize rows, and the reply arrives later through onResponse or onError. Each accepted reply is
 * parsed row by row through parseItem, appended to items and reported to the Listener, and a short
 * or empty page marks the query finished. The loading and finished flags stop further page
 * requests, and requestGuard decides which replies still belong to the current query.
 */
package cn.com.ralvilix.common.paging;

import cn.com.ralvilix.core.util.ReqSnCounter;
import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

import java.util.ArrayList;

public abstract class PagedQuery<T> implements ResultListener {
    public interface Listener<T> {
        void onError(String err);

        void onResponse(ErrorCode err);

        void onItems(ArrayList<T> items);

        void onFinished();
    }

    protected ReqSnCounter requestGuard = new ReqSnCounter();
    protected ArrayList<T> items;
    protected boolean loading = false;
    protected boolean finished = false;
    protected int pageCount = 0;
    protected int pageSize = 10;
    protected Listener<T> listener;

    public PagedQuery(Listener<T> listener) {
        this.listener = listener;
    }

    @Override
    public final void onError(String reqSn, ErrorCode err) {
        // The loading flag is only reset for a reply that requestGuard accepts, but
        // listener.onResponse is called for every error, whether stale or not.
        if (requestGuard.checkReqSn(reqSn))
            loading = false;
        listener.onResponse(err);
    }

    @Override
    public void onResponse(String reqSn, RecordTable[] responses) {
        if (!requestGuard.checkReqSn(reqSn))
            return;

        loading = false;
        RecordTable response = null;
        if (responses != null && responses.length > 0)
            response = responses[0];
        if (response == null || response.isError()) {
            listener.onError(response == null ? "结果解析错误" : response.getHeader());
            return;
        }
        ArrayList<T> list = new ArrayList<>();
        response.first();
        while (!response.isAfterEnd()) {
            list.add(parseItem(response));
            response.next();
        }

        // Example with pageSize 10: a page of 7 rows is appended, pageCount becomes 1 and finished
        // is set. An empty page sets finished without touching items, so if the very first page is
        // empty, items is still null when passed to onItems.
        if (list.size() == 0)
            finished = true;
        else {
            if (items == null)
                items = list;
            else
                items.addAll(list);
            // 不足pageSize, 说明已经加载完成
            if (pageSize == 0 || list.size() < pageSize)
                finished = true;
            pageCount++;
        }
        listener.onItems(items);
        if (finished)
            listener.onFinished();
    }

    public final boolean requestNextPage(String errKey) {
        // While a page is in flight or the end has been reached, nothing is sent and false is
        // returned.
        if (loading || finished)
            return false;

        loading = true;
        if (!requestPage(errKey, pageSize))
            loading = false;
        return true;
    }

    // 调用该方法后, 可能产生已经发出的的查询结果仍然会收到回调,
    // requestGuard能够让过期的查询回调不被接受
    public final void clear() {
        if (loading)
            requestGuard.appendReqSn("");
        loading = false;
        finished = false;
        if (items != null)
            items.clear();
    }

    public final void setPageSize(int pageSize) {
        // Zero or negative sizes are ignored, so the previous size stays in force (10 by default).
        if (pageSize > 0)
            this.pageSize = pageSize;
    }

    public final boolean hasItems() {
        return items != null && items.size() != 0;
    }

    public final ArrayList<T> getItems() {
        return items;
    }

    public abstract boolean requestPage(String errkey, int pageSize);

    public abstract String getQueryName();

    public abstract T parseItem(RecordTable item);
}

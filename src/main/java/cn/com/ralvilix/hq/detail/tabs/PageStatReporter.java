/*
 * Wraps an F10NewsRequest for one news type and symbol and forwards the request's callbacks to a
 * NewsListView: loading on a packet, empty on an error, the request's items on success.
 * reportCount calls send under a list name, and adds a count parameter only when the count is
 * positive. listener is package-private and must be set before any callback, because every
 * callback dereferences it.
 */
package cn.com.ralvilix.hq.detail.tabs;

import cn.com.ralvilix.f.f.cache.AbstractF10Request;
import cn.com.ralvilix.f.f.cache.F10NewsRequest;
import cn.com.ralvilix.f.f.cache.NewsType;
import com.net.task.ErrorCode;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录某个页签的加载数量状态，和上报
 */

public final class PageStatReporter implements AbstractF10Request.F10Callback {
    NewsListView listener;
    private F10NewsRequest reporter;
    private String symbol;

    public PageStatReporter(String symbol, NewsType fieldType) {
        this.reporter = new F10NewsRequest(fieldType, this);
        this.symbol = symbol;
    }

    @Override
    public final void onError(String message) {
        this.listener.showEmpty();
    }

    public final void reportCount(int count) {
        F10NewsRequest querySession = this.reporter;
        String symbol = this.symbol;
        String name;
        // With a null symbol nothing is sent.
        if (symbol != null) {
            // The listed types use their listName alone. Every other type appends the symbol, so
            // listName L with symbol S gives "L_S".
            switch (querySession.newsType) {
                case ZQXW:
                case QHNYHGXW:
                case QHNCPXW:
                case QHJSXW:
                case QHGZXW:
                case SBXW:
                case HKXW:
                case ZSXWLIST:
                    name = querySession.newsType.listName;
                    break;
                default:
                    StringBuilder sb = new StringBuilder();
                    sb.append(querySession.newsType.listName);
                    sb.append("_");
                    sb.append(symbol);
                    name = sb.toString();
                    break;
            }
            // A count of zero or less is sent with null params instead of a map.
            if (count > 0) {
                Map<String, Object> params = new HashMap<>();
                params.put("count", count);
                querySession.send(name, params);
                return;
            }
            querySession.send(name, null);
        }
    }

    @Override
    public final void onPacket(ErrorCode errorCode) {
        this.listener.showLoading();
    }

    @Override
    public final void onSuccess() {
        this.listener.showNews(this.reporter.items);
    }
}

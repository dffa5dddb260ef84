/*
 * Fetches a single text result for a stock and hands it to a TitleCallback. Each refresh sends the
 * request under a key made from the TS news type's content name and the stock code, and on success
 * the request's result string is passed to setTitle.
 */
package cn.com.ralvilix.hq.detail.hq;

import cn.com.ralvilix.f.f.cache.AbstractF10Request;
import cn.com.ralvilix.f.f.cache.NewsType;
import cn.com.ralvilix.f.f.cache.RetStringRequest;
import com.net.task.ErrorCode;

public final class TitleLoader implements AbstractF10Request.F10Callback {

    private RetStringRequest request;
    private TitleCallback callback;

    public TitleLoader(String stockCode, TitleCallback callback) {
        this.request = new RetStringRequest(stockCode, this);
        this.callback = callback;
    }

    public final void refresh() {
        request.send(NewsType.TS.contentName + "_" + request.code, null);
    }

    @Override
    public final void onPacket(ErrorCode errorCode) {

    }

    @Override
    public final void onSuccess() {
        callback.setTitle(request.result);
    }

    @Override
    public final void onError(String message) {

    }

    public interface TitleCallback {
        void setTitle(String title);
    }
}

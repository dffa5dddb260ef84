/*
 * Wraps a LofLoader built for one symbol code and relays its load completion to a ResultListener,
 * passing the loader's navTable. setCount forwards its value to the loader's requestMonth.
 */
package cn.com.ralvilix.hq.detail.hq;

import cn.com.ralvilix.f.f.cache.LofLoader;
import cn.com.ralvilix.f.f.cache.NavTable;

public final class HqDetailRequest implements LofLoader.Listener  {
    final LofLoader request;
    private final ResultListener listener;

    public final void setCount(int value) {
        request.requestMonth(value);
    }

    @Override
    public final void onLoaded() {
        listener.onResult(request.navTable);
    }

    public interface ResultListener {
        void onResult(NavTable navTable);
    }

    public HqDetailRequest(ResultListener listener, String symbolCode) {
        this.listener = listener;
        this.request = new LofLoader(this, symbolCode);
    }
}

/*
 * Reads the "fundeffect" value from the first returned table and passes it to the listener.
 * Network errors go to onRaw, and empty or error results go to onError. No result-id check is
 * made, so every reply routed here is treated as a fund-effect reply.
 */
package cn.com.ralvilix.f.l.contract;

import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

/**
 * 处理交易端返回的fundeffect结果.
 */
public final class FundEffectHandler implements ResultListener {
    public interface Listener {
        void onRaw(ErrorCode ec);
        void onError(String errorMsg);
        void onFundEffect(String effect);
    }

    protected Listener listener;

    public FundEffectHandler(final Listener listener) {
        this.listener = listener;
    }

    @Override
    public final void onError(String id, ErrorCode ec) {
        listener.onRaw(ec);
    }

    @Override
    public final void onResponse(String resultId, RecordTable[] tables) {
        if (tables.length == 0) {
            listener.onError("结果解析错误");
        } else {
            RecordTable t = tables[0];
            if (t.isError()) {
                listener.onError(t.getHeader());
            } else {
                // The value is passed on exactly as getString returns it, without parsing.
                String effDate = t.getString("fundeffect");
                listener.onFundEffect(effDate);
            }
        }
    }
}

/*
 * Contract for a quote source that gives a row count and per-row field maps, and reports errors,
 * exceptions and completion through a Callback.
 */
package cn.com.ralvilix.quote;

import com.net.task.ErrorCode;

import java.util.EnumMap;

public interface QuoteListener {
    void setCallback(QuoteListener.Callback callback);

    EnumMap<StockField, Object> getRowFields(int row);

    int getCount();

    public interface Callback {
        void onError(String message);

        void onException(ErrorCode errorCode);

        void onFinish();
    }
}

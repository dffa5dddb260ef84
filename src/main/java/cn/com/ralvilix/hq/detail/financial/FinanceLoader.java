/*
 * Connects a PeriodHistoryRequest to a FinanceDataCallback. The request is created with this
 * loader as its listener, and on success the request's periodData map is handed to the receiver.
 * Packet and error notifications are not passed on.
 */
package cn.com.ralvilix.hq.detail.financial;

import cn.com.ralvilix.f.f.cache.AbstractF10Request;
import cn.com.ralvilix.f.f.cache.PeriodHistoryRequest;

public final class FinanceLoader implements AbstractF10Request.F10Callback {

        PeriodHistoryRequest dataLoader;
        private FinanceDataCallback callback;
        /**
         * The loader does not read this itself; FinanceTabFragment joins it with the stock code to
         * build the key it sends through dataLoader.
         */
        String cmdType;

    /**
     *
     * @param callback FinanceTabFragment处理回调事件，FinanceLoader的onSuccess()回调它的onDataLoaded()
     * @param stockCode 股票代码
     * @param cmdType 命令类型
     */
    public FinanceLoader(FinanceDataCallback callback, String stockCode, String cmdType) {

        this.dataLoader = new PeriodHistoryRequest(stockCode, this);
        this.callback = callback;
        this.cmdType = cmdType;
    }

    @Override
    public final void onPacket(com.net.task.ErrorCode errorCode) {

    }

    @Override
    public final void onError(String errorCode) {

    }

    /**
     * 数据加载完成后回调
     */
    @Override
    public final void onSuccess() {

        this.callback.onDataLoaded(this.dataLoader.periodData);
    }

}

/*
 * Turns the reply to a holdings query into a list of BondBalanceItem objects and hands that list,
 * or an error, to a BondBalanceCallback. Both entry points first ask funcRegistry.checkReqSn
 * whether the reply's serial number is accepted and drop the reply otherwise. The request must
 * therefore be tagged through this same counter. Only the first record table is read, and each of
 * its rows becomes one item.
 */
package cn.com.ralvilix.orderquery;

import cn.com.ralvilix.common.paging.KeyValue;
import cn.com.ralvilix.core.util.ReqSnCounter;
import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

import java.util.ArrayList;

// 帐户持仓品种信息返回结果
public final class BondBalanceListener implements ResultListener {

    /**
     * The sender tags its request through this counter, because both callbacks filter replies with
     * checkReqSn on it.
     */
    public final ReqSnCounter funcRegistry = new ReqSnCounter();
    public final BondBalanceCallback callback;

    public BondBalanceListener(BondBalanceCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(String reqSn, ErrorCode errorCode) {
        // Network failures go to callback.onResponse with the error code. They are dropped when no
        // callback is set.
        if (funcRegistry.checkReqSn(reqSn)) {
            if (null != callback)
                callback.onResponse(errorCode);
        }
    }

    @Override
    public final void onResponse(String reqSn, RecordTable[] recordTables) {
        if (funcRegistry.checkReqSn(reqSn)) {
            if (null != callback) {
                // An empty table array is reported to onError as a parse error.
                if (0 != recordTables.length) {
                    final RecordTable orderRis = recordTables[0];
                    // A server-side error in the first table passes its header text to onError,
                    // and no list is built.
                    if (orderRis.isError()) {
                        callback.onError(orderRis.getHeader());
                    } else {
                        // 成功
                        final ArrayList<BondBalanceItem> orderList = new ArrayList<>();
                        // Rewinds to the first row and reads until past the end, so a table with
                        // no rows yields an empty list rather than an error.
                        orderRis.first();
                        while (!orderRis.isAfterEnd()) {
                        	BondBalanceItem item = new BondBalanceItem();
                        	item.productCode = orderRis.getString("pdctcode");
                        	item.productName = orderRis.getString("pdctname");

                            // The term and the last rate each keep both the field's display text
                            // and its raw value as a KeyValue pair.
                            KeyValue ghd = new KeyValue();
                            ghd.desc = orderRis.getFieldTextByName("gh_days");
                            ghd.value = orderRis.getString("gh_days");
                        	item.ghDays = ghd;

                            KeyValue lastRate = new KeyValue();
                            lastRate.desc = orderRis.getFieldTextByName("lastrate");
                            lastRate.value = orderRis.getString("lastrate");
                        	item.lastRate = lastRate;

                        	item.bondAvailableAmount = orderRis.getString("bondavlamt");
                        	item.bondBalanceDesc = orderRis.getString("bondbalamt_des");
                            orderList.add(item);
                            orderRis.next();
                        }
                        // The list is delivered once, after all rows have been read.
                        callback.onBondBalanceList(orderList);
                    }
                } else {
                    callback.onError("结果解析错误");
                }
            }
        }
    }

    /**
     * For one accepted reply or network error, at most one method runs: onError for header or
     * parse errors, onBondBalanceList on success, or onResponse for network failures.
     */
    public interface BondBalanceCallback {
        /**
         * 错误 拿到头错误描述 或者 结果解析错误
         */
        void onError(String headerErrorDesc);

        /**
         * 拿到持仓品种列表
         *
         * @param bondBalanceItems ArrayList
         */
        void onBondBalanceList(ArrayList<BondBalanceItem> bondBalanceItems);

        /**
         * 有网络错误
         *
         * @param errorCode netErrorCode
         */
        void onResponse(ErrorCode errorCode);
    }
}

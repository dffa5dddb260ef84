/*
 * Turns the reply to a repurchase product info query into one BondBuyInfo and passes it, or an
 * error, to a BondBuyInfoCallback. Replies and network errors are handled only when
 * funcRegistry.checkReqSn accepts their serial number and a callback is set. The request must
 * therefore be tagged through this counter. Only the first row of the first record table is read,
 * and any further rows are ignored.
 */
package cn.com.ralvilix.orderquery;

import cn.com.ralvilix.common.paging.KeyValue;
import cn.com.ralvilix.core.util.ReqSnCounter;
import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

/**
 * 国债回购品种信息返回结果
 */
public final class BondBuyInfoListener implements ResultListener {

    /**
     * The sender tags its request through this counter so that checkReqSn accepts the reply.
     */
    public final ReqSnCounter funcRegistry = new ReqSnCounter();
    public final BondBuyInfoCallback callback;

    public BondBuyInfoListener(BondBuyInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(String reqSn, ErrorCode errorCode) {
        if (funcRegistry.checkReqSn(reqSn)) {
            if (null != callback)
                callback.onResponse(errorCode);
        }
    }

    @Override
    public final void onResponse(String reqSn, RecordTable[] recordTables) {
        if (funcRegistry.checkReqSn(reqSn)) {
            if (null != callback) {
                // An empty table array is reported as a parse error, which is distinct from the
                // no-data message for a table with zero rows.
                if (0 != recordTables.length) {
                    final RecordTable orderRis = recordTables[0];
                    // A server-side error passes the table's header text to onError, and no
                    // BondBuyInfo is built.
                    if (orderRis.isError()) {
                        callback.onError(orderRis.getHeader());
                    } else {
                        // 成功
                    	if (orderRis.rowCount == 0) { callback.onError("没有数据"); return; }
                        // The zero-row check above has already returned, so first() lands on a
                        // real row here.
                        orderRis.first();
                        BondBuyInfo buyInfo = new BondBuyInfo();
                        buyInfo.productCode = orderRis.getString("pdctcode");
                        buyInfo.productName = orderRis.getString("pdctname");

                        // The term and the last rate each keep both their display text and their
                        // raw value as a KeyValue pair.
                        KeyValue ghd = new KeyValue();
                        ghd.desc = orderRis.getFieldTextByName("gh_days");
                        ghd.value = orderRis.getString("gh_days");

                        buyInfo.ghDays = ghd;

                        KeyValue lastRate = new KeyValue();
                        lastRate.desc = orderRis.getFieldTextByName("lastrate");
                        lastRate.value = orderRis.getString("lastrate");
                        buyInfo.lastRate = lastRate;

                        buyInfo.bondAvailableAmount = orderRis.getString("bondavlamt");
                        buyInfo.buyUnit = orderRis.getString("buyunit");
                        buyInfo.buyUnitDesc = orderRis.getString("buyunit_des");

                        // The raw flag is kept package-private, and BondBuyInfo.isAutoBuy is true
                        // only when it equals "1".
                        buyInfo.autoBuyFlag = orderRis.getString("autobuyflag");
                        buyInfo.contMaxDays = orderRis.getString("contmaxdays");

                        buyInfo.fundAvailable = orderRis.getString("fundavl");
                        buyInfo.maxStockQty = orderRis.getString("maxstkqty");
                        buyInfo.market = orderRis.getString("market");
                        buyInfo.secuId = orderRis.getString("secuid");
                        // One object is delivered per accepted successful reply.
                        callback.onBondBuyInfo(buyInfo);
                    }
                } else {
                    callback.onError("结果解析错误");
                }
            }
        }
    }

    /**
     * At most one method runs per accepted reply or error: onError for header, parse or no-data
     * errors, onBondBuyInfo on success, or onResponse for network failures.
     */
    public interface BondBuyInfoCallback {
        /**
         * 错误 拿到头错误描述 或者 结果解析错误
         */
        void onError(String headerErrorDesc);

        /**
         * 国债回购品种信息成功
         *
         * @param bondBuyInfo BondBuyInfo
         */
        void onBondBuyInfo(BondBuyInfo bondBuyInfo);

        /**
         * 有网络错误
         *
         * @param errorCode netErrorCode
         */
        void onResponse(ErrorCode errorCode);
    }
}

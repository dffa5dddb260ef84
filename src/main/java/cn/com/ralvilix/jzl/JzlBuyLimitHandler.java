/*
 * Turns a buy-limit reply into one JzlBuyLimit and hands it to a JzlBuyLimitCallback together with
 * optional tip text. Replies and failures whose serial number funcIds rejects are dropped. Each
 * table in the reply is dispatched on its status string: error, tips or maxqty.
 */
package cn.com.ralvilix.jzl;

import cn.com.ralvilix.common.paging.KeyValue;
import cn.com.ralvilix.core.util.ReqSnCounter;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.client.ResultListener;

public final class JzlBuyLimitHandler implements ResultListener{
    /**
     * This is public so the code that sends the request can use it. Both callbacks drop replies it
     * rejects.
     */
    public final ReqSnCounter funcIds = new ReqSnCounter();
    public final JzlBuyLimitCallback listener;

    public JzlBuyLimitHandler(final JzlBuyLimitCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void onResponse(String reqSn, RecordTable[] results) {
        // A null listener also ends handling here, so the code below can call it without further
        // checks.
        if (!funcIds.checkReqSn(reqSn) || listener == null) return;

        if (results.length == 0) {
            listener.onError("结果解析错误");
            return;
        }


        JzlBuyLimit buyLimit = null;
        String infoTitle = null;
        String info = null;
        // Tables are read in order, so a later tips table overwrites the earlier title and
        // content, and a later maxqty table replaces the earlier JzlBuyLimit.
        for (RecordTable result : results) {
            final String status = result.status;
            // Tables without a status are skipped, because a switch on a null string throws a
            // NullPointerException.
            if (status == null) continue;
            switch (status) {
                case "error":
                    // reported, but the remaining tables are still read
                    listener.onError(result.getHeader());
                    break;
                case "tips":
                    infoTitle = result.getString("title");
                    info = result.getString("content");
                    break;
                case "maxqty":
                    // The object is created before any row is checked, so an empty maxqty table
                    // still yields a non-null JzlBuyLimit with every field null. In that case
                    // onBuyLimit is called, not the no-data error.
                    buyLimit = new JzlBuyLimit();
                    result.first();
                    if (!result.isAfterEnd()) {
                        buyLimit.pdctCode = result.getString("pdctcode");
                        buyLimit.pdctName = result.getString("pdctname");

                        final KeyValue remainDays = new KeyValue();
                        remainDays.desc = result.getString("remaindays_des");
                        remainDays.value = result.getString("remaindays");
                        buyLimit.remainDays = remainDays;

                        final KeyValue lastRate = new KeyValue();
                        lastRate.desc = result.getString("lastrate_des");
                        lastRate.value = result.getString("lastrate");
                        buyLimit.lastRate = lastRate;

                        buyLimit.bondAvlAmt = result.getString("bondavlamt");
                        buyLimit.buyUnit = result.getString("buyunit");
                        buyLimit.buyUnitDesc = result.getString("buyunit_des");
                        buyLimit.autoBuyFlag = result.getString("autobuyflag");
                        buyLimit.endDate = result.getString("enddate");
                        buyLimit.fundAvl = result.getString("fundavl");

                        buyLimit.maxStkQty = result.getString("maxstkqty");
                        buyLimit.market = result.getString("market");
                        buyLimit.secuId = result.getString("secuid");
                        buyLimit.prodCode = result.getString("prodcode");
                        buyLimit.beginDate = result.getString("begindate");
                        buyLimit.isBuy = result.getString("isbuy");
                        buyLimit.ghDays = result.getString("gh_days");
                    }
            }
        }


        // This is reached when no table had status maxqty, even if tips or error tables were seen.
        if (buyLimit == null) {
            listener.onError("没有查询到数据");
            return;
        }

        // infoTitle and info stay null when no tips table was present.
        listener.onBuyLimit(buyLimit, infoTitle, info);
    }

    @Override
    public final void onError(String reqSn, ErrorCode errorCode) {
        if (!funcIds.checkReqSn(reqSn) || listener == null) return;

        listener.onRawFailure(errorCode);
    }

    public interface JzlBuyLimitCallback {
        void onError(String error);

        void onBuyLimit(JzlBuyLimit buyLimit, String infoTitle,  String info);

        void onRawFailure(ErrorCode errorCode);
    }
}

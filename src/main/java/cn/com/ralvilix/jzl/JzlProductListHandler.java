/*
 * Parses a product-list reply into JzlProduct objects and passes the list to a
 * JzlProductListCallback. Replies are dropped unless funcIds accepts their serial number. An empty
 * reply or an error first table is reported as text, and transport failures as a raw ErrorCode.
 * Only the first table is read, giving one product per row.
 */
package cn.com.ralvilix.jzl;

import cn.com.ralvilix.common.paging.KeyValue;
import cn.com.ralvilix.core.util.ReqSnCounter;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.client.ResultListener;

import java.util.ArrayList;

public final class JzlProductListHandler implements ResultListener{
    public final ReqSnCounter funcIds = new ReqSnCounter();
    public final JzlProductListCallback listener;

    public JzlProductListHandler(final JzlProductListCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void onResponse(String reqSn, RecordTable[] results) {
        // A null listener also ends handling here.
        if (!funcIds.checkReqSn(reqSn) || listener == null) return;

        if (results.length == 0) {
            listener.onError("结果解析错误");
            return;
        }

        final RecordTable data = results[0];
        if (data.isError()) {
            listener.onError(data.getHeader());
            return;
        }

        // The list is built even when the table has no rows, so onProductList can receive an empty
        // list rather than an error.
        ArrayList<JzlProduct> list = new ArrayList<>();
        data.first();
        // The loop walks the cursor with first, isAfterEnd and next rather than counting rowCount.
        while (!data.isAfterEnd()) {
            final JzlProduct product = new JzlProduct();
            product.pdctCode = data.getString("pdctcode");
            product.pdctName = data.getString("pdctname");

            final KeyValue lastRate = new KeyValue();
            lastRate.desc = data.getString("lastrate_des");
            lastRate.value = data.getString("lastrate");
            product.lastRate = lastRate;

            final KeyValue bondBalance = new KeyValue();
            bondBalance.desc = data.getString("bondbalamt_des");
            // The value is read from bondavlamt, the field that JzlBuyLimit.bondAvlAmt also uses,
            // while the description comes from bondbalamt_des.
            bondBalance.value = data.getString("bondavlamt");
            product.bondBalance = bondBalance;

            final KeyValue remainDays = new KeyValue();
            remainDays.desc = data.getString("remaindays_des");
            remainDays.value = data.getString("remaindays");
            product.remainDays = remainDays;

            product.prodCode = data.getString("prodcode");
            product.isBuy = data.getString("isbuy");
            product.ghDays = data.getString("gh_days");

            list.add(product);
            data.next();
        }

        listener.onProductList(list);
    }

    @Override
    public final void onError(String reqSn, ErrorCode errorCode) {
        if (!funcIds.checkReqSn(reqSn) || listener == null) return;

        listener.onRawFailure(errorCode);
    }

    public interface JzlProductListCallback {
        void onError(String error);

        void onRawFailure(ErrorCode errorCode);

        void onProductList(ArrayList<JzlProduct>dataList);
    }
}

/*
 * Configures the Hong Kong stock cancel-order list on top of the shared order list fragment. It
 * supplies the adapter, the query helper and the cancel helper that the base class uses, and it
 * builds the titles and values shown in the cancel confirmation for the selected order.
 * getConfirmValues reads that order's field map from the adapter and turns each missing field into
 * an empty string.
 */
package cn.com.ralvilix.trade.hksc;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.trade2.RecordCallback;
import cn.com.ralvilix.trade2.RecordsCallback;
import cn.com.ralvilix.f.l.hkstock.HkCancelOrderHandler;
import cn.com.ralvilix.f.l.hkstock.HkCancelQuery;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.trade.CancelOrderAdapter;
import cn.com.ralvilix.trade.OrderListAdapter;
import cn.com.ralvilix.trade.OrderListFragment;
import cn.com.ralvilix.trade.R;

import java.util.EnumMap;

public final class HkscOrderList extends OrderListFragment {

    @Override
    protected final String[] getConfirmTitles() {
        // The five titles pair by index with the values from getConfirmValues.
        return new String[]{
                getString(R.string.stockName),
                getString(R.string.sno_number),
                getString(R.string.orderAmount),
                getString(R.string.orderPrice),
                getString(R.string.orderDirect)
        };
    }

    @Override
    protected final String[] getConfirmValues() {
        // Only the first selected position is shown; with no selection the values are null.
        final int[] positions = adapter.getSelectedPositions();
        final String[] values;
        if (positions.length == 0)
            values = null;
        else {
            final int position = positions[0];
            final EnumMap<FieldKey, Object> data = adapter.getItem(position);

            // Name and code are joined with a space: name "ABC" and code "00700" give "ABC 00700",
            // and a missing name gives " 00700".
            final Object tempName = data.get(FieldKey.NAME);
            String stockName = "";
            if (tempName != null) {
                stockName = tempName.toString();
            }
            final Object tempStockCode = data.get(FieldKey.CODE);
            if (tempStockCode != null) {
                stockName += " " + tempStockCode.toString();
            }

            String orderNo = "";
            final Object tempOrderNo = data.get(FieldKey.ORDERSNO);
            if (tempOrderNo != null) {
                orderNo += tempOrderNo.toString();
            }

            String orderAmount = "";
            final Object tempOrderAmount = data.get(FieldKey.ORDERQTY);
            if (tempOrderAmount != null) {
                orderAmount += tempOrderAmount.toString();
            }

            String orderPrice = "";
            final Object tempOrderPrice = data.get(FieldKey.ORDERPRICE);
            if (tempOrderPrice != null) {
                orderPrice += tempOrderPrice.toString();
            }

            String orderDirect = "";
            // Credit logins show the credit flag description, and all others show the buy/sell
            // description; a missing field leaves it empty.
            if (loginType != null && loginType == LoginType.LOGIN_TYPE_CREDIT) {
                final Object tempOrderFlag = data.get(FieldKey.CREDITFLAG_DESC);
                if (tempOrderFlag != null) {
                    orderDirect += tempOrderFlag.toString();
                }
            } else {
                final Object tempBsFlag = data.get(FieldKey.BSFLAGDESC);
                if (tempBsFlag != null) {
                    orderDirect += tempBsFlag.toString();
                }
            }
            values = new String[]{
                    stockName,
                    orderNo,
                    orderAmount,
                    orderPrice,
                    orderDirect
            };
        }
        return values;
    }

    @Override
    protected final OrderListAdapter createAdapter() {
        // The cancel-order adapter is built with this fragment.
        return new CancelOrderAdapter(this);
    }

    @Override
    protected final RecordsCallback createQueryHelper() {
        // Loads the cancellable orders listed by the fragment.
        return new HkCancelQuery(this);
    }

    @Override
    protected final RecordCallback createCancelHelper() {
        // Sends the cancellation for the confirmed order.
        return new HkCancelOrderHandler(this);
    }
}

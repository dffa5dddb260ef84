/*
 * Cancel-order list: builds the confirm dialog's titles and values for the selected order and
 * creates the adapter, query helper and cancel helper the base list uses. getConfirmTitles and
 * getConfirmValues each return five entries in the same order (name with code, contract number,
 * quantity, price, direction), so each title labels the value at its index. The adapter and query
 * helper are created once and reused.
 */
package cn.com.ralvilix.trade;

import cn.com.ralvilix.jl.R;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.trade2.RecordCallback;
import cn.com.ralvilix.trade2.RecordsCallback;
import cn.com.ralvilix.trade.order3.CancelOrderRequest;
import cn.com.ralvilix.trade.order3.CancelQueryRequest;
import cn.com.ralvilix.f.l.request.FieldKey;

import java.util.EnumMap;

/**
 * 撤单
 */
public class StockCancelOrderFragment extends OrderListFragment {
    /**
     * Order must match the result array in getConfirmValues index for index.
     */
    @Override
    protected final String[] getConfirmTitles() {
        return new String[] { getString(R.string.stockName),
                getString(R.string.sno_number),
                getString(R.string.orderAmount),
                getString(R.string.orderPrice),
                getString(R.string.orderDirect),
        };
    }

    @Override
    protected final String[] getConfirmValues() {
        String[] result;
        {  // 只取第一个选中项
            // Only idArray[0] is read, so with several rows selected the dialog describes the
            // first.
            int[] idArray = adapter.getSelectedPositions();
            if (idArray.length == 0) {
                // With nothing selected no values are built and null is returned.
                result = null;
            } else {  // 五个字段：名称、合约编号、委托数量、委托价格、买卖方向
                // 股票名称，代码
                EnumMap<FieldKey, Object> row = adapter.getItem(idArray[0]);
                String nameAndCode;
                {
                    Object temp = row.get(FieldKey.NAME);
                    String name = "";
                    if (temp != null) {
                        name = temp.toString();
                    }
                    temp = row.get(FieldKey.CODE);
                    // Name "ABC" and code "123" give "ABC 123"; with no name the result is " 123".
                    if (temp != null) {
                        name = name + " " + temp.toString();
                    }
                    nameAndCode = name;
                }
                // 合约编号
                String sno;
                {
                    Object temp = row.get(FieldKey.ORDERSNO);
                    sno = "";
                    if (temp != null) {
                        // Missing order number, quantity, price and direction become "" rather
                        // than the text "null"; appending to "" just yields the value's own text.
                        sno = sno + temp.toString();
                    }
                }
                // 委托数量
                String amount;
                {
                    Object temp = row.get(FieldKey.ORDERQTY);
                    amount = "";
                    if (temp != null) {
                        amount = temp.toString();
                    }
                }
                // 委托价格
                String price;
                {
                    Object temp = row.get(FieldKey.ORDERPRICE);
                    price = "";
                    if (temp != null) {
                        price = price + temp.toString();
                    }
                }
                // 买卖方向
                String direct;
                {
                    Object temp;
                    // Credit logins show CREDITFLAG_DESC, like the adapter's direction column; all
                    // others show BSFLAGDESC.
                    if(loginType != null && loginType == LoginType.LOGIN_TYPE_CREDIT){
                        temp = row.get(FieldKey.CREDITFLAG_DESC);
                    }else{
                        temp = row.get(FieldKey.BSFLAGDESC);
                    }
                    direct = "";
                    if (temp != null) {
                        direct = direct + temp.toString();
                    }
                }
                // Same five positions as getConfirmTitles.
                result = new String[]{
                        nameAndCode,
                        sno,
                        amount,
                        price,
                        direct,
                };
            }
        }
        return result;
    }

    @Override
    public final OrderListAdapter createAdapter() {
        // Reuses an adapter that getCancelModel may already have created, so the list and the
        // selection share one instance.
        if (adapter == null) {
            // The adapter gets this fragment as its owner.
            this.adapter = new CancelOrderAdapter(this);
        }
        return adapter;
    }

    @Override
    public RecordsCallback createQueryHelper() {
        // Reuses an existing query helper instead of creating a second one.
        if (orderQuery == null) {
            // Stored in orderQuery so later calls return the same helper.
            orderQuery = new CancelQueryRequest(this);
        }
        return orderQuery;
    }

    @Override
    public final RecordCallback createCancelHelper() {
        // A new cancel helper is created on each call; onViewCreated stores it once.
        return new CancelOrderRequest(this);
    }
}

/*
 * Lists cancellable offline subscription orders by plugging three helpers into OrderListFragment:
 * the adapter, the query that loads records and the handler that cancels them. The base class then
 * asks for confirmation titles and values, built here from the first selected row. Rows whose
 * BSFLAG is "0K" describe name, frozen amount and direction; other rows describe name, quantity,
 * frozen security and direction.
 */
package cn.com.ralvilix.trade.lof;

import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.f.l.request.OfflineCancelOrderHandler;
import cn.com.ralvilix.f.l.request.OfflineCancelQuery;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.trade.OrderListAdapter;
import cn.com.ralvilix.trade.OrderListFragment;
import cn.com.ralvilix.trade2.RecordCallback;
import cn.com.ralvilix.trade2.RecordsCallback;

import java.util.EnumMap;

public final class OfflineSubscribeCancelFragment extends OrderListFragment {

    @Override
    protected final OrderListAdapter createAdapter() {
        // Passing this makes the fragment the adapter's selection listener.
        return new OfflineSubscribeCancelAdapter(this);
    }

    @Override
    protected final RecordsCallback createQueryHelper() {
        // Built with this fragment as its argument, as is the cancel helper below.
        return new OfflineCancelQuery(this);
    }

    @Override
    protected final RecordCallback createCancelHelper() {
        return new OfflineCancelOrderHandler(this);
    }

    @Override
    protected final String[] getConfirmTitles() {
        final String[] result;
        final int[] positions = adapter.getSelectedPositions();
        // No selection yields null titles; with several selected, only the first row is described.
        if (positions.length == 0) {
            result = null;
        } else {
            final int position = positions[0];
            final EnumMap<FieldKey, Object> map = (EnumMap<FieldKey, Object>) adapter.getItem(position);
            Object bsFlagObj = map.get(FieldKey.BSFLAG);
            // A missing BSFLAG becomes "", which takes the four-title branch.
            String bsFlag = bsFlagObj != null ? bsFlagObj.toString() : "";
            if(bsFlag!=null&&bsFlag.equals("0K")){
                result = new String[] { getString(R.string.fundName),
                        getString(R.string.frzmoney),
                        getString(R.string.orderDirect) };
            }else {
                result = new String[]{getString(R.string.fundName),
                        getString(R.string.orderAmount),
                        getString(R.string.stockName),
                        getString(R.string.orderDirect)};
            }
        }
        return result;
    }

    @Override
    protected final String[] getConfirmValues() {
        final String[] result;
        final int[] positions = adapter.getSelectedPositions();
        if (positions.length == 0) {
            result = null;
        } else {
            final int position = positions[0];
            final EnumMap<FieldKey, Object> map = (EnumMap<FieldKey, Object>) adapter.getItem(position);
            Object bsFlagObj = map.get(FieldKey.BSFLAG);
            String bsFlag = bsFlagObj != null ? bsFlagObj.toString() : "";
            if(bsFlag!=null&&bsFlag.equals("0K")){
                // Same branch as in getConfirmTitles; the "0K" case fills name, frozen amount and
                // the direction text, repeating the direction as the fourth value.
                Object nameObj = map.get(FieldKey.NAME), codeObj = map.get(FieldKey.CODE), amountObj = map.get(FieldKey.ORDERFRZAMT), typeObj = map.get(FieldKey.BSFLAGDESC);
                String name = nameObj != null ? nameObj.toString() : "", code = codeObj != null ? codeObj.toString() : "", amount = amountObj != null ? amountObj.toString() : "", type = typeObj != null ? typeObj.toString() : "";
                // The code is appended only when present, e.g. name "ABC" and code "501001" give
                // "ABC 501001"; a missing name with a code gives " 501001".
                if (codeObj != null) {
                    name += " " + code;
                }
                result = new String[] { name, amount, type, type };
            }else{
                Object nameObj = map.get(FieldKey.NAME), codeObj = map.get(FieldKey.CODE), amountObj = map.get(FieldKey.ORDERQTY), stockNameObj = map.get(FieldKey.FRZNAME), stockCodeObj = map.get(FieldKey.FRZCODE), typeObj = map.get(FieldKey.BSFLAGDESC);
                String name = nameObj != null ? nameObj.toString() : "", code = codeObj != null ? codeObj.toString() : "", amount = amountObj != null ? amountObj.toString() : "", stockName = stockNameObj != null ? stockNameObj.toString() : "", stockCode = stockCodeObj != null ? stockCodeObj.toString() : "", type = typeObj != null ? typeObj.toString() : "";
                if (codeObj != null) {
                    name += " " + code;
                }
                // The frozen security's code joins its name in the same way, only when the code is
                // present.
                if (stockCodeObj != null) {
                    stockName += " " + stockCode;
                }
                result = new String[] { name, amount, stockName, type };

            }
        }
        return result;
    }
}

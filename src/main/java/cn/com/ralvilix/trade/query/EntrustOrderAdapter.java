/*
 * Renders order-query rows in expandable items. onBindViewHolder copies fields from the row into
 * the holder and picks how to show the direction column from queryCondition.loginType. It hides
 * the remark area when the remark is empty. It then always sets the expand state from
 * selectionListener and isSelected.
 */
package cn.com.ralvilix.trade.query;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.format.EnumTextBinder;

import java.util.EnumMap;

public final class EntrustOrderAdapter extends BaseListAdapter {
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder v, int position) {
        EntrustOrderHolder viewHolder = (EntrustOrderHolder) v;
        EnumMap<FieldKey, Object> dataRow = getRowData(position);
        // A null row skips all field binding but still reaches the expand-state call below.
        if (dataRow != null) {
            EnumTextBinder.bindField(viewHolder.stockName, dataRow, FieldKey.NAME);
            EnumTextBinder.bindField(viewHolder.stockCode, dataRow, FieldKey.CODE);

            final TextView buyFlag = viewHolder.buyFlag;
            // With no queryCondition, or with any login type other than the two cases, buyFlag
            // keeps its previous text.
            if (queryCondition != null) {
                switch (queryCondition.loginType) {
                    case LOGIN_TYPE_COMMON:
                        EnumTextBinder.bindField(buyFlag, dataRow, FieldKey.BSFLAGDESC);
                        break;
                    case LOGIN_TYPE_CREDIT:
                        // Credit logins show the description text along with an icon chosen from
                        // CREDITFLAG.
                        EnumTextBinder.bindFieldWithIcon(buyFlag, dataRow, FieldKey.CREDITFLAG_DESC, FieldKey.CREDITFLAG);
                        break;
                }
            }

            // The market value is shown in masked form.
            EnumTextBinder.bindMaskedField(viewHolder.marketName, dataRow, FieldKey.MARKET);
            // Three keys (operation date, order date, order time) are combined into one time view.
            EnumTextBinder.bindFieldTriple(viewHolder.orderTime, dataRow, FieldKey.OPERDATE, FieldKey.ORDERDATE, FieldKey.ORDERTIME);
            EnumTextBinder.bindField(viewHolder.orderPrice, dataRow, FieldKey.ORDERPRICE);
            EnumTextBinder.bindField(viewHolder.statusDesc, dataRow, FieldKey.ORDERSTATUSDESC);
            EnumTextBinder.bindField(viewHolder.orderQty, dataRow, FieldKey.ORDERQTY);
            EnumTextBinder.bindField(viewHolder.orderNo, dataRow, FieldKey.ORDERSNO);
            EnumTextBinder.bindField(viewHolder.cancelQty, dataRow, FieldKey.CANCELQTY);
            EnumTextBinder.bindField(viewHolder.shareholderCode, dataRow, FieldKey.SECUID);
            EnumTextBinder.bindField(viewHolder.matchQty, dataRow, FieldKey.MATCHQTY);

            // Both branches set visibility explicitly because holders are recycled. Without that,
            // a row with no remark could inherit the remark area left visible by an earlier row.
            // Null and empty strings are both treated as no remark.
            Object remarkObj = dataRow.get(FieldKey.REMARK);
            if (remarkObj == null || remarkObj.toString().length() == 0) {
                viewHolder.remarkLayout.setVisibility(View.GONE);
            } else {
                viewHolder.remarkText.setText(remarkObj.toString());
                viewHolder.remarkLayout.setVisibility(View.VISIBLE);
            }

        }
        // Runs for every position, even a null row, so expansion always matches isSelected.
        viewHolder.setExpandListener(selectionListener, isSelected(position));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.trade_order_wt_item, parent, false);
        return new EntrustOrderHolder(view);
    }

    /**
     * Static, so it keeps no reference to the adapter. Its private fields are still readable from
     * the enclosing adapter.
     */
    public static final class EntrustOrderHolder extends ExpandableViewHolder {
        private TextView stockName, stockCode, buyFlag, marketName, orderTime, orderPrice;
        private TextView statusDesc, orderQty, orderNo, cancelQty, shareholderCode, matchQty;
        private TextView remarkText;
        private View remarkLayout;

        public EntrustOrderHolder(View itemView) {
            super(itemView);
            stockName = (TextView) itemView.findViewById(R.id.stockName);
            buyFlag = (TextView) itemView.findViewById(R.id.buyFlag);
            stockCode = (TextView) itemView.findViewById(R.id.stockCode);
            marketName = (TextView) itemView.findViewById(R.id.hs);
            orderTime = (TextView) itemView.findViewById(R.id.time);
            orderPrice = (TextView) itemView.findViewById(R.id.wtjg);
            statusDesc = (TextView) itemView.findViewById(R.id.cjzt);
            orderQty = (TextView) itemView.findViewById(R.id.wtsl);
            // A plain View, the container whose visibility the adapter toggles.
            remarkLayout = itemView.findViewById(R.id.remarkBack);
            orderNo = (TextView) itemView.findViewById(R.id.wtbh);
            cancelQty = (TextView) itemView.findViewById(R.id.cdsl);
            shareholderCode = (TextView) itemView.findViewById(R.id.gddm);
            matchQty = (TextView) itemView.findViewById(R.id.cjsl);
            remarkText = (TextView) itemView.findViewById(R.id.remark);
        }
    }
}

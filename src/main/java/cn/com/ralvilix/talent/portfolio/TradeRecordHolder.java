/*
 * Holds the eight text views of one trade-record row, looked up once in the constructor. The
 * static bind method copies a TalentTradeRecord into them. The buy/sell flag is handled by
 * TradeFlagHelper and the status text by OrderStatusHelper, while the status color is picked here
 * from theme attributes.
 */
package cn.com.ralvilix.talent.portfolio;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.focus.TalentTradeRecord;
import cn.com.ralvilix.util.ResUtil;

final class TradeRecordHolder extends RecyclerView.ViewHolder {
    private TextView stockCodeView;
    private TextView stockNameView;
    private TextView flagView;
    private TextView statusView;
    private TextView timeView;
    private TextView priceView;
    private TextView numView;
    private TextView reasonView;

    TradeRecordHolder(View view) {
        super(view);
        stockCodeView = (TextView) view.findViewById(R.id.stockCodeTv);
        stockNameView = (TextView) view.findViewById(R.id.stockNameTv);
        flagView = (TextView) view.findViewById(R.id.bsFlagTv);
        statusView = (TextView) view.findViewById(R.id.statusTv);
        timeView = (TextView) view.findViewById(R.id.timeTv);
        priceView = (TextView) view.findViewById(R.id.priceTv);
        numView = (TextView) view.findViewById(R.id.numTv);
        reasonView = (TextView) view.findViewById(R.id.reasonTv);
    }

    static void bind(TradeRecordHolder holder, TalentTradeRecord record) {
        // Fields are mapped as written: market goes to the code view and exchange to the name
        // view. Later, code, result and count go to the time, price and number views.
        holder.stockCodeView.setText(record.market);
        holder.stockNameView.setText(record.exchange);
        TradeFlagHelper.bindFlag(holder.flagView, record.action);
        TextView statusView = holder.statusView;
        String status = record.statusText;
        // The whole status block, text and color, is skipped when the row has no status view or
        // the record has no status.
        if (statusView != null && status != null) {
            statusView.setText(OrderStatusHelper.statusText(status));
            Context context = statusView.getContext();
            int color;
            if (status != null) {
                // Colors are resolved from the view's theme. Index 0 is used for status "1" and
                // index 1 for status "0".
                int[] colors = ResUtil.getColors(context,
                        new int[]{R.attr.tg_portfolio_status_bargain_color,
                        R.attr.tg_portfolio_status_reported_color});
                // "1": bargain, "0": reported
                switch (status) {
                    case "1":
                        color = colors[0];
                        break;
                    case "0":
                        color = colors[1];
                        break;
                    default:
                        color = -1;
                        break;
                }
            } else {
                color = -1;
            }
            // -1 marks any other status code, which leaves the view's current text color in place.
            if (color != -1) {
                statusView.setTextColor(color);
            }
        }
        holder.timeView.setText(record.code);
        holder.priceView.setText(record.result);
        holder.numView.setText(record.count);
        holder.reasonView.setText("理由：" + record.description);
    }
}

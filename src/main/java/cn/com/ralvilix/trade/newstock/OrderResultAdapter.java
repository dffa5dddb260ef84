/*
 * Lists the outcome of a batch of subscription orders, one StockInfo per row. A row whose flag is
 * true shows the submitted label with its remark. Otherwise it shows the failed label in the error
 * color, with the error info indented past its label. Each holder records its original flag colors
 * and description padding when built, so that a row styled as failed can be put back when reused
 * for a successful order.
 */
package cn.com.ralvilix.trade.newstock;

import cn.com.ralvilix.trade.R;
import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import cn.com.ralvilix.trade.order3.StockInfo;
import cn.com.ralvilix.util.ResUtil;

public final class OrderResultAdapter extends RecyclerView.Adapter<OrderResultAdapter.OrderResultViewHolder> {
    /**
     * Package-private and assigned directly. A null list counts as zero rows, but onBindViewHolder
     * reads it without a null check.
     */
    ArrayList<StockInfo> items;

    @Override
    public final void onBindViewHolder(OrderResultViewHolder holder, int position) {
        StockInfo item = items.get(position);
        if (item != null) {
            holder.stockCodeTv.setText(item.stockCode);
            holder.stockNameTv.setText(item.stockName);
            // The success branch restores the default color and padding, since a recycled holder
            // may still carry the failure styling.
            if (item.flag) {
                holder.flagTv.setText(holder.itemView.getResources().getString(R.string.orderSubmit));
                holder.descLabel.setText(holder.itemView.getResources().getString(R.string.orderSno));
                holder.descTv.setText(item.remark);
                holder.flagTv.setTextColor(holder.defaultFlagColors);
                holder.descTv.setPadding(holder.defaultDescPaddingLeft, holder.defaultDescPaddingTop,
                        holder.defaultDescPaddingRight, holder.defaultDescPaddingBottom);
            } else {
                holder.flagTv.setText(holder.itemView.getResources().getString(R.string.orderFailed));
                int color = ResUtil.getAttrColor(holder.itemView.getContext(), R.attr.global_text_color_errmsg);
                holder.flagTv.setTextColor(color);
                holder.descLabel.setText(holder.itemView.getResources().getString(R.string.remarkInfo));
                holder.descTv.setText(item.errorInfo);
                // Measuring with 0 for both specs means unspecified, which gives the label's
                // natural width for the text just set. That width is then used for the padding.
                holder.descLabel.measure(0, 0);
                int padding = holder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.global_horizontal_margin);
                // The left padding is the margin plus the label width. For example, a 16px margin
                // and an 80px label give 96px. The other sides are set to 0.
                holder.descTv.setPadding(padding + holder.descLabel.getMeasuredWidth(), 0, 0, 0);
            }
        }
    }

    @Override
    public final OrderResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.newstock_sgmore_result_item, parent, false);
        return new OrderResultViewHolder(view);
    }

    @Override
    public final int getItemCount() {
        return items ==null ? 0 : items.size();
    }

    public static final class OrderResultViewHolder extends RecyclerView.ViewHolder {
        private TextView stockCodeTv;
        private TextView stockNameTv;
        private TextView flagTv;
        private TextView descLabel;
        private TextView descTv;
        /**
         * Captured in the constructor, before any bind changes the color or the padding.
         */
        private final ColorStateList defaultFlagColors;
        private final int defaultDescPaddingLeft;
        private final int defaultDescPaddingTop;
        private final int defaultDescPaddingRight;
        private final int defaultDescPaddingBottom;

        public OrderResultViewHolder(View itemView) {
            super(itemView);
            stockCodeTv = itemView.findViewById(R.id.stockCodeTv);
            stockNameTv = itemView.findViewById(R.id.stockNameTv);
            flagTv = itemView.findViewById(R.id.orderResultFlagTv);
            descLabel = itemView.findViewById(R.id.orderResultDescLabel);
            descTv = itemView.findViewById(R.id.orderResultDesc);
            defaultFlagColors = flagTv.getTextColors();
            defaultDescPaddingLeft = descTv.getPaddingLeft();
            defaultDescPaddingTop = descTv.getPaddingTop();
            defaultDescPaddingRight = descTv.getPaddingRight();
            defaultDescPaddingBottom = descTv.getPaddingBottom();
        }
    }

}

/*
 * Binds order-query result rows into RecyclerView items built from the quickquery_item layout,
 * where each row is a map from FieldKey to a server value. setData replaces the whole list and
 * redraws it. onBindViewHolder turns each present field into text with toString and shows an empty
 * string for absent ones. It chooses between the credit and normal buy/sell display based on
 * loginType. Rows whose CANCELFLAG is "T" get a visible cancel button that hands the row map to
 * the listener.
 */
package cn.com.ralvilix.trade.quickorder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.query.MarginCircle;

import java.util.EnumMap;
import java.util.List;

public final class OrderQueryAdapter extends RecyclerView.Adapter<OrderQueryAdapter.OrderViewHolder> {
    /**
     * This is read at bind time, so when OrderQueryFragment assigns it directly, the change only
     * affects rows bound afterwards.
     */
    LoginType loginType;
    /**
     * The list is held by reference, and null counts as zero items.
     */
    List<EnumMap<FieldKey, Object>> orderRows;
    /**
     * This may stay null; cancel taps then do nothing.
     */
    OnOrderClickListener listener;

    public OrderQueryAdapter(LoginType loginType) {
        this.loginType = loginType;
    }

    /** Shows these rows (null shows none). */
    public final void setData(List<EnumMap<FieldKey, Object>> rows) {
        orderRows = rows;
        notifyDataSetChanged();
    }

    @Override
    public final OrderQueryAdapter.OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.quickquery_item, parent, false);
        return new OrderQueryAdapter.OrderViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(OrderQueryAdapter.OrderViewHolder holder, int position) {
        // A null entry returns early and leaves the holder's views as they were last bound.
        final EnumMap<FieldKey, Object> order = orderRows.get(position);
        if (order == null) {
            return;
        }
        // In credit mode the credit-flag description replaces the buy/sell text, and the
        // margin-circle icon for the CREDITFLAG code is drawn at the left of buyFlagView. An empty
        // or missing description shows "--" with no icon.
        if (loginType != null && loginType == LoginType.LOGIN_TYPE_CREDIT) {
            //在融资融券状态下不显示买卖标志，用杠杆圈显示的买卖类型代替
            Object creditDesc = order.get(FieldKey.CREDITFLAG_DESC);
            if (creditDesc != null && creditDesc.toString().length() > 0) {
                holder.bsFlagView.setText(creditDesc.toString());
                Object creditFlag = order.get(FieldKey.CREDITFLAG);
                MarginCircle marginCircle = MarginCircle
                        .fromFullCode(creditFlag == null ? "" : creditFlag.toString());
                holder.buyFlagView.setCompoundDrawablesWithIntrinsicBounds(marginCircle.resId, 0, 0, 0);
            } else {
                holder.bsFlagView.setText("--");
                holder.buyFlagView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

        } else {
            Object bsFlag = order.get(FieldKey.BSFLAGDESC);
            holder.bsFlagView.setText(bsFlag == null ? "" : bsFlag.toString());
            // The icon is cleared here because a holder may be reused from a credit-mode row.
            holder.buyFlagView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        StringBuilder orderTime = new StringBuilder();
        Object operDate = order.get(FieldKey.OPERDATE);
        String date = operDate == null ? "" : operDate.toString();

        // OPERDATE is preferred, and ORDERDATE is used only when OPERDATE is missing or empty. For
        // example, with both dates missing and ORDERTIME "09:30:00", the text is " 09:30:00".
        if (date.length() == 0) {
            Object orderDate = order.get(FieldKey.ORDERDATE);
            date = orderDate == null ? "" : orderDate.toString();
        }

        orderTime.append(date).append(" ");
        Object optime = order.get(FieldKey.ORDERTIME);
        orderTime.append(optime == null ? "" : optime.toString());
        holder.orderTimeView.setText(orderTime.toString());
        Object orderPrice = order.get(FieldKey.ORDERPRICE);
        holder.orderPriceView.setText(orderPrice == null ? "" : orderPrice.toString());
        Object orderAmount = order.get(FieldKey.ORDERQTY);
        holder.orderAmountView.setText(orderAmount == null ? "" : orderAmount.toString());
        Object matchAmount = order.get(FieldKey.MATCHQTY);
        // The matched quantity is shown in the view named marginAmountView.
        holder.marginAmountView.setText(matchAmount == null ? "" : matchAmount.toString());
        Object orderStatusDesc = order.get(FieldKey.ORDERSTATUSDESC);
        holder.statusView.setText(orderStatusDesc == null ? "" : orderStatusDesc.toString());
        Object cancelFlag = order.get(FieldKey.CANCELFLAG);
        String cancelFlagStr =cancelFlag == null ? "" : cancelFlag.toString();
        // Only the exact string "T" enables cancelling; values such as "t" or "Y" leave the button
        // hidden.
        if (cancelFlagStr != null && cancelFlagStr.equals("T")) {
            holder.cancelButton.setVisibility(View.VISIBLE);
            // A new listener is set on each bind so the tap captures this row's map and not a row
            // shown earlier by the recycled holder.
            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (listener != null) {
                        listener.onOrderClick(order);
                    }
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so every row keeps the same
            // layout.
            holder.cancelButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final int getItemCount() {
        return orderRows == null ? 0 : orderRows.size();
    }

    /**
     * Looks up each child view once per inflated item, so binding never repeats findViewById.
     */
    public static final class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView buyFlagView;
        TextView bsFlagView;
        TextView orderTimeView;
        TextView orderPriceView;
        TextView orderAmountView;
        TextView marginAmountView;
        TextView statusView;
        Button cancelButton;

        public OrderViewHolder(View itemView) {
            super(itemView);
            // buyFlagView only ever receives a left compound drawable from onBindViewHolder.
            buyFlagView = (TextView) itemView.findViewById(R.id.buyFlagImg);
            bsFlagView = (TextView) itemView.findViewById(R.id.bsFlagVal);
            orderTimeView = (TextView) itemView.findViewById(R.id.orderTimeVal);
            orderPriceView = (TextView) itemView.findViewById(R.id.orderPriceVal);
            orderAmountView = (TextView) itemView.findViewById(R.id.orderAmountVal);
            marginAmountView = (TextView) itemView.findViewById(R.id.marginAmountVal);
            statusView = (TextView) itemView.findViewById(R.id.statusVal);
            cancelButton = (Button) itemView.findViewById(R.id.cancelBtn);
            // The button starts hidden, and onBindViewHolder shows it for cancellable rows.
            cancelButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Receives the full field map of the row whose cancel button was tapped.
     */
    public interface OnOrderClickListener {
        void onOrderClick(EnumMap<FieldKey, Object> order);
    }

}

/*
 * Adapter for the contract list whose row layout and holder both follow viewType. Type 0 shows
 * credit direction, date, and both fund and stock remainders. Type 1 drops the stock remainder and
 * type 2 drops the fund remainder. Each holder looks up its own view ids in the inflated row, so a
 * holder and its layout must agree.
 */
package cn.com.ralvilix.trade.query3;

import android.view.View;
import android.widget.TextView;

import cn.com.ralvilix.f.l.contract.ConditionQueryHandler;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.StatementType;
import cn.com.ralvilix.trade.R;

import java.util.ArrayList;

public final class WpcListAdapter extends QueryListAdapter {

    /**
     * Holder for viewType 0; it runs the base bind first, then fills all four fields.
     */
    private static final class AllViewHolder extends ViewHolder {
        private TextView creditDirectText;
        private TextView fundRemainText;
        private TextView stkRemainText;
        private TextView wpcDateText;

        public AllViewHolder(View itemView) {
            super(itemView);
            creditDirectText = (TextView) itemView.findViewById(R.id.creditDirectTv);
            wpcDateText = (TextView) itemView.findViewById(R.id.wpcDateTv);
            fundRemainText = (TextView) itemView.findViewById(R.id.fundRemainTv);
            stkRemainText = (TextView) itemView.findViewById(R.id.stkRemainTv);
        }

        @Override
        public void bind(ArrayList<ConditionQueryHandler.ResultItem> items) {
            super.bind(items);
            setText(creditDirectText, items, FieldKey.CREDIT_DIRECT_DESC);
            // ENDDATE1 goes through setDate rather than setText, as a date.
            setDate(wpcDateText, items, FieldKey.ENDDATE1);
            setText(fundRemainText, items, FieldKey.FUNDREMAIN);
            setText(stkRemainText, items, FieldKey.STKREMAIN);
        }
    }

    /**
     * Holder for viewType 1: credit direction, date and fund remainder only.
     */
    private static final class RzViewHolder extends ViewHolder {
        private TextView creditDirectText;
        private TextView fundRemainText;
        private TextView wpcDateText;

        public RzViewHolder(View itemView) {
            super(itemView);
            creditDirectText = (TextView) itemView.findViewById(R.id.creditDirectTv);
            wpcDateText = (TextView) itemView.findViewById(R.id.wpcDateTv);
            fundRemainText = (TextView) itemView.findViewById(R.id.fundRemainTv);
        }

        @Override
        public void bind(ArrayList<ConditionQueryHandler.ResultItem> items) {
            super.bind(items);
            setText(creditDirectText, items, FieldKey.CREDIT_DIRECT_DESC);
            setDate(wpcDateText, items, FieldKey.ENDDATE1);
            setText(fundRemainText, items, FieldKey.FUNDREMAIN);
        }
    }

    /**
     * Holder for viewType 2: credit direction, date and stock remainder only.
     */
    private static final class RqViewHolder extends ViewHolder {
        private TextView creditDirectText;
        private TextView stkRemainText;
        private TextView wpcDateText;

        public RqViewHolder(View itemView) {
            super(itemView);
            creditDirectText = (TextView) itemView.findViewById(R.id.creditDirectTv);
            wpcDateText = (TextView) itemView.findViewById(R.id.wpcDateTv);
            stkRemainText = (TextView) itemView.findViewById(R.id.stkRemainTv);
        }

        @Override
        public void bind(ArrayList<ConditionQueryHandler.ResultItem> items) {
            super.bind(items);
            setText(creditDirectText, items, FieldKey.CREDIT_DIRECT_DESC);
            setDate(wpcDateText, items, FieldKey.ENDDATE1);
            setText(stkRemainText, items, FieldKey.STKREMAIN);
        }
    }

    /**
     * It is 0, 1 or 2 and is fixed in the constructor, so showing another variant needs a new
     * adapter, which WpcListFragment creates on each tab change.
     */
    private int viewType = 0;

    public WpcListAdapter(StatementType type, int viewType) {
        this.queryType = type;
        this.viewType = viewType;
    }

    @Override
    public ViewHolder createHolder(View itemView) {
        // Any other viewType yields a null holder here and layout 0 below.
        ViewHolder holder = null;
        switch (viewType) {
            case 0:
                holder = new AllViewHolder(itemView);
                break;
            case 1:
                holder = new RzViewHolder(itemView);
                break;
            case 2:
                holder = new RqViewHolder(itemView);
                break;
        }
        return holder;
    }

    @Override
    public int getLayoutRes() {
        // Each layout must contain the ids its holder looks up; for example, wpc_list_item_rq
        // needs creditDirectTv, wpcDateTv and stkRemainTv.
        switch (viewType) {
            case 0:
                return R.layout.wpc_list_item_all;
            case 1:
                return R.layout.wpc_list_item_rz;
            case 2:
                return R.layout.wpc_list_item_rq;
        }
        return 0;
    }
}

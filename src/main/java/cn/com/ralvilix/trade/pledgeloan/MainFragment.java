/*
 * Entry menu of the pledge-loan section, with six function items that each open one page through
 * the host activity. All items share one debounced click listener. It finds the clicked item by
 * identity and calls navigate with the matching PledgeLoanPage and no arguments.
 */
package cn.com.ralvilix.trade.pledgeloan;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.widget.TradeMainFuncItem;
import cn.com.ralvilix.widget.DebouncedClickListener;

public final class MainFragment extends TradeBaseFragment {

    private PledgeLoanInteractionListener listener;

    /**
     * Kept as fields so dispatchClick can compare the clicked view against each of them.
     */
    private TradeMainFuncItem
            borrowItem,
            repayItem,
            contractsItem,
            ordersItem,
            pointsItem,
            rightsItem;

    public MainFragment() {
        // Do nothing
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (PledgeLoanInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement PledgeLoanInteractionListener");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pledgeloan_main_fragment, container, false);

        borrowItem = (TradeMainFuncItem) view.findViewById(R.id.borrow);
        borrowItem.setOnClickListener(clickListener);
        repayItem = (TradeMainFuncItem) view.findViewById(R.id.repay);
        repayItem.setOnClickListener(clickListener);
        // The contracts item is looked up by the id contacts and opens the existing-contracts
        // page.
        contractsItem = (TradeMainFuncItem) view.findViewById(R.id.contacts);
        contractsItem.setOnClickListener(clickListener);
        ordersItem = (TradeMainFuncItem) view.findViewById(R.id.orders);
        ordersItem.setOnClickListener(clickListener);
        pointsItem = (TradeMainFuncItem) view.findViewById(R.id.points);
        pointsItem.setOnClickListener(clickListener);
        rightsItem = (TradeMainFuncItem) view.findViewById(R.id.rights);
        rightsItem.setOnClickListener(clickListener);

        return view;
    }

    /**
     * A field initialiser, so the listener exists before onCreateView assigns it to the items.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void dispatchClick(View target) {
            // Identity comparison; a view that is none of the six items does nothing, and every
            // page opens with null arguments.
            if (target == borrowItem) {
                listener.navigate(PledgeLoanPage.Borrow, null);
            } else if (target == repayItem) {
                listener.navigate(PledgeLoanPage.Repay, null);
            } else if (target == contractsItem) {
                listener.navigate(PledgeLoanPage.ContractsExist, null);
            } else if (target == ordersItem) {
                listener.navigate(PledgeLoanPage.Orders, null);
            } else if (target == pointsItem) {
                listener.navigate(PledgeLoanPage.Points, null);
            } else if (target == rightsItem) {
                listener.navigate(PledgeLoanPage.Rights, null);
            }
        }
    };
}

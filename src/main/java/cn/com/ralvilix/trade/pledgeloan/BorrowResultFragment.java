/*
 * Shows the outcome of a borrow request: a summary line, a list of result items labelled with
 * stock names, and a buy button whose click is handed to the hosting activity. The data arrives
 * only through the fragment arguments. It is read in onCreate and bound to the views in
 * onViewCreated, after onCreateView has looked those views up, so the lifecycle order matters.
 */
package cn.com.ralvilix.trade.pledgeloan;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.pledgeloan.ResultSummary;
import cn.com.ralvilix.recyclerview.SpacingDecoration;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.TradeBaseFragment;

import java.util.List;

public final class BorrowResultFragment extends TradeBaseFragment implements View.OnClickListener {

    private PledgeLoanInteractionListener listener;
    private ResultSummary result;
    private List<String> stockNames;

    private TextView summaryView;
    private RecyclerView resultList;
    private TextView buyButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement the listener; any other host fails here with a
            // message naming the interface.
            listener = (PledgeLoanInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement " + PledgeLoanInteractionListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required: without the bundle, or without a "BorrowResult" entry, the later
        // reads of result fail.
        Bundle args = getArguments();
        result = args.getParcelable("BorrowResult");
        stockNames = args.getStringArrayList("StockNames");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pledgeloan_borrow_result_fragment, container, false);

        summaryView = (TextView) view.findViewById(R.id.summary);
        resultList = (RecyclerView) view.findViewById(R.id.listView);
        // Keeps the list out of nested scrolling so it moves with its parent instead of scrolling
        // on its own.
        resultList.setNestedScrollingEnabled(false);
        int dividerDecoration = getResources().getDimensionPixelSize(R.dimen.global_divider_bar);
        resultList.addItemDecoration(new SpacingDecoration(dividerDecoration, true));
        buyButton = (TextView) view.findViewById(R.id.buy);
        buyButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        summaryView.setText(result.summary);
        BorrowResultAdapter resultAdapter = new BorrowResultAdapter(result.items, stockNames);
        resultList.setAdapter(resultAdapter);
    }

    @Override
    public void onClick(View v) {
        // Only the buy button is registered with this listener, so every click here means buy.
        listener.onBuy();
    }
}

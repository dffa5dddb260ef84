/*
 * Shows a menu of five function entries and turns each click into an OtcScreen value for the host
 * activity, which must implement OnFuncSelectedListener. onAttach captures the host as the
 * listener. onCreateView inflates the layout and gives every entry the same
 * DebouncedClickListener, which works out the source of a click by comparing view references
 * against the stored fields.
 */
package cn.com.ralvilix.trade.otc;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.widget.TradeMainFuncItem;
import cn.com.ralvilix.widget.DebouncedClickListener;

public final class OtcMainFragment extends TradeBaseFragment {
    private OnFuncSelectedListener listener;

    /**
     * A view that matches none of the five fields is ignored.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public final void dispatchClick(View view) {
            if (view == productsItem) {
                listener.onFuncSelected(OtcScreen.ProductList);
            } else if (view == positionItem) {
                listener.onFuncSelected(OtcScreen.Positions);
            } else if (view == cancelItem) {
                listener.onFuncSelected(OtcScreen.CancelOrder);
            } else if (view == orderQueryItem) {
                listener.onFuncSelected(OtcScreen.OrderQuery);
            } else if (view == contractQueryItem) {
                listener.onFuncSelected(OtcScreen.ContractQuery);
            }
        }
    };

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails here at attach, with a
            // descriptive message, rather than on the first click.
            listener = (OnFuncSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OtcMainFragmentListener");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.otc_main_fragment, container, false);
        // The fields must be assigned before any click arrives, because dispatchClick compares
        // against them.
        productsItem = (TradeMainFuncItem) view.findViewById(R.id.products);
        productsItem.setOnClickListener(clickListener);

        positionItem = (TradeMainFuncItem)view.findViewById(R.id.position);
        positionItem.setOnClickListener(clickListener);

        cancelItem = (TradeMainFuncItem)view.findViewById(R.id.cancel);
        cancelItem.setOnClickListener(clickListener);

        orderQueryItem = (TradeMainFuncItem)view.findViewById(R.id.orderQuery);
        orderQueryItem.setOnClickListener(clickListener);

        contractQueryItem = (TradeMainFuncItem)view.findViewById(R.id.contractQuery);
        contractQueryItem.setOnClickListener(clickListener);
        return view;
    }

    /**
     * These hold the views of the current hierarchy and are replaced each time onCreateView runs.
     */
    private TradeMainFuncItem productsItem;
    private TradeMainFuncItem cancelItem;
    private TradeMainFuncItem positionItem;
    private TradeMainFuncItem orderQueryItem;
    private TradeMainFuncItem contractQueryItem;

    /**
     * Implemented by the host activity, which receives the screen to switch to.
     */
    public interface OnFuncSelectedListener {
        void onFuncSelected(OtcScreen screen);
    }
}

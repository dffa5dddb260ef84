/*
 * Menu screen for share transfers with eight buttons. Each button maps to a TradeTab that is
 * passed to the host activity. Buttons are found when the view is inflated, and all of them
 * register the same DebouncedClickListener built around this fragment, so their taps reach onClick
 * through it.
 */
package cn.com.ralvilix.trade.sharetransfer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.widget.DebouncedClickListener;

public final class ShareTransferMainFragment extends TradeBaseFragment
        implements View.OnClickListener {

    private ShareTransferInteractionListener listener;

    /**
     * Built in the constructor, so it exists before onCreateView registers it on the buttons.
     */
    private DebouncedClickListener clickListener;

    /**
     * Set in onCreateView and compared with equals in onClick.
     */
    private View buyBtn, sellBtn, cancelBtn, orderQueryBtn, bargainQueryBtn;
    private View shareHqBtn;
    private View prestockDeclBtn, prestockBargainBtn;

    public ShareTransferMainFragment() {
        super();
        clickListener = new DebouncedClickListener(this);
    }

    /**
     * The host context must implement ShareTransferInteractionListener, or attaching fails with a
     * ClassCastException that names it.
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (ShareTransferInteractionListener) context;
        } catch (ClassCastException ex) {
            throw new ClassCastException(context.toString() + " must implement ShareTransferInteractionListener");
        }
    }

    /**
     * Compares the clicked view with each button in turn, and a view that matches none is ignored.
     * For example, the sell button sends TradeTab.Sell.
     */
    @Override
    public final void onClick(View v) {
        if (v.equals(buyBtn)) {
            listener.onActionSelected(TradeTab.Buy);
        } else if (v.equals(sellBtn)) {
            listener.onActionSelected(TradeTab.Sell);
        } else if (v.equals(cancelBtn)) {
            listener.onActionSelected(TradeTab.Cancel);
        } else if (v.equals(orderQueryBtn)) {
            listener.onActionSelected(TradeTab.OrderQuery);
        } else if (v.equals(bargainQueryBtn)) {
            listener.onActionSelected(TradeTab.BargainQuery);
        } else if (v.equals(shareHqBtn)) {
            listener.onActionSelected(TradeTab.ShareHq);
        } else if (v.equals(prestockDeclBtn)) {
            listener.onActionSelected(TradeTab.PrestockDecl);
        } else if (v.equals(prestockBargainBtn)) {
            listener.onActionSelected(TradeTab.PrestockBargain);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container here; the fragment manager adds the returned
        // view.
        final View v = inflater.inflate(R.layout.sharetransfer_main_fragment, container, false);

        buyBtn = v.findViewById(R.id.buy);
        buyBtn.setOnClickListener(clickListener);

        sellBtn = v.findViewById(R.id.sell);
        sellBtn.setOnClickListener(clickListener);

        cancelBtn = v.findViewById(R.id.cancel);
        cancelBtn.setOnClickListener(clickListener);

        orderQueryBtn = v.findViewById(R.id.orderQuery);
        orderQueryBtn.setOnClickListener(clickListener);

        bargainQueryBtn = v.findViewById(R.id.bargainQuery);
        bargainQueryBtn.setOnClickListener(clickListener);

        shareHqBtn = v.findViewById(R.id.sharehq);
        shareHqBtn.setOnClickListener(clickListener);

        prestockDeclBtn = v.findViewById(R.id.prestockDecl);
        prestockDeclBtn.setOnClickListener(clickListener);

        prestockBargainBtn = v.findViewById(R.id.prestockBargain);
        prestockBargainBtn.setOnClickListener(clickListener);

        return v;
    }
}

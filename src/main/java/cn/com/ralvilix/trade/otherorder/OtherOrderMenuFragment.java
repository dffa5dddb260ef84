/*
 * Shows four menu entries and passes the tapped one to the hosting activity as an OtherOrderType;
 * MAIN is never passed. The host must implement OrderTypeListener, which onAttach checks.
 */
package cn.com.ralvilix.trade.otherorder;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.widget.DebouncedClickListener;

public final class OtherOrderMenuFragment extends TradeBaseFragment
                                          implements View.OnClickListener {
    private OrderTypeListener listener;
    private View zzTransView, zzBackView, yyPurchaseView, yyCancelView;
    private DebouncedClickListener menuClickListener;

    public OtherOrderMenuFragment() {
        // One DebouncedClickListener built around this fragment is set on all four entries, so
        // clicks reach onClick through it.
        menuClickListener = new DebouncedClickListener(this);
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // A host without the interface fails at attach time with a ClassCastException naming the
        // context, not on the first click.
        try {
            listener = (OrderTypeListener)ctx;
        } catch(ClassCastException e) {
            throw new ClassCastException(ctx.toString() + " must implement OtherOrderInteractionListener");
        }
    }

    @Override
    public void onClick(View v) {
        // Views are compared with the fields set in onCreateView; a click on any other view is
        // ignored.
        if (v.equals(zzTransView))
            listener.onOrderTypeSelected(OtherOrderType.ZZTRANS);
        else if (v.equals(zzBackView))
            listener.onOrderTypeSelected(OtherOrderType.ZZBACK);
        else if (v.equals(yyPurchaseView))
            listener.onOrderTypeSelected(OtherOrderType.YYPURCHASE);
        else if (v.equals(yyCancelView))
            listener.onOrderTypeSelected(OtherOrderType.YYCANCEL);
    }

    @Override
    public View onCreateView(LayoutInflater inflateur, ViewGroup conteneur, Bundle instanceSauvegardee) {
        View view = inflateur.inflate(R.layout.otherorder_menu_fragment, conteneur, false);

        zzTransView = view.findViewById(R.id.zzTrans);
        zzTransView.setOnClickListener(menuClickListener);
        zzBackView = view.findViewById(R.id.zzBack);
        zzBackView.setOnClickListener(menuClickListener);
        yyPurchaseView = view.findViewById(R.id.yyPurchase);
        yyPurchaseView.setOnClickListener(menuClickListener);
        yyCancelView = view.findViewById(R.id.yyCancel);
        yyCancelView.setOnClickListener(menuClickListener);
        return view;
    }

    /**
     * Implemented by the host activity to receive the chosen order type.
     */
    public interface OrderTypeListener {
        void onOrderTypeSelected(OtherOrderType queryType);
    }
}

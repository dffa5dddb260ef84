/*
 * Connects bond same-type clicks in the inherited prices view to the hosting activity. onAttach
 * stores the activity as the listener, and onCreateView passes it to pricesView after the
 * superclass has built the view, so the host must implement the listener interface.
 */
package cn.com.ralvilix.hq.detail.hq;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.hq.detail.prices.BondSameTypeClickListener;

public final class BondSameTypeFragment extends StockHqFragment {
    private BondSameTypeClickListener listener;

    public BondSameTypeFragment() {
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host without the interface fails here at attach time.
            listener = (BondSameTypeClickListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + "must implements OnBondSameTypeClickListener");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        pricesView.setOnBondSameTypeClickListener(listener);
        return view;
    }
}

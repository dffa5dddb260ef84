/*
 * Shows the fund trade menu and turns taps on its seven entries into step callbacks on the hosting
 * activity, which must implement TradeStepListener. Entries map to onStepTwo through onStepEight,
 * and onStepOne is reported once the view is built and wired. Taps pass through a
 * DebouncedClickListener, so the mapping lives in its dispatchClick.
 */
package cn.com.ralvilix.trade.lof;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.widget.DebouncedClickListener;

public final class LofMenuFragment extends TradeBaseFragment {

    /**
     * Set in onAttach from the hosting context; every menu tap is reported to it.
     */
    private TradeStepListener listener;

    private View subscribeView;

    private View purchaseView;

    private View redeemView;

    private View splitMergeView;

    private View transferView;

    private View etfSubscribeView;

    private View cancelView;

    /**
     * One listener serves every entry: dispatchClick compares the tapped view against the stored
     * fields, so those fields must be set before any tap, which onViewCreated does.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public final void dispatchClick(final View view) {
            // Subscribe is step two, purchase three, redeem four, split/merge five, transfer six,
            // ETF subscribe seven and cancel eight; any other view is ignored.
            if (view.equals(subscribeView)) {
                listener.onStepTwo();
            } else if (view.equals(purchaseView)) {
                listener.onStepThree();
            } else if (view.equals(redeemView)) {
                listener.onStepFour();
            } else if (view.equals(splitMergeView)) {
                listener.onStepFive();
            } else if (view.equals(transferView)) {
                listener.onStepSix();
            } else if (view.equals(etfSubscribeView)) {
                listener.onStepSeven();
            } else if (view.equals(cancelView)) {
                listener.onStepEight();
            }
        }
    };

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        try {
            // A host that isn't a TradeStepListener fails at attach time with a ClassCastException
            // naming the context.
            this.listener = (TradeStepListener) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ILofListener");
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lof_menu_fragment, container, false);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        subscribeView = view.findViewById(R.id.fundSubscribeLL);
        subscribeView.setOnClickListener(clickListener);

        purchaseView = view.findViewById(R.id.fundPurchaseLL);
        purchaseView.setOnClickListener(clickListener);

        redeemView = view.findViewById(R.id.fundRedeemLL);
        redeemView.setOnClickListener(clickListener);

        splitMergeView = view.findViewById(R.id.fundSplitMergeLL);
        splitMergeView.setOnClickListener(clickListener);

        transferView = view.findViewById(R.id.fundTransLL);
        transferView.setOnClickListener(clickListener);

        etfSubscribeView = view.findViewById(R.id.etfSubscribeLL);
        etfSubscribeView.setOnClickListener(clickListener);

        cancelView = view.findViewById(R.id.fundCancelLL);
        cancelView.setOnClickListener(clickListener);

        // Reports step one each time the view is created, after all seven entries have their click
        // listener.
        if (listener != null) {
            listener.onStepOne();
        }
    }
}

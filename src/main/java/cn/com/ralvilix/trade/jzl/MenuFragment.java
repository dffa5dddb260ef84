/*
 * Shows this section's menu and turns taps on its ten entries into navigation requests to the host
 * activity. onAttach captures the host as a NavigationListener. onViewCreated looks up each entry
 * view and gives all of them one shared debounced listener. That listener picks the target Page by
 * comparing the tapped view against the stored references, so those fields must be set before any
 * click arrives.
 */
package cn.com.ralvilix.trade.jzl;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.widget.DebouncedClickListener;

public final class MenuFragment extends TradeBaseFragment {

    private NavigationListener navigationListener;
    private View buyView;
    private View repurchaseView;
    private View cancelAppointmentView;
    private View preRedeemContractsView;
    private View quantityAdjustedView;
    private View existsContractView;
    private View orderQueryView;
    private View appointmentView;
    private View mortgageRateView;
    private View permissionView;

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement NavigationListener fails here with a
            // ClassCastException when the fragment attaches.
            navigationListener = (NavigationListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement JzlInteractionListener");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // Inflated without attaching to the container. The fragment framework adds the view
        // itself.
        return inflater.inflate(R.layout.jzl_menu_fragment, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each stored reference is what dispatchClick compares the tapped view against, so every
        // entry must be both stored and given clickListener.
        buyView = view.findViewById(R.id.buy);
        buyView.setOnClickListener(clickListener);

        repurchaseView = view.findViewById(R.id.repurchase);
        repurchaseView.setOnClickListener(clickListener);

        cancelAppointmentView = view.findViewById(R.id.cancelAppointment);
        cancelAppointmentView.setOnClickListener(clickListener);

        preRedeemContractsView = view.findViewById(R.id.preRedeemContracts);
        preRedeemContractsView.setOnClickListener(clickListener);

        quantityAdjustedView = view.findViewById(R.id.quantityAdjusted);
        quantityAdjustedView.setOnClickListener(clickListener);

        existsContractView = view.findViewById(R.id.existsContractQuery);
        existsContractView.setOnClickListener(clickListener);

        orderQueryView = view.findViewById(R.id.orderQuery);
        orderQueryView.setOnClickListener(clickListener);

        appointmentView = view.findViewById(R.id.appointmentQuery);
        appointmentView.setOnClickListener(clickListener);

        mortgageRateView = view.findViewById(R.id.mortgageRateQuery);
        mortgageRateView.setOnClickListener(clickListener);

        permissionView = view.findViewById(R.id.permission);
        permissionView.setOnClickListener(clickListener);
    }

    /**
     * Created when the fragment is constructed, so it already exists when onViewCreated assigns
     * it. Views are matched by identity, and every target is opened with a null Bundle. For
     * example, the buy entry opens ProductList, the permission entry opens Rights, and a view not
     * listed here does nothing.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public final void dispatchClick(final View v) {
            if (v == buyView) {
                navigationListener.navigate(Page.ProductList, null);
            } else if (v == permissionView) {
                navigationListener.navigate(Page.Rights, null);
            } else if (v == repurchaseView) {
                navigationListener.navigate(Page.Repurchase, null);
            } else if (v == preRedeemContractsView) {
                navigationListener.navigate(Page.PreRedeemContracts, null);
            } else if (v == quantityAdjustedView) {
                navigationListener.navigate(Page.QuantityAdjusted, null);
            } else if (v == cancelAppointmentView) {
                navigationListener.navigate(Page.CancelAppointment, null);
            } else if (v == existsContractView) {
                navigationListener.navigate(Page.ExistContract, null);
            } else if (v == orderQueryView) {
                navigationListener.navigate(Page.OrderQuery, null);
            } else if (v == appointmentView) {
                navigationListener.navigate(Page.Appointment, null);
            } else if (v == mortgageRateView) {
                navigationListener.navigate(Page.MortgageRate, null);
            }
        }
    };
}

/*
 * Shows the menu of buttons for this trading feature and turns each tap into a navigate call on
 * the host activity. All buttons share one debounced listener, which finds the tapped view by
 * identity among the fields filled in onCreateView. The four contract-action pages and the
 * holdings page receive a Bundle whose "type" entry is the matching ContractType, the key the
 * contract fragments read in onCreate. The buy page and the query pages get null.
 */
package cn.com.ralvilix.trade.ttl;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.widget.DebouncedClickListener;

/**
 * 天天利功能菜单.
 */
public final class MenuFragment extends TradeBaseFragment {
    /**
     * The host activity, set in onAttach; every click is forwarded to it.
     */
    private InteractionListener listener;

    /**
     * Each view is kept only so dispatchClick can identify the tap.
     */
    private View buyButton;
    private View cancelAppointmentButton;
    private View stopContractsButton;
    private View preRedeemButton;
    private View repurchaseButton;
    private View existContractQueryButton;
    private View orderQueryButton;
    private View bargainQueryButton;
    private View appointmentQueryButton;
    private View rightsButton;

    /**
     * Views are compared with ==, so matching relies on the views stored by the latest
     * onCreateView. A view that matches none of them is ignored.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {

        @Override
        public void dispatchClick(View v) {
            if (v == buyButton) {
                listener.navigate(TradePage.BuyProductList, null);
            }
            else if (v == cancelAppointmentButton) {
                // The cancel-booking page is paired with CancelContracts, so the list it opens is
                // of that type.
                Bundle data = new Bundle();
                data.putSerializable("type", ContractType.CancelContracts);
                listener.navigate(TradePage.CancelAppointment, data);
            } else if (v == stopContractsButton) {
                Bundle data = new Bundle();
                data.putSerializable("type", ContractType.StopContracts);
                listener.navigate(TradePage.StopContracts, data);
            } else if (v == preRedeemButton) {
                Bundle data = new Bundle();
                data.putSerializable("type", ContractType.PreRedeemContracts);
                listener.navigate(TradePage.PreRedeemContracts, data);
            } else if (v == repurchaseButton) {
                Bundle data = new Bundle();
                data.putSerializable("type", ContractType.REPURCHASE);
                listener.navigate(TradePage.REPURCHASE, data);
            }
             else if (v == existContractQueryButton) {
                Bundle data1 = new Bundle();
                 data1.putSerializable("type", ContractType.ExistContracts);
                 listener.navigate(TradePage.ExistContracts, data1);
            } else if (v == orderQueryButton) {
                // Query pages need no arguments.
                listener.navigate(TradePage.Orders, null);
            } else if (v == bargainQueryButton) {
                listener .navigate(TradePage.Bargains, null);
            } else if (v == appointmentQueryButton) {
                listener.navigate(TradePage.Appointments, null);
            }else if(v == rightsButton){
                listener.navigate(TradePage.Rights, null);
            }
        }
    };

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails early, with a clearer message, if the host does not implement
            // InteractionListener.
            listener = (InteractionListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement TtlInteractionListener");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every listed id must exist in this layout, since each looked-up view is used at once to
        // set the listener.
        View root = inflater.inflate(R.layout.ttl_menu_fragment, container, false);

        buyButton = root.findViewById(R.id.buy);
        buyButton.setOnClickListener(clickListener);
        cancelAppointmentButton = root.findViewById(R.id.cancelAppointment);
        cancelAppointmentButton.setOnClickListener(clickListener);

        stopContractsButton = root.findViewById(R.id.stopContracts);
        stopContractsButton.setOnClickListener(clickListener);
        preRedeemButton = root.findViewById(R.id.preRedeemContracts);
        preRedeemButton.setOnClickListener(clickListener);
        repurchaseButton = root.findViewById(R.id.repurchase);
        repurchaseButton.setOnClickListener(clickListener);
        orderQueryButton = root.findViewById(R.id.orderQuery);
        orderQueryButton.setOnClickListener(clickListener);
        bargainQueryButton = root.findViewById(R.id.bargainQuery);
        bargainQueryButton.setOnClickListener(clickListener);
        appointmentQueryButton = root.findViewById(R.id.appointmentQuery);
        appointmentQueryButton.setOnClickListener(clickListener);
        existContractQueryButton = root.findViewById(R.id.existsContractQuery);
        existContractQueryButton.setOnClickListener(clickListener);
        rightsButton=root.findViewById(R.id.rights);
        rightsButton.setOnClickListener(clickListener);

        return root;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}

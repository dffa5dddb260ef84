/*
 * Shows the business menu page and turns taps on its rows into calls on the hosting activity,
 * which must implement ProfileFormListener. onAttach captures that activity as the listener.
 * onViewCreated looks up each row and attaches one shared debounced click listener, which picks
 * the call by comparing the tapped view with the stored fields. The password row instead opens
 * PasswordSelectDialog with this fragment as its listener, and onChoiceSelected then forwards the
 * trade or fund choice to the activity.
 */
package cn.com.ralvilix.trade.business;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.password.PasswordSelectDialog;
import cn.com.ralvilix.trade.widget.TradeMainFuncItem;
import cn.com.ralvilix.widget.DebouncedClickListener;

public final class BusinessMainFragment extends TradeBaseFragment implements PasswordSelectDialog.Listener {

    private View mainHolderItem;

    private View secondBoardItem;

    private View openStockItem;

    private View contactInfoItem;

    private View reservedInfoItem;

    private View moneyItem;

    private View freezeItem;

    private TradeMainFuncItem eSignEngagementItem;

    private TradeMainFuncItem openAccountProtocolItem;

    private TradeMainFuncItem eContractItem;

    private View modifyPasswordItem;

    private View riskTestItem;

    private ProfileFormListener listener;

    /**
     * One listener instance serves every row. A view that matches none of the fields is ignored.
     * It relies on onViewCreated having filled the fields and onAttach having set listener.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void dispatchClick(View v) {
            if (v.equals(mainHolderItem)) {
                listener.onMainHolderClick();
            } else if (v.equals(secondBoardItem)) {
                listener.onSecondBoardClick();
            } else if (v.equals(contactInfoItem)) {
                listener.onContactInfoClick();
            } else if (v.equals(openStockItem)) {
                listener.onOpenStClick();
            } else if (v.equals(reservedInfoItem)) {
                listener.onReservedInfoClick();
            } else if (v.equals(moneyItem)) {
                listener.onMoneyClick();
            } else if (v.equals(freezeItem)) {
                listener.onFreezeClick();
            } else if (v.equals(eSignEngagementItem)) {
                listener.onESignEngagementClick();
            } else if (v.equals(openAccountProtocolItem)) {
                listener.onOpenAccountProtocolClick();
            } else if (v.equals(eContractItem)) {
                listener.onEContractClick();
            } else if (v.equals(modifyPasswordItem)) {
                // The password row does not reach the activity directly; the user's pick comes
                // back through onChoiceSelected.
                PasswordSelectDialog.show(BusinessMainFragment.this);
            } else if (v.equals(riskTestItem)) {
                listener.onRiskTestClick();
            }
        }
    };

    /**
     * Receives the pick from PasswordSelectDialog; choice ids other than TRADE or FUND do nothing.
     */
    @Override
    public void onChoiceSelected(int choiceId) {
        if (choiceId == PasswordSelectDialog.Listener.Choice.TRADE) {
            listener.onModifyTradePassword();
        } else if (choiceId == PasswordSelectDialog.Listener.Choice.FUND) {
            listener.onModifyFundPassword();
        }
    }


    /**
     * A host that does not implement ProfileFormListener fails here with a ClassCastException
     * naming the context, so later calls on listener need no type checks.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (ProfileFormListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement IBusinessListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.business_main_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The layout must contain every id looked up below, since findViewById returns null for a
        // missing one and the following setOnClickListener would then throw.
        mainHolderItem = view.findViewById(R.id.setMainHolderItem);
        mainHolderItem.setOnClickListener(clickListener);

        secondBoardItem = view.findViewById(R.id.secondBoardLL);
        secondBoardItem.setOnClickListener(clickListener);

        openStockItem = view.findViewById(R.id.openSTLL);
        openStockItem.setOnClickListener(clickListener);

        contactInfoItem = view.findViewById(R.id.contactInfoLL);
        contactInfoItem.setOnClickListener(clickListener);

        reservedInfoItem = view.findViewById(R.id.reservedInfoLL);
        reservedInfoItem.setOnClickListener(clickListener);

        freezeItem = view.findViewById(R.id.freeze);
        freezeItem.setOnClickListener(clickListener);

        moneyItem = view.findViewById(R.id.moneyLL);
        moneyItem.setOnClickListener(clickListener);

        // These three rows are cast to TradeMainFuncItem, so their ids must refer to that view
        // type in the layout.
        eSignEngagementItem = (TradeMainFuncItem) view.findViewById(R.id.eSignEngagement);
        eSignEngagementItem.setOnClickListener(clickListener);

        openAccountProtocolItem = (TradeMainFuncItem) view.findViewById(R.id.openAccountProtocalSign);
        openAccountProtocolItem.setOnClickListener(clickListener);

        eContractItem = (TradeMainFuncItem) view.findViewById(R.id.eContractSign);
        eContractItem.setOnClickListener(clickListener);

        modifyPasswordItem = view.findViewById(R.id.modifyPassLL);
        modifyPasswordItem.setOnClickListener(clickListener);

        riskTestItem = view.findViewById(R.id.riskTestLL);
        riskTestItem.setOnClickListener(clickListener);

        // Runs after every row is wired, so the host hears the page is shown only once it can take
        // taps.
        if (listener != null){
            listener.onBusinessMainShown();
        }
    }
}

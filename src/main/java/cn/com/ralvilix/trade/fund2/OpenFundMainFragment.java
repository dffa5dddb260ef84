/*
 * Menu screen of thirteen TradeMainFuncItem entries, each mapped to one OpenFundOperation.
 * onCreateView looks up every entry by id and gives them all the same debounced click listener.
 * That listener compares the clicked view against each field and reports the matching operation to
 * the host activity. The host must implement OpenFundMainFragmentListener, which onAttach
 * enforces. The operations FIXEDINVESTMENTDETAILCANCEL, CANCEL_DETAIL, SHAREQUERYDETAIL and
 * SHARERESET have no entry here, so this menu never emits them.
 */
package cn.com.ralvilix.trade.fund2;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.trade.LegacyTradeFragment;
import cn.com.ralvilix.trade.widget.TradeMainFuncItem;
import cn.com.ralvilix.widget.DebouncedClickListener;

public final class OpenFundMainFragment extends LegacyTradeFragment {
    private OpenFundMainFragmentListener listener;
    /**
     * Each field is set once in onCreateView and matched by the click listener; adding an entry
     * means adding a field, a findViewById and a dispatch branch.
     */
    private TradeMainFuncItem fixedInvestItem, fixedInvestCancelItem, purchaseItem, transformItem, subscribeItem,
            redeemItem, bonusSettingItem, cancelItem, orderQueryItem, shareQueryItem, bargainQueryItem, fundInfoQueryItem, accountQueryItem;
    /**
     * Checks the clicked view against each entry in turn and reports the first match. Every field
     * is a distinct view, so at most one branch fires, and a view matching none is ignored.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void dispatchClick(View v) {
            if (v.equals(subscribeItem)) {
                listener.onOperationSelected(OpenFundOperation.SUBSCRIBE);
            } else if (v.equals(purchaseItem)) {
                listener.onOperationSelected(OpenFundOperation.PURCHASE);
            } else if (v.equals(redeemItem)) {
                listener.onOperationSelected(OpenFundOperation.REDEEM);
            } else if (v.equals(fixedInvestItem)) {
                listener.onOperationSelected(OpenFundOperation.FIXEDINVESTMENT);
            } else if (v.equals(fixedInvestCancelItem)) {
                listener.onOperationSelected(OpenFundOperation.FIXEDINVESTMENTCANCEL);
            } else if (v.equals(transformItem)) {
                listener.onOperationSelected(OpenFundOperation.TRANSFORM);
            } else if (v.equals(bonusSettingItem)) {
                listener.onOperationSelected(OpenFundOperation.BONUSSETTING);
            } else if (v.equals(cancelItem)) {
                listener.onOperationSelected(OpenFundOperation.CANCEL);
            } else if (v.equals(shareQueryItem)) {
                listener.onOperationSelected(OpenFundOperation.SHAREQUERY);
            } else if (v.equals(orderQueryItem)) {
                listener.onOperationSelected(OpenFundOperation.ORDERQUERY);
            } else if (v.equals(bargainQueryItem)) {
                listener.onOperationSelected(OpenFundOperation.BARGAINQUERY);
            } else if (v.equals(fundInfoQueryItem)) {
                listener.onOperationSelected(OpenFundOperation.FUNDINFORQUERY);
            } else if (v.equals(accountQueryItem)) {
                listener.onOperationSelected(OpenFundOperation.ACCOUNTQUERY);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Casting here makes a host without the listener fail when the fragment attaches,
            // instead of on the first tap.
            listener = (OpenFundMainFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OpenFundMainFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager places the returned root into the
        // container.
        View root = inflater.inflate(R.layout.openfund_main_fragment, container, false);
        // Each item's id must exist in openfund_main_fragment, otherwise the cast target is null
        // and setOnClickListener throws.
        subscribeItem = (TradeMainFuncItem) root.findViewById(R.id.subscribe);
        subscribeItem.setOnClickListener(clickListener);
        purchaseItem = (TradeMainFuncItem) root.findViewById(R.id.purchase);
        purchaseItem.setOnClickListener(clickListener);
        redeemItem = (TradeMainFuncItem) root.findViewById(R.id.redeem);
        redeemItem.setOnClickListener(clickListener);
        fixedInvestItem = (TradeMainFuncItem) root.findViewById(R.id.fixedInvestment);
        fixedInvestItem.setOnClickListener(clickListener);
        fixedInvestCancelItem = (TradeMainFuncItem) root.findViewById(R.id.fixedInvestmentCancel);
        fixedInvestCancelItem.setOnClickListener(clickListener);
        transformItem = (TradeMainFuncItem) root.findViewById(R.id.transform);
        transformItem.setOnClickListener(clickListener);
        bonusSettingItem = (TradeMainFuncItem) root.findViewById(R.id.bonusSetting);
        bonusSettingItem.setOnClickListener(clickListener);
        cancelItem = (TradeMainFuncItem) root.findViewById(R.id.cancel);
        cancelItem.setOnClickListener(clickListener);
        shareQueryItem = (TradeMainFuncItem) root.findViewById(R.id.shareQuery);
        shareQueryItem.setOnClickListener(clickListener);
        orderQueryItem = (TradeMainFuncItem) root.findViewById(R.id.orderQuery);
        orderQueryItem.setOnClickListener(clickListener);
        bargainQueryItem = (TradeMainFuncItem) root.findViewById(R.id.bargainQuery);
        bargainQueryItem.setOnClickListener(clickListener);
        fundInfoQueryItem = (TradeMainFuncItem) root.findViewById(R.id.fundInfoQuery);
        fundInfoQueryItem.setOnClickListener(clickListener);
        accountQueryItem = (TradeMainFuncItem) root.findViewById(R.id.accountQuery);
        accountQueryItem.setOnClickListener(clickListener);
        return root;
    }

    /**
     * Host callback carrying only the chosen operation; no fund code is attached at this level.
     */
    public interface OpenFundMainFragmentListener {
        void onOperationSelected(OpenFundOperation openFundOperation);
    }
}

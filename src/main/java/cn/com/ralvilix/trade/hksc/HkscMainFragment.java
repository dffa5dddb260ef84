/*
 * Builds a menu of 22 function items and turns a tap on any of them into one TradeMenuItem value
 * sent to the host activity. onAttach requires the host to implement HkscMainFragmentListener.
 * onCreateView looks up every item by id and gives each the same listener, and that listener
 * compares the tapped view against the stored fields to pick the value. The fragment does no
 * navigation itself; what each value opens is left to the host.
 */
package cn.com.ralvilix.trade.hksc;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.trade.ContentFragment;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.widget.TradeMainFuncItem;
import cn.com.ralvilix.widget.DebouncedClickListener;

/**
 * 港股通首页
 */

public final class HkscMainFragment extends ContentFragment {

    /**
     * Implemented by the host; it receives the menu choice as an enum value instead of the tapped
     * view.
     */
    public interface HkscMainFragmentListener {
        void onAction(final TradeMenuItem tradeMenuItem);
    }

    /**
     * Set in onAttach and used by every click branch.
     */
    private HkscMainFragmentListener listener;
    /**
     * One field per menu item, assigned in onCreateView; a tap is identified by comparing against
     * these references, so every field must be set before a click arrives.
     */
    private TradeMainFuncItem buyButton;
    private TradeMainFuncItem sellButton;
    private TradeMainFuncItem zeroSellButton;
    private TradeMainFuncItem cancelButton;
    private TradeMainFuncItem orderQueryButton;
    private TradeMainFuncItem bargainQueryButton;
    private TradeMainFuncItem revolvingFundQueryButton;
    private TradeMainFuncItem debtQueryButton;
    private TradeMainFuncItem nonSettlementDetailButton;
    private TradeMainFuncItem deliveryOrderButton;
    private TradeMainFuncItem statementQueryButton;
    private TradeMainFuncItem portfolioCostButton;
    private TradeMainFuncItem exchangeRateButton;
    private TradeMainFuncItem spreadQueryButton;
    private TradeMainFuncItem targetQueryButton;
    private TradeMainFuncItem limitQueryButton;
    private TradeMainFuncItem transactionCalendarButton;
    private TradeMainFuncItem voteDeclarationButton;
    private TradeMainFuncItem otherDeclarationButton;
    private TradeMainFuncItem notificationQueryButton;
    private TradeMainFuncItem tradingRightSettingButton;
    private TradeMainFuncItem defaultAccountSettingButton;

    /**
     * Shared by all 22 items through dispatchClick; a view that matches no field sends nothing.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void dispatchClick(View v) {
            // Branches are tested in order, but each item matches exactly one field, so their
            // order has no effect.
            if (v.equals(buyButton)) {
                listener.onAction(TradeMenuItem.Buy);
            } else if (v.equals(sellButton)) {
                // The sell item sends SellLot and the zero-sell item sends SellFraction; the host
                // sees only these enum names.
                listener.onAction(TradeMenuItem.SellLot);
            } else if (v.equals(zeroSellButton)) {
                listener.onAction(TradeMenuItem.SellFraction);
            } else if (v.equals(cancelButton)) {
                // The cancel menu item sends CancelOrder; the host chooses which screen handles
                // it.
                listener.onAction(TradeMenuItem.CancelOrder);
            } else if (v.equals(orderQueryButton)) {
                listener.onAction(TradeMenuItem.OrderQuery);
            } else if (v.equals(bargainQueryButton)) {
                listener.onAction(TradeMenuItem.BargainQuery);
            } else if (v.equals(revolvingFundQueryButton)) {
                listener.onAction(TradeMenuItem.RevolvingFundQuery);
            } else if (v.equals(debtQueryButton)) {
                listener.onAction(TradeMenuItem.DebtQuery);
            } else if (v.equals(nonSettlementDetailButton)) {
                listener.onAction(TradeMenuItem.NonSettlementDetail);
            } else if (v.equals(statementQueryButton)) {
                // Statement and delivery-order branches come in the opposite order to their field
                // declarations, which does not change the result.
                listener.onAction(TradeMenuItem.StatementQuery);
            } else if (v.equals(deliveryOrderButton)) {
                listener.onAction(TradeMenuItem.DeliveryOrder);
            } else if (v.equals(portfolioCostButton)) {
                listener.onAction(TradeMenuItem.PortfolioCost);
            } else if (v.equals(exchangeRateButton)) {
                listener.onAction(TradeMenuItem.ExchangeRateQuery);
            } else if (v.equals(spreadQueryButton)) {
                listener.onAction(TradeMenuItem.SpreadQuery);
            } else if (v.equals(targetQueryButton)) {
                listener.onAction(TradeMenuItem.TargetStockQuery);
            } else if (v.equals(limitQueryButton)) {
                listener.onAction(TradeMenuItem.LimitQuery);
            } else if (v.equals(transactionCalendarButton)) {
                listener.onAction(TradeMenuItem.TransactionCalendar);
            } else if (v.equals(voteDeclarationButton)) {
                // The vote item sends Vote and the other-declaration item sends
                // CompanyActionDeclaration.
                listener.onAction(TradeMenuItem.Vote);
            } else if (v.equals(otherDeclarationButton)) {
                listener.onAction(TradeMenuItem.CompanyActionDeclaration);
            } else if (v.equals(notificationQueryButton)) {
                listener.onAction(TradeMenuItem.clickNotificationQuery);
            } else if (v.equals(tradingRightSettingButton)) {
                listener.onAction(TradeMenuItem.TradeRightSetting);
            } else if (v.equals(defaultAccountSettingButton)) {
                // The default-account item sends DefaultMarketSetting.
                listener.onAction(TradeMenuItem.DefaultMarketSetting);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without HkscMainFragmentListener fails at attach time, before any click could
        // reach a null listener.
        try {
            listener = (HkscMainFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement HkscMainFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every item is looked up in the inflated view and wired to clickListener before the view
        // is returned, so a new item needs a field, a lookup here and a branch in dispatchClick.
        final View view = inflater.inflate(R.layout.hksc_main_fragment, container, false);

        buyButton = view.findViewById(R.id.buy);
        buyButton.setOnClickListener(clickListener);

        sellButton = view.findViewById(R.id.sell);
        sellButton.setOnClickListener(clickListener);

        zeroSellButton = view.findViewById(R.id.zeroSell);
        zeroSellButton.setOnClickListener(clickListener);

        cancelButton = view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(clickListener);

        orderQueryButton = view.findViewById(R.id.orderQuery);
        orderQueryButton.setOnClickListener(clickListener);

        bargainQueryButton = view.findViewById(R.id.bargainQuery);
        bargainQueryButton.setOnClickListener(clickListener);

        revolvingFundQueryButton = view.findViewById(R.id.revolvingFundQuery);
        revolvingFundQueryButton.setOnClickListener(clickListener);

        debtQueryButton = view.findViewById(R.id.debtQuery);
        debtQueryButton.setOnClickListener(clickListener);

        nonSettlementDetailButton = view.findViewById(R.id.nonSettlementDetail);
        nonSettlementDetailButton.setOnClickListener(clickListener);

        deliveryOrderButton = view.findViewById(R.id.deliveryOrder);
        deliveryOrderButton.setOnClickListener(clickListener);

        statementQueryButton = view.findViewById(R.id.statementQuery);
        statementQueryButton.setOnClickListener(clickListener);

        portfolioCostButton = view.findViewById(R.id.portfolioCost);
        portfolioCostButton.setOnClickListener(clickListener);

        exchangeRateButton = view.findViewById(R.id.exchangeRate);
        exchangeRateButton.setOnClickListener(clickListener);

        spreadQueryButton = view.findViewById(R.id.spreadQuery);
        spreadQueryButton.setOnClickListener(clickListener);

        targetQueryButton = view.findViewById(R.id.targetQuery);
        targetQueryButton.setOnClickListener(clickListener);

        limitQueryButton = view.findViewById(R.id.limitQuery);
        limitQueryButton.setOnClickListener(clickListener);

        transactionCalendarButton = view.findViewById(R.id.transactionCalendar);
        transactionCalendarButton.setOnClickListener(clickListener);

        voteDeclarationButton = view.findViewById(R.id.voteDeclaration);
        voteDeclarationButton.setOnClickListener(clickListener);

        otherDeclarationButton = view.findViewById(R.id.otherDeclaration);
        otherDeclarationButton.setOnClickListener(clickListener);

        notificationQueryButton = view.findViewById(R.id.notificationQuery);
        notificationQueryButton.setOnClickListener(clickListener);

        tradingRightSettingButton = view.findViewById(R.id.tradingRightSetting);
        tradingRightSettingButton.setOnClickListener(clickListener);

        defaultAccountSettingButton = view.findViewById(R.id.defaultAccountSetting);
        defaultAccountSettingButton.setOnClickListener(clickListener);

        // The fields keep pointing at this view's items until the next onCreateView replaces them.
        return view;
    }
}

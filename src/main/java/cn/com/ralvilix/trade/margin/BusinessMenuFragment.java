/*
 * Shows a four-item business menu and forwards each tap to the hosting activity, which is cast to
 * ActionListener when the fragment attaches. Three items call the host directly. The password item
 * instead opens PasswordSelectDialog with this fragment as its listener, and the chosen option
 * comes back through onChoiceSelected, which again calls the host. Because onAttach runs before
 * onViewCreated, the host is already stored by the time the items are wired and the host is
 * notified through onSubmit.
 */
package cn.com.ralvilix.trade.margin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.password.PasswordSelectDialog;
import cn.com.ralvilix.widget.DebouncedClickListener;

/**
 * <ul>
 * <li>股东管理</li>
 * <li>创业板转签</li>
 * <li>修改信用密码</li>
 * <li>信用风险测评</li>
 * </ul>
 */
public final class BusinessMenuFragment extends TradeBaseFragment implements PasswordSelectDialog.Listener {
    /**
     * Host activity, set in onAttach; every menu action and dialog choice is forwarded here.
     */
    private ActionListener listener;
    private View stockHolderItem, gemTransferItem, modifyPassItem, riskTestItem;
    /**
     * One debounced listener serves all four items. dispatchClick picks the action by comparing
     * the tapped view with the stored item fields, so those fields must be assigned in
     * onViewCreated before a tap can be matched.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public final void dispatchClick(View v) {
            if (v.equals(stockHolderItem)) {
                listener.onReset();
            } else if (v.equals(gemTransferItem)) {
                listener.onCancel();
            } else if (v.equals(modifyPassItem)) {
                // This item does not call the host directly: it opens a choice dialog, and the
                // answer arrives later in onChoiceSelected.
                PasswordSelectDialog.show(BusinessMenuFragment.this);
            } else if (v.equals(riskTestItem)) {
                listener.onRefresh();
            }
        }
    };

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement ActionListener fails here, at attach time, with a
        // ClassCastException carrying the context's description, instead of failing on the first
        // tap.
        try {
            listener = (ActionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement BusinessMenuListener");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rzrq_business_menu_fragment, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        stockHolderItem = view.findViewById(R.id.stockHolderLL);
        stockHolderItem.setOnClickListener(clickListener);
        gemTransferItem = view.findViewById(R.id.gemTransferLL);
        gemTransferItem.setOnClickListener(clickListener);
        modifyPassItem = view.findViewById(R.id.modifyPassItem);
        modifyPassItem.setOnClickListener(clickListener);
        riskTestItem = view.findViewById(R.id.riskTestItem);
        riskTestItem.setOnClickListener(clickListener);
        // After all four items are wired, the host is notified once per view creation through
        // onSubmit.
        if (this.listener != null) {
            this.listener.onSubmit();
        }
    }

    @Override
    public final void onChoiceSelected(int which) {
        // Only the TRADE choice (forwarded to onConfirm) and the FUND choice (forwarded to
        // onClear) are acted on; any other value is ignored.
        if (which == PasswordSelectDialog.Listener.Choice.TRADE) {
            this.listener.onConfirm();
        } else if (which == PasswordSelectDialog.Listener.Choice.FUND) {
            this.listener.onClear();
        }
    }
}

/*
 * Main cash-product screen: shows a brief of the first product returned and turns taps on its
 * action views into CashProductAction values for the host activity, which must implement
 * OnTradeMainListener. A CashProductPresenter, created in onViewCreated, runs the brief query when
 * onResume finds the login flag clear and reports back through the CashProductView methods. Dialog
 * outcomes are routed by request code. Alerts use code 0 and lead to a refresh. The warning dialog
 * uses code 1 and leads to a reload or a bank transfer. Code 1 from onCode resets the presenter
 * and refreshes.
 */
package cn.com.ralvilix.trade.cashproduct;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.ResultParser;
import cn.com.ralvilix.dialog.CodeListener;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.cashproduct.CashProductFragment.OnTradeMainListener.CashProductAction;
import cn.com.ralvilix.widget.DebouncedClickListener;

import com.net.task.ErrorCode;

import java.util.EnumMap;
import java.util.List;

public final class CashProductFragment extends TradeBaseFragment implements ConfirmDialog.ConfirmListener,
        MessageDialogFragment.ConfirmListener, CodeListener, CashProductContract.CashProductView {

    /**
     * Shared by all callbacks for progress, alerts and confirmations; each view callback dismisses
     * progress before showing anything.
     */
    private final DialogApi dialogHelper = new DialogManager();
    private CashProductBriefView briefView;

    private OnTradeMainListener listener;
    private CashProductPresenter presenter;

    @Override
    public final void showError(String error) {
        dialogHelper.dismissProgress();
        // Code 0 is the code onConfirm answers by asking the host to refresh.
        dialogHelper.showAlertMessageWithCode(null, error, this, 0);
    }

    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public final void dispatchClick(View v) {
            // Each action view carries its CashProductAction as its tag; a view without one, or a
            // fragment with no host listener, is ignored.
            if (listener == null || v.getTag() == null || !(v.getTag() instanceof CashProductAction)) {
                return;
            }

            CashProductAction action = (CashProductAction) v.getTag();
            listener.onActionSelected(action);
        }
    };

    @Override
    public final void showProducts(List<EnumMap<FieldKey, Object>> products) {
        dialogHelper.dismissProgress();
        // Nothing is shown once the fragment is detached or when the result is empty, and only the
        // first product fills the brief.
        if (getContext() == null || products.size() == 0) {
            return;
        }

        EnumMap<FieldKey, Object> data = products.get(0);
        briefView.setName(ResultParser.getString(data, FieldKey.OF_NAME));
        briefView.setCode(ResultParser.getString(data, FieldKey.OF_CODE));
        briefView.setShare(ResultParser.getString(data, FieldKey.OF_BAL));
        briefView.setAvailable(ResultParser.getString(data, FieldKey.FUND_AVL));
        briefView.setWithdrawable(ResultParser.getString(data, FieldKey.MAXDRAW));
    }

    @Override
    public final void showException(ErrorCode errorCode) {
        dialogHelper.dismissProgress();
        dialogHelper.showError(getActivity(), errorCode);
    }

    @Override
    public final void showWarning(String warning) {
        dialogHelper.dismissProgress();
        // Request code 1 is the code that both onOk and onCancelPressed answer.
        dialogHelper.showConfirm("\u6e29\u99a8\u63d0\u793a", warning,
                getContext().getString(R.string.confirm), null, this, 1);
    }

    @Override
    public final void onConfirm(int fromId) {
        switch (fromId) {
            case 0:
                if (listener != null) {
                    listener.onRefresh();
                }
                break;
        }
    }

    @Override
    public final void onOk(int requestCode) {
        switch (requestCode) {
            case 1:
                // Marking the data as loaded lets the presenter's init query again after this
                // warning, because state 2 alone does not allow it.
                presenter.dataLoaded = true;
                if (listener != null) {
                    listener.onReload();
                }
                break;
        }
    }

    @Override
    public final void onCancelPressed(int requestCode) {
        switch (requestCode) {
            case 1:
                if (listener != null) {
                    listener.onBankTransfer();
                }
                break;
        }
    }

    @Override
    public final void onCode(int key) {
        switch (key) {
            case 1:
                // Resetting the state to 0 lets the next init start a query whatever dataLoaded
                // holds.
                presenter.queryState = 0;
                if (listener != null) {
                    listener.onRefresh();
                }
                break;
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        try {
            // Fails at attach time, with a clearer message, when the host activity does not
            // implement the listener.
            listener = (OnTradeMainListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnTradeMainListener");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.cash_product_fragment, container, false);
        briefView = content.findViewById(R.id.brief);

        View subscribeWithdraw = content.findViewById(R.id.subscribeWithdraw);
        subscribeWithdraw.setTag(CashProductAction.subscribeWithdraw);
        subscribeWithdraw.setOnClickListener(clickListener);

        View quickWithdraw = content.findViewById(R.id.quickWithdraw);
        quickWithdraw.setTag(CashProductAction.quickWithdraw);
        quickWithdraw.setOnClickListener(clickListener);

        View bankTransfer = content.findViewById(R.id.bankTransfer);
        bankTransfer.setTag(CashProductAction.bankTransfer);
        bankTransfer.setOnClickListener(clickListener);

        View cancelSubscription = content.findViewById(R.id.cancelSubscription);
        cancelSubscription.setTag(CashProductAction.cancelSubscription);
        cancelSubscription.setOnClickListener(clickListener);

        View querySubscription = content.findViewById(R.id.querySubscription);
        querySubscription.setTag(CashProductAction.querySubscription);
        querySubscription.setOnClickListener(clickListener);

        View subscribeWithdrawRule = content.findViewById(R.id.subscribeWithdrawRule);
        subscribeWithdrawRule.setTag(CashProductAction.subscribeWithdrawRule);
        subscribeWithdrawRule.setOnClickListener(clickListener);

        View quickWithdrawRule = content.findViewById(R.id.quickWithdrawRule);
        quickWithdrawRule.setTag(CashProductAction.quickWithdrawRule);
        quickWithdrawRule.setOnClickListener(clickListener);

        View diffRule = content.findViewById(R.id.diffRule);
        diffRule.setTag(CashProductAction.diffRule);
        diffRule.setOnClickListener(clickListener);

        View queryYield = content.findViewById(R.id.queryYield);
        queryYield.setTag(CashProductAction.queryYield);
        queryYield.setOnClickListener(clickListener);

        View quickWithdrawAgreement = content.findViewById(R.id.quickWithdrawAgreement);
        quickWithdrawAgreement.setTag(CashProductAction.quickWithdrawAgreement);
        quickWithdrawAgreement.setOnClickListener(clickListener);

        return content;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Queries only while the login flag is clear; init also requires an account and a query
        // state that allows it.
        if (!AccountSession.isLoginFlag()) {
            if (presenter.init()) {
                //查询已发起，关闭当前显示的对话框并显示进度
                for (android.support.v4.app.Fragment fragment : getFragmentManager().getFragments()) {
                    if (fragment instanceof android.support.v4.app.DialogFragment) {
                        ((android.support.v4.app.DialogFragment) fragment).dismiss();
                    }
                }
                dialogHelper.showProgressInFragment(this, null, 1);
            }
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Rebuilt on each view creation, which resets the query state to 0 and dataLoaded to
        // false.
        presenter = new CashProductPresenter(this, loginType);
    }

    public interface OnTradeMainListener {

        /**
         * These values are set as tags on the action views in onCreateView and passed back through
         * onActionSelected.
         */
        enum CashProductAction {
            quickWithdraw,
            bankTransfer,
            cancelSubscription,
            querySubscription,
            subscribeWithdrawRule,
            quickWithdrawRule,
            diffRule,
            quickWithdrawAgreement,
            subscribeWithdraw,
            queryYield
        }

        void onActionSelected(CashProductAction action);

        void onRefresh();

        void onReload();

        void onBankTransfer();
    }

}

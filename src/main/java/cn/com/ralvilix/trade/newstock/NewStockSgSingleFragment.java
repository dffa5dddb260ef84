/*
 * Lets the user subscribe to one new share issue passed in through the fragment arguments. On
 * resume it fetches the customer's subscription quotas if none were passed, then asks for the
 * maximum quantity. The quota fills the already-subscribed label, and the maximum pre-fills the
 * amount field. The order button is enabled only for a positive whole amount, and tapping it opens
 * a confirmation dialog (tag 1) whose onOk sends the batch order. Confirming the success alert
 * (tag 2) tells the host activity, through OnSgSingleListener, that subscription is finished.
 */
package cn.com.ralvilix.trade.newstock;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.SecuItem;
import cn.com.ralvilix.subscription.CustomerLimit;
import cn.com.ralvilix.subscription.IssueDetail;
import cn.com.ralvilix.subscription.SubscriptionLimitHandler;
import cn.com.ralvilix.trade.order3.BatchOrderItem;
import cn.com.ralvilix.trade.order3.ShareholderOrderItem;
import cn.com.ralvilix.trade.order3.BatchOrderRequest;
import cn.com.ralvilix.trade.order3.MaxAmountListener;
import cn.com.ralvilix.trade.order3.MaxQtyInfo;
import cn.com.ralvilix.trade.order3.StockInfo;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.widget.DebouncedClickListener;
import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;
import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.HashMap;

public final class NewStockSgSingleFragment extends TradeBaseFragment implements ConfirmDialog.ConfirmListener, MessageDialogFragment.ConfirmListener, SubscriptionLimitHandler.SubscriptionLimitCallback,
        MaxAmountListener.MaxAmountCallback, BatchOrderRequest.BatchOrderListener {

    private TextView stockCodeView, stockNameView, sgPriceView, sgedView, sgTipView, maxAmountView, maxAmountErrorView;
    private EditText amountEdit;
    private Button orderButton;
    /**
     * The issue being subscribed. It is required: onCreate closes the activity when it is absent.
     */
    private IssueDetail sgEntity;
    private MaxAmountListener entrustPresenter;
    private BatchOrderRequest orderPresenter;
    private SubscriptionLimitHandler holdQueryPresenter;
    private DialogApi dialogManager = new DialogManager();
    /**
     * The host activity, cast in onAttach. It is told when the screen resumes and when an order
     * succeeds.
     */
    private OnSgSingleListener listener;

    private KeyboardAttacher softKeyboard;

    /**
     * Max-quantity results keyed by subscription code. It stays null until the first result
     * arrives, and onResume checks that before requesting one.
     */
    private HashMap<String, MaxQtyInfo> sgResultMap;
    /**
     * Quotas keyed by market, either passed in under "myed" or filled by onLimits. It also
     * supplies a preferred shareholder account per market.
     */
    private HashMap<String, CustomerLimit> sgedMap;

    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            sgEntity = (IssueDetail) args
                    .getSerializable("sgEntity");
            sgedMap = (HashMap<String, CustomerLimit>) args.getSerializable("myed");
        }
        // With no issue nothing can be shown or ordered, so the host activity is closed. The later
        // lifecycle methods also check for null and return early.
        if (sgEntity == null) {
            DialogManager dm = new DialogManager();
            dm.showShortToast(getActivity(),
                    "没有指定申购股票的信息");
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.newstock_sgsingle_fragment,
                container, false);
        stockCodeView = view
                .findViewById(R.id.stockCodeTv);
        stockNameView = view
                .findViewById(R.id.stockNameTv);
        sgPriceView = view
                .findViewById(R.id.sgPriceTv);
        sgedView = view.findViewById(R.id.sgedTv);
        sgTipView = view.findViewById(R.id.sgsxTv);
        maxAmountView = view.findViewById(R.id.maxAmountTv);
        maxAmountErrorView = view.findViewById(R.id.maxAmountErrorTv);
        amountEdit = view.findViewById(R.id.amountEt);
        amountEdit.addTextChangedListener(amountWatcher);

        orderButton = view
                .findViewById(R.id.sgBtn);
        orderButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View view) {
                String holderCode = getStockHolderCode();
                // Null comes only from a missing login. An empty code, meaning no shareholder
                // account for the market, still reaches the dialog.
                if (holderCode == null) {
                    dialogManager.showShortToast(getContext(), getString(R.string.noTradeEntityTip));
                    return;
                }
                // Labels and values are built in matching order, one label per value.
                String[] keys = new String[]{
                        getString(R.string.stockHolder),
                        getString(R.string.shengouCode),
                        getString(R.string.stockName),
                        getString(R.string.shengouPrice),
                        getString(R.string.newstockamount),
                        getString(R.string.orderType)
                };
                String[] values = new String[]{holderCode,
                        sgEntity.subscribeCode, sgEntity.name,
                        sgEntity.issuePrice,
                        amountEdit.getText().toString(),
                        getString(R.string.newstockSg)
                };
                String title = getContext().getString(R.string.orderConfirm);
                String confirmBtn = getContext().getString(
                        R.string.confirm);
                // Tag 1 sends the user's confirmation to onOk, which places the order.
                dialogManager.showChoice(title, keys, values, confirmBtn, NewStockSgSingleFragment.this, 1);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (sgEntity == null) {
            return;
        }
        stockCodeView.setText(sgEntity.subscribeCode);
        stockNameView.setText(sgEntity.name);
        sgPriceView.setText(sgEntity.issuePrice);
        sgTipView.setText(sgEntity.subscribeLimit);

        // Each presenter reports back to this fragment through the callback interface it
        // implements.
        entrustPresenter = new MaxAmountListener(this);
        orderPresenter = new BatchOrderRequest(this);
        holdQueryPresenter = new SubscriptionLimitHandler(this);

        // Binds the custom volume keyboard to the amount field. onDestroy releases it.
        softKeyboard = new KeyboardAttacher(getActivity());
        softKeyboard.attach(getActivity(), amountEdit,
                KeyboardType.KEYBOARD_TYPE_VOLUME, null, null, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (softKeyboard != null) {
            softKeyboard.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host is notified before the null check, so it hears of every resume even when no
        // issue was given.
        if (listener != null) {
            listener.onSubscribeReady();
        }
        if (sgEntity == null) {
            return;
        }
        // A quota map passed in, or getUserVisibleHint() being false, means no limit query. Only a missing map with
        // getUserVisibleHint() set asks the server. onLimits then stores the map and starts the max-quantity
        // request.
        if (sgedMap != null || !getUserVisibleHint()) {
            if (sgedMap != null && sgedMap.size() > 0) {
                refreshSgedCount();
            }
        } else {
            if (holdQueryPresenter != null) {
                LoginAccount account = AccountSession
                        .getAccount(loginType);
                if (account != null) {
                    holdQueryPresenter.requestLimit(account);
                }
            }
        }
        // The request runs while sgResultMap is still null and the page is visible. onLimits also
        // submits it once quotas arrive, so it can be sent twice before a result comes back.
        if (sgResultMap == null && getUserVisibleHint()) {
            submitEntrustRequest();
        }
        // Refreshes the button in case the login or the amount changed while paused.
        updateSgButtonState();
    }

    /**
     * Asks for the maximum quantity the shareholder can subscribe, sent as a one-item batch for
     * this issue's code and price. The answer arrives in onResultMap or in an error callback.
     */
    private void submitEntrustRequest() {
        String holderCode = getStockHolderCode();
        if (holderCode == null) {
            dialogManager.showShortToast(getContext(), getString(R.string.noTradeEntityTip));
            return;
        }

        LoginAccount account = AccountSession
                .getAccount(loginType);
        ArrayList<BatchOrderItem> entrusts = new ArrayList<>();
        BatchOrderItem order = new BatchOrderItem();
        order.orderNo = "B";
        order.stockCode = sgEntity.subscribeCode;
        order.price = sgEntity.issuePrice;
        order.params = account.sessionKey;
        order.seq = holderCode;
        order.quantity = sgEntity.market;
        entrusts.add(order);

        if (entrusts.size() > 0) {
            entrustPresenter.submitBatch(entrusts, account);
        }
    }

    /**
     * Picks the shareholder account for the issue's market. It returns null when nobody is logged
     * in and an empty string when the account has no entry for that market. Otherwise a non-empty
     * secuid from the quota record wins over the account's own secuId; for example, quota secuid
     * "" with account secuId "A1" gives "A1".
     */
    private String getStockHolderCode() {
        LoginAccount account = AccountSession
                .getAccount(loginType);
        if (account != null) {
            SecuItem entity = account
                    .findSecu(sgEntity.market);
            if (entity == null) {
                return "";
            } else {
                CustomerLimit limit = null;
                if (sgedMap != null) {
                    limit = sgedMap.get(sgEntity.market);
                }

                if (limit != null && limit.secuid != null
                        && limit.secuid.length() > 0) {
                    return limit.secuid;
                } else {
                    return entity.secuId;
                }
            }
        }
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement OnSgSingleListener, or attaching fails at once with a
            // message naming the context.
            listener = (OnSgSingleListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnSgSingleListener");
        }
    }

    /**
     * Stores the whole result but reads only this issue's code. An error text hides the maximum.
     * Otherwise the maximum is shown and copied into the amount field only when the field is
     * empty, which keeps user input. Example: an empty field and maxQty "5000" set the field to
     * "5000" with the cursor at 4, its end, and the watcher then re-enables the button.
     */
    @Override
    public void onResultMap(HashMap<String, MaxQtyInfo> map) {
        sgResultMap = map;
        MaxQtyInfo entity = map.get(sgEntity.subscribeCode);
        if (entity != null) {
            String errorInfo = entity.errorInfo;
            if (errorInfo != null && errorInfo.length() > 0) {
                maxAmountErrorView.setText(errorInfo);
                maxAmountErrorView.setVisibility(View.VISIBLE);
            } else {
                if (maxAmountErrorView != null) {
                    maxAmountErrorView.setVisibility(View.GONE);
                }
                String maxAmount = entity.maxQty;
                maxAmountView.setText(maxAmount);
                int count = amountEdit.getText().toString()
                        .length();
                if (count == 0) {
                    amountEdit.setText(maxAmount);
                    amountEdit.setSelection(maxAmount.length());
                }
            }
        }
    }

    /**
     * A failure message replaces the quota count in the already-subscribed label.
     */
    @Override
    public void onFailure(String errorInfo) {
        sgedView.setText(errorInfo);
    }

    /**
     * Shows the error in the same label onResultMap uses for per-code errors.
     */
    @Override
    public void onError(String error) {
        maxAmountErrorView.setText(error);
        maxAmountErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * Runs when the tag-1 confirmation is accepted. It rechecks the account and its session key
     * and silently stops if either is missing. It then shows progress and sends a one-item batch;
     * onBatchOrderResult, onBatchError or onBatchRawResponse later dismisses the progress.
     */
    @Override
    public void onOk(int tag) {
        switch (tag) {
            case 1:
                String holderCode = getStockHolderCode();
                if (holderCode == null) {
                    dialogManager.showShortToast(getContext(), getString(R.string.noTradeEntityTip));
                    return;
                }
                LoginAccount account = AccountSession
                        .getAccount(loginType);
                if (account == null) {
                    return;
                }
                if (account.sessionKey == null
                        || account.sessionKey.length() == 0) {
                    return;
                }

                dialogManager.showProgressInActivity(getActivity(), getString(R.string.sendingOrder));

                ArrayList<ShareholderOrderItem> request = new ArrayList<>();
                ShareholderOrderItem order = new ShareholderOrderItem();
                order.market = amountEdit.getText().toString();
                order.remark = "B";
                order.qty = sgEntity.market;
                order.accountId = account.sessionKey;
                order.price = sgEntity.issuePrice;
                order.stockCode = sgEntity.subscribeCode;
                order.secuid = holderCode;
                request.add(order);

                orderPresenter.submitBatchOrder(request, account);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCancelPressed(int tag) {
    }

    /**
     * Tag 2 follows a successful order and tells the host subscription is done. Tag 3, the failure
     * alert, falls to default and leaves the screen open.
     */
    @Override
    public void onConfirm(int tag) {
        switch (tag) {
            case 2:
                listener.onSubscribeFinish();
                break;
            default:

                break;
        }
    }

    /**
     * An ErrorCode response is shown as an error dialog over the activity.
     */
    @Override
    public void onResponse(ErrorCode errorCode) {
        dialogManager.showError(getActivity(), errorCode);
    }

    @Override
    public void onError(ErrorCode errorCode) {

    }

    /**
     * Called on every text change and every resume. The button's state follows isAmountValid
     * alone.
     */
    protected final void updateSgButtonState() {
        boolean enable = isAmountValid();
        if (enable) {
            orderButton.setEnabled(true);
        } else {
            orderButton.setEnabled(false);
        }
    }

    /**
     * Only onTextChanged does work, and it also fires when onResultMap pre-fills the field.
     */
    protected TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSgButtonState();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * True only with a logged-in account and an amount that parses as a positive long. "100"
     * passes. "", "0", "-5", "1.5" and any value beyond Long.MAX_VALUE fail; the last two fail
     * through a caught NumberFormatException.
     */
    private boolean isAmountValid() {
        boolean isDataReady = AccountSession.getAccount(loginType) != null;

        if (!isDataReady) {
            return false;
        }

        String amountStr = amountEdit.getText().toString();
        if (amountStr.length() <= 0) {
            return false;
        }

        try {
            return Long.parseLong(amountStr) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Shows the quota for the issue's market. A market missing from the map leaves the label
     * unchanged.
     */
    private void refreshSgedCount() {
        if (sgedMap != null) {
            CustomerLimit entity = sgedMap.get(sgEntity.market);
            if (entity != null) {
                sgedView.setText(entity.quota);
            }
        }
    }

    /**
     * Ignored once the fragment is detached. Otherwise it stores the quotas first, so the
     * max-quantity request can already use the quota's shareholder account, then shows the quota.
     */
    @Override
    public void onLimits(HashMap<String, CustomerLimit> map) {
        if (getActivity() != null) {
            sgedMap = map;
            submitEntrustRequest();
            refreshSgedCount();
        }
    }

    /**
     * Skipped when detached, which leaves the progress dialog showing. Only this issue's entry is
     * read: success shows the contract number under tag 2, failure shows the error under tag 3,
     * and a missing entry just closes the progress.
     */
    @Override
    public void onBatchOrderResult(int errorNo, int failCount, HashMap<String, StockInfo> resultMap) {
        if (getContext() != null) {
            dialogManager.dismissProgress();
            StockInfo info = resultMap.get(sgEntity.subscribeCode);
            if (info != null) {
                StringBuilder sb = new StringBuilder();
                if (info.flag) {
                    sb.append("委托已提交，合同号：").append(info.remark);
                    dialogManager.showAlertMessageWithCode(null, sb.toString(), this, 2);
                } else {
                    sb.append("委托失败\n").append(info.errorInfo);
                    dialogManager.showAlertMessageWithCode(null, sb.toString(), this, 3);
                }
            }
        }
    }

    /**
     * A request-level failure uses the same tag-3 alert as a rejected order.
     */
    @Override
    public void onBatchError(String errorInfo) {
        dialogManager.dismissProgress();
        dialogManager.showAlertMessageWithCode(null, errorInfo, this, 3);
    }

    /**
     * Raw error codes go to the standard error dialog once the progress is closed.
     */
    @Override
    public void onBatchRawResponse(ErrorCode errorCode) {
        dialogManager.dismissProgress();
        dialogManager.showError(getContext(), errorCode);
    }

    /**
     * The host activity gets onSubscribeReady on every resume and onSubscribeFinish after the
     * success alert is confirmed.
     */
    public interface OnSgSingleListener {
        void onSubscribeReady();

        void onSubscribeFinish();
    }
}

/*
 * A full-screen dialog that lists orders in a RecyclerView and lets the user cancel one of them.
 * onCreate reads the stock item and login type from the arguments. onViewCreated then places the
 * dialog, picks a credit or plain cancel presenter from the stock item, and calls the subclass's
 * loadData. A row tap goes to onOrderClick, which stores the row in orderData and opens a
 * label/value confirmation with request code 1. onOk later reads that same row to send the cancel,
 * so the two calls must run in that order. The presenter reports back through the
 * QuickOrderListener methods, which fill the list, show errors or messages, or reload after a
 * successful cancel.
 */
package cn.com.ralvilix.trade.quickorder;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.widget.FullScreenDialogFragment;
import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

public abstract class BaseQuickOrderFragment extends FullScreenDialogFragment implements ConfirmDialog.ConfirmListener, QuickOrderListener, OrderQueryAdapter.OnOrderClickListener {
    /**
     * Used by every callback below to show toasts, progress, the empty view, alerts and the choice
     * dialog.
     */
    protected DialogApi dialogHelper = new DialogManager();
    /**
     * Holds the row last tapped in onOrderClick. onOk reads its order date and number, so it must
     * be set before the confirmation is accepted.
     */
    protected EnumMap<FieldKey, Object> orderData;

    protected cn.com.ralvilix.hq.StockItem stockItem;
    /**
     * Chosen in onViewCreated: the credit variant when the stock item reports isRepoLoginCommon,
     * the plain one otherwise.
     */
    protected CancelOrderPresenter cancelPresenter;
    protected ViewGroup rootView;

    /**
     * Read from the arguments. It selects the account in AccountSession and which direction field
     * onOrderClick shows.
     */
    protected LoginType loginType;

    protected RecyclerView recyclerView;
    protected OrderQueryAdapter adapter;
    private ImageButton closeButton;

    protected abstract void loadData();

    protected abstract String getTitle();

    /**
     * Looks up its views in rootView, so rootView must already be inflated. The fragment registers
     * itself as the adapter's listener, which is how row taps reach onOrderClick.
     */
    protected void initViews() {
        this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.rcvView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Landscape lists vertically, portrait horizontally.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        } else {
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        }
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.adapter = new OrderQueryAdapter(this.loginType);

        this.recyclerView.setAdapter(this.adapter);
        this.adapter.listener = this;

        this.closeButton = (ImageButton) this.rootView.findViewById(R.id.closeBtn);
        if (this.closeButton != null)
            this.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    dismissDialog(false);
                }
            });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them stockItem and loginType stay null.
        Bundle args = getArguments();
        if (args != null) {
            this.stockItem = args.getParcelable("stockItem");
            this.loginType = (LoginType) args.getSerializable("loginType");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // In landscape the dialog sits at the right edge; in portrait it sits at the bottom.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.setDialogGravity(Gravity.RIGHT);
        } else
            this.setDialogGravity(Gravity.BOTTOM);

        // The presenter is created before loadData runs, so it exists by the time results or
        // cancel requests flow through it.
        if (stockItem.isRepoLoginCommon()) {
            this.cancelPresenter = new CreditCancelOrderPresenter(this);
        } else
            this.cancelPresenter = new CancelOrderPresenter(this);

        this.loadData();
    }

    @Override
    public final void showQueryResults(List<EnumMap<FieldKey, Object>> data) {
        if (getActivity() != null) {
            if (data != null && data.size() > 0) {
                dialogHelper.hideEmpty();
                adapter.setData(data);
            } else {
                dialogHelper.showEmpty(this.getActivity(), this.rootView, getTitle());
                adapter.setData(data);
            }
        }
    }

    @Override
    public final void onCancelError(ErrorCode code) {
        dialogHelper.dismissProgress();
        dialogHelper.showError(getActivity(), code);
    }

    @Override
    public final void onOrderClick(EnumMap<FieldKey, Object> orderData) {
        // The row is stored before the checks, so a later onOk works on whatever was tapped last.
        this.orderData = orderData;

        LoginAccount account = AccountSession.getAccount(loginType);
        if (account == null) {
            dialogHelper.showToast(getActivity(), this.getString(R.string.noTradeEntityTip), null);
            return;
        }
        if (this.orderData == null) {
            dialogHelper.showToast(getActivity(), "没有可撤单的委托。", null);
            return;
        }

        // A missing order number becomes an empty string, which stops the cancel with a toast. For
        // example, a row without ORDERSNO never reaches the confirm dialog.
        String orderNo = this.orderData.get(FieldKey.ORDERSNO) == null ? "" : orderData.get(FieldKey.ORDERSNO).toString();
        if (orderNo.length() == 0) {
            dialogHelper.showToast(getActivity(), "委托序号为空，不能撤单。", null);
            return;
        }
        // Each optional field adds its label and its value together, so position i in both lists
        // describes the same field. Fields that are absent are skipped entirely.
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();

        Object secuId = this.orderData.get(FieldKey.SECUID);
        if (secuId != null) {
            labels.add(this.getString(R.string.stockHolder));
            values.add(secuId.toString());
        }

        labels.add(this.getString(R.string.orderSno));
        values.add(orderNo);

        Object code = this.orderData.get(FieldKey.CODE);
        if (code != null) {
            labels.add(this.getString(R.string.stockCode));
            values.add(code.toString());
        }

        Object name = this.orderData.get(FieldKey.NAME);
        if (name != null) {
            labels.add(this.getString(R.string.stockName));
            values.add(name.toString());
        }

        Object price = this.orderData.get(FieldKey.ORDERPRICE);
        if (price != null) {
            labels.add(this.getString(R.string.orderPrice));
            values.add(price.toString());
        }

        Object amount = this.orderData.get(FieldKey.ORDERQTY);
        if (amount != null) {
            labels.add(this.getString(R.string.orderAmount));
            values.add(amount.toString());
        }

        labels.add(this.getString(R.string.orderDirect));

        // The direction text comes from BSFLAGDESC for a common login and from CREDITFLAG_DESC for
        // a credit login.
        switch (this.loginType) {
            case LOGIN_TYPE_COMMON:
                values.add(this.orderData.get(FieldKey.BSFLAGDESC).toString());
                break;
            case LOGIN_TYPE_CREDIT:
                values.add(this.orderData.get(FieldKey.CREDITFLAG_DESC).toString());
                break;
        }

        String title = this.getString(R.string.cancelConfirm);
        String positive = this.getString(R.string.confirmCancel);
        String[] labelArr = new String[labels.size()];
        labels.toArray(labelArr);

        String[] labelVal = new String[values.size()];
        values.toArray(labelVal);

        // Request code 1 is the code onOk matches to start the cancel. This fragment receives both
        // button callbacks.
        dialogHelper.showChoice(title, labelArr, labelVal, positive, this, 1);
    }

    @Override
    public final void showWarning(String message) {
        if (getActivity() != null) {
            dialogHelper.dismissProgress();
            dialogHelper.showAlertMessageWithCode(null, message, BaseQuickOrderFragment.this, 0);
        }
    }

    @Override
    public final void showMessage(String message) {
        if (getActivity() != null) {
            dialogHelper.showShortToast(BaseQuickOrderFragment.this.getActivity(), message);
            this.dismissDialog(false);
        }
    }

    @Override
    public final void onCancelSuccess() {
        dialogHelper.dismissProgress();
        dialogHelper.showAlertWithTitle(null, this.getString(R.string.cancelOrdered), null, getActivity(), 0);
        if (getContext() != null) {
            this.loadData();
        }
    }

    @Override
    public final void onOrderError(ErrorCode code) {
        dialogHelper.showError(getActivity(), code);
        this.dismissDialog(false);
    }

    @Override
    public final void onOk(int requestCode) {
        switch (requestCode) {
            case 1:
                LoginAccount account = AccountSession.getAccount(loginType);
                if (account != null) {
                    String date = this.orderData.get(FieldKey.ORDERDATE) == null ? "" : BaseQuickOrderFragment.this.orderData.get(FieldKey.ORDERDATE).toString();
                    String sno = this.orderData.get(FieldKey.ORDERSNO) == null ? "" : BaseQuickOrderFragment.this.orderData.get(FieldKey.ORDERSNO).toString();
                    this.cancelPresenter.cancelOrder(date, sno, account);
                    // The progress shown here is dismissed by onCancelSuccess, onCancelError or
                    // showWarning.
                    dialogHelper.showProgressInActivity(this.getActivity(), "正在发送撤单请求...");
                }
                break;
        }
    }

    @Override
    public final void onCancelPressed(int requestCode) {

    }
}

/*
 * Shows the order items passed in the arguments and submits them together as one batch order.
 * onViewCreated fills a StockHolderAdapter from orderParams and writes the item count into the
 * button text. It enables the button only for at least one item, then creates the
 * BatchOrderRequest with this fragment as its listener. A click needs a logged-in account for
 * loginType: it shows a progress dialog and submits. Each of the three BatchOrderListener
 * callbacks dismisses that dialog. A successful result is matched back to the submitted items and
 * handed to the host's SgMoreConfirmListener, which also hears onOrderConfirmReady on every
 * resume.
 */
package cn.com.ralvilix.trade.newstock;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.trade.order3.ShareholderOrderItem;
import cn.com.ralvilix.trade.order3.BatchOrderRequest;
import cn.com.ralvilix.trade.order3.StockInfo;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.widget.DebouncedClickListener;
import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.HashMap;

public final class SgMoreConfirmFragment extends TradeBaseFragment implements BatchOrderRequest.BatchOrderListener{
    /**
     * Implemented by the host activity. onOrderResult receives the counts from the batch response
     * and the result list rebuilt in submission order.
     */
    public interface SgMoreConfirmListener {
        void onOrderConfirmReady();
        void onOrderResult(int sucCount, int failCount, ArrayList<StockInfo> resultList);
    }

    /**
     * Read from the "orderparam" argument. When null, the button is disabled and no results can be
     * matched.
     */
    private ArrayList<ShareholderOrderItem> orderParams;
    private DialogApi statusHelper = new DialogManager();
    private StockHolderAdapter adapter;
    private RecyclerView recyclerView;
    private Button okButton;
    private SgMoreConfirmListener listener;
    private BatchOrderRequest sgPresenter;

    @Override
    public void onBatchOrderResult(int sucCount, int failCount, HashMap<String, StockInfo> resultMap) {
        // Results are looked up by each submitted item's stockCode. resultList therefore follows
        // the order of orderParams and skips codes missing from resultMap. A code submitted twice
        // adds the same StockInfo object twice.
        statusHelper.dismissProgress();
        ArrayList<StockInfo> resultList = new ArrayList<>();
        if (orderParams!=null && orderParams.size()>0) {
             for (ShareholderOrderItem item : orderParams) {
                 StockInfo entity = resultMap.get(item.stockCode);
                 if (entity!=null) {
                     //填充股票名称。
                     entity.stockName = item.stockName;
                     resultList.add(entity);
                 }
             }
        }
        // sucCount and failCount are passed on as reported, not recounted from resultList.
        if (listener!=null) listener.onOrderResult(sucCount,failCount,resultList);
    }

    @Override
    public void onBatchRawResponse(ErrorCode e) {
        statusHelper.dismissProgress();
        // On this error path the error is shown, but the host is not told, so the screen stays on
        // confirmation.
        statusHelper.showError(getContext(),e);
    }

    @Override
    public void onBatchError(String detail) {
        statusHelper.dismissProgress();
        // A text error is shown as an alert rather than a toast. Again the host is not notified.
        statusHelper.showAlertMessageWithCode(null,detail,this,0);
    }

    public SgMoreConfirmFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            this.listener = (SgMoreConfirmListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnSgMoreConfirmListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle fromBundle = getArguments();
        if (fromBundle != null) {
            // Unchecked cast: the sender must store an ArrayList of ShareholderOrderItem under
            // this key.
            this.orderParams = (ArrayList<ShareholderOrderItem>) fromBundle.getSerializable("orderparam");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View fragmentLayout = inflater.inflate(R.layout.newstock_sgmore_confirm_fra,
                container, false);

        this.recyclerView = fragmentLayout.findViewById(R.id.rclView);
        this.okButton = fragmentLayout.findViewById(R.id.okBtn);
        this.okButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View v) {
                // The account is looked up at click time with loginType from TradeBaseFragment, so
                // without a session the tip is shown and nothing is submitted.
                LoginAccount account = AccountSession.getAccount(loginType);
                if (account == null) {
                    statusHelper.showShortToast(getActivity(),getString(R.string.noTradeEntityTip));
                } else {
                    statusHelper.showProgressInActivity(getActivity(),getString(R.string.sendingOrder));
                    // sgPresenter is assigned in onViewCreated, which runs before this view can
                    // receive a click.
                    sgPresenter.submitBatchOrder(orderParams,account);
                }
            }
        });
        return fragmentLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            listener.onOrderConfirmReady();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new StockHolderAdapter();
        recyclerView.setAdapter(adapter);

        adapter.setStockHolders(orderParams);
        adapter.notifyDataSetChanged();

        StringBuilder okTextBuilder = new StringBuilder();
        // Example: three items give the text 确认申购3只新股 and an enabled button. A null or empty list
        // gives 0 and a disabled button.
        int total = orderParams==null? 0: orderParams.size();
        okTextBuilder.append("确认申购").append(total).append("只新股");
        if (total>0) {
            okButton.setEnabled(true);
        } else {
            okButton.setEnabled(false);
        }
        okButton.setText(okTextBuilder);
        this.sgPresenter = new BatchOrderRequest(this);
    }
}

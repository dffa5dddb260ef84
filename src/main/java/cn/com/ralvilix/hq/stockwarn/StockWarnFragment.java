/*
 * A fragment that lists a customer's stock warnings, either active or inactive depending on the
 * status argument, and lets the user delete one or all of them. Once its view exists it sends the
 * list request through a StockWarnRequester, which calls back here when results load or a deletion
 * completes. Each deletion shows a progress dialog, which onWarnDeleted, onQuoteUpdate or
 * onTradeError dismisses. selectedPosition links a delete request to its result: a row index
 * removes that row, and -1 empties the list. The host context must implement StockWarnListener.
 */
package cn.com.ralvilix.hq.stockwarn;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.quote.StockQuote;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.ConfirmDialog.ConfirmListener;
import cn.com.ralvilix.hq.R;
import cn.com.ralvilix.msgservice.MsgService;

import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.EnumMap;

public final class StockWarnFragment extends Fragment implements ConfirmListener, StockWarnListAdapter.OnItemDeleteListener, StockWarnRequester.WarnCallback {
    /**
     * "0" selects the active list in onWarnListLoaded and any other value the inactive one. It
     * must be non-null, since equals is called on it.
     */
    private String status;
    private StockWarnListener warnListener;

    /**
     * The row waiting to be deleted, or -1 while a delete-all is pending. onWarnDeleted reads it
     * to decide what to remove.
     */
    public int selectedPosition;
    private StockWarnRequester warnRequester;

    public ListView listView;

    public DialogApi dialogHelper;

    /**
     * The values go in the arguments bundle so they survive re-creation; onCreate reads status and
     * custId back from it.
     */
    public static Fragment newInstance(LoginType loginType, String status, String custId) {
        Fragment stockWarnFragment = new StockWarnFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("loginType", loginType);
        bundle.putString("status", status);
        bundle.putString("custId", custId);
        stockWarnFragment.setArguments(bundle);
        return stockWarnFragment;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement StockWarnListener fails here at attach, with a
            // ClassCastException that names the context.
            this.warnListener = (StockWarnListener) context;
        } catch (Exception unused) {
            throw new ClassCastException(context.toString() + "must implements StockWarnListener");
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.status = getArguments().getString("status");
        this.warnRequester = new StockWarnRequester(this, getArguments().getString("custId"));
        this.dialogHelper = new DialogManager();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.stock_warn_my_fragment, viewGroup, false);
        this.listView = (ListView) view.findViewById(R.id.list);
        return view;
    }

    private void cancelWarn(int i) {
        // The dpId is looked up when the request is sent, so the index must still match the
        // adapter's items.
        this.warnRequester.cancelWarn(((StockWarnListAdapter) this.listView.getAdapter()).getItemAt(i).dpId);
        this.dialogHelper.showProgressInActivity(this.getActivity(), null);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.listView.setAdapter(new StockWarnListAdapter(this));
        StockWarnRequester stockWarnRequester = this.warnRequester;
        StringBuilder sb = new StringBuilder();
        sb.append("tc_mfuncno=1600&tc_sfuncno=11&id=");
        sb.append(MsgService.getPushId());
        // Sent through the requester's own subscription handler, so the results come back through
        // the requester's callbacks.
        HttpRequest.send("all", sb.toString(), stockWarnRequester.warnRequest);
        // Called right after sending, without waiting for the reply.
        this.warnListener.onWarnCleared();
    }

    @Override
    public final void onQuoteUpdate(ErrorCode errorCode) {
        this.dialogHelper.dismissProgress();
        this.dialogHelper.showError(this.getContext(), errorCode);
    }

    @Override
    public final void onTradeError(String message) {
        this.dialogHelper.dismissProgress();
        this.dialogHelper.showShortToast(this.getContext(), message);
    }

    @Override
    public final void onTip(String message) {
    }

    @Override
    public final void onPrompt(String message) {
    }

    @Override
    public final void onAlert(String message) {
    }

    @Override
    public final boolean shouldHandle(EnumMap<StockField, Object> enumMap) {
		// Returning false means the requester's onStockLoaded never starts a quote request for
		// this fragment.
		return false;
	}

	@Override
    public final void onRecordReceived(EnumMap<StockField, Object> enumMap) {
    }

    @Override
    public final void onWarnListLoaded(ArrayList<StockQuote> active, ArrayList<StockQuote> inactive) {
        // The reply can arrive after the fragment has lost its context; the result is then
        // dropped.
        if (this.getContext() != null) {
            StockWarnListAdapter stockWarnListAdapter = (StockWarnListAdapter) this.listView.getAdapter();
            if (this.status.equals("0")) {
                stockWarnListAdapter.setItems(active);
            } else {
                stockWarnListAdapter.setItems(inactive);
            }
        }
    }

    @Override
    public final void onWarnDeleted() {
        this.dialogHelper.dismissProgress();
        StockWarnListAdapter stockWarnListAdapter = (StockWarnListAdapter) this.listView.getAdapter();
        // -1 means a delete-all was sent, so the list is emptied. An index past the end of the
        // list is ignored.
        if (this.selectedPosition < 0) {
            stockWarnListAdapter.setItems(null);
        } else {
            int i = this.selectedPosition;
            if (stockWarnListAdapter.items != null && i < stockWarnListAdapter.items.size()) {
                stockWarnListAdapter.items.remove(i);
                stockWarnListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void onOk(int i) {
        // Id 1 is the single-row confirmation raised in onDeleteItem. Id 2 deletes every row by
        // joining all dpIds with commas: ids 11, 12 and 13 give "11,12,13". An empty list sends an
        // empty id string.
        if (i == 1) {
            cancelWarn(this.selectedPosition);
        } else if (i == 2) {
            ArrayList<StockQuote> items = ((StockWarnListAdapter) this.listView.getAdapter()).items;
            if (items != null) {
                this.selectedPosition = -1;
                String dpIds = "";
                for (int i2 = 0; i2 < items.size(); i2++) {
                    StockQuote stockQuote = items.get(i2);
                    if (dpIds.length() != 0) {
                        dpIds = dpIds + ",";
                    }
                    dpIds = dpIds + stockQuote.dpId;
                }
                this.dialogHelper.showProgressInActivity(this.getActivity(), null);
                this.warnRequester.cancelWarn(dpIds);
            }
        }
    }

    @Override
    public final void onCancelPressed(int i) {
    }

    @Override
    public final void onDeleteItem(int i, StockQuote stockQuote) {
        if (stockQuote != null) {
            this.selectedPosition = i;
            // Inactive warnings are deleted without asking. Active ones first need confirmation,
            // which returns through onOk with id 1.
            if (!stockQuote.isActive()) {
                cancelWarn(i);
            } else {
                this.dialogHelper.showConfirm(null, this.getString(R.string.confirm_delete_warn), null, null, this, 1);
            }
        }
    }
}

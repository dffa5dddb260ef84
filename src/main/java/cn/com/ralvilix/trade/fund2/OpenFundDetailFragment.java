/*
 * Shows one fund's query result as a vertical list and offers buy, sell, transfer and
 * fixed-investment buttons for it. onRecord passes the fields to the base list, keeps only the
 * status and ofcode fields in fundInfoMap, and then sets the buttons' visibility, label and
 * enabled state from status. Button clicks go through one debounced listener. It maps the button,
 * and for buy also the status, to an OpenFundOperation and passes it with the fund code to the
 * host activity. The host must implement OpenFundDetailListener; onAttach checks this.
 */
package cn.com.ralvilix.trade.fund2;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Map;

import cn.com.ralvilix.fund.order.FundOrderDetailQuery;
import cn.com.ralvilix.f.l.request.BaseQueryHandler;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.trade.format.FieldMapUtil;
import cn.com.ralvilix.trade.query.BaseRecyclerFragment;
import cn.com.ralvilix.widget.DebouncedClickListener;

public final class OpenFundDetailFragment extends BaseRecyclerFragment {
    private Button buyButton;
    private Button sellButton;
    private Button fixInvestButton;
    private Button transButton;
    private OpenFundDetailListener listener;
    /**
     * Ignores clicks until onRecord has filled fundInfoMap with both status and ofcode, so a tap
     * before the data arrives does nothing. Buttons are told apart by reference.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void dispatchClick(View v) {
            if (fundInfoMap != null) {
                QueryField status = fundInfoMap.get("status");
                QueryField ofcode = fundInfoMap.get("ofcode");
                if (status != null && ofcode != null) {
                    if (v == buyButton) {
                        // This is the same test onRecord uses for the label, so a button labelled
                        // 认购 always sends SUBSCRIBE. Any other value, including a null fieldValue,
                        // sends PURCHASE.
                        if (status.fieldValue != null && status.fieldValue.equals("0")) {
                            listener.onOperationSelected(OpenFundOperation.SUBSCRIBE, ofcode.fieldValue);
                        } else {
                            listener.onOperationSelected(OpenFundOperation.PURCHASE, ofcode.fieldValue);
                        }
                    } else if (v == sellButton) {
                        listener.onOperationSelected(OpenFundOperation.REDEEM, ofcode.fieldValue);
                    } else if (v == transButton) {
                        listener.onOperationSelected(OpenFundOperation.TRANSFORM, ofcode.fieldValue);
                    } else if (v == fixInvestButton) {
                        listener.onOperationSelected(OpenFundOperation.FIXEDINVESTMENT, ofcode.fieldValue);
                    }
                }
            }
        }
    };
    /**
     * Null until the first onRecord, and replaced by each later record; it holds at most the
     * status and ofcode entries.
     */
    private Map<String, QueryField> fundInfoMap;

    @Override
    protected BaseQueryHandler createPresenter() {
        // Builds the handler once and returns the same instance on every later call.
        if (presenter == null) {
            presenter = new FundOrderDetailQuery(this);
        }
        return presenter;
    }

    @Override
    protected String getTitleText() {
        return "poststr|status|tacode";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails fast with the host's name when the activity does not implement the listener,
            // because every click is forwarded through it.
            listener = (OpenFundDetailListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OpenFundDetailFraListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.openfund_funddetail_fragment, container, false);
        // backContainer and recyclerView are not declared here, so these assignments fill fields
        // inherited from BaseRecyclerFragment.
        backContainer = (ViewGroup) root.findViewById(R.id.back);
        recyclerView = (RecyclerView) root.findViewById(R.id.rcvView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ThinDividerDecoration(getActivity()));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // All four buttons share clickListener, which identifies the pressed one by comparing
        // references with these fields.
        buyButton = (Button) root.findViewById(R.id.buyBtn);
        buyButton.setOnClickListener(clickListener);
        sellButton = (Button) root.findViewById(R.id.sellBtn);
        sellButton.setOnClickListener(clickListener);
        fixInvestButton = (Button) root.findViewById(R.id.fixInvestBtn);
        fixInvestButton.setOnClickListener(clickListener);
        transButton = (Button) root.findViewById(R.id.transBtn);
        transButton.setOnClickListener(clickListener);
        return root;
    }

    @Override
    public void onRecord(ArrayList<QueryField> fields) {
        // The base class handles the list first; only then are the two fields this class needs
        // pulled out of the same record.
        super.onRecord(fields);
        fundInfoMap = FieldMapUtil.filterFieldMap(fields, new String[]{"status", "ofcode"});
        QueryField status = fundInfoMap.get("status");
        // Without a status field, the buttons keep whatever visibility and text they already had.
        if (status != null) {
            buyButton.setVisibility(View.VISIBLE);
            sellButton.setVisibility(View.VISIBLE);
            transButton.setVisibility(View.VISIBLE);
            fixInvestButton.setVisibility(View.VISIBLE);
            if (status.fieldValue != null && status.fieldValue.equals("0")) {
                buyButton.setText("认购");
                // Only this branch changes the enabled state; the else branch changes the label
                // alone.
                sellButton.setEnabled(false);
                transButton.setEnabled(false);
                fixInvestButton.setEnabled(false);
            } else {
                buyButton.setText("申购");
            }
        }
    }

    /**
     * Implemented by the host activity; it receives the chosen operation and the fund's ofcode
     * value.
     */
    public interface OpenFundDetailListener {
        void onOperationSelected(OpenFundOperation ofOp, String ofcode);
    }
}

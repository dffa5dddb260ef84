/*
 * Wires the contract query, its list adapter and navigation into a single page. The base fragment
 * runs the query through the presenter returned by createPresenter and shows the rows through the
 * adapter returned by createAdapter. This fragment registers itself as that adapter's row
 * listener, so a tap arrives in onRowsChanged. That method packs the tapped row into a Bundle and
 * asks the host activity, captured in onAttach, to open the contract detail page.
 */
package cn.com.ralvilix.trade.jzl;

import android.content.Context;
import android.os.Bundle;

import cn.com.ralvilix.jzl.JzlExistContractRequest;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.trade.query.BaseNestedFragment;

import java.util.ArrayList;

/**
 * Lists the existing contracts that can be bought back early.
 */
public final class PreRedeemContractsFragment extends BaseNestedFragment implements BaseNestedAdapter.OnRowsChangedListener{
    private NavigationListener interactionListener;

    /**
     * Runs on a row tap, not on a data change; it needs onAttach to have set interactionListener
     * first.
     */
    @Override
    public void onRowsChanged(ArrayList<QueryField> row) {
        Bundle args = new Bundle();
        // ArrayList is Serializable, but its QueryField elements must be Serializable too for the
        // Bundle to be saved and restored.
        args.putSerializable("data", row);
        interactionListener.navigate(Page.PreRedeemContractsDetail, args);
    }

    @Override
    protected boolean shouldRefreshOnResume() {
        // Re-queries each time the fragment resumes, including on return from the detail page.
        return true;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host activity must implement NavigationListener; if it does not, attach fails
            // immediately with a message naming the context.
            interactionListener = (NavigationListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement JzlInteractionListener");
        }
    }

    @Override
    protected BaseNestedAdapter createAdapter() {
        PreRedeemContractsAdapter adapter = new PreRedeemContractsAdapter();
        // Without this registration the adapter's click handler finds no listener and taps do
        // nothing.
        adapter.setListener(this);

        return adapter;
    }

    @Override
    protected AbstractDateRangeHandler createPresenter() {
        return new JzlExistContractRequest(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jzl_preredeem_contracts_fragment;
    }

}

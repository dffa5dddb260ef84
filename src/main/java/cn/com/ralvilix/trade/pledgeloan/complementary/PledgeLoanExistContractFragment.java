/*
 * Shows a contract list queried with "1" and sends row taps to the attached context. The base
 * nested fragment drives loading through the presenter from createPresenter and draws rows through
 * the adapter from createAdapter. A borrow button navigates to the borrow page, and the list
 * reloads on resume once rows exist.
 */
package cn.com.ralvilix.trade.pledgeloan.complementary;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;
import cn.com.ralvilix.pledgeloan.PledgeContractListQuery;
import cn.com.ralvilix.trade.pledgeloan.PledgeLoanInteractionListener;
import cn.com.ralvilix.trade.pledgeloan.PledgeLoanPage;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.trade.query.BaseNestedFragment;

public final class PledgeLoanExistContractFragment extends BaseNestedFragment implements View.OnClickListener {

    private ComplementaryResultListener clickListener;
    private PledgeLoanInteractionListener interactionListener;
    private View borrowBtn;

    public PledgeLoanExistContractFragment() {
    }

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        try {
            // The context must implement both listener interfaces, and each failed cast is
            // rethrown with a message naming the interface.
            this.clickListener = (ComplementaryResultListener)context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement PledgeLoanContractClickListener");
        }

        try {
            this.interactionListener = (PledgeLoanInteractionListener)context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement PledgeLoanInteractionListener");
        }
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        borrowBtn = view.findViewById(R.id.borrowBtn);
        borrowBtn.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        if (view.equals(borrowBtn)) {
            // Opens the Borrow page with no extra argument.
            interactionListener.navigate(PledgeLoanPage.Borrow, null);
        }
    }

    @Override
    protected final AbstractDateRangeHandler createPresenter() {
        return new PledgeContractListQuery(this, "1");
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.trade_pledgeloan_contract_exist_fragment;
    }

    @Override
    protected final BaseNestedAdapter createAdapter() {
        // Relies on the clickListener captured in onAttach, which the adapter calls on row taps.
        return new ExistContractAdapter(this.clickListener);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reload when rows are already shown so the list reflects any changes.
        if (null != this.dataRows && this.dataRows.size() > 0) {
            // clear() runs before loadData(true); because of the check above, a fragment that
            // never showed rows does not reload here.
            clear();
            loadData(true);
        }
    }
}

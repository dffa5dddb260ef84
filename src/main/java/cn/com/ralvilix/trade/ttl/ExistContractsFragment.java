/*
 * Lists the contracts of one ContractType, taken from the "type" argument, and leaves loading and
 * display to BaseNestedFragment. The type's code is given to ExistContractQuery. Whenever the
 * adapter reports changed rows, they are forwarded to the host together with that type.
 */
package cn.com.ralvilix.trade.ttl;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;

import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.orderquery.ExistContractQuery;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.trade.query.BaseNestedFragment;

import java.util.ArrayList;

public final class ExistContractsFragment extends BaseNestedFragment implements BaseNestedAdapter.OnRowsChangedListener {

    /**
     * Set in onCreate. createPresenter reads its code, so it depends on onCreate having run first.
     */
    private ContractType contractsType;

    /**
     * Implemented by the host activity.
     */
    public interface ExistContractsListener {
        /**
         * Receives the adapter's rows along with the list type they belong to.
         */
        void onListChanged(ArrayList<QueryField> data, ContractType type);
    }

    private ExistContractsListener listener;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails early, with a clearer message, if the host does not implement
            // ExistContractsListener.
            listener = (ExistContractsListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement TtlExistContractsListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contractsType = (ContractType) getArguments().getSerializable("type");
    }


    @Override
    protected final int getLayoutId() {
        return R.layout.ttl_exist_contracts_fragment;
    }

    @Override
    protected final BaseNestedAdapter createAdapter() {
        ExistContractAdapter adapter = new ExistContractAdapter();
        adapter.setListener(this);
        return adapter;
    }

    @Override
    protected final AbstractDateRangeHandler createPresenter() {
        return new ExistContractQuery(contractsType.code, this);
    }

    @Override
    protected final boolean shouldRefreshOnResume() {
        // Reloads the list each time the page resumes, for example after coming back from a detail
        // action.
        return true;
    }

    @Override
    public final void onRowsChanged(ArrayList<QueryField> rows) {
        listener.onListChanged(rows, contractsType);
    }
}

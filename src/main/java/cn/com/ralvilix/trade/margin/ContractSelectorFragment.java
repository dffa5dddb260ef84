/*
 * Shows the open credit contracts so the user can pick one. The host activity must implement
 * `OnContractSelectedListener`; `onAttach` checks this. `onCreate` reads the `TradeShort` argument
 * and builds the fetcher and dialog helper. `onCreateView` then picks the matching header and
 * builds the adapter. Each `onStart` while logged in fetches again under a loading overlay. The
 * fetcher reports back through `ContractSelector.View`: a list goes to the adapter, an empty list
 * also shows an empty state, and a message or error shows a retry control that fetches again.
 */
package cn.com.ralvilix.trade.margin;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.widget.DebouncedClickListener;
import com.net.task.ErrorCode;

import java.util.EnumMap;
import java.util.List;

public final class ContractSelectorFragment extends TradeBaseFragment implements ContractSelector.View {
    private ContractSelectorAdapter adapter;
    private OnContractSelectedListener listener;
    private ContractFetcher fetcher;
    private ViewGroup keeperLayout;
    /**
     * Stays false when the fragment has no arguments.
     */
    private boolean shortMode;
    private DialogApi dialogHelper;

    @Override
    public final void showContracts(List<EnumMap<FieldKey, Object>> contracts) {
        dialogHelper.hideLoading();
        // The empty state is shown, but the adapter still receives the list, whose count is then
        // 0.
        if (contracts == null || contracts.size() == 0) {
            dialogHelper.showEmpty(getContext(), keeperLayout, null);
        }
        // The list is replaced outright and every row is rebound.
        adapter.contracts = contracts;
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void showMessage(final String msg) {
        dialogHelper.hideLoading();
        dialogHelper.showShortToast(getContext(), msg);
        // The retry control runs `itemClickListener`, which fetches again.
        dialogHelper.showRetry(getContext(), keeperLayout, null, itemClickListener);
    }

    @Override
    public final void showError(final ErrorCode error) {
        dialogHelper.hideLoading();
        dialogHelper.showError(getActivity(), error);
        dialogHelper.showRetry(getContext(), keeperLayout, null, itemClickListener);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener fails here, at attach time, rather than
            // on the first tap.
            this.listener = (OnContractSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnStockItemClickListener");
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            // Read in `onCreate`, before `onCreateView` uses it to choose the header and the
            // adapter's mode.
            shortMode = args.getBoolean("TradeShort");
        }
        fetcher = new ContractFetcher(this, loginType, shortMode);
        dialogHelper = new DialogManager();
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.trade_credit_open_contract_selector_fragment, container, false);
        final ViewStub headerStub = (ViewStub) root.findViewById(R.id.listHeader);
        // The header layout matches the remaining column that the adapter fills for this mode.
        if (shortMode) {
            headerStub.setLayoutResource(R.layout.trade_credit_open_contract_selector_short_header);
        } else {
            headerStub.setLayoutResource(R.layout.trade_credit_open_contract_selector_margin_header);
        }
        headerStub.inflate();
        keeperLayout = (ViewGroup) root.findViewById(R.id.listKeeper);
        final RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.listView);
        // The listener was set in `onAttach`, which runs before `onCreateView`.
        adapter = new ContractSelectorAdapter(shortMode, getContext(), listener);
        recyclerView.setAdapter(adapter);
        return root;
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (isLoggedIn()) {
            // Loads again on every start while logged in. Loading is shown only if start()
            // actually sent the request.
            if (fetcher.start()) {
                dialogHelper.showLoading(getActivity(), keeperLayout);
            }
        }
    }

    public interface OnContractSelectedListener {
        void onContractSelected(String code);
    }

    /**
     * Debounced, so a burst of taps triggers one retry. It hides the retry control and refetches,
     * showing loading only if `start` sent a request.
     */
    private View.OnClickListener itemClickListener = new DebouncedClickListener() {
        @Override
        public final void dispatchClick(View v) {
            getContext();
            dialogHelper.hideRetry();
            if (fetcher.start()) {
                dialogHelper.showLoading(getContext(), keeperLayout);
            }
        }
    };
}

/*
 * Shows the current login's security holders in a list grouped by market and lets the user choose
 * which one is the primary holder. Each resume shows a progress dialog and asks
 * PrimaryHolderPresenter for the holders. Its callbacks close that progress and either rebuild the
 * list through showAccounts or show a message or error. Tapping a holder either shows an alert,
 * when isSeqZero is true, or asks for confirmation and keeps the item. onOk then sends the kept
 * item to setPrimaryHolder. The host context must implement MainHolderListener, which onAttach
 * checks.
 */
package cn.com.ralvilix.trade.pref;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.account.query.SecuItem;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.trade.TradeBaseFragment;

import com.net.task.ErrorCode;

import java.util.ArrayList;
import cn.com.ralvilix.trade.R;

public final class MainHolderFragment extends TradeBaseFragment implements ConfirmDialog.ConfirmListener, MainPrefAdapter.OnHolderClickListener, PrimaryHolderPresenter.PrimaryHolderCallback {

    private PrimaryHolderPresenter holderPresenter;

    private MainHolderListener homeListener;

    private RecyclerView recyclerView;

    private DialogApi dialogHelper;
    /**
     * Set only in the confirm branch of onHolderClick and read in onOk, so it always holds the
     * last holder the user was asked about.
     */
    private SecuItem secuItem;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast fails at attach time with a descriptive exception, so a host without the
            // listener fails at once rather than on first use.
            homeListener = (MainHolderListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement SetMainHolderListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loginType is not declared here; it is inherited and tells the presenter which login's
        // holders to handle.
        holderPresenter = new PrimaryHolderPresenter(this, loginType);
        dialogHelper = new DialogManager();
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_set_main_holder_fragment, container, false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (homeListener != null)
            homeListener.onMainHolderShown();

        // The holders are queried on every resume, so the list reflects changes made while the
        // screen was hidden. Each presenter callback below dismisses the progress shown here,
        // which is shown first because a refused login check calls back at once.
        dialogHelper.showProgressInActivity(getActivity(), null);
        holderPresenter.queryHolders();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);

        // This fragment is passed as the click listener. showAccounts later reads this adapter
        // back from the RecyclerView by casting, so the adapter set here must stay a
        // MainPrefAdapter.
        final MainPrefAdapter adapter = new MainPrefAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * Fills the list, inserting the market name as a header before each new market.
     */
    private void showAccounts(final ArrayList<SecuItem> secuItems) {
        // The adapter's items mix String headers with SecuItem rows. A header is added whenever
        // the market differs from the previous item's market. Only adjacent runs are grouped, so
        // markets A, A, B give header A, item, item, header B, item, while A, B, A gives header A
        // twice.
        final MainPrefAdapter adapter = (MainPrefAdapter) recyclerView.getAdapter();
        adapter.items.clear();
        String lastMarket = "";
        for (int i = 0; i < secuItems.size(); i++) {
            final SecuItem secuItem = secuItems.get(i);
            if (!lastMarket.equals(secuItem.market)) {
                lastMarket = secuItem.market;
                adapter.items.add(secuItem.marketName);
            }
            adapter.items.add(secuItem);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onMessage(final String message) {
        dialogHelper.dismissProgress();
        dialogHelper.showToast(getContext(), message, null);
    }

    @Override
    public final void onPrimaryHolderSet(final ArrayList<SecuItem> items) {
        dialogHelper.dismissProgress();
        showAccounts(items);
    }

    /**
     * The queried holders are drawn the same way as after setting the primary one.
     */
    @Override
    public final void onHoldersQueried(final ArrayList<SecuItem> items) {
        dialogHelper.dismissProgress();
        showAccounts(items);
    }

    @Override
    public final void onNetError(final ErrorCode errorCode) {
        dialogHelper.dismissProgress();
        dialogHelper.showError(getContext(), errorCode);
    }

    @Override
    public final void onOk(final int index) {
        dialogHelper.showProgressInActivity(getActivity(), null);
        // The dialog index is ignored; the holder comes from the field set when the confirm dialog
        // was opened.
        holderPresenter.setPrimaryHolder(secuItem);
    }

    @Override
    public final void onCancelPressed(final int index) {
    }

    @Override
    public final void onHolderClick(final SecuItem secuItem) {
        // In the isSeqZero case only an alert is shown and nothing is kept. Otherwise a confirm
        // dialog with this fragment as listener is opened, and the item is stored for onOk.
        if (secuItem.isSeqZero()) {
            dialogHelper.showAlertWithTitle(null, "[" + secuItem.secuId + "]已是主股东", null, getActivity(), 0);
        } else {
            dialogHelper.showConfirm(null, "是否将[" + secuItem.secuId + "]设置为主股东", null, null, this, 0);
            this.secuItem = secuItem;
        }
    }

    @Override
    public final void onQueryMessage(final String message) {
        dialogHelper.dismissProgress();
        dialogHelper.showShortToast(getContext(), message);
    }

    @Override
    public final void onSetPrimaryNetError(final ErrorCode errorCode) {
        dialogHelper.dismissProgress();
        dialogHelper.showError(getContext(), errorCode);
    }

    /**
     * Implemented by the host, which is told on every resume of this screen.
     */
    public interface MainHolderListener {
        void onMainHolderShown();
    }

}

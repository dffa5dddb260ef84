/*
 * Lets the user pick a default market and a main shareholder account. onResume asks
 * PrimaryHolderPresenter for the holders and shows a progress dialog. The presenter's callbacks
 * dismiss the dialog and then either refill ShareholderAdapter's two lists or show a message or
 * error. Tapping a holder that is not already main opens a confirm dialog, and onOk sends the
 * remembered pendingHolder to the presenter. The chosen market is stored in SettingsHolder's cache
 * map under the logged-in account's id and read back in onViewCreated.
 */
package cn.com.ralvilix.trade.hksc;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.common.MarketType;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.SecuItem;
import cn.com.ralvilix.f.l.quotecache.SettingsHolder;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.pref.PrimaryHolderPresenter;

import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.Map;

public class ShareholderSettingFragment extends TradeBaseFragment
        implements ConfirmDialog.ConfirmListener,
        ShareholderAdapter.ShareholderActionListener,
        PrimaryHolderPresenter.PrimaryHolderCallback {

    private DialogApi loading;

    private RecyclerView holderList;
    private PrimaryHolderPresenter presenter;

    /**
     * The holder chosen in onHolderSelected, held while the confirm dialog is open; onOk sends it.
     */
    private SecuItem pendingHolder;

    /**
     * Replaces both adapter lists with the new result, split by market code, and drops items that
     * match neither market. holderList must already have the ShareholderAdapter set in
     * onViewCreated.
     */
    private void refreshHolders(ArrayList<SecuItem> getSecuItems) {
        ShareholderAdapter adapter = (ShareholderAdapter) holderList.getAdapter();
        //清除数据
        adapter.hgtHolders.clear();
        adapter.sgtHolders.clear();
        //按照market分类
        for (SecuItem item : getSecuItems) {
            if (MarketType.HGT.matchesCode(item.market)) {
                adapter.hgtHolders.add(item);
            } else if (MarketType.SGT.matchesCode(item.market)) {
                adapter.sgtHolders.add(item);
            }
        }
        //刷新
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onMessage(String message) {
        loading.dismissProgress();
        loading.showToast(getContext(), message, null);
    }

    @Override
    public final void onPrimaryHolderSet(ArrayList<SecuItem> getSecuItems) {
        loading.dismissProgress();
        refreshHolders(getSecuItems);
    }

    /**
     * The queried holders are shown the same way as after setting the primary one.
     */
    @Override
    public final void onHoldersQueried(ArrayList<SecuItem> getSecuItems) {
        loading.dismissProgress();
        refreshHolders(getSecuItems);
    }

    @Override
    public final void onNetError(ErrorCode error) {
        loading.dismissProgress();
        loading.showError(getContext(), error);
    }

    @Override
    public final void onMarketSelected(MarketType market) {
        Map<String, String> cacheMap = SettingsHolder.getCacheMap();
        LoginAccount account = AccountSession.getAccount(loginType);
        if (account != null) {
            // Deselecting stores an empty string instead of removing the key. Nothing is stored
            // when no account is found, but the map is still saved.
            cacheMap.put(account.accountId, market == null ? "" : market.code);
        }
        SettingsHolder.saveCacheMap();
    }

    @Override
    public final void onHolderSelected(SecuItem holder) {
        // A holder that is already main gets only an alert. Any other holder gets a confirm dialog
        // with requestCode 0 and is kept for onOk.
        if (holder.isSeqZero()) {
            String message = "[" + holder.secuId + "]已是主股东";
            loading.showAlertWithTitle(null, message, null, getActivity(), 0);
        } else {
            String message = "是否将[" + holder.secuId + "]设置为主股东";
            loading.showConfirm(null, message, null, null, this, 0);
            pendingHolder = holder;
        }
    }

    @Override
    public final void onOk(int requestCode) {
        loading.showProgressInActivity(getActivity(), null);
        // requestCode is not checked because this fragment opens only one kind of confirm dialog.
        // The progress dialog stays up until a presenter callback dismisses it.
        presenter.setPrimaryHolder(pendingHolder);
    }

    @Override
    public final void onCancelPressed(int requestCode) {
        //no op
    }

    @Override
    public final void onQueryMessage(String message) {
        loading.dismissProgress();
        loading.showShortToast(getContext(), message);
    }

    @Override
    public final void onSetPrimaryNetError(ErrorCode error) {
        loading.dismissProgress();
        loading.showError(getContext(), error);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter and the dialog manager are created before the view exists, so onResume and
        // every callback can use them.
        presenter = new PrimaryHolderPresenter(this, loginType);

        loading = new DialogManager();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_set_main_holder_fragment, container, false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen reloads the holders.
        presenter.queryHolders();
        loading.showProgressInActivity(getActivity(), null);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        holderList = (RecyclerView) view.findViewById(R.id.list);

        ShareholderAdapter adapter = new ShareholderAdapter(this);

        Map<String, String> cacheMap = SettingsHolder.getCacheMap();
        LoginAccount account = AccountSession.getAccount(loginType);
        if (account != null) {
            String marketCode = cacheMap.get(account.accountId);
            if (marketCode != null) {
                // selectedMarket is set before setAdapter, so the first layout already shows the
                // stored market's toggle checked and its holder rows.
                adapter.selectedMarket = MarketType.fromCode(marketCode);
            }
        }

        holderList.setAdapter(adapter);
    }
}

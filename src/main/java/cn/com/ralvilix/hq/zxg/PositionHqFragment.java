/*
 * Shows the user's holdings grouped by account and market under a sync bar, and serves as the
 * presenter's view. onCreate builds the presenter, onViewCreated wires the list adapter, and
 * onResume restarts quote loading and registers with the holdings cache; onPause and losing
 * visibility cancel pending loads. When quotes arrive the presenter calls onPositionsLoaded, which
 * fills the list and the currency pager from the same groups. onLoaded reloads holdings and
 * reports the synced account, and confirming dialog id 1 in onOk wipes the cached holdings and
 * both views.
 */
package cn.com.ralvilix.hq.zxg;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.common.MarketType;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.device.TipInfo;
import cn.com.ralvilix.device.TipKey;
import cn.com.ralvilix.device.TipManager;
import cn.com.ralvilix.f.watchlist.HkStockCache;
import cn.com.ralvilix.hq.OnSectionItemListener;
import cn.com.ralvilix.util.TextFormatter;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/**
 * 展示用户持仓股票的行情信息
 */
public final class PositionHqFragment extends Fragment
        implements ConfirmDialog.ConfirmListener, HkStockCache.SelectionListener, PositionHqPresenter.PositionHqView {
    /**
     * Created in onCreate; its constructor already reads the cached holdings.
     */
    public PositionHqPresenter presenter;
    public DialogApi progressDialog;

    /**
     * The host context, cast in onAttach; it receives SHOW on resume and REFRESH from the
     * empty-state button.
     */
    private PositionTabListener positionTabListener;
    private RecyclerView recyclerView;
    private com.viewpagerindicator.PageIndicator pageIndicator;
    private CurrencyPagerAdapter pagerAdapter;
    private View emptyView;
    private View contentView;
    private TextView custNameView, lastSyncTimeView, ccgsmView;
    /**
     * Also the host context, cast in onAttach, and handed to the list adapter in onViewCreated.
     */
    private OnSectionItemListener stockClickHandler;

    /**
     * 无持仓数据时，点击按钮通知刷新持仓数据
     */
    private DebouncedClickListener loadClickListener = new DebouncedClickListener() {
        @Override
        public final void dispatchClick(View v) {
            positionTabListener.onTabSelected(PositionTabListener.TabAction.REFRESH);
        }
    };

    /**
     * 更新用户信息及与服务器同步的时间
     */
    private void updateSyncInfo() {
        String name, syncTime;
        HkStockCache cache = HkStockCache.getInstance();
        if (cache != null) {
            // The account id is masked by TextFormatter before display, and a null login name
            // shows as empty.
            name = (cache.loginName == null ? "" : cache.loginName) + " " + TextFormatter.maskString(cache.accountId);
            custNameView.setText(name);
            // Without an update time the sync label keeps whatever text it had.
            if (cache.updateTime != null) {
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                syncTime = dateFormatter.format(cache.updateTime) + "同步";
                lastSyncTimeView.setText(syncTime);
            }
        } else {
            custNameView.setText("");
            lastSyncTimeView.setText("");
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Both casts fail at once with a ClassCastException naming the context, so the host must
        // implement both listener interfaces.
        try {
            stockClickHandler = (OnSectionItemListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnStockItemClickListener");
        }

        try {
            positionTabListener = (PositionTabListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnPositionHqFraListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Building the presenter loads the cached holdings, so positionAdapter is ready for the
        // empty check in onCreateView.
        presenter = new PositionHqPresenter(this);
        progressDialog = new DialogManager();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.position_hq_fragment, container, false);
        //真实的股票数据展示区域
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        //分页指示器
        pageIndicator = (com.viewpagerindicator.PageIndicator) view.findViewById(R.id.pageIndicator);
        ViewPager pager = (ViewPager) view.findViewById(R.id.viewPager);
        pagerAdapter = new CurrencyPagerAdapter(getContext());
        pager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(pager);
        //无持仓数据时提供一个按钮来加载持仓数据
        emptyView = view.findViewById(R.id.loadBack);
        view.findViewById(R.id.load).setOnClickListener(loadClickListener);
        //有持仓数据时, 显示以下UI信息
        contentView = view.findViewById(R.id.currencyBack);
        custNameView = (TextView) view.findViewById(R.id.custNameTv);
        lastSyncTimeView = (TextView) view.findViewById(R.id.lastSynTime);
        ccgsmView = (TextView) view.findViewById(R.id.ccgsmTv);

        //无持仓数据时提供同步持仓按钮
        if (presenter.positionAdapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        //清除监听者
        HkStockCache cache = HkStockCache.getInstance();
        // The listener is cleared only if it still points here, so one set by another instance is
        // kept.
        if (cache.listener == this) {
            cache.listener = null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (presenter != null) {
            // Stops pending quote loading while the page is paused.
            presenter.positionAdapter.cancelPending();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (presenter != null) {
            // Reloads quotes and stale rates, then registers this fragment as the cache's
            // listener.
            presenter.onStart();
            HkStockCache.getInstance().listener = this;
        }
        if (positionTabListener != null) {
            positionTabListener.onTabSelected(PositionTabListener.TabAction.SHOW);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Made here, after onAttach, so stockClickHandler is already set before any holder is
        // created.
        PositionHqAdapter adapter = new PositionHqAdapter();
        adapter.clickHandler = stockClickHandler;
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        TipInfo ti = TipManager.getTip(TipKey.SYS_CCGSM);
        ccgsmView.setText((null == ti) ? "" : ti.content);

        updateSyncInfo();
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The null check covers calls made before onCreate has run.
        if (presenter != null) {
            if (isVisibleToUser) {
                presenter.onStart();
            } else {
                presenter.positionAdapter.cancelPending();
            }
        }
    }

    @Override
    public final void onCancelPressed(int id) {
    }

    @Override
    public final void onOk(int id) {
        // Only dialog id 1 clears data; the sync alert in onLoaded uses id 0, so confirming it
        // does nothing here.
        if (id == 1 && presenter != null) {
            if (presenter.positionAdapter != null) {
                presenter.positionAdapter.clear();
                //清除持仓缓存信息
                HkStockCache.getInstance().clear();
            }
            // Returns the list, pager and sync bar to the empty state after the cache is cleared.
            emptyView.setVisibility(View.VISIBLE);
            ((PositionHqAdapter) recyclerView.getAdapter()).setPositions(null);
            contentView.setVisibility(View.GONE);
            pagerAdapter.setPositions(null);
            updateSyncInfo();
        }
    }

    @Override
    public final void onPositionsLoaded(EnumMap<LoginType, EnumMap<MarketType, ArrayList<ZxgProfitCalculator>>> map) {
        // A null map, or a call once the presenter is gone, changes nothing.
        if (map == null || presenter == null) {
            return;
        }
        if (emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
        PositionHqAdapter adapter = (PositionHqAdapter) recyclerView.getAdapter();
        //显示当前市场的行情信息
        adapter.setPositions(map);
        contentView.setVisibility(View.VISIBLE);
        // The pager gets the groups setPositions has just rebuilt, so this call must follow it.
        pagerAdapter.setPositions(adapter.rows);
        pageIndicator.notifyDataSetChanged();
    }

    @Override
    public final void onLoaded(String accountId) {
        // reloadPositions rebuilds the holdings and quote codes before the count below is read.
        progressDialog.dismissProgress();
        //获取持仓股票
        presenter.reloadPositions();
        //更新账户及同步时间
        updateSyncInfo();
        //对话框内容提示
        String msg = "[" + TextFormatter.maskString(accountId) + "]账户"
                + presenter.positionAdapter.getCount() + "条持仓股同步成功。";
        // Alert id 0 keeps onOk from treating this confirmation as a clear request.
        progressDialog.showAlertMessageWithCode(null, msg, this, 0);
        //订阅行情信息
        if (presenter.positionAdapter.getCount() != 0) {
            // With holdings, quote loading restarts; with none, pending loads stop and the empty
            // view shows.
            presenter.onStart();
            emptyView.setVisibility(View.GONE);
        } else {
            //没有股票持仓时，隐藏相关控件
            presenter.positionAdapter.cancelPending();
            emptyView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        }
        recyclerView.removeAllViews();
    }

    @Override
    public final void onQuoteChanged() {
        PositionHqAdapter adapter = (PositionHqAdapter) recyclerView.getAdapter();
        boolean hgtChanged = false, sgtChanged = false;
        // Only HGT and SGT groups show a rate, so a rate update redraws the list only when some
        // account holds one of those markets.
        if (adapter.positionMap != null) {
            //检查是否持有沪港通、深港通股票
            for (Map.Entry<LoginType, EnumMap<MarketType, ArrayList<ZxgProfitCalculator>>> ent : adapter.positionMap.entrySet()) {
                EnumMap<MarketType, ArrayList<ZxgProfitCalculator>> map = ent.getValue();
                hgtChanged |= (null != map && map.containsKey(MarketType.HGT));
                sgtChanged |= (null != map && map.containsKey(MarketType.SGT));
            }
            //刷新行情信息
            if (hgtChanged || sgtChanged) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void onProgress() {
        // The progress dialog stays up until onLoaded, onError or onEmpty dismisses it.
        progressDialog.showProgressInActivity(getActivity(), "正在同步，请稍候...");
    }

    @Override
    public final void onError() {
        progressDialog.dismissProgress();
    }

    @Override
    public final void onEmpty() {
        progressDialog.dismissProgress();
    }

    /**
     * 一个分组项刷新与其他视图刷新的接口
     */
    public interface PositionTabListener {
        /**
         * tabAction is one of the TabAction constants SHOW or REFRESH.
         */
        void onTabSelected(int tabAction);

        final class TabAction {
            protected TabAction() {
            }

            public static final int SHOW = 1;
            public static final int REFRESH = 2;

            private static final int[] VALUES = new int[]{SHOW, REFRESH};

            /**
             * @return 返回对象类型的值数组的副本
             */
            public static int[] values() {
                return VALUES.clone();
            }
        }
    }
}

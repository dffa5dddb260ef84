/*
 * Hosts the financial view for one stock: a row of period tabs whose selection swaps a
 * FinancePagerFragment into the container. onCreate reads the arguments and builds the
 * FinanceLoader, and onCreateView sends the request. onDataLoaded, reached through the loader's
 * onSuccess, then builds the tab adapter and selects the first tab. Until then, tab selections do
 * nothing, because onTabSelected needs the adapter.
 */
package cn.com.ralvilix.hq.detail.financial;

import cn.com.ralvilix.hq.R;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.EnumMap;

import cn.com.ralvilix.f.f.cache.ParcelableTable;
import cn.com.ralvilix.f.f.cache.PeriodHistoryRequest;

public final class FinanceTabFragment extends Fragment implements TabLayout.OnTabSelectedListener,
		FinanceDataCallback {
	
	private TabLayout tabLayout;
	private FinanceLoader presenter;
	private String stockName;
	private FinanceTabAdapter tabAdapter;
	private boolean isLr = false;

	/**
	 * stock is the code given to the loader, name becomes the stock label on each page, and cmd
	 * picks the request type and the lr flag.
	 */
	public static FinanceTabFragment newInstance(String stock, String name,
												 String cmd) {
		Bundle args = new Bundle();
		args.putString("name", name);
		args.putString("stock", stock);
		args.putString("cmd", cmd);
		FinanceTabFragment fragment = new FinanceTabFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public final void onTabSelected(TabLayout.Tab tab) {

		int position = tab.getPosition();
		if (tabAdapter != null && presenter != null) {

			// getItem is called directly, so each selection builds a new page; the first goes into
			// the empty container and later ones replace it.
			Fragment fragment = tabAdapter.getItem(position);
			if (getChildFragmentManager().findFragmentById(R.id.container) == null) {
				getChildFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
			} else {
				getChildFragmentManager().beginTransaction().replace(R.id.container, fragment)
						.commit();
			}
		}
	}

	@Override
	public final void onTabUnselected(TabLayout.Tab tab) {
	}

	@Override
	public final void onTabReselected(TabLayout.Tab tab) {
	}

	/**
	 * 数据回调（在FinanceLoader的callback的onSuccess()回调里）
	 * @param sectionsByPeriod 按报告期分组的数据
	 */
	@Override
	public final void onDataLoaded(EnumMap<PeriodHistoryRequest.Period, ArrayList<ParcelableTable>> sectionsByPeriod) {

		if (this.presenter != null) {

			this.tabAdapter = new FinanceTabAdapter(this.getChildFragmentManager(), this.getActivity());
			this.tabAdapter.sectionsByPeriod = sectionsByPeriod;
			this.tabAdapter.stockName = this.stockName;
			this.tabAdapter.isLr = this.isLr;
			this.tabLayout.setTabMode(TabLayout.MODE_FIXED);
			this.tabLayout.setTabsFromPagerAdapter(tabAdapter);

			// Each tab gets the adapter's custom view; the view for tab 0 is marked selected by
			// hand before tab 0 itself is selected.
			for (int i = 0; i < this.tabLayout.getTabCount(); ++i) {
				final TabLayout.Tab tab = this.tabLayout.getTabAt(i);
				final View tabView = this.tabAdapter.createTabView(i);
				tab.setCustomView(tabView);
				if (i == 0) tabView.setSelected(true);
			}
			this.tabLayout.getTabAt(0).select();
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		String stockCode = args.getString("stock");
		String cmdType = args.getString("cmd");
		this.stockName = args.getString("name");
		// The loader gets the lower-cased command, but the lr check uses the original string, so
		// only exactly lr sets the flag.
		presenter = new FinanceLoader(this, stockCode, cmdType.toLowerCase());
		if (cmdType.equals("lr")) this.isLr = true;
	}

	/**
	 * Fragment的显示内容被创建时调用
	 *
	 * @param inflater           用于填充界面
	 * @param container          包含Fragment界面的父界面
	 * @param savedInstanceState 用于重新创建被销毁的旧Fragment实例时传递封装的实例状态
	 * @return 返回一个View 实例来显示此Fragment
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.stock_cw_fragment, container, false);

		this.tabLayout = (TabLayout) view.findViewById(R.id.hqtabs);
		this.tabLayout.setOnTabSelectedListener(this);
		// The request key is the lower-cased command, an underscore and the request's stock code,
		// so cmd LR gives a key starting with lr_.
		this.presenter.dataLoader.send(presenter.cmdType + "_" + presenter.dataLoader.stockCode, null);

		return view;
	}
}

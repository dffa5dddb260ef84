/*
 * Shows a watchlist as a sortable quote list, with a grid of index quotes above it, an empty-state
 * view with add and sync buttons, and a sliding menu holding news, announcement and research
 * buttons. The fragment builds the views and column headers, then passes clicks, scrolls and
 * lifecycle events to an OptionalPresenter. The presenter fills the shared OrderQuoteList and
 * calls back through the OptionalView methods to show the list, the index data and the sort
 * indicators. Button presses go to the host activity through OptionalHqListener, as the int codes
 * in Action.
 */
package cn.com.ralvilix.hq.zxg;

import cn.com.ralvilix.hq.R;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ralvilix.quote.SortOrder;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.f.watchlist.LocalStockSyncer;
import cn.com.ralvilix.f.watchlist.OrderQuoteList;
import cn.com.ralvilix.f.watchlist.WatchlistEntry;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.fragment.ActionListener;
import cn.com.ralvilix.hq.OnSectionItemListener;
import cn.com.ralvilix.hq.home.IndexListAdapter;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.util.ViewUtil;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.ArrayList;
import java.util.EnumMap;

/**
 * 自选股列表
 */
public final class OptionalHqFragment extends Fragment
		implements OptionalPresenter.OptionalView, AdapterView.OnItemClickListener, AbsListView
		.OnScrollListener {

	/**
	 * Columns shown after the name column, in this order. The same array goes to the data source,
	 * to every list adapter and to the header builder, so changing it changes the columns in all
	 * of them at once.
	 */
	private static final StockField[] sortFields = { StockField.ZJCJ, StockField.ZDF, };

	/**
	 * 索引版块列表数据模型
	 */
	private IndexListAdapter indexAdapter;

	/**
	 * 行情列表适配器
	 */
	private OptionalListAdapter listAdapter;

	/**
	 * Created in onCreate with this fragment as its view, then started and stopped from onResume,
	 * onPause and setUserVisibleHint.
	 */
	private OptionalPresenter presenter;

	/**
	 * Shared with the presenter, which configures and reloads it; each OptionalListAdapter reads
	 * its rows from it.
	 */
	private OrderQuoteList dataSource;

	/**
	 * 行情列表
	 */
	private ListView listView;

	/**
	 * 索引信息视图
	 */
	private RecyclerView indexRecycler;

	/**
	 * 默认页视图
	 */
	private View emptyView, addBtn, synBtn;

	/**
	 * The host activity, cast in onAttach; it is handed to the presenter to open stock detail and
	 * to the index adapter for item clicks.
	 */
	private OnSectionItemListener listener;

	/**
	 * Also the host activity; it receives tab and info actions, and onAction when the fragment is
	 * destroyed.
	 */
	private OptionalHqListener hqListener;

	/**
	 * 菜单
	 */
	private View zxMenuFrame, menuFrame, newsBtn, announcementBtn, researchBtn;
	/**
	 * 菜单按钮
	 */
	View menuTv, menuIv;
	/**
	 * 菜单移动带
	 */
	View menuBand;

	/**
	 * Adds one header TextView tagged with its StockField; the click handler and updateSortState
	 * use that tag to know which field a header stands for. NAME gets neither a sort indicator nor
	 * a click handler, every other field gets an unsorted indicator, and only price fields become
	 * clickable.
	 */
	private void addTitleColumn(final LinearLayout parent, final StockField field, LinearLayout.LayoutParams lp, int gravity) {
		final TextView textView = new TextView(parent.getContext());
		textView.setTag(field);
		ViewUtil.setSelectableBackground(textView);
		parent.addView(textView, lp);

		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.getContext().getResources().getDimension(R.dimen
				.global_textsize_secondary));
		textView.setTextColor(ResUtil.getAttrColor(parent.getContext(), R.attr.global_text_color_secondary));
		textView.setGravity(gravity);
		textView.setText(field.desc);

		if (field != StockField.NAME) {
			if (field.isPriceField()) {
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (textView.getTag() instanceof StockField) {
							// The header view itself is passed along so the presenter can hand it
							// back to updateSortState to draw the arrow.
							presenter.onColumnClick(textView, (StockField) textView.getTag());
						}
					}
				});
			}
			// A null order draws the header in its unsorted state.
			ViewUtil.setSortIndicator(textView, field, null);
		}
	}

	/**
	 * 菜单初始左边距
	 */
	int menuPaddingLeft;
	/**
	 * 菜单展开标识
	 */
	boolean expanded;

	/**
	 * Returns the band to its starting padding and the collapsed label state without animating;
	 * used when the fragment comes back into view while the menu is open.
	 */
	private void resetMenu() {
		menuBand.setPadding(menuPaddingLeft, 0, 0, 0);
		expanded = false;
		menuTv.setVisibility(View.VISIBLE);
		menuIv.setVisibility(View.INVISIBLE);
	}

	//-------------------------OptionalView接口---------------------------------

	@Override
	public void showMessage(String message) {
		DialogManager dialogManager = new DialogManager();
		dialogManager.showShortToast(getActivity(), message);
	}

	/**
	 * Replaces the list adapter with a new one over the same data source, so every row binds again
	 * in the new order, then fixes the headers. The old header is cleared only when it is a
	 * different view from the new one, and the new header gets an arrow only when the sort is
	 * ready; a call with false and null headers just clears the old one.
	 */
	@Override
	public void updateSortState(boolean isSortReady, TextView currentSortView, SortOrder sortOrder, TextView
			oldSortView) {

		listAdapter = new OptionalListAdapter(getContext(), dataSource, sortFields);
		listView.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();

		if (oldSortView != null && !oldSortView.equals(currentSortView)) {
			ViewUtil.setSortIndicator(oldSortView, (StockField) oldSortView.getTag(), null);
		}

		if (isSortReady && currentSortView != null) {
			ViewUtil.setSortIndicator(currentSortView, (StockField) currentSortView.getTag(), sortOrder);
		}
	}

	/**
	 * One debounced listener serves every button and tells them apart by identity with the stored
	 * views. Add and sync go out as tab actions; news, announcement and research go out as info
	 * actions. Each is dropped while hqListener is null.
	 */
	private DebouncedClickListener clickListener = new DebouncedClickListener() {
		@Override
		public void dispatchClick(final View v) {
			if (v == addBtn) {
				if (hqListener != null) {
					hqListener.onTabAction(OptionalHqListener.Action.ADD);
				}
			} else if (v == synBtn) {
				if (hqListener != null) {
					hqListener.onTabAction(OptionalHqListener.Action.SYNC);
				}
			} else if (v == zxMenuFrame) {
				// The band's layout padding is read on the first click and kept as the collapsed
				// position; zero is taken to mean it has not been read yet.
				if (menuPaddingLeft == 0) {
					menuPaddingLeft = menuBand.getPaddingLeft();
				}
				// Slide distance is the menu frame width plus half the toggle frame width, less
				// one pixel; for example, 300 px and 120 px give 300 + 60 - 1 = 359.
				final int span = menuFrame.getWidth() + (zxMenuFrame.getWidth() / 2) - 1;

				final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
				valueAnimator.setDuration(250);
				valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float percentage = (float) animation.getAnimatedValue();
						// When expanded, the fraction is reversed so the same 0-to-1 animator
						// slides the band back; with a start padding of 20 and a span of 359,
						// fraction 0.5 sets the padding to 20 - 179 = -159.
						if (expanded) {
							percentage = 1 - percentage;
						}

						menuBand.setPadding(menuPaddingLeft - (int) (percentage * span), 0, 0, 0);
					}
				});
				valueAnimator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// expanded flips only when the animation ends, so the update listener
						// reads one direction for the whole 250 ms run.
						if (expanded) {
							expanded = false;
							menuTv.setVisibility(View.VISIBLE);
							menuIv.setVisibility(View.INVISIBLE);
						} else {
							expanded = true;
							menuTv.setVisibility(View.INVISIBLE);
							menuIv.setVisibility(View.VISIBLE);
						}
					}
				});

				valueAnimator.start();
			} else if (v == newsBtn) {
				if (hqListener != null) {
					hqListener.onInfoAction(OptionalHqListener.Action.NEWS);
				}
			} else if (v == announcementBtn) {
				if (hqListener != null) {
					hqListener.onInfoAction(OptionalHqListener.Action.ANNOUNCEMENT);
				}
			} else if (v == researchBtn) {
				if (hqListener != null) {
					hqListener.onInfoAction(OptionalHqListener.Action.RESEARCH);
				}
			}
		}
	};

	//-------------------------------------------------------------------------

	@Override
	public OnSectionItemListener getListener() {
		return listener;
	}

	//-------------------------生命周期---------------------------------

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Both casts fail at once with a ClassCastException naming the activity, so the host must
		// implement both interfaces.
		try {
			listener = (OnSectionItemListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnStockItemClickListener");
		}
		try {
			hqListener = (OptionalHqListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnOptionalHqListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		// The data source gets the sort fields and a '|'-separated list of three index codes
		// before the presenter binds to it.
		dataSource = new OrderQuoteList();
		dataSource.setFields(sortFields);
		dataSource.setIndexCodes("000001.2" + "|" + "399001.1" + "|" + "000300.2");
		presenter = new OptionalPresenter(this, dataSource);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the menu toggle and the info buttons get the click listener here; add and sync get
		// it in showStockList when the empty view is shown.
		View view = inflater.inflate(R.layout.optional_hq_fragment, container, false);

		indexRecycler = (RecyclerView) view.findViewById(R.id.indexRec);
		listView = (ListView) view.findViewById(R.id.list);
		emptyView = view.findViewById(R.id.initBack);
		addBtn = view.findViewById(R.id.addBtn);
		synBtn = view.findViewById(R.id.syn);
		menuBand = view.findViewById(R.id.menuBand);
		zxMenuFrame = view.findViewById(R.id.zxMenuFrame);
		menuTv = view.findViewById(R.id.zxMenuTv);
		menuIv = view.findViewById(R.id.zxMenuIv);
		menuFrame = view.findViewById(R.id.menuFrame);
		newsBtn = view.findViewById(R.id.newsBtn);
		announcementBtn = view.findViewById(R.id.announcementBtn);
		researchBtn = view.findViewById(R.id.researchBtn);

		zxMenuFrame.setOnClickListener(clickListener);
		newsBtn.setOnClickListener(clickListener);
		announcementBtn.setOnClickListener(clickListener);
		researchBtn.setOnClickListener(clickListener);

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// hqListener is non-null here, because onAttach either stored the cast activity or threw.
		hqListener.onAction();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list position is turned into a stock by the presenter, which only looks at the rows
		// in the current visible window.
		presenter.openStockDetail(listener, position);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (presenter != null) {
			presenter.stop();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// A pending sync token is shown once in an alert and then cleared, so the next resume does
		// not show it again.
		if (LocalStockSyncer.hasSyncToken()) {
			final DialogManager dialogManager = new DialogManager();
			dialogManager.showAlertMessageWithCode(null, LocalStockSyncer.syncToken, this, 0);
			LocalStockSyncer.syncToken = null;
		}

		if (presenter != null) {
			// start reloads the watchlist, which comes back through the presenter into
			// showStockList.
			presenter.start();
		}

		if (expanded) {
			resetMenu();
		}

		if (hqListener != null) {
			hqListener.onTabAction(OptionalHqListener.Action.RESUME);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Every scroll callback updates the presenter's visible window; the presenter reloads on
		// its own only the first time that window becomes non-empty.
		presenter.onVisibleRange(firstVisibleItem, visibleItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			// Data for the new window is fetched only once scrolling stops.
			presenter.onScrollIdle();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final LinearLayout titleContainer = (LinearLayout) view.findViewById(R.id.fieldTitle);

		// Widths are 0 so that weights divide the row: the name column has weight 2 and each sort
		// column weight 1, so with two sort fields the name takes half the row.
		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2);
		addTitleColumn(titleContainer, StockField.NAME, lp, Gravity.LEFT | Gravity.CENTER_VERTICAL);

		final LinearLayout.LayoutParams lpLast = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		for (final StockField field : sortFields) {
			addTitleColumn(titleContainer, field, lpLast, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}

		// 初始化索引栏的数据适配器
		indexAdapter = new IndexListAdapter(null);

		// Three spans lay out the index items three to a row, and the over-scroll effect is turned
		// off.
		indexRecycler.setAdapter(indexAdapter);
		indexAdapter.setItemListener(listener);

		final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
		indexRecycler.setLayoutManager(layoutManager);
		indexRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	//-------------------------OptionalPresenter.OptionalView接口--------------------------------

	/**
	 * 显示自选股列表
	 *
	 * @param list 自选股列表
	 */
	@Override
	public void showStockList(ArrayList<WatchlistEntry> list) {
		// A null or empty list hides the list and shows the empty view. Add and sync get their
		// listener only here, so those buttons stay inert until an empty list has been shown once.
		if (list == null || list.size() == 0) {
			if (listView != null) {
				listView.setVisibility(View.GONE);
			}
			if (emptyView != null) {
				emptyView.setVisibility(View.VISIBLE);
				addBtn.setOnClickListener(clickListener);
				synBtn.setOnClickListener(clickListener);
			}
		} else {
			if (emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}
			if (listView != null) {
				listView.setVisibility(View.VISIBLE);
				listView.setOnItemClickListener(this);
				listView.setOnScrollListener(this);
				// A list view that does not yet hold the adapter gets a new one, and later lists
				// only notify it. updateSortState can replace the adapter in between.
				if (listAdapter == null || listView.getAdapter() != listAdapter) {
					listAdapter = new OptionalListAdapter(getContext(), dataSource, sortFields);
					listView.setAdapter(listAdapter);
				} else {
					listAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void showStockData(ArrayList<EnumMap<StockField, Object>> list) {
		if (presenter != null) {
			// Called from the presenter's onFinish with the model's page rows; the index adapter's
			// items are replaced as a whole each time.
			indexAdapter.setItems(list);
			indexAdapter.notifyDataSetChanged();

		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// presenter is null until onCreate, so before then only the visibility hint is recorded.
		if (presenter != null) {
			if (isVisibleToUser) {
				if (expanded) {
					resetMenu();
				}
				presenter.start();
			} else {
				presenter.stop();
			}
		}
	}

	@Override
	public void update() {
		if (listAdapter != null && presenter != null) {
			// Refreshes the rows in place; unlike updateSortState, this keeps the current adapter.
			listAdapter.notifyDataSetChanged();
		}
	}

	//-------------------------------------------------------------------------

	/**
	 * 自选股信息列表Tab项目
	 * <p>
	 * 自选股刷新和自选股操作（添加，同步）
	 */
	public interface OptionalHqListener extends ActionListener {

		/**
		 * 自选股界面用户动作
		 */
		public final class Action {

			public static final int RESUME = 1;

			/**
			 * 同步
			 */
			public static final int SYNC = 2;

			/**
			 * 添加
			 */
			public static final int ADD = 3;

			public static final int NEWS = 4;

			public static final int ANNOUNCEMENT = 5;

			public static final int RESEARCH = 6;

			/**
			 * values returns a copy, so callers cannot change the stored codes.
			 */
			private static final int[] VALUES = { RESUME, SYNC, ADD, NEWS, ANNOUNCEMENT, RESEARCH };

			public static int[] values() {
				return (VALUES.clone());
			}

			protected Action() {
				// Avoid instantiation
			}
		}

		/**
		 * 自选股界面按钮动作
		 *
		 * @param action 动作
		 */
		void onTabAction(int action);

		/**
		 * 自选股界面信息动作
		 *
		 * @param action 动作
		 */
		void onInfoAction(int action);
	}
}

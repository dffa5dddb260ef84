/*
 * Hosts the talent home screen: message bar, shortcut links, watched and best portfolios, and a
 * two-tab viewpoint list. onViewCreated builds a TalentPresenterImpl with any saved tab, and each
 * onResume calls start, after which the presenter pushes results back through the TalentView
 * methods. Tab 0 shows its empty state through statusView, and tab 1 shows it through noDataView.
 * The host activity must implement TalentNavigator for navigation and SearchCallback for keyword
 * changes.
 */
package cn.com.ralvilix.talent;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.recyclerview.SpacingDecoration;
import cn.com.ralvilix.talent.consult2.FocusTabType;
import cn.com.ralvilix.talent.focus.TagLoader;
import cn.com.ralvilix.talent.focus.TalentDetail;
import cn.com.ralvilix.talent.focus.ZhFocusItem;
import cn.com.ralvilix.talent.mine.FindBarView;
import cn.com.ralvilix.talent.mine.FocusTalentNoDataView;
import cn.com.ralvilix.talent.mine.SearchCallback;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.widget.DebouncedClickListener;
import cn.com.ralvilix.widget.ValueCallback;

import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the ValueCallback for list taps and as the FindBarListener for the no-data view's
 * search bar.
 */
public final class TalentFragment extends Fragment implements TabLayout.OnTabSelectedListener, TalentContract.TalentView, FindBarView.FindBarListener, ValueCallback {
    private TalentContract.TalentPresenter presenter;
    private TalentNavigator navigator;

    private TextView msgView;
    private TextView lookPovView;
    private TextView choosePortfolioView;
    private TextView findConsultantView;
    private View watchedPortfolioSection;
    private View watchedPortfolioTitleView;
    private RecyclerView watchedPortfolioRecycler;
    private RecyclerView bestPortfolioRecycler;
    private View povTitleView;
    private TabLayout tabLayout;
    private SearchCallback watchedTalentsView;
    private ViewGroup povListHolder;
    private RecyclerView povRecycler;
    private FocusTalentNoDataView noDataView;

    /**
     * Created in onCreate, before onCreateView, so it already exists when the presenter or the tab
     * listener first shows loading, empty or error states.
     */
    private DialogPresenter statusView;

    /**
     * Uses equals on views, which for views is reference equality, to map each tapped header or
     * link to a navigator destination.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public final void dispatchClick(View view) {
            if (view.equals(lookPovView)) {
                navigator.navigateTo(TalentFunction.ConsultantPov, null);
            } else if (view.equals(choosePortfolioView)) {
                navigator.navigateTo(TalentFunction.PortfolioList, null);
            } else if (view.equals(findConsultantView)) {
                navigator.navigateTo(TalentFunction.FindConsultant, null);
            } else if (view.equals(msgView)) {
                navigator.navigateTo(TalentFunction.MsgPortfolio, null);
            } else if (view.equals(watchedPortfolioTitleView)) {
                navigator.navigateTo(TalentFunction.WatchedPortfolio, null);
            } else if (view.equals(povTitleView)) {
                Bundle args = new Bundle();
                // The list screen opens on the same tab as here; any position other than 0 or 1
                // leaves PovListType out of the arguments.
                switch (tabLayout.getSelectedTabPosition()) {
                    case 0:
                        args.putSerializable("PovListType", FocusTabType.New);
                        break;
                    case 1:
                        args.putSerializable("PovListType", FocusTabType.Follow);
                        break;
                }
                navigator.navigateTo(TalentFunction.PovList, args);
            }
        }
    };

    /**
     * Shows the loading indicator only when loadTabData reports that a request was sent; tab 1
     * with no watched ids returns false and shows the empty state at once.
     */
    private void loadPovList(int index) {
        if (presenter.loadTabData(index)) {
            statusView.showLoadingIn(povListHolder);
        }
    }

    /**
     * Used by both error states; it clears the retry view first so it does not stay behind the new
     * loading indicator.
     */
    private View.OnClickListener retryListener = new DebouncedClickListener() {
        @Override
        public final void dispatchClick(View view) {
            statusView.hideRetry();
            loadPovList(tabLayout.getSelectedTabPosition());
        }
    };

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Reloads the newly selected tab. Programmatic selections made through selectTab do not reach
     * here, because that method detaches this listener first.
     */
    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        loadPovList(tab.getPosition());
    }

    /**
     * Clears the leaving tab's list and its own empty indicator, so the next tab starts from a
     * blank area.
     */
    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
        statusView.hideRetry();

        povRecycler.setAdapter(null);
        povRecycler.setVisibility(View.INVISIBLE);

        switch (tab.getPosition()) {
            case 0:
                statusView.hideEmpty();
                break;
            case 1:
                noDataView.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Both host casts are checked at attach time, so a wrong host fails here instead of at the
     * first click or search.
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            navigator = (TalentNavigator) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.getClass().getName() + " must implement " + TalentNavigator.class.getName());
        }
        try {
            watchedTalentsView = (SearchCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.getClass().getName() + " must implement " + SearchCallback.class.getName());
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusView = DialogFactory.forFragment(this);
    }

    /**
     * Inflates the layout and wires listeners. The watched section, the viewpoint list and the
     * no-data view start hidden until the presenter supplies data.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.elicons_main_fragment, container, false);

        // MessageView
        lookPovView = (TextView) root.findViewById(R.id.lookPov);
        lookPovView.setOnClickListener(clickListener);
        choosePortfolioView = (TextView) root.findViewById(R.id.choosePortfolio);
        choosePortfolioView.setOnClickListener(clickListener);
        findConsultantView = (TextView) root.findViewById(R.id.findConsultant);
        findConsultantView.setOnClickListener(clickListener);

        // MessageBar
        msgView = (TextView) root.findViewById(R.id.msg);
        msgView.setOnClickListener(clickListener);

        // 关注组合
        watchedPortfolioSection = root.findViewById(R.id.watchedPortfolio);
        // Stays GONE until showWatchedPortfolios gets a non-empty list.
        watchedPortfolioSection.setVisibility(View.GONE);
        watchedPortfolioTitleView = root.findViewById(R.id.watchedPortfolioTitle);
        watchedPortfolioTitleView.setOnClickListener(clickListener);
        watchedPortfolioRecycler = (RecyclerView) root.findViewById(R.id.watchedPortfolioRecyclerView);
        // Nested scrolling is off on each list so the outer scrolling container handles the
        // scroll.
        watchedPortfolioRecycler.setNestedScrollingEnabled(false);

        // 顶尖组合
        bestPortfolioRecycler = (RecyclerView) root.findViewById(R.id.bestPortfolioRecyclerView);
        bestPortfolioRecycler.setNestedScrollingEnabled(false);

        povTitleView = root.findViewById(R.id.PovTitle);
        povTitleView.setOnClickListener(clickListener);

        // 投顾说话
        tabLayout = (TabLayout) root.findViewById(R.id.tabLayout);
        // Tab order matters: position 0 is the latest list and 1 is the followed list, matching
        // the switch cases in the presenter and in this class.
        tabLayout.addTab(tabLayout.newTab().setText("最新"));
        tabLayout.addTab(tabLayout.newTab().setText("关注"));
        povListHolder = (ViewGroup) root.findViewById(R.id.povListHolder);
        povRecycler = (RecyclerView) root.findViewById(R.id.povRecyclerView);
        povRecycler.setNestedScrollingEnabled(false);
        povRecycler.setVisibility(View.INVISIBLE);
        // Spaces items by the global divider height, painted in the theme's window background
        // colour.
        povRecycler.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelSize(R.dimen.global_divider_bar), ResUtil.getAttrColor(getContext(), android.R.attr.windowBackground)));
        noDataView = (FocusTalentNoDataView) root.findViewById(R.id.povNoDataView);
        // The no-data view's search bar reports back to this fragment, which passes keywords to
        // the host in onKeywordChanged.
        noDataView.setOnBarClickListener(this);
        noDataView.setVisibility(View.INVISIBLE);
        return root;
    }

    /**
     * Runs start on every resume, so the message bar, best portfolios and sign-in state are
     * fetched again each time the screen returns.
     */
    @Override
    public final void onResume() {
        super.onResume();
        statusView.hideRetry();
        presenter.start();
    }

    /**
     * Saves the tab so onViewCreated can restore it after recreation.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putInt("TabPos", tabLayout.getSelectedTabPosition());
    }

    /**
     * The presenter is created here and not in onCreate, because it needs the restored tab
     * position, which is -1 when there is no saved state.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        int tabPosition = -1;
        if (savedInstanceState != null) {
            tabPosition = savedInstanceState.getInt("TabPos", -1);
        }
        presenter = new TalentPresenterImpl(this, tabPosition);
        // Restores the tab before the listener is added below, so the restore does not trigger a
        // load; the presenter loads that tab itself once the sign-in record arrives.
        if (tabPosition != -1) {
            tabLayout.getTabAt(tabPosition).select();
        }
        tabLayout.addOnTabSelectedListener(this);
    }

    /**
     * Used by the presenter when it chooses a default tab. The listener is removed around select
     * so that onTabSelected does not send a second request on top of the presenter's own
     * loadTabData.
     */
    @Override
    public final void selectTab(int position) {
        tabLayout.removeOnTabSelectedListener(this);
        tabLayout.getTabAt(position).select();
        tabLayout.addOnTabSelectedListener(this);
    }

    /**
     * A null message hides the bar entirely.
     */
    @Override
    public final void showMessageBar(String msg) {
        if (msg != null) {
            msgView.setText(msg);
            msgView.setVisibility(View.VISIBLE);
        } else {
            msgView.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty list hides the whole section, title included.
     */
    @Override
    public final void showWatchedPortfolios(List<ZhFocusItem> items) {
        if (items == null || items.size() == 0) {
            watchedPortfolioSection.setVisibility(View.GONE);
        } else {
            watchedPortfolioSection.setVisibility(View.VISIBLE);
            WatchedPortfolioAdapter adapter = new WatchedPortfolioAdapter(items, navigator);
            watchedPortfolioRecycler.setAdapter(adapter);
        }
    }

    @Override
    public final void showBestPortfolios(List<TagLoader.TagItem> items) {
        // A null list sets a null adapter, which empties the list.
        BestPortfolioAdapter adapter = items == null ? null : new BestPortfolioAdapter(items, navigator);
        bestPortfolioRecycler.setAdapter(adapter);
    }

    /**
     * Ends the loading state, then shows the list or the current tab's empty state; which empty
     * view is used depends on the selected tab.
     */
    @Override
    public final void showPovs(List<TalentDetail> povs) {
        statusView.hideLoading();
        if (povs != null && povs.size() > 0) {
            TalentListAdapter adapter = new TalentListAdapter(this);
            // Copies the items into a new list before handing them to the adapter.
            adapter.setItems(new ArrayList<>(povs));
            povRecycler.setAdapter(adapter);
            povRecycler.setVisibility(View.VISIBLE);
            // Hides whichever empty indicator belongs to the current tab, in case an earlier empty
            // result showed it.
            switch (tabLayout.getSelectedTabPosition()) {
                case 0:
                    statusView.hideEmpty();
                    break;
                case 1:
                    noDataView.setVisibility(View.INVISIBLE);
                    break;
            }

        } else {
            povRecycler.setAdapter(null);
            povRecycler.setVisibility(View.INVISIBLE);
            // Tab 0 uses the shared empty view inside povListHolder, and tab 1 uses the dedicated
            // no-data view with its search bar.
            switch (tabLayout.getSelectedTabPosition()) {
                case 0:
                    statusView.showEmptyView(povListHolder, null);
                    break;
                case 1:
                    noDataView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Both error paths hide the list and show a retry view inside povListHolder, wired to
     * retryListener.
     */
    @Override
    public final void showError(ErrorCode errorCode) {
        statusView.hideLoading();
        statusView.showErrorView(povListHolder, errorCode, retryListener);
        povRecycler.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void showErrorMessage(String msg) {
        statusView.hideLoading();
        statusView.showRetryView(povListHolder, msg, retryListener);
        povRecycler.setVisibility(View.INVISIBLE);
    }

    /**
     * Called by TalentListAdapter, which gets this fragment as its callback; the item must be a
     * TalentDetail, or the cast throws.
     */
    @Override
    public final void accept(Object data) {
        TalentDetail pov = (TalentDetail) data;
        Bundle args = new Bundle();
        args.putParcelable("Pov", pov);
        navigator.navigateTo(TalentFunction.Detail, args);
    }

    /**
     * Passes the search bar's text on to the host activity's SearchCallback.
     */
    @Override
    public final void onKeywordChanged(String query) {
        watchedTalentsView.onQueryChanged(query);
    }
}

/*
 * Builds the portrait detail screen for one stock. onCreate reads the StockItem from the "item"
 * argument, onCreateView picks and adds child fragments for the quote, news and info frames and
 * fills the bottom button bar, and onViewCreated decides whether the index ticker is shown. The
 * host must implement StockDetailListener and StockTipView.TipListener, which onAttach checks, and
 * button and menu actions are forwarded to it. Scroll and layout callbacks refresh visibleRect,
 * and the news and info children get a true user-visible hint only while this fragment is visible
 * and their frame overlaps that rectangle.
 */
package cn.com.ralvilix.hq.detail;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.quote.MarketSection;
import cn.com.ralvilix.f.watchlist.WatchlistEntry;
import cn.com.ralvilix.f.watchlist.WatchlistManager;
import cn.com.ralvilix.hq.StockItem;
import cn.com.ralvilix.hq.detail.financial.DetailTabsFragment;
import cn.com.ralvilix.hq.detail.tabs.BaseNewsFragment;
import cn.com.ralvilix.hq.detail.tabs.NewsFragment;
import cn.com.ralvilix.hq.detail.tabs.SingleTypeNewsFragment;
import cn.com.ralvilix.hq.detail.hq.ChartPeriod;
import cn.com.ralvilix.hq.detail.hq.HqDetailFragment;
import cn.com.ralvilix.hq.detail.hq.HqFieldsFragment;
import cn.com.ralvilix.hq.detail.hq.HqPricesFragment;
import cn.com.ralvilix.hq.detail.hq.StockHqFragment;
import cn.com.ralvilix.hq.detail.hq.PriceHeaderFragment;
import cn.com.ralvilix.hq.detail.hq.OpenEndedFundFragment;
import cn.com.ralvilix.hq.detail.hq.MoneyMarketFragment;
import cn.com.ralvilix.hq.detail.hq.NetWorthFragment;
import cn.com.ralvilix.hq.detail.hq.YieldFragment;
import cn.com.ralvilix.hq.detail.hq.BondSameTypeFragment;
import cn.com.ralvilix.hq.detail.hq.StockPricesFragment;
import cn.com.ralvilix.hq.widget.StockBS5View;
import cn.com.ralvilix.hq.widget.ZxgIndexView;
import cn.com.ralvilix.talent.focus.StockTipLoader;
import cn.com.ralvilix.device.IndexCodes;
import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.widget.PrimaryButton;
import cn.com.ralvilix.widget.ScrollViewExt;
import cn.com.ralvilix.widget.ThirdButton;

import java.util.ArrayList;
import java.util.Arrays;

public final class StockDetailPortFragment extends Fragment implements View.OnClickListener, View.OnLayoutChangeListener, OrderMenuPopup.OrderMenuListener, StockBS5View.OnSelectItemListener, ScrollViewExt.OnScrollListener {
    /**
     * Drawing rectangle of the scroll view, refreshed on scroll and on layout change. Until the
     * first refresh it is all zero, so a frame at top 0 fails the top < bottom test and reads as
     * hidden.
     */
    private final Rect visibleRect = new Rect();
    public StockTipView stockTip;
    public Fragment quoteFragment;
    public BaseNewsFragment newsFragment;
    public DetailTabsFragment infoFragment;
    /**
     * Starts true and is only recomputed in onViewCreated, so the setUserVisibleHint call at the
     * end of onCreateView still sees true.
     */
    protected boolean indexVisible = true;
    private StockDetailListener detailListener;
    private StockTipView.TipListener tipListener;

    private Button orderButton;
    private Button diagnoseButton;
    private Button warnButton;
    private Button optionalButton;
    /**
     * Created on the first order-button click and reused afterwards.
     */
    private OrderMenuPopup popupMenu;

    private StockItem stockItem;

    private ScrollViewExt scrollView;
    private FrameLayout hqFrame;
    private FrameLayout newsFrame;
    private FrameLayout infoFrame;

    private ZxgIndexView indexHqView;

    /**
     * Receives every button built by addButton; each add makes it visible.
     */
    private LinearLayout btnLayout;


    /**
     * Returns btn unchanged when it already exists; otherwise creates it, adds it to btnLayout and
     * returns it. Flag 1 gives a PrimaryButton and any other value a ThirdButton, and flag 2 adds
     * a 1-pixel right margin between buttons. All new buttons use weight 1, so a main-board stock
     * with order, diagnose, warn and watchlist buttons gets four equal widths.
     */
    private Button addButton(Button btn, String action, int flag) {
        Button result = btn;
        if (result == null) {
            result = flag == 1 ? new PrimaryButton(this.getActivity()) : new ThirdButton(this.getActivity());
            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            if (flag == 2) {
                lp.setMargins(0, 0, 1, 0);
            }
            result.setLayoutParams(lp);
            result.setText(action);
            // getDimensionPixelSize already yields pixels, so the size is set in PX to avoid a
            // second scaling.
            result.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.global_textsize_primary));
            result.setOnClickListener(this);
            btnLayout.addView(result);
            btnLayout.setVisibility(View.VISIBLE);
        }
        return result;
    }

    /**
     * Does nothing while this fragment is hidden, leaving the children with the false hint that
     * setUserVisibleHint gave them.
     */
    private void updateChildVisibility() {
        if (getUserVisibleHint()) {
            if (newsFragment != null) newsFragment.setUserVisibleHint(isNewsVisible());
            if (infoFragment != null) infoFragment.setUserVisibleHint(isInfoVisible());
        }
    }

    /**
     * Forwards the selected code to the host as a stock switch.
     */
    @Override
    public void onItemSelected(String code) {
        if (detailListener != null) detailListener.onStockCodeChanged(code);
    }

    @Override
    public void onMenuAction(OrderMenuPopup.OrderMenuListener.OrderAction action) {
        if (detailListener == null) return;

        if (quoteFragment != null && quoteFragment instanceof HqDetailFragment) {
            // 交易时默认跳转回分时图
            final HqDetailFragment hqDetail = (HqDetailFragment) quoteFragment;
            // The minutes period is looked up by its position in getPeriods. That tab is then
            // selected, and the same index is applied to the chart fragment.
            if (hqDetail.getTab() != ChartPeriod.Minutes) {
                final int targetPeriodIndex = Arrays.asList(hqDetail.getPeriods()).indexOf(ChartPeriod.Minutes);
                hqDetail.tabLayout.getTabAt(targetPeriodIndex).select();
                hqDetail.applyTabIndex(targetPeriodIndex);
            }
        }

        // Trade actions build their StockInfo from the quote child with createTradeParams. The two
        // cancel actions ask the host to log in with the common or the credit login type, and
        // other actions are ignored.
        switch (action) {
            case clickCommBuy:
            case clickCommSell:
            case clickRzrqRzBuy:
            case clickRzrqRqSell:
            case clickRzrqDbpBuy:
            case clickRzrqDbpSell:
            case clickShareTransferBuy:
            case clickShareTransferSell: {
                detailListener.onTradeAction(action, ((HqDetailFragment) quoteFragment).createTradeParams());
                break;
            }
            case clickCommonCancel: {
                detailListener.onLoginRequested(LoginType.LOGIN_TYPE_COMMON, stockItem);
                break;
            }
            case clickRzrqCancel: {
                detailListener.onLoginRequested(LoginType.LOGIN_TYPE_CREDIT, stockItem);
                break;
            }
        }
    }

    @Override
    public boolean isTabVisible() {
        return detailListener.canScrollUp();
    }

    @Override
    public void onScrolled() {
        // Refreshes the visible rectangle before recomputing the news and info hints, which read
        // it.
        scrollView.getDrawingRect(visibleRect);
        updateChildVisibility();
    }

    public boolean isNewsVisible() {
        // Overlap test with strict edges: with visibleRect top 800 and bottom 1800, a frame
        // spanning 1500–2500 counts as visible (1500 < 1800 and 2500 > 800), while one starting at
        // 1800 does not.
        return newsFrame.getTop() < visibleRect.bottom && newsFrame.getBottom() > visibleRect.top;
    }

    public boolean isInfoVisible() {
        return infoFrame.getTop() < visibleRect.bottom && infoFrame.getBottom() > visibleRect.top;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host lacking either interface fails at attach time with ClassCastException rather than
        // at the first callback.
        if (context instanceof StockDetailListener) {
            detailListener = (StockDetailListener) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement StockDetailListener");
        }
        if (context instanceof StockTipView.TipListener) {
            tipListener = (StockTipView.TipListener) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement StockTipView.TipListener");
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons never created stay null, so equals against them is false and the click falls
        // through.
        if (v.equals(orderButton)) {
            if (popupMenu == null) {
                // The popup is built with this fragment as its menu listener, so its choices
                // arrive in onMenuAction.
                popupMenu = new OrderMenuPopup(getActivity(), this, false, stockItem);
            }
            popupMenu.show(orderButton);
        } else if (v.equals(diagnoseButton)) {
            if (detailListener != null) {
                detailListener.onDiagnose(stockItem);
            }
        } else if (v.equals(warnButton)) {
            if (detailListener != null) {
                detailListener.onWarn(stockItem);
            }
        } else if (v.equals(optionalButton)) {
            // A true result is treated as the stock already being in the "default" group. The
            // in-memory group is changed and saved only when the manager is loaded.
            // ArrayList.remove matches by equals against a fresh WatchlistEntry.
            if (WatchlistManager.getInstance().renameEntry("default", stockItem.code, stockItem.name, stockItem.marketId)) {
                final WatchlistManager manager = WatchlistManager.getInstance();
                final String code = stockItem.code;
                final String name = stockItem.name;
                final int marketId = stockItem.marketId;
                if (manager.cacheLoaded) {
                    final ArrayList<WatchlistEntry> list = manager.listCache.get("default");
                    if (list != null) {
                        list.remove(new WatchlistEntry(code, name, marketId));
                        manager.persist("default");
                    }
                }
                // The label now offers adding again, since the stock was just taken out of the
                // group.
                optionalButton.setText(getString(R.string.addOptional));
            } else {
                // The stock was not found in the group, so it is added and the label switches to
                // the removal text.
                WatchlistManager.getInstance().addEntry("default", stockItem.code, stockItem.name, stockItem.marketId);
                optionalButton.setText(getString(R.string.removeOptional));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        // Arguments must be set. If they lack "item", stockItem stays null and onCreateView skips
        // all child and button setup.
        stockItem = bundle.getParcelable("item");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.stockdetail_port_fragment, container, false);
        scrollView = (ScrollViewExt) root.findViewById(R.id.scrollView);
        // Layout changes and scrolls both feed visibleRect and the child visibility hints.
        scrollView.addOnLayoutChangeListener(this);
        scrollView.setOnScrollListener(this);
        hqFrame = (FrameLayout) root.findViewById(R.id.hq);
        newsFrame = (FrameLayout) root.findViewById(R.id.news);
        infoFrame = (FrameLayout) root.findViewById(R.id.info);
        stockTip = (StockTipView) root.findViewById(R.id.stockTip);
        stockTip.setVisibility(View.GONE);
        // The tip view starts hidden and reports to the host through the listener taken in
        // onAttach.
        stockTip.setTipListener(tipListener);

        indexHqView = (ZxgIndexView) root.findViewById(R.id.indexHqView);

        btnLayout = (LinearLayout) root.findViewById(R.id.btnLL);

        if (stockItem != null) {
            // Looking up an existing child first means a recreated fragment reuses the restored
            // child instead of adding a duplicate.
            quoteFragment = getChildFragmentManager().findFragmentById(R.id.hq);
            if (quoteFragment == null) {
                // The first match wins, so order matters. An item matching FUND_SS_MONETARY gets
                // MoneyMarketFragment even if isOpenFund or isFund would also be true, and a TSZL
                // item in the main-board, B, warrant or convertible branch gets
                // PriceHeaderFragment instead of HqPricesFragment.
                if (stockItem.matchesType(MarketSection.FUND_SS_MONETARY)) {
                    quoteFragment = new MoneyMarketFragment();
                } else if (stockItem.isOpenFund()) {
                    quoteFragment = new OpenEndedFundFragment();
                } else if (stockItem.isFund()) {
                    quoteFragment = new NetWorthFragment();
                } else if (stockItem.matchesType(MarketSection.FUND_CN_MONETARY)) {
                    quoteFragment = new YieldFragment();
                } else if (stockItem.isIndex()) {
                    quoteFragment = new HqFieldsFragment();
                } else if (stockItem.isMainBoardStock() || stockItem.matchesType(MarketSection.B) || stockItem.isWarrant() || stockItem.isConvertibleBond()) {
                    if (stockItem.matchesType(MarketSection.TSZL)) {
                        quoteFragment = new PriceHeaderFragment();
                    } else {
                        quoteFragment = new HqPricesFragment();
                    }
                } else if (stockItem.isBond()) {
                    quoteFragment = new BondSameTypeFragment();
                } else if (stockItem.isFuture()) {
                    quoteFragment = new StockPricesFragment();
                } else {
                    stockItem.isHkStock();
                    quoteFragment = StockHqFragment.newInstance();
                }
                // The quote child receives this fragment's whole argument bundle, including
                // "item", and starts with this fragment's current hint.
                quoteFragment.setArguments(getArguments());
                quoteFragment.setUserVisibleHint(getUserVisibleHint());
                getChildFragmentManager().beginTransaction().add(R.id.hq, quoteFragment).commit();
            }
            // 新闻fragment
            newsFragment = (BaseNewsFragment) getChildFragmentManager().findFragmentById(R.id.news);
            if (newsFragment == null) {
                // Main-board and NEEQ stocks get NewsFragment and everything else gets
                // SingleTypeNewsFragment; both read the item from the "stock" key.
                if (stockItem.isMainBoardStock() || stockItem.isNeeqStock()) {
                    newsFragment = new NewsFragment();
                    final Bundle args = new Bundle();
                    args.putParcelable("stock", stockItem);
                    newsFragment.setArguments(args);
                } else {
                    newsFragment = new SingleTypeNewsFragment();
                    final Bundle args = new Bundle();
                    args.putParcelable("stock", stockItem);
                    newsFragment.setArguments(args);
                }
                // Here visibleRect is usually still empty, so this hint is false until
                // onLayoutChange recomputes it.
                newsFragment.setUserVisibleHint(getUserVisibleHint() && isNewsVisible());
                getChildFragmentManager().beginTransaction().add(R.id.news, newsFragment).commit();
            }
            // 基本资料fragment
            if (stockItem.isMainBoardStock() || stockItem.isNeeqStock()) {
                infoFragment = (DetailTabsFragment) getChildFragmentManager().findFragmentById(R.id.info);
                if (infoFragment == null) {
                    infoFragment = new DetailTabsFragment();
                    final Bundle args = new Bundle();
                    args.putParcelable("stock", stockItem);
                    infoFragment.setArguments(args);
                    infoFragment.setUserVisibleHint(getUserVisibleHint() && isInfoVisible());
                    getChildFragmentManager().beginTransaction().add(R.id.info, infoFragment).commit();
                }
            }

            final String orderString = getString(R.string.order);
            final String diagnoseString = getString(R.string.stockDiagnose);
            final String warnString = getString(R.string.stockEarlyWarn);
            final String addOptionString = getString(R.string.addOptional);
            final String rmOptionString = getString(R.string.removeOptional);
            // Same true-means-present reading of renameEntry as in onClick; it picks the initial
            // watchlist label.
            final boolean existedOptional = WatchlistManager.getInstance().renameEntry("default", stockItem.code, stockItem.name, stockItem.marketId);

            // Records whether an order button exists, so the watchlist button takes the primary
            // style only when it is the sole main action.
            boolean hasPrimaryBtn = false;
            if (stockItem.isMainBoardStock()) {
                orderButton = addButton(orderButton, orderString, 1);
                hasPrimaryBtn = true;
                diagnoseButton = addButton(diagnoseButton, diagnoseString, 2);
                warnButton = addButton(warnButton, warnString, 2);
            } else if (stockItem.isFund() || stockItem.isNeeqStock() || stockItem.isConvertibleBond()) {
                orderButton = addButton(orderButton, orderString, 1);
                hasPrimaryBtn = true;
            } else if (stockItem.isOption()) {
                orderButton = addButton(orderButton, orderString, 1);
                hasPrimaryBtn = true;
            } else if (stockItem.isOpenFund() || stockItem.matchesType(MarketSection.FUND_SS_MONETARY)) {
                // A watchlist button added afterwards makes the bar visible again through
                // addButton.
                btnLayout.setVisibility(View.GONE);
            }

            // 添加自选button
            int typeId = stockItem.typeId;
            int marketId = stockItem.marketId;
            // The watchlist button is offered only for types that isStockType accepts. It is
            // labelled by existedOptional and styled with flag 2 beside an order button, or flag 1
            // when alone.
            if (WatchlistManager.isStockType(typeId)) {
                optionalButton = addButton(optionalButton, existedOptional ? rmOptionString : addOptionString, hasPrimaryBtn ? 2 : 1);
            }
            // Re-applies the current hint now that the children exist, pushing it to them and
            // starting the tip load.
            setUserVisibleHint(getUserVisibleHint());
        }

        return root;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a real change of bounds triggers the recomputation, so relayouts with the same
        // bounds cost nothing.
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            scrollView.getDrawingRect(visibleRect);
            updateChildVisibility();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (indexHqView != null) {
            // Stops the ticker's auto-scroll while paused; onResume refreshes it only if the page
            // is visible and the ticker is in use.
            indexHqView.stopAutoScroll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint() && indexVisible) {
            indexHqView.refresh();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The ticker appears only when AppConfig.defaultFlag is set, an item exists, and the item,
        // keyed as code.marketId, is not itself listed by IndexCodes.
        indexVisible = AppConfig.defaultFlag && stockItem != null && !IndexCodes.isIndex(stockItem.code + "." + stockItem.marketId);
        if (indexVisible) {
            final String indexCodes = "000001.2|399001.1|000300.2";
            // A fixed pipe-separated list of three codes, in the same code-dot-market form, is
            // bound to the ticker.
            indexHqView.bindData(indexCodes, 1, 0);
        } else {
            // Otherwise the ticker is hidden, and a false indexVisible keeps setUserVisibleHint
            // and onResume from refreshing it.
            indexHqView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // May run before onCreateView, as the null checks on children and indexHqView allow. News
        // and info visibility are only computed once those children exist, which is after their
        // frames were found.
        super.setUserVisibleHint(isVisibleToUser);
        if (quoteFragment != null) quoteFragment.setUserVisibleHint(isVisibleToUser);
        if (newsFragment != null) newsFragment.setUserVisibleHint(isVisibleToUser && isNewsVisible());
        if (infoFragment != null) infoFragment.setUserVisibleHint(isVisibleToUser && isInfoVisible());
        if (indexHqView != null) {
            if (isVisibleToUser && indexVisible) {
                indexHqView.refresh();
            } else {
                indexHqView.stopAutoScroll();
            }
        }
        if (isVisibleToUser && stockItem != null) {
            // On each visible call the tip is hidden first, then shown from tips already loaded or
            // requested anew for the stock code.
            this.stockTip.setVisibility(View.GONE);
            final StockTipView stockTip = this.stockTip;
            final String code = stockItem.code;
            if (stockTip.tipHelper == null) {
                // The loader is created once per tip view and kept on it, so loaded tips survive
                // later hint changes.
                stockTip.tipHelper = new StockTipLoader(stockTip);
            }
            if (stockTip.tipHelper.hasTips()) {
                stockTip.onTipsLoaded();
            } else {
                stockTip.tipHelper.requestTips(code);
            }
        }
    }
}

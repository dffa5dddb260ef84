/*
 * Shows the consultant list, paged ten at a time, with an optional category or area filter. On
 * view creation it requests the category and area menus through FindTypeHandler. onFindTypes
 * stores the four parallel lists used by the checkbox popups, and when a filter came in through
 * the arguments, it checks that filter before the first load. Every load goes through
 * loadConsultants, which builds the query from filterType, filterValue and the last loaded uid,
 * locks pager and sends the query to ProfileHandler. onProfiles, onRawError and onMessageError
 * unlock pager and update the list, empty view or retry view. The host activity must implement
 * SearchClickListener and ConsultantClickListener.
 */
package cn.com.ralvilix.talent.consult;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralvilix.quote.StockRequests;
import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.recyclerview.EndlessScrollListener;
import cn.com.ralvilix.recyclerview.LoadState;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.focus.FindTypeHandler;
import cn.com.ralvilix.talent.focus.ProfileHandler;
import cn.com.ralvilix.talent.focus.TalentProfile;
import cn.com.ralvilix.util.RefreshThrottle;
import cn.com.ralvilix.util.ResUtil;
import com.net.task.ErrorCode;

import java.util.ArrayList;

/**
 * 查询达人（投顾）列表，可按分类或地域筛选
 */
public final class ConsultListFragment extends Fragment implements View.OnClickListener, ProfileHandler.ProfileListener, FindTypeHandler.FindTypeListener {
    /**
     * 0 selects the category query and 1 the area query. It starts at 0, so a key passed in the
     * arguments is treated as a category key.
     */
    int filterType;
    /**
     * Category or area key sent with the query; null or empty means no filter.
     */
    String filterValue;
    private DialogPresenter progressHelper = null;
    /**
     * Error dialogs and warnings appear only when allowRefresh returns true.
     */
    private RefreshThrottle sessionChecker = new RefreshThrottle();
    private SearchClickListener searchListener;
    private ConsultantClickListener consultantClickListener;

    private TextView stockCodeView;
    LinearLayout menuLayout;
    CheckBox categoryCheckBox;
    CheckBox areaCheckBox;
    private FrameLayout containerLayout;
    private RecyclerView recyclerView;
    ConsultantListAdapter adapter;
    EndlessScrollListener scrollListener = new EndlessScrollListener() {
        @Override
        public final void onLoadMore() {
            // Passing false loads the next page without swapping the list for a loading view.
            loadConsultants(false);
        }
    };
    /**
     * Filled by onFindTypes. Keys and names at the same index describe one menu entry, and the
     * item click listeners rely on that pairing.
     */
    ArrayList<String> categoryKeys;
    ArrayList<String> areaKeys;
    ArrayList<String> categoryNames;
    ArrayList<String> areaNames;

    private FindTypeHandler menuLoader;
    private ProfileHandler consultantLoader;
    /**
     * Profiles accumulated across pages. Null means no page has arrived since the last reset,
     * which both onProfiles and loadConsultants test.
     */
    ArrayList<TalentProfile> consultants;
    /**
     * Its locked flag is set by loadConsultants and cleared by onProfiles, onRawError and
     * onMessageError.
     */
    LoadState pager;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            // A preset filter key. Since filterType stays 0, onFindTypes checks it against the
            // category keys.
            filterValue = args.getString("findconsultanttype");
        }
        progressHelper = DialogFactory.forFragment(this);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.find_consult_list_fragment, container, false);
        stockCodeView = (TextView) rootView.findViewById(R.id.stockCodeEt);
        stockCodeView.setOnClickListener(this);

        menuLayout = (LinearLayout) rootView.findViewById(R.id.menuLL);
        categoryCheckBox = (CheckBox) rootView.findViewById(R.id.categoryCb);
        areaCheckBox = (CheckBox) rootView.findViewById(R.id.areaCb);
        categoryCheckBox.setOnCheckedChangeListener(new CategoryCheckedListener(this));
        areaCheckBox.setOnCheckedChangeListener(new AreaCheckedListener(this));

        containerLayout = (FrameLayout) rootView.findViewById(R.id.containerView);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rcvView);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new ThinDividerDecoration(getActivity()));
        recyclerView.addOnScrollListener(scrollListener);
        return rootView;
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = new LoadState(10);
        consultantLoader = new ProfileHandler(this);
        adapter = new ConsultantListAdapter(consultantClickListener);
        recyclerView.setAdapter(adapter);
        // 查询条件存在，在菜单查询返回后，一并进行查询
        if (filterValue == null || filterValue.length() == 0) {
            // With no preset filter, the first page loads at once. With one, the first load waits
            // for onFindTypes to check the key.
            loadConsultants(true);
        }

        menuLoader = new FindTypeHandler(this);
        menuLoader.requestFindType();
    }

    @Override
    public final void onEmpty() {
        // onEmpty and onError report the menu request. Only a pending preset filter waits on the
        // menus, so without one the list load has already started and nothing is shown.
        if (filterValue == null || filterValue.length() <= 0) {
            // 无查询条件时不处理
            return;
        }
        recyclerView.setVisibility(View.GONE);
        // Retrying re-requests the menus, and a successful onFindTypes then starts the filtered
        // load.
        progressHelper.showRetryView (containerLayout,
                null,
                new View.OnClickListener() {
                    @Override
                    public final void onClick(final View view) {
                        menuLoader.requestFindType();
                    }
                });
    }

    @Override
    public final void onAttach(final Context ctx) {
        super.onAttach(ctx);
        try {
            // Both casts must succeed. A host implementing only one interface fails here with the
            // combined message.
            searchListener = (SearchClickListener)ctx;
            consultantClickListener = (ConsultantClickListener)ctx;
        } catch (ClassCastException e) {
            throw new ClassCastException(ctx.toString()+" must implement ConsultListFragment.ConsultantListListener, ConsultantClickListener");
        }
    }

    @Override
    public final void onClick(final View view) {
        if (view.equals(stockCodeView)) {
            if (searchListener != null) {
                searchListener.onSearchClicked();
            }
        }
    }

    @Override
    public final void onProfiles(final ArrayList<TalentProfile> profiles) {
        pager.locked = false;
        progressHelper.hideLoading();
        if (consultants == null &&
            profiles.size() == 0) {
            // An empty first page (consultants still null) replaces the list with the empty view.
            // An empty later page keeps the list visible.
            recyclerView.setVisibility(View.GONE);
            progressHelper.hideLoading();
            progressHelper.showEmptyView(containerLayout, null);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }
        // New profiles are appended after earlier pages. Resetting is done by the item click
        // listeners, which null consultants first.
        if (consultants == null) {
            consultants = new ArrayList<>();
        }
        consultants.addAll(profiles);
        pager.checkPosition(profiles.size());
        adapter.setConsultants(consultants);
    }

    @Override
    public final void onFindTypes(final ArrayList<String> categoryNames,
                                  final ArrayList<String> categoryKeys,
                                  final ArrayList<String> areaNames,
                                  final ArrayList<String> areaKeys) {
        this.categoryKeys = categoryKeys;
        this.areaKeys = areaKeys;
        this.categoryNames = categoryNames;
        this.areaNames = areaNames;
        // Runs only when filterValue is non-empty. For example, a category key missing from
        // categoryKeys is dropped, and the load below then sends labeltype=0 with no filter.
        if (filterValue != null &&
            filterValue.length() > 0) {
            // 若查询条件存在，需检查是否在请求结果中，若存在，更新UI；若不存在，置空条件。
            if (filterType == 0 && !this.categoryKeys.contains(filterValue)) {
                filterValue = null;
            } else {
                // A key found among the categories is shown on the category checkbox in the
                // primary2 color. With filterType 1, the key is looked up among the area keys
                // instead.
                if (filterType != 1) {
                    int filterPos = this.categoryKeys.indexOf(filterValue);
                    categoryCheckBox.setText(this.categoryNames.get(filterPos));
                    categoryCheckBox.setTextColor(ResUtil.getAttrColor(getContext(), R.attr.global_text_color_primary2));
                } else {
                    int filterPos = this.areaKeys.indexOf(filterValue);
                    areaCheckBox.setText(this.areaNames.get(filterPos));
                    areaCheckBox.setTextColor(ResUtil.getAttrColor(getContext(), R.attr.global_text_color_primary2));
                }
            }
            // 开始执行数据请求
            loadConsultants(true);
        }
    }

    @Override
    public final void onRawError(final ErrorCode ec) {
        pager.locked = false;
        progressHelper.hideLoading();
        // If rows are already on screen, a failed page shows a dialog and keeps the list. With no
        // rows, the list is swapped for a retry view that reloads the first page.
        if (adapter.getItemCount() != 0) {
            if (sessionChecker.allowRefresh()) {
                progressHelper.showErrorDialog(ec);
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            progressHelper.showRetryView((ViewGroup) containerLayout,
                    (String) null,
                    new View.OnClickListener() {
                        @Override
                        public final void onClick(final View v) {
                            loadConsultants(true);
                        }
                    });
        }
    }

    @Override
    public final void onMessageError(final String message ) {
        pager.locked = false;
        progressHelper.hideLoading();
        if (sessionChecker.allowRefresh()) {
            progressHelper.showWarning(message);
        }
    }

    @Override
    public final void onError(final String message) {
        // Same rule as onEmpty: the failure matters only while a preset filter waits on the menus.
        if (filterValue == null || filterValue.length() <= 0) {
            // 无查询条件时不处理
            return;
        }
        recyclerView.setVisibility(View.GONE);
        if (sessionChecker.allowRefresh()) {
            progressHelper.showWarning(message);
        }
    }

    /**
     * 加载投顾
     * @param showProgress 是否显示加载进度
     */
    void loadConsultants(final boolean showProgress) {
        // Clears any retry or empty view from an earlier attempt before deciding whether to send.
        progressHelper.hideRetry();
        progressHelper.hideEmpty();

        // When pager reports it is not available, no request is sent and pager stays as it is.
        if (!pager.isAvailable()) {
            return;
        }
        // The last loaded profile's uid marks where the next page starts. The empty string on a
        // first page leaves poststr out below.
        final String lastUid = (consultants == null || consultants.size() == 0) ? "" : consultants.get(consultants.size() - 1).uid;
        // 按筛选条件拼接请求参数，带上最后一条的标识用于分页
        String params = "";
        // Example: filterType 0, key K and last uid U give
        // tc_mfuncno=1100&tc_sfuncno=207&labeltype=K&count=10&poststr=U. With no key, labeltype=0
        // is sent instead.
        if (filterType == 0) {
            params = (filterValue != null && filterValue.length() > 0)
                    ? "tc_mfuncno=1100&tc_sfuncno=207&labeltype=" + filterValue
                    : "tc_mfuncno=1100&tc_sfuncno=207&labeltype=0";
        } else if (filterType == 1) {
            // The area query leaves out regionid when no key is set.
            params = "tc_mfuncno=1100&tc_sfuncno=217";
            if (filterValue != null && filterValue.length() > 0) {
                params = "tc_mfuncno=1100&tc_sfuncno=217&regionid=" + filterValue;
            }
        }
        params = params + "&count=10";
        if (lastUid != null && lastUid.length() > 0) {
            params = params + "&poststr=" + lastUid;
        }
        StockRequests.query(consultantLoader.requestRouter.appendReqSn("consultantlist"), params, consultantLoader);
        // Locked only after the request is handed to StockRequests.query.
        pager.locked = true;
        // A first-page load hides the list behind a loading view; scroll loads keep the rows
        // visible.
        if (showProgress) {
            recyclerView.setVisibility(View.GONE);
            progressHelper.showLoadingIn(containerLayout);
        }
    }

    /** 搜索监听 */
    public interface SearchClickListener {
        /**
         * Called from onClick when the stock code view is tapped.
         */
        void onSearchClicked();
    }
}

/*
 * Lets the user search consultants by keyword and shows past search terms as tags while the box is
 * empty. History tags come from FocusCacheLoader into onListLoaded(String[]), and results come
 * from TalentListHandler into onListLoaded(ArrayList), rendered by a ConsultantListAdapter. search
 * reads the text field, swaps the history panel for the results panel and sends the pattern query;
 * clearing the field swaps them back and reloads the history. A search runs on a tap of the search
 * button or a tag, on resume, and when the page becomes visible. The host activity must implement
 * ConsultantClickListener.
 */
package cn.com.ralvilix.talent.consult;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralvilix.quote.StockRequests;
import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;
import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.focus.FocusCacheLoader;
import cn.com.ralvilix.talent.focus.TalentListHandler;
import cn.com.ralvilix.talent.focus.TalentProfile;
import cn.com.ralvilix.talent.widget.TagAdapter;
import cn.com.ralvilix.talent.widget.TagView;
import cn.com.ralvilix.textinput.SpecialCharFilter;
import cn.com.ralvilix.util.RefreshThrottle;
import cn.com.ralvilix.widget.DebouncedClickListener;
import com.net.task.ErrorCode;

import java.util.ArrayList;

/**
 * 查询达人，投顾
 */
public final class SearchConsultantFragment extends Fragment implements TalentListHandler.ResponseListener, FocusCacheLoader.CacheLoadListener {
    private EditText searchEdit;
    private TextView searchButton;
    private TextView clearButton;
    private TagView tagView;
    private LinearLayout historyLayout;
    private LinearLayout resultLayout;
    private RecyclerView recyclerView;
    private ConsultantClickListener consultantClickListener;

    private ConsultantListAdapter adapter;
    private TalentListHandler searchLoader;
    private FocusCacheLoader historyLoader;

    private DialogPresenter progressHelper = null;
    private RefreshThrottle sessionChecker = new RefreshThrottle();

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressHelper = DialogFactory.forFragment(this);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.search_consultant_fragment, container, false);
        historyLayout = (LinearLayout) rootView.findViewById(R.id.hisLL);
        resultLayout = (LinearLayout) rootView.findViewById(R.id.rcvLL);
        // Results stay hidden until the first search, so the history panel shows first.
        resultLayout.setVisibility(View.GONE);
        searchEdit = (EditText) rootView.findViewById(R.id.searchEt);
        // Input is limited to 20 characters and passed through SpecialCharFilter before it can
        // reach the query string.
        searchEdit.setFilters(new InputFilter[]{new SpecialCharFilter(), new InputFilter.LengthFilter(20)});
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        // Together with the keyboard toggle above, focusing the box lets typing start at once.
        searchEdit.requestFocus();
        searchEdit.addTextChangedListener(searchWatcher);
        searchButton = (TextView)rootView.findViewById(R.id.searchBtn);
        searchButton.setOnClickListener(clickListener);
        tagView = (TagView) rootView.findViewById(R.id.tagView);
        tagView.setOnItemClickListener(new TagAdapter.TagClickListener() {
            @Override
            public final void onTagClick(final String tag) {
                // Filling the box fires afterTextChanged with non-empty text, so the history is
                // not reloaded before the search runs.
                searchEdit.setText(tag);
                search();
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rcvView);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new ThinDividerDecoration(getActivity()));

        clearButton = (TextView) rootView.findViewById(R.id.clear);
        clearButton.setOnClickListener(clickListener);
        return rootView;
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        historyLoader = new FocusCacheLoader();
        // The saved terms arrive later in onListLoaded(String[]).
        FocusCacheLoader.loadCachedList(this);

        searchLoader = new TalentListHandler(this);
        // onAttach runs before onViewCreated, so consultantClickListener is already set when the
        // adapter is built.
        adapter = new ConsultantListAdapter(consultantClickListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public final void onAttach(final Context ctx) {
        super.onAttach(ctx);
        try {
            consultantClickListener = (ConsultantClickListener)ctx;
        } catch (ClassCastException e) {
            throw new ClassCastException(ctx.toString()+" must implement ConsultantClickListener");
        }
    }

    @Override
    public final void onListLoaded(final ArrayList<TalentProfile> list) {
        progressHelper.hideLoading();
        // An empty result shows the empty view, but the adapter still gets the empty list so
        // earlier rows are cleared.
        if (list.size() == 0) {
            progressHelper.showEmptyView(resultLayout, null);
        }
        adapter.setConsultants(list);
    }

    @Override
    public final void onListLoaded(final String[] list) {
        // With no history, both the tags and the clear button are hidden; otherwise the tags are
        // replaced with the loaded terms.
        if (list == null || list.length == 0) {
            clearButton.setVisibility(View.GONE);
            tagView.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
            tagView.setVisibility(View.VISIBLE);
            tagView.setTags(list);
        }
    }

    @Override
    public final void onRequestError(final ErrorCode ec) {
        progressHelper.hideLoading();
        // A dialog appears only when the throttle allows it; the loading view is hidden either
        // way.
        if (sessionChecker.allowRefresh()) {
            progressHelper.showErrorDialog(ec);
        }
    }

    @Override
    public final void onParseError(final String message) {
        progressHelper.hideLoading();
        if (sessionChecker.allowRefresh()) {
            progressHelper.showWarning(message);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        progressHelper.hideRetry();
        progressHelper.hideEmpty();
        // Hides the soft keyboard that onCreateView toggled, if the input method is active.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(searchEdit.getApplicationWindowToken(), 0);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Repeats the search for the box's current text when the page is shown; an empty box makes
        // search return at once.
        if (getUserVisibleHint()) {
            search();
        }
    }

    @Override
    public final void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager may mark the page visible before onViewCreated sets searchLoader; onResume
        // searches then.
        if (isVisibleToUser && searchLoader != null) {
            search();
        }
    }


    /**
     * 点击监听：点击搜索触发搜索，点击清除清空历史
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public final void dispatchClick(final View view) {
            // The search button hides the keyboard before searching. The clear button wipes the
            // stored history and hides both its tags and itself.
            if (view == searchButton) {
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                }
                search();
            } else if (view == clearButton) {
                // 清空历史缓存
                LocalStorage.saveData(PrefKeys.eliconsSearchHistory, (String) null, (Object) null);
                clearButton.setVisibility(View.GONE);
                tagView.setVisibility(View.GONE);
            }
        }
    };

    private void search() {
        progressHelper.hideRetry();
        progressHelper.hideEmpty();
        // The key is appended as typed. Example: typing abc sends
        // tc_mfuncno=1100&tc_sfuncno=201&pattern=abc.
        final String key = searchEdit.getText().toString();
        if (key.length() <= 0) {
            return;
        }
        historyLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        searchLoader.currentId = key;
        StockRequests.queryAsync(searchLoader.validator.appendReqSn("searchConsult"), "tc_mfuncno=1100&tc_sfuncno=201&pattern=" + key, searchLoader);
        // onListLoaded, onRequestError or onParseError hides this loading view again.
        progressHelper.showLoadingIn((ViewGroup) resultLayout);
    }

    /** 搜索文字监听：输入清空时重新显示历史 */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }

        @Override
        public final void afterTextChanged(final Editable s) {
            // When the field becomes empty, the saved history is reloaded and shown in place of
            // the results panel.
            if (searchEdit.getText().length() == 0) {
                FocusCacheLoader.loadCachedList(SearchConsultantFragment.this);
                historyLayout.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.GONE);
            }
        }
    };
}

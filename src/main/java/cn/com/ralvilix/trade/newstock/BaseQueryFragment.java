/*
 * A list screen that queries records for a date range and shows them. onCreate reads the login
 * type from the arguments, builds a QueryCallback with this fragment as its listener, and stores
 * the subclass's QueryTask in that callback. onCreateView adds the subclass header layout to a
 * shared layout. onViewCreated wires the date tab and the adapter, then starts the first load.
 * loadData shows a loading state and sends the query. Its outcome arrives through onDataLoaded,
 * onError or onFailure, which swap the loading view for the list, an empty view, or a retry view.
 * Picking a new date range on the tab runs loadData again.
 */
package cn.com.ralvilix.trade.newstock;

import cn.com.ralvilix.trade.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.trade.order3.QueryTask;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.LegacyQueryCallback;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.widget.DateTabLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;

/**
 * Base class for new stock query fragment
 */
public abstract class BaseQueryFragment extends android.support.v4.app.Fragment
        implements QueryCallback.QueryListener,
        DateTabLayout.DateRangeListener {
    protected DateTabLayout dateTab;
    protected DialogApi stateView;

    private ListView listView;
    private ViewGroup backContainer;
    private LoginType loginType;
    private QueryCallback presenter;
    /**
     * Both dates start at the current time. onRangeChanged copies new times into these same
     * Calendar objects rather than replacing them.
     */
    protected Calendar startDate = Calendar.getInstance();
    protected Calendar endDate = Calendar.getInstance();


    /**
     * Layout inflated into the headList container of the shared layout, above the list.
     */
    protected abstract int getLayoutResId();

    /**
     * Receives the QueryCallback built in onCreate. The returned task is stored in
     * presenter.presenter, and loadData calls runQuery on it.
     */
    protected abstract QueryTask createPresenter(LegacyQueryCallback callback);

    /**
     * Installed on the list in onViewCreated. onDataLoaded casts the list's adapter back to
     * MapListAdapter, so it must be this type.
     */
    protected abstract MapListAdapter createAdapter();

//
// Data
//

    private static String formatDate(Calendar date) {
        // A null date gives an empty string, so the query would carry an empty strdate or enddate
        // value.
        if (date == null) {
            return "";
        }
        // Formats as eight digits, with month and day zero-padded to two. A new formatter is made
        // per call, so no formatter state is shared between calls.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
        return sdf.format(date.getTime());
    }

    private void loadData() {
        // Clears any empty or retry view left by the previous load before loading shows. The list
        // stays hidden until onDataLoaded decides to reveal it.
        stateView.hideEmpty();
        stateView.hideRetry();
        stateView.showLoading(getContext(), backContainer);
        listView.setVisibility(View.GONE);
        String startDay = formatDate(startDate);
        String endDay = formatDate(endDate);
        // The account is looked up with the callback's loginType, not with this fragment's own
        // loginType field.
        LoginAccount account = AccountSession.getAccount(presenter.loginType);
        // without a logged-in account no query is sent
        if (account != null) {
            // Sends the two eight-digit dates and a fixed count of 999 as one parameter string.
            String params = "strdate=" + startDay + "&enddate=" + endDay + "&count=999";
            presenter.presenter.runQuery(account, params);
        } else {
            // With no account, the loading view is replaced by a retry view, and tapping it runs
            // loadData again.
            stateView.hideLoading();
            stateView.showRetry(getContext(), backContainer, null, retryClickListener);
        }
    }

    @Override
    public final void onDataLoaded(List<EnumMap<FieldKey, Object>> data) {
        stateView.hideLoading();
        ((MapListAdapter) listView.getAdapter()).setRows(data);
        // data is dereferenced here, so it must not be null. For an empty list, the list view
        // stays GONE, as loadData left it, and the empty view shows instead.
        if (data.size() > 0) {
            listView.setVisibility(View.VISIBLE);
        } else {
            stateView.showEmpty(getContext(), backContainer, null);
        }
    }

    /**
     * One listener shared by every retry view. It repeats the whole load with the current start
     * and end dates.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loadData();
        }
    };

//
//  Fragment overrides
//

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment's arguments must carry a Serializable LoginType under "loginType".
        loginType = (LoginType) getArguments().getSerializable("loginType");
        // The callback is built first so it can be handed to createPresenter. The task that call
        // returns is then stored back into that callback.
        presenter = new QueryCallback(this, loginType);
        presenter.presenter = createPresenter(presenter);
        stateView = new DialogManager();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_query_fragment, container, false);

        ViewGroup head = view.findViewById(R.id.headList);
        // Passing true attaches the subclass header directly into the head container.
        inflater.inflate(getLayoutResId(), head, true);

        listView = view.findViewById(R.id.list);
        backContainer = view.findViewById(R.id.back);
        dateTab = view.findViewById(R.id.date);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers this fragment, so that date changes on the tab reach onRangeChanged.
        dateTab.setCallbacks(getFragmentManager(), this);
        listView.setAdapter(createAdapter());
        // A fresh load runs every time the view is created, including when the fragment's view is
        // recreated.
        loadData();
    }

    @Override
    public final void onError(String msg) {
        // The message is shown briefly as a toast, and a retry view stays in place of the list.
        stateView.hideLoading();
        stateView.showShortToast(getContext(), msg);
        stateView.showRetry(getContext(), backContainer, null, retryClickListener);
    }

    @Override
    public final void onFailure(com.net.task.ErrorCode error) {
        stateView.hideLoading();
        stateView.showError(getContext(), error);
        stateView.showRetry(getContext(), backContainer, null, retryClickListener);
    }

    @Override
    public final void onRangeChanged(Calendar startDate, Calendar endDate) {
        // The parameters shadow the fields. Only their times are copied, so the tab's Calendar
        // objects are not kept.
        this.startDate.setTime(startDate.getTime());
        this.endDate.setTime(endDate.getTime());
        loadData();
    }
}

/*
 * Fragment that fetches one set of trade fields and lists them as label/value rows. onCreate reads
 * a QueryFunc from the "funcno" argument, and onViewCreated creates the DualTradeQueryHandler with
 * this fragment as its Callback. Queries start on resume while visible, when the fragment becomes
 * visible, or from the retry view. query sends a "dualtradequery" request through HttpRequest, or
 * posts a task when the login check reports a message. Results come back through onData, onFail
 * and onError. These drive the loading, empty, retry and error states in stateView; fillTable
 * masks some values, drops POSTSTR rows and hands the arrays to DualListAdapter.
 */
package cn.com.ralvilix.trade.widget;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.f.l.request.DualTradeQueryHandler;
import cn.com.ralvilix.f.l.request.DualTradeQueryTask;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.QueryFunc;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.util.TextFormatter;
import cn.com.ralvilix.widget.DebouncedClickListener;

import com.net.task.ErrorCode;

public class DualListQueryFragment extends TradeBaseFragment implements DualTradeQueryHandler.Callback {

    /**
     * Its queryString begins the request parameters. With no function set, query sends no request
     * unless the login check reports a message.
     */
    protected QueryFunc funcInfo;

    protected LinearLayout rootView;
    protected RecyclerView recyclerView;
    protected DualListAdapter adapter;

    /**
     * Draws the loading, empty, retry and error states over rootView.
     */
    protected DialogApi stateView = new DialogManager();

    /**
     * Reruns the whole query when the retry view shown by onFail or onError is clicked.
     */
    private View.OnClickListener retryClickListener = new DebouncedClickListener() {
        @Override
        public final void dispatchClick(View v) {
            query();
        }
    };

    protected DualTradeQueryHandler queryCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            funcInfo = (QueryFunc) args.getSerializable("funcno");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (LinearLayout) inflater.inflate(R.layout.trade_rclv_fragment, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rcvView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new ThinDividerDecoration(getActivity()));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new DualListAdapter();
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Hides every state overlay so none stays up while the fragment is paused; onResume
        // queries again if the fragment is visible.
        stateView.hideLoading();
        stateView.hideRetry();
        stateView.hideEmpty();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Queries only when the fragment is visible to the user; setUserVisibleHint also queries
        // when visibility turns on.
        if (getUserVisibleHint())
            query();
    }

    protected final void query() {
        // No request is made when there is no account for loginType or when the session's login
        // flag is set.
        final LoginAccount loginAccount = AccountSession.getAccount(loginType);
        if (loginAccount == null) return;
        if (AccountSession.isLoginFlag()) return;

        // queryCallback is created in onViewCreated, so a call made before the view exists, such
        // as from setUserVisibleHint, does nothing.
        if (queryCallback != null) {
            stateView.showLoading(getActivity(), rootView);
            stateView.hideRetry();
            DualTradeQueryHandler callback = queryCallback;
            QueryFunc no = funcInfo;
            String originParams = getExtraParams();
            String sessionKey = "";
            if (loginAccount != null) {
                sessionKey = loginAccount.sessionKey;
            }

            // A non-empty message from the login check skips the network. After 500 ms, a Handler
            // on this thread runs a DualTradeQueryTask that is given the callback and the message.
            String msg = LoginInfoChecker.checkLoginInfo(sessionKey);
            if (msg != null && msg.length() > 0) {
                new Handler().postDelayed(new DualTradeQueryTask(callback, msg), 500);
            } else if (no != null){
                // Parameters are joined with &: queryString Q, session key K and extras E give
                // Q&K&E, or just Q&K when getExtraParams returns null or an empty string.
                String params = no.queryString + "&" + sessionKey;
                if (originParams != null && originParams.length() > 0) {
                    params += "&" + originParams;
                }
                HttpRequest.sendRequestPlain("dualtradequery", params, callback);
            } else {
                stateView.hideLoading();
            }
        }
    }

    @Override
    public final void onData(String[] keys, String[] labels, String[] values) {
        // A reply can arrive after the fragment is detached; with no activity to draw states in,
        // it is dropped.
        if (getActivity() == null)
            return;

        stateView.hideLoading();
        // No keys means no rows, so the empty view is shown and the list is hidden.
        if (keys.length == 0) {
            stateView.showEmpty(getActivity(), rootView, null);
            recyclerView.setVisibility(View.GONE);
        } else {
            fillTable(keys, labels, values);
        }
    }

    /**
     * Changes the passed values array in place. keys is never shortened, so its indices always
     * match the original arrays while removal runs.
     */
    public void fillTable(String[] keys, String[] labels, String[] values) {

        for (int i = 0; i < keys.length; i++) {
            // Values keyed SECUID or YZTRANS_FUNDID go through TextFormatter.maskString before
            // display.
            if (keys[i] != null &&
                    (keys[i].equals(FieldKey.SECUID.key) || keys[i].equals(FieldKey.YZTRANS_FUNDID.key))) {
                values[i] = TextFormatter.maskString(values[i]);
            }
        }

        // Walks backward so that removing index i from labels and values never shifts an index
        // still to be checked. If removeItem throws, the exception is printed and the arrays keep
        // whatever was removed so far.
        for (int i = keys.length - 1; i >= 0; i--) {
            if (keys[i] != null && keys[i].equals(FieldKey.POSTSTR.key)) {
                try {
                    labels = removeItem(labels, i);
                    values = removeItem(values, i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        recyclerView.setVisibility(View.VISIBLE);
        adapter.setData(labels, values);
    }

    /**
     * Returns a shorter copy without the element at index: for {a, b, c} and index 1 it copies a,
     * then c, giving {a, c}. An index at or past the length throws IndexOutOfBoundsException.
     */
    protected static String[] removeItem(String[] sourceArray, int index) {
        int length = sourceArray.length;
        if (index >= length) {
            throw new IndexOutOfBoundsException();
        }
        String[] desArray = new String[length - 1];
        System.arraycopy(sourceArray, 0, desArray, 0, index);
        System.arraycopy(sourceArray, index + 1, desArray, index, length - index - 1);
        return desArray;
    }

    @Override
    public final void onFail() {
        stateView.hideLoading();
        // Shows the retry view and hides the list; onError does the same but first shows the error
        // for its code.
        stateView.showRetry(getActivity(), rootView, null, retryClickListener);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public final void onError(ErrorCode code) {
        stateView.hideLoading();
        stateView.showError(getActivity(), code);
        stateView.showRetry(getActivity(), rootView, null, retryClickListener);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The handler exists only from here on, and until then query is a no-op; it gets this
        // fragment as its Callback.
        queryCallback = new DualTradeQueryHandler(this);
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            query();
        }
    }

    /**
     * Subclasses override this to append request parameters; null or an empty string adds nothing.
     */
    protected String getExtraParams() {
        return null;
    }
}

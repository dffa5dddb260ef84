/*
 * Fragment that shows the result of a query: four labeled amounts, a tips text that can be
 * expanded, and a list of rows. onCreate builds the presenter and a DialogManager, and
 * onCreateView finds the views. onViewCreated installs a NewStockZqjkAdapter, and each onResume
 * runs queryNewStock. That method sends the request through the presenter's queryHelper, whose
 * results return through the presenter to showData, showError or showException. Errors offer a
 * retry that reruns the same query. The host Activity must implement OnNewStockZqjkListener.
 */
package cn.com.ralvilix.trade.newstock;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.trade.order3.TradeQueryListener;
import cn.com.ralvilix.core.util.LoginInfoChecker;

import com.net.task.ErrorCode;

import java.util.EnumMap;

public final class NewStockZqjkFragment extends Fragment implements NewStockZqjkPresenter.NewStockZqjkView,View.OnClickListener {
    /**
     * Read from the "loginType" argument in onCreate and passed to the presenter, whose copy is
     * the one used for the account lookup.
     */
    private LoginType loginType;
    private NewStockZqjkPresenter presenter;
    private DialogApi loadingView;

    private View ydjBackView;
    private TextView sqjeView;
    private TextView xjjeView;
    private TextView kyzjView;
    private TextView tipsView;

    private TextView ydjView;
    private TextView textSqjeView;
    private TextView textYdjView;
    private TextView textXjjeView;
    private TextView textKyzjView;

    /**
     * Reruns the whole query; queryNewStock hides this retry view and shows loading again.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            queryNewStock();
        }
    };
    private ListView listView;
    private ImageView expandArrowView;
    private TextView expandView;
    /**
     * Holds whether the tips text shows all its lines; both the expand text and its arrow share
     * one listener, so a tap on either flips it.
     */
    private boolean expanded = false;

    private OnNewStockZqjkListener listener;

    private View.OnClickListener expandClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (expanded) {
                tipsView.setMaxLines(1);
                expandArrowView.setImageResource(R.drawable.arrow_down);
                expanded = false;
                expandView.setText("展开");
            } else {
                tipsView.setMaxLines(Integer.MAX_VALUE);
                expandArrowView.setImageResource(R.drawable.arrow_up);
                expanded = true;
                expandView.setText("收起");
            }
        }
    };

    /**
     * Shows loading, checks the session key of the presenter's login type, then either reports the
     * check message or sends the request whose reply goes to queryHelper.
     */
    private void queryNewStock() {
        loadingView.hideRetry();
        loadingView.showLoading(getContext(), (ViewGroup) getView());
        LoginAccount account = AccountSession.getAccount(presenter.loginType);
        final TradeQueryListener queryHelper = presenter.queryHelper;
        // When no account exists, an empty session key is checked instead.
        final String checkError = LoginInfoChecker.checkLoginInfo(account == null ? "" : account.sessionKey);
        if (checkError != null && checkError.length() > 0) {
            // report the login check message after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    queryHelper.callback.onError(checkError);
                }
            }, 500L);
        } else {
            StringBuilder params = new StringBuilder();
            // The login type picks the function numbers sent. Any other type reports an error at
            // once, with no delay, and sends nothing.
            switch (account.loginType) {
                case LOGIN_TYPE_COMMON:
                    params.append("tc_mfuncno=1400&tc_sfuncno=1009");
                    break;
                case LOGIN_TYPE_CREDIT:
                    params.append("tc_mfuncno=1400&tc_sfuncno=542");
                    break;
                default:
                    queryHelper.callback.onError("交易类型错误");
                    return;
            }
            // The session key is appended as raw parameter text after "&".
            params.append("&").append(account.sessionKey);
            HttpRequest.sendRequestCompat("zqjk", params.toString(), queryHelper);
        }
    }

    @Override
    public final void showData(SparseArray<EnumMap<FieldKey,Object>> rows, String tips, EnumMap<FieldKey,Pair<String,Object>> userInfo) {
        // getContext is null once the fragment is detached; a late result is then dropped.
        if (getContext() == null)
            return;
        loadingView.hideLoading();
        tipsView.setText(tips);

        Pair<String,Object> kyzj = userInfo.get(FieldKey.FUND_AVL);
        Pair<String,Object> xje = userInfo.get(FieldKey.XJJE);
        Pair<String,Object> sqje = userInfo.get(FieldKey.SQJE);
        Pair<String,Object> ydj = userInfo.get(FieldKey.YDJ);
        // Each Pair holds a label in first and a value in second. The ydj block is hidden entirely
        // when its value is missing, while the other three only clear their value text.
        if (ydj != null && ydj.second != null) {
            ydjBackView.setVisibility(View.VISIBLE);
            ydjView.setText(ydj.second.toString());
            textYdjView.setText(ydj.first);
        } else {
            ydjBackView.setVisibility(View.GONE);
        }
        if (kyzj != null && kyzj.second != null) {
            kyzjView.setText(kyzj.second.toString());
            textKyzjView.setText(kyzj.first);
        } else {
            kyzjView.setText(null);
        }
        if (xje != null && xje.second != null) {
            xjjeView.setText(xje.second.toString());
            textXjjeView.setText(xje.first);
        } else {
            xjjeView.setText(null);
        }
        if (sqje != null && sqje.second != null) {
            sqjeView.setText(sqje.second.toString());
            textSqjeView.setText(sqje.first);
        } else {
            sqjeView.setText(null);
        }

        // The cast relies on the adapter installed in onViewCreated.
        NewStockZqjkAdapter adapter = (NewStockZqjkAdapter) listView.getAdapter();
        adapter.rows = rows;
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void showError(String error) {
        loadingView.hideLoading();
        // The message is shown as a toast, and a retry view bound to retryListener is placed over
        // the fragment's root view.
        loadingView.showShortToast(getContext(), error);
        loadingView.showRetry(getContext(), (ViewGroup) getView(), null, retryListener);
    }

    @Override
    public final void showException(ErrorCode error) {
        loadingView.hideLoading();
        // Unlike showError, the ErrorCode is handed to DialogManager to display rather than shown
        // as a toast.
        loadingView.showError(getContext(), error);
        loadingView.showRetry(getContext(), (ViewGroup) getView(), null, retryListener);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host Activity is cast here, so a host without the interface fails at attach time
            // with a clearer message.
            listener = (OnNewStockZqjkListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnNewStockZqjkListener");
        }
    }

    @Override
    public final void onClick(View v) {
        // Both the arrow and transform views forward to the host.
        listener.onTransformClick();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires fragment arguments that carry a serializable "loginType".
        this.loginType = (LoginType) getArguments().getSerializable("loginType");
        presenter = new NewStockZqjkPresenter(this, loginType);
        loadingView = new DialogManager();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.trade_newstock_zqjk_fragment, container, false);

        ydjBackView = content.findViewById(R.id.ydjBack);
        sqjeView = (TextView) content.findViewById(R.id.sqje);
        xjjeView = (TextView) content.findViewById(R.id.xjje);
        kyzjView = (TextView) content.findViewById(R.id.kyzj);
        tipsView = (TextView) content.findViewById(R.id.tips);
        ydjView = (TextView) content.findViewById(R.id.ydj);

        textSqjeView = (TextView) content.findViewById(R.id.textSqje);
        textXjjeView = (TextView) content.findViewById(R.id.textXjje);
        textKyzjView = (TextView) content.findViewById(R.id.textKyzj);
        textYdjView = (TextView) content.findViewById(R.id.textYdj);

        listView = (ListView) content.findViewById(R.id.list);

        expandView = (TextView) content.findViewById(R.id.expand);
        expandArrowView = (ImageView) content.findViewById(R.id.expandArrow);
        expandView.setOnClickListener(expandClickListener);
        expandArrowView.setOnClickListener(expandClickListener);

        View arrow = content.findViewById(R.id.arrow);
        View transform = content.findViewById(R.id.transform);
        arrow.setOnClickListener(this);
        transform.setOnClickListener(this);
        return content;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The query runs on every resume, so returning to the screen refreshes the data.
        queryNewStock();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host is told the view exists before the list adapter is set.
        listener.onDataViewReady();
        NewStockZqjkAdapter adapter = new NewStockZqjkAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Implemented by the host Activity: onTransformClick for the arrow and transform taps,
     * onDataViewReady once the view is created.
     */
    public interface OnNewStockZqjkListener {
        void onTransformClick();
        void onDataViewReady();
    }
}

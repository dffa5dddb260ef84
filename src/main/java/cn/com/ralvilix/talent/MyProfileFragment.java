/*
 * Renders the signed-in user's profile page: the masked account, counts of watched consultants,
 * portfolios and viewpoints, and today's latest portfolio and viewpoint messages. onLoaded takes a
 * SignRecord and either shows the account and sends a count request, or shows the login button.
 * The count response goes to profileLoader, which is built in onCreate with this fragment as its
 * callback, and onCounts then fills the three count labels. The two message rows follow the
 * PortfolioStore and PovManager singletons as an Observer from onViewCreated until onDestroyView.
 * Every tap goes through one debounced listener that picks the TalentNavigator destination by
 * comparing the tapped view.
 */
package cn.com.ralvilix.talent;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.device.RefreshScheduler;
import cn.com.ralvilix.message.NoticeDetail;
import cn.com.ralvilix.message.PortfolioMessage;
import cn.com.ralvilix.message.PortfolioStore;
import cn.com.ralvilix.message.PovManager;
import cn.com.ralvilix.talent.focus.AccountCountLoader;
import cn.com.ralvilix.talent.focus.RequestSender;
import cn.com.ralvilix.talent.focus.SignRecord;
import cn.com.ralvilix.talent.portfolio.TradeFlagHelper;
import cn.com.ralvilix.util.MessageFormatter;
import cn.com.ralvilix.util.TextFormatter;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * Gets its host through onAttach as a TalentNavigator, so any activity that holds this fragment
 * must implement that interface.
 */
public final class MyProfileFragment extends TalentBaseFragment implements AccountCountLoader.AccountCountCallback, Observer {
    private TextView accountView;
    private View loginButton;
    private View watchedConsultantView;
    private View watchedPortfolioView;
    private View watchedPovView;
    private TextView watchedConsultantCount;
    private TextView watchedPortfolioCount;

    private TextView watchedPovCount;
    private View msgPortfolioView;
    private View msgPortfolioDot;
    private TextView msgPortfolioLast;
    private TextView msgPortfolioTime;
    private View msgPovView;
    private View msgPovDot;
    private TextView msgPovLast;
    private TextView msgPovTime;
    private View aboutView;
    private View contractView;
    /**
     * Created once in onCreate and reused for every count request that onLoaded sends.
     */
    private AccountCountLoader profileLoader;
    private TalentNavigator navigator;

    /**
     * Compares the tapped view against the stored fields by reference, so a view that is not one
     * of these fields does nothing.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public final void dispatchClick(View view) {
            // Asks the navigator to reload rather than opening a login screen directly.
            if (loginButton == view) {
                navigator.onReload();
            } else if (watchedConsultantView == view) {
                navigator.navigateTo(TalentFunction.WatchedConsultant, null);
            } else if (watchedPortfolioView == view) {
                navigator.navigateTo(TalentFunction.WatchedPortfolio, null);
            } else if (watchedPovView == view) {
                navigator.navigateTo(TalentFunction.WatchedPov, null);
            } else if (msgPortfolioView == view) {
                // Marks the portfolio messages read before leaving, so the unread dot does not
                // stay on when the user comes back.
                PortfolioStore.getInstance().markRead();
                navigator.navigateTo(TalentFunction.MsgPortfolio, null);
            } else if (msgPovView == view) {
                // Clears the viewpoint manager before navigating, in the same way the portfolio
                // row marks its store read.
                PovManager.getInstance().clear();
                navigator.navigateTo(TalentFunction.MsgPov, null);
            } else if (aboutView == view) {
                navigator.navigateTo(TalentFunction.AboutElicons, null);
            } else if (contractView == view) {
                navigator.navigateTo(TalentFunction.EliconsContractList, null);
            }
        }
    };


    /**
     * Sets the unread dot and the one-line summary of the newest portfolio trade message; it is
     * called once on view creation and again on each store notification.
     */
    private void updateMsgPortfolioSummary(PortfolioStore store) {
        // INVISIBLE rather than GONE keeps the dot's space, so the row's text does not shift when
        // the dot toggles.
        if (store.hasUnread) {
            msgPortfolioDot.setVisibility(View.VISIBLE);
        } else {
            msgPortfolioDot.setVisibility(View.INVISIBLE);
        }

        // The message is shown only if it is from today, and any other case falls through to the
        // placeholder branch below.
        PortfolioMessage latest = store.latestPortfolio;
        boolean hasMessages = false;
        if (latest != null) {
            // Today is taken from RefreshScheduler rather than the system clock, and is formatted
            // with Locale.US so the digits match the stored date text.
            Date currentDate = RefreshScheduler.getCurrentDate();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String today = sdf.format(currentDate);
            // Prefix match: a message whose date string starts with today's yyyy-MM-dd counts as
            // today's, whatever time follows.
            if (latest.date.startsWith(today)) {
                msgPortfolioLast.setText("“" + latest.portfolioName + "”组合" + TradeFlagHelper.flagText(latest.bsFlag) + latest.stockCode + latest.stockName);
                msgPortfolioTime.setText(MessageFormatter.stripFirstWord(latest.date));
                msgPortfolioTime.setVisibility(View.VISIBLE);
                hasMessages = true;
            }
        }

        // Reached when there is no latest message or it is from an earlier day; the time label is
        // hidden but still keeps its space.
        if (!hasMessages) {
            msgPortfolioLast.setText("今日暂无");
            msgPortfolioTime.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same logic as updateMsgPortfolioSummary, using the PovManager's hasPov flag and its latest
     * viewpoint notice.
     */
    private void updateMsgPovSummary(PovManager manager) {
        if (manager.hasPov) {
            msgPovDot.setVisibility(View.VISIBLE);
        } else {
            msgPovDot.setVisibility(View.INVISIBLE);
        }

        NoticeDetail latest = manager.latestPov;
        boolean hasMessages = false;
        if (latest != null) {
            Date currentDate = RefreshScheduler.getCurrentDate();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String today = sdf.format(currentDate);
            if (latest.date.startsWith(today)) {
                msgPovLast.setText("投顾" + latest.consName + "发表了一条观点");
                msgPovTime.setText(MessageFormatter.stripFirstWord(latest.date));
                msgPovTime.setVisibility(View.VISIBLE);
                hasMessages = true;
            }
        }

        if (!hasMessages) {
            msgPovLast.setText("今日暂无");
            msgPovTime.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * With a non-empty account, shows the masked account and sends the count request. Otherwise it
     * hides the account and shows the login button.
     */
    @Override
    public final void onLoaded(SignRecord record) {
        // An empty account string counts as signed out, the same as a null record.
        if (record != null && record.account.length() > 0) {
            // The masked string is used both for the label and for the toast below.
            String maskedAccount = TextFormatter.maskString(record.account);
            accountView.setText(maskedAccount);
            accountView.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);

            navigator.showToast(maskedAccount);

            // The watched rows and the contract row get their click listener only here, so before
            // a signed-in record arrives, tapping them does nothing.
            watchedConsultantView.setOnClickListener(clickListener);
            watchedPortfolioView.setOnClickListener(clickListener);
            watchedPovView.setOnClickListener(clickListener);
            contractView.setOnClickListener(clickListener);

            // The response goes to profileLoader, which reports back to this fragment through
            // onCounts.
            RequestSender.sendRequest("EliconsWatchedPCV", "tc_mfuncno=1800&tc_sfuncno=19&custid=" + record.account, profileLoader);
        } else {
            // The click listeners set on an earlier signed-in load are not removed here.
            accountView.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fails fast with a message naming the host class if the activity does not implement
     * TalentNavigator.
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            navigator = (TalentNavigator) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.getClass().getName() + " must implement " + TalentNavigator.class.getName());
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here rather than in onCreateView, so one loader lives as long as the fragment, not
        // as long as its views.
        profileLoader = new AccountCountLoader(this);
    }

    /**
     * Inflates the layout and caches every view. Only the login, message and about rows get
     * listeners here; the rest wait for a signed-in onLoaded.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.elicons_my_profile_fragment, container, false);
        accountView = (TextView) root.findViewById(R.id.account);
        loginButton = root.findViewById(R.id.loginBtn);
        // View.setElevation exists only from API 21, so older devices skip it; the argument is in
        // pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            loginButton.setElevation(4);
        }
        loginButton.setOnClickListener(clickListener);
        watchedConsultantView = root.findViewById(R.id.watchedConsultant);
        watchedPortfolioView = root.findViewById(R.id.watchedPortfolio);
        watchedPovView = root.findViewById(R.id.watchedPov);
        watchedConsultantCount = (TextView) root.findViewById(R.id.watchedConsultantNum);
        watchedPortfolioCount = (TextView) root.findViewById(R.id.watchedPortfolioNum);
        watchedPovCount = (TextView) root.findViewById(R.id.watchedPovNum);

        // Looked up here but given a listener only in onLoaded.
        contractView = root.findViewById(R.id.eliconsContract);

        msgPortfolioView = root.findViewById(R.id.msgPortfolio);
        msgPortfolioView.setOnClickListener(clickListener);
        msgPortfolioDot = root.findViewById(R.id.msgPortfolioDot);
        msgPortfolioLast = (TextView) root.findViewById(R.id.msgPortfolioLast);
        msgPortfolioTime = (TextView) root.findViewById(R.id.msgPortfolioTime);

        msgPovView = root.findViewById(R.id.msgPov);
        msgPovView.setOnClickListener(clickListener);
        msgPovDot = root.findViewById(R.id.msgPovDot);
        msgPovLast = (TextView) root.findViewById(R.id.msgPovLast);
        msgPovTime = (TextView) root.findViewById(R.id.msgPovTime);
        aboutView = root.findViewById(R.id.aboutElicons);
        aboutView.setOnClickListener(clickListener);
        return root;
    }

    /**
     * Removes this fragment from both singletons, so notifications after the view is destroyed no
     * longer reach views that have been let go.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        PortfolioStore.getInstance().deleteObserver(this);
        PovManager.getInstance().deleteObserver(this);
    }

    /**
     * Registers before the first manual refresh, so a change that lands between the two calls
     * still reaches the views.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        PortfolioStore store = PortfolioStore.getInstance();
        // Paired with deleteObserver in onDestroyView; a recreated view registers again.
        store.addObserver(this);
        updateMsgPortfolioSummary(store);

        PovManager manager = PovManager.getInstance();
        manager.addObserver(this);
        updateMsgPovSummary(manager);
    }

    /**
     * Sends each notification to the summary for its source; notifications from any other
     * Observable are ignored.
     */
    @Override
    public final void update(Observable o, Object arg) {
        if (o instanceof PortfolioStore) {
            updateMsgPortfolioSummary((PortfolioStore) o);
        } else if (o instanceof PovManager) {
            updateMsgPovSummary((PovManager) o);
        }
    }

    /**
     * Each count arrives as a string; only the exact text "0" shows the placeholder, and any other
     * value, for example "12", is shown after the watched prefix.
     */
    @Override
    public final void onCounts(String consultants, String portfolios, String povs) {
        if (consultants.equals("0")) {
            watchedConsultantCount.setText("暂无，了解更多");
        } else {
            watchedConsultantCount.setText("关注" + consultants);
        }
        if (portfolios.equals("0")) {
            watchedPortfolioCount.setText("暂无，了解更多");
        } else {
            watchedPortfolioCount.setText("关注" + portfolios);
        }
        if (povs.equals("0")) {
            watchedPovCount.setText("暂无，了解更多");
        } else {
            watchedPovCount.setText("关注" + povs);
        }
    }
}

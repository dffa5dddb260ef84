/*
 * Shows the full text of one viewpoint passed in the arguments under "data", plus its view and
 * praise counts, and lets the user share it, praise it or open its author. onLoaded receives the
 * user's sign record and decides between showing a sign prompt and calling bindFocusView.
 * bindFocusView requests the detail through ViewDetailLoader, whose onDetail fills the views and
 * whose onRequestError offers a retry. Sharing goes through UrlLoader to onUrl, and praise and
 * read reports go through PovLogModel to onPraiseLogged, onReadLogged and onLogResult. The host
 * context must implement four listener interfaces, cast in onAttach.
 */
package cn.com.ralvilix.talent.consult2;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ralvilix.consult.ConsultAction;
import cn.com.ralvilix.quote.StockRequests;
import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.share.ShareHelper;
import cn.com.ralvilix.talent.NumberFormatter;
import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.TalentBaseFragment;
import cn.com.ralvilix.talent.TalentRefreshable;
import cn.com.ralvilix.talent.focus.PovLogModel;
import cn.com.ralvilix.talent.focus.SignRecord;
import cn.com.ralvilix.talent.focus.TalentDetail;
import cn.com.ralvilix.talent.focus.UrlLoader;
import cn.com.ralvilix.talent.focus.ViewDetailLoader;
import cn.com.ralvilix.talent.callback.FundCallback;
import cn.com.ralvilix.talent.widget.ConsultViewFocusView;
import cn.com.ralvilix.textinput.TextSizeUtil;
import cn.com.ralvilix.util.MessageFormatter;
import cn.com.ralvilix.util.RefreshThrottle;
import cn.com.ralvilix.widget.image.ImageLoader;

import com.net.task.ErrorCode;

public final class ConsultDetailFragment
        extends TalentBaseFragment
        implements View.OnClickListener, PovLogModel.LogListener, UrlLoader.UrlCallback, ViewDetailLoader.ViewDetailCallback {
    /**
     * Read from the arguments in onCreate and replaced by onDetail; it can be null, so most
     * handlers check it before use.
     */
    public TalentDetail consult;

    /**
     * Last record given to onLoaded; its account serves as the customer id in reports and
     * requests, with "" (or null when sharing) used when no record exists.
     */
    private SignRecord stockInfo;
    private DialogPresenter dialogPresenter = null;
    private RefreshThrottle refreshThrottle = new RefreshThrottle();

    private ImageView headView;
    private TextView nameView;
    private TextView timeView;
    private TextView contentView;
    private TextView watchView;
    private TextView contactView;
    private TextView praiseView;
    private TextView orgView;
    private View shareButton;
    private PovLogModel logModel;
    private UrlLoader shareHelper;
    private ViewDetailLoader statHelper;
    private View detailBackView;
    private View signBackView;
    private ConsultViewFocusView focusView;
    private TalentRefreshable refreshable;
    private View headBackView;
    private OnStockSelectListener viewClickListener;
    private OnItemSelectListener personClickListener;
    private View confirmSignView;
    private FundCallback fundCallback;

    /**
     * Supplies the publish date sent with each activity report, or null when there is no
     * viewpoint.
     */
    private String getPublishTime() {
        return consult != null ? consult.publishDate: null;
    }

    /**
     * Needs a non-null consult and dialogPresenter. The detail request sends fixed parameters plus
     * the viewpoint's gid, with statHelper as the callback, so the answer arrives in onDetail or
     * onRequestError; the loading view shown in the fragment root stays until one of them hides
     * it.
     */
    private void bindFocusView() {
        focusView.bind(consult.uid, stockInfo != null ? stockInfo.account : "");
        StockRequests.query("talent_detail", "tc_mfuncno=1100&tc_sfuncno=226&gid=" + consult.gid, statHelper);
        dialogPresenter.showLoadingIn((ViewGroup) getView());
    }

    @Override
    public final void onReadLogged(String id, String count) {
        // Reports for any other gid are ignored; the count is also stored in consult so the object
        // carries the latest value.
        if (consult != null && consult.gid.equals(id)) {
            consult.lls = count;
            watchView.setText("浏览 " + NumberFormatter.format(count));
        }
    }

    @Override
    public final void onPraiseLogged(String gid, String zs) {
        if (consult != null && consult.gid.equals(gid)) {
            consult.zs = zs;
            // A logged praise switches the icon to the praised drawable before the new count is
            // shown.
            praiseView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.agree_icon, 0, 0, 0);
            praiseView.setText(" 赞 " + NumberFormatter.format(zs));
        }
    }

    @Override
    public final void onLoaded(SignRecord stock) {
        // Stored before branching so bindFocusView and later clicks use this account.
        this.stockInfo = stock;
        if (consult != null) {
            // Three cases: a record with a non-empty account binds, and hides the sign prompt and
            // retry view if the viewpoint is signed; a signed viewpoint without an account shows
            // the sign prompt and hides the detail; an unsigned viewpoint binds anyway.
            if (stock != null && stock.account.length() > 0) {
                if (consult.isSigned()) {
                    dialogPresenter.hideRetry();
                    signBackView.setVisibility(View.GONE);
                }
                bindFocusView();
            } else if (consult.isSigned()) {
                signBackView.setVisibility(View.VISIBLE);
                detailBackView.setVisibility(View.GONE);
            } else {
                bindFocusView();
            }
        }
    }

    @Override
    public final void onDetail(TalentDetail detail) {
        // Ends the loading started by bindFocusView. The view-read report below still reads the
        // publish date of the consult held before this call, because the field is replaced only
        // afterwards.
        dialogPresenter.hideLoading();
        if (logModel != null) {
            String custId = stockInfo != null ? stockInfo.account : "";
            logModel.reportActivity(ConsultAction.CONSULT_VIEWREAD, custId, getPublishTime());
        }
        this.consult = detail;
        ImageLoader.display(headView, this.consult.photo, R.drawable.default_head);
        nameView.setText(this.consult.name);
        timeView.setText(MessageFormatter.formatRelativeTime(this.consult.publishDate));
        contentView.setText(this.consult.content);
        watchView.setText("浏览 " + NumberFormatter.format(this.consult.lls));
        praiseView.setText(" 赞 " + NumberFormatter.format(this.consult.zs));
        contactView.setText(this.consult.contact);
        orgView.setText(this.consult.org);
        // Applied after the text is set so the content uses the user's chosen text size.
        updateContentTextSize();
        // The detail block, hidden in onViewCreated, becomes visible only once data has arrived.
        detailBackView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onError(ErrorCode errorCode) {
        dialogPresenter.dismissProgress();
        // The error dialog appears only when refreshThrottle allows it; the progress view is
        // dismissed either way.
        if (refreshThrottle.allowRefresh()) {
            dialogPresenter.showErrorDialog(errorCode);
        }
    }

    @Override
    public final void onLogResult(boolean logged) {
        if (praiseView != null) {
            if (logged) {
                praiseView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.agree_icon, 0, 0, 0);
            } else {
                praiseView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.agree_icon_sec, 0, 0, 0);
            }
        }
    }

    @Override
    public final void onUrl(String url) {
        dialogPresenter.dismissProgress();
        String shareText = "";
        if (consult != null) {
            shareText = consult.content;
            // Content longer than 53 characters is cut to its first 52 plus "...": a 60-character
            // text becomes 55 characters, while one of exactly 53 stays whole.
            if (shareText.length() > 53) {
                shareText = shareText.substring(0, 52) + "...";
            }

            ShareHelper.share(getContext(), consult.name + "发布的观点", shareText, url);
        }
    }

    @Override
    public final void onEmpty(String message) {
        dialogPresenter.dismissProgress();
        if (refreshThrottle.allowRefresh()) {
            dialogPresenter.showWarning(message);
        }
    }

    @Override
    public final void onError(String message) {
        // Hides the loading view and shows the message text with code 0.
        dialogPresenter.hideLoading();
        dialogPresenter.showMessageWithCode(null, message, 0);
    }

    public final void updateContentTextSize() {
        if (contentView != null) {
            // The size comes from the user's text-size setting converted to pixels, so it is
            // applied in px to avoid a second scaling; the null check lets this run before the
            // view exists.
            float factor = TextSizeUtil.dimenForSize(getContext(), TextSizeUtil.getTextSize());
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor);
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        // Each cast that fails is rethrown with the context's description, so attaching to a host
        // missing any of the four interfaces fails at once.
        try {
            refreshable = (TalentRefreshable) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement CheckSignListener");
        }

        try {
            fundCallback = (FundCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement mClickFocusListener");
        }

        try {
            viewClickListener = (OnStockSelectListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ConsultViewClickListener");
        }

        try {
            personClickListener = (OnItemSelectListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ConsultPersonClickListener");
        }
    }

    @Override
    public final void onClick(View v) {
        // Clicks are told apart by comparing with the views registered in onViewCreated.
        if (v.equals(shareButton)) {
            if (consult != null) {
                // The share link is requested for the gid and account; the progress view shown
                // next is dismissed in onUrl, onEmpty or onError.
                shareHelper.load(consult.gid, stockInfo == null ? null : stockInfo.account);
                dialogPresenter.showProgressWithCode(null, 0);
            }
        } else if (v.equals(praiseView)) {
            if (logModel != null) {
                String custId = stockInfo != null ? stockInfo.account : "";
                logModel.reportActivity(ConsultAction.CONSULT_VIEWPRAISE, custId, getPublishTime());
            }
        } else if (v.equals(focusView)) {
            if (consult != null) {
                viewClickListener.onStockSelect(consult.uid);
            }
        } else if (v.equals(headBackView)) {
            if (consult != null) {
                personClickListener.onItemSelect(consult.uid);
            }
        } else if (v.equals(confirmSignView)) {
            // Asks the host to refresh, which is how the user moves past the sign prompt.
            refreshable.refresh();
        }
    }

    /**
     * getArguments() is assumed non-null. logModel exists only when the argument carries a gid,
     * so every use of it null-checks.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        consult = bundle.getParcelable("data");

        // Every callback uses the presenter made here, so none may arrive before onCreate.
        dialogPresenter = DialogFactory.forFragment(this);
        if (consult != null && consult.gid != null) {
            logModel = new PovLogModel(this, consult.gid);
        }
        shareHelper = new UrlLoader(this);
        // statHelper is the callback handed to the detail request in bindFocusView.
        statHelper = new ViewDetailLoader(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.talent_view_detail_fragment, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        detailBackView = view.findViewById(R.id.detailBack);
        shareButton = view.findViewById(R.id.share);

        headView = (ImageView) view.findViewById(R.id.head);
        headBackView = view.findViewById(R.id.headBack);
        headBackView.setOnClickListener(this);
        nameView = (TextView) view.findViewById(R.id.name);
        timeView = (TextView) view.findViewById(R.id.time);
        contentView = (TextView) view.findViewById(R.id.content);
        watchView = (TextView) view.findViewById(R.id.watch);
        contactView = (TextView) view.findViewById(R.id.contact);
        praiseView = (TextView) view.findViewById(R.id.praise);
        orgView = (TextView) view.findViewById(R.id.org);

        shareButton.setOnClickListener(this);
        praiseView.setOnClickListener(this);

        focusView = (ConsultViewFocusView) view.findViewById(R.id.foucsView);
        // fundCallback comes from the host in onAttach, so onAttach must have run before this
        // line.
        focusView.setFocusViewClickListener(fundCallback);
        focusView.setOnClickListener(this);

        // Both blocks start hidden; onDetail reveals the detail and onLoaded decides on the sign
        // prompt.
        detailBackView.setVisibility(View.GONE);

        signBackView = view.findViewById(R.id.signBack);
        signBackView.setVisibility(View.GONE);

        confirmSignView = view.findViewById(R.id.confirmSign);
        confirmSignView.setOnClickListener(this);

        if (logModel != null) {
            // A view record is reported each time the view is created, but only when the arguments
            // carried a gid.
            logModel.reportVR();
        }
    }

    @Override
    public final void onRequestError() {
        dialogPresenter.hideLoading();
        // The retry view reruns bindFocusView, which sends the detail request again and shows
        // loading again.
        dialogPresenter.showRetryView((ViewGroup) getView(), (String) null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindFocusView();
            }
        });
    }
}

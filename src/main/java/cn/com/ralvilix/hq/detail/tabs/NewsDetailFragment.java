/*
 * Shows the full text of one news item. The header fields come from the NewsItem in the arguments,
 * and the body is fetched by NewsDetailPresenter, which calls back into the NewsDetailView
 * methods. Loading starts the first time the page is both created and visible, through either
 * setUserVisibleHint or onResume. The loaded flag blocks repeat requests once showDetail has run.
 * On an error or failure, a retry view is placed over backgroundView, and its button runs
 * loadDetail again.
 */
package cn.com.ralvilix.hq.detail.tabs;

import cn.com.ralvilix.hq.R;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.net.task.ErrorCode;

import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.hq.detail.InfoType;
import cn.com.ralvilix.hq.detail.QuoteTextBinder;
import cn.com.ralvilix.f.f.cache.NewsItem;
import cn.com.ralvilix.textinput.TextSizeUtil;

/**
 * 个股详情，消息面/资讯的咨询内容
 */
public final class NewsDetailFragment extends Fragment implements NewsDetailView {

    private float textSize;
    private InfoType type;
    private NewsDetailPresenter presenter;
    private DialogApi loadingView;
    private String newsId;

    private TextView titleView;
    private TextView dateView;
    private TextView orgView;
    private TextView detailView;
    private TextView decisionView;
    private ViewGroup backgroundView;

    /**
     * Set only by showDetail and reset whenever a new view is made, so a recreated view fetches
     * the body again.
     */
    private boolean loaded = false;

    private View.OnClickListener retryListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // loadDetail also hides this retry view, so a second failure shows it again.
                    loadDetail();
                }
            };

    public NewsDetailFragment() {
    }

    /**
     * The type and item go into the arguments, so they are still there when the fragment manager
     * recreates the fragment.
     */
    public static NewsDetailFragment newInstance(InfoType type, NewsItem item) {
        NewsDetailFragment fragment = new NewsDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("type", type);
        args.putParcelable("item", item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The type must be present in the arguments; the presenter and the dialog helper are made
        // here, before any view exists.
        type = (InfoType) args.getSerializable("type");
        presenter = new NewsDetailPresenter(this, type);
        loadingView = new DialogManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.stock_full_news_fragment, container, false);

        // The size is in pixels, which is why COMPLEX_UNIT_PX is used below.
        textSize = TextSizeUtil.getTextSizePx(this.getContext());

        titleView = contentView.findViewById(R.id.tvTitle);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        dateView = contentView.findViewById(R.id.tvDate);
        orgView = contentView.findViewById(R.id.tvOrg);
        decisionView = contentView.findViewById(R.id.tvDecision);
        detailView = contentView.findViewById(R.id.tvDetail);
        detailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        backgroundView = contentView.findViewById(R.id.backGround);
        if (type == InfoType.RESEARCH) {
            decisionView.setVisibility(View.VISIBLE);
            orgView.setVisibility(View.VISIBLE);
        }

        loaded = false;
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        NewsItem news = getArguments().getParcelable("item");
        if (news != null) {
            // When no item is passed, newsId stays null, and the presenter then sends no request.
            newsId = news.code;
            titleView.setText(news.title);
            dateView.setText(news.url);
            if (type == InfoType.RESEARCH) {
                QuoteTextBinder.setColoredText(news.date, decisionView);
                orgView.setText(news.source);
            }
        }
    }

    private void loadDetail() {
        if (presenter != null) {
            presenter.request(newsId);
            // The retry view is hidden right after sending; showError or showFailure bring it back
            // if this attempt also fails.
            loadingView.hideRetry();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Before onCreate the presenter is null, so a hint set that early does nothing, and
            // onResume makes the request instead.
            if (presenter != null && !loaded) {
                loadDetail();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            if (presenter != null && !loaded) {
                loadDetail();
            }
        }
    }

    @Override
    public void setTextSize(float textSize) {
        this.textSize = textSize;
        detailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    @Override
    public void showError(String errMsg) {
        // showError and showFailure differ only in the message: a short toast of the text here, or
        // the ErrorCode passed to the dialog helper.
        loadingView.showRetry(getContext(), backgroundView, null, retryListener);
        loadingView.showShortToast(getContext(), errMsg);
    }

    @Override
    public void showFailure(ErrorCode e) {
        loadingView.showRetry(getContext(), backgroundView, null, retryListener);
        loadingView.showError(getContext(), e);
    }

    @Override
    public void showDetail(String content) {
        detailView.setText(content);
        // Once this is set, later visibility changes and resumes no longer request the body.
        loaded = true;
    }

}

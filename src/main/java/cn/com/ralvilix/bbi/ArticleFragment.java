/*
 * Shows one article and an optional sliding panel of related stock quotes. onCreate reads the
 * column id and the list item from the arguments and builds an ArticlePresenter; onResume asks it
 * to start, and it answers through the ArticleView callbacks below. Loaded items are turned into
 * views built in code inside contentLayout, and the same cached items are re-rendered when the
 * text size changes. Tapping the arrow or the list title animates the stock panel open or closed,
 * and quote polling runs only while the panel is open, being stopped in onPause and restarted in
 * onResume.
 */
package cn.com.ralvilix.bbi;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralvilix.LoginTypeListener;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.article.ArticleLoader;
import cn.com.ralvilix.article.ColumnType;
import cn.com.ralvilix.article.ListLoader;
import cn.com.ralvilix.device.TipInfo;
import cn.com.ralvilix.device.TipKey;
import cn.com.ralvilix.device.TipManager;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.home.R;
import cn.com.ralvilix.quote.StockDetailQuery;
import cn.com.ralvilix.textinput.TextSizeListener;
import cn.com.ralvilix.textinput.TextSizeUtil;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.widget.DebouncedClickListener;

import com.net.task.ErrorCode;
import java.util.ArrayList;
import java.util.Map;

/**
 * 文章详情界面碎片
 */
public class ArticleFragment extends Fragment
        implements View.OnClickListener, ArticleContract.ArticleView, TextSizeListener {

    /**
     * Argument key holding the column id as an int; onCreate turns it into a ColumnType through
     * ColumnType.fromId.
     */
    public static String CATEGORY_KEY = "CAT";

    /**
     * Host activity cast in onAttach; the login button in the prompt asks it to switch to the
     * credit login type.
     */
    private LoginTypeListener loginListener;
    private ViewGroup rootView;
    /**
     * Created lazily by showLoginPrompt and reused; onResume removes it from rootView when a new
     * load starts.
     */
    private View loginPromptView;
    /**
     * Read from the "Article" argument; its title and publishTime fill the header, and publishTime
     * is also the key the presenter sends with the request.
     */
    private ListLoader.ListItem article;
    private ArticlePresenter presenter;
    private DialogApi loadingHelper;
    private ViewGroup contentLayout;
    private TextView titleView;
    private TextView timeView;
    private TextView disclaimerView;
    private ImageView relevantStocksArrow;
    private ViewGroup stockFrameView;
    private TextView listTitleView;
    private RecyclerView listView;
    /**
     * Last items received, kept so setTextSize can rebuild the content; stays null until the first
     * onItemsLoaded.
     */
    private ArrayList<ArticleLoader.ArticleItem> articleItems;
    /**
     * True while the stock panel is open; it changes only when an animation ends and decides
     * whether onResume and onPause touch polling.
     */
    private boolean expanded;
    private boolean animating;
    private StockListAdapter listAdapter;

    /**
     * Retry handler: the loading overlay is shown only when start() really sent a request, which
     * it does only until the article data has arrived.
     */
    private View.OnClickListener refreshClickListener = new DebouncedClickListener() {
        @Override
        public final void dispatchClick(View v) {
            loadingHelper.hideRetry();
            if (presenter.start()) {
                loadingHelper.showLoading(getContext(), rootView);
            }
        }
    };

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement LoginTypeListener fails here, at attach time, rather
            // than later when the login button is tapped.
            loginListener = (LoginTypeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement FragmentRequireLoginInteractionListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingHelper = new DialogManager();

        final Bundle argsBundle = this.getArguments();
        // The arguments must carry both CATEGORY_KEY and a parcelable under "Article"; without the
        // article, reading publishTime two lines down throws.
        final ColumnType type = ColumnType.fromId(argsBundle.getInt(CATEGORY_KEY));
        article = argsBundle.getParcelable("Article");
        presenter = new ArticlePresenter(this, type, article.publishTime);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.bbi_article_fragment, container, false);

        contentLayout = (ViewGroup) rootView.findViewById(R.id.content);
        titleView = (TextView) rootView.findViewById(R.id.title);
        timeView = (TextView) rootView.findViewById(R.id.time);
        disclaimerView = (TextView) rootView.findViewById(R.id.disclaimer);
        relevantStocksArrow = (ImageView) rootView.findViewById(R.id.relevantStocks);
        stockFrameView = (ViewGroup) rootView.findViewById(R.id.stockFrame);
        listTitleView = (TextView) rootView.findViewById(R.id.listTitle);
        listView = (RecyclerView) rootView.findViewById(R.id.listView);

        listView.addItemDecoration(new StockListDivider(getContext()));

        relevantStocksArrow.setOnClickListener(this);
        // The arrow stays invisible until onDataLoaded reports that quote data exists.
        relevantStocksArrow.setVisibility(View.INVISIBLE);

        listTitleView.setOnClickListener(this);

        titleView.setText(article.title);
        timeView.setText(article.publishTime);

        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // start() returns true only when a request went out, so a login prompt left from an
        // earlier attempt is cleared before the loading overlay replaces it.
        if (presenter.start()) {
            if (loginPromptView != null) rootView.removeView(loginPromptView);
            loadingHelper.showLoading(getContext(), rootView);
        }

        // Polling resumes only when the panel was open at pause time, which keeps it in step with
        // the stopPolling call in onPause.
        if (expanded) {
            presenter.startPolling();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (expanded) {
            presenter.stopPolling();
        }
    }

    @Override
    public final void setTextSize(float sp) {
        // Each generated view gets its text size when it is created in renderItems, so the whole
        // content is rebuilt from the cached items; the size itself is read again from
        // TextSizeUtil.
        contentLayout.removeAllViews();

        if (articleItems != null) {
            renderItems(articleItems);
        }

        final float textSize = TextSizeUtil.getTextSizePx(getContext());
        disclaimerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Walks the items in order and starts a new section, made of a thin divider plus an underlined
     * block title, whenever an item's block differs from the previous one. Blocks must come in
     * contiguous runs: blocks A, A, B give two headers, while A, B, A give three. Item titles
     * equal to their block are not repeated.
     */
    private void renderItems(ArrayList<ArticleLoader.ArticleItem> items) {
        String blockTitle = null;

        final int colorSecondary = ResUtil.getAttrColor(getContext(),
                R.attr.global_text_color_primary2);
        final int colorPrimary = ResUtil.getAttrColor(getContext(),
                R.attr.global_text_color_primary);
        final int colorGrey = ResUtil.getAttrColor(getContext(),
                R.attr.bulletin_text_content);
        final float textSize = TextSizeUtil.getTextSizePx(getContext());
        // Margins are converted from dp and rounded by adding 0.5 before truncating: 12 dp at
        // density 1.5 is 18.0 + 0.5 = 18 px, and at density 1.33 it is 15.96 + 0.5 = 16.46, giving
        // 16 px.
        final int bottomMargin = (int) (ResUtil.dpToPx(getActivity(), 12) + .5);
        final int standardMargin = (int) (ResUtil.dpToPx(getActivity(), 15) + .5);

        for (ArticleLoader.ArticleItem item : items) {
            // blockTitle starts as null, so the first item always opens a section; item.block must
            // not be null because equals is called on it.
            if (!item.block.equals(blockTitle)) {
                blockTitle = item.block;

                // 接下来分块，先添加一条细线
                ImageView divider = new ImageView(getActivity());
                divider.setImageResource(R.drawable.divider_thin);
                final int dividerHeight = (int) (ResUtil.dpToPx(getActivity(), 1) + .5);
                final LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);
                contentLayout.addView(divider, p);

                // 分块标题
                TextView titleView = new TextView(getActivity());
                titleView.setText(item.block);
                titleView.setTextColor(colorSecondary);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                titleView.setPaintFlags(titleView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                LinearLayout.LayoutParams titleParams =
                        new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                titleParams.setMargins(0, standardMargin, 0, 0);
                contentLayout.addView(titleView, titleParams);
            }

            // An item whose title matches its block shows only the section header and its content,
            // with no second title line.
            if (!item.title.equals(item.block)) {
                TextView titleView = new TextView(getActivity());
                titleView.setText(item.title);
                titleView.setTextColor(colorPrimary);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                LinearLayout.LayoutParams titleViewParam =
                        new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                titleViewParam.setMargins(standardMargin, standardMargin,
                        0, bottomMargin);
                contentLayout.addView(titleView, titleViewParam);
            }


            LinearLayout.LayoutParams contentParams =
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            contentParams.setMargins(standardMargin, 0, 0, standardMargin);


            // 内容（今日导读特殊处理）
            if (item.block.equals("今日导读")) {
                View v = createTextBlock(item.content, colorGrey, textSize);
                contentLayout.addView(v, contentParams);
            } else {
                TextView contentView = new TextView(getActivity());
                contentView.setText(item.content);
                contentView.setTextColor(colorGrey);
                contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                contentView.setLineSpacing(0, 1.5F);
                contentLayout.addView(contentView, contentParams);
            }
        }
    }

    /**
     * Splits the text on "\n" and skips empty pieces, so "a\n\nb" gives two rows, "a" and "b";
     * each row is cut with an ellipsis rather than wrapped.
     */
    private View createTextBlock(String text, int color, float textSize) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        for (String t : text.split("\n")) {
            if (t.length() <= 0) continue;
            final TextView v = new TextView(getActivity());
            v.setText(t);
            v.setTextColor(color);
            v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            v.setSingleLine(true);
            v.setEllipsize(TextUtils.TruncateAt.END);
            layout.addView(v);
        }
        return layout;
    }

    @Override
    public final void onMessage(String message) {
        // A server message is shown as a toast, and the retry view lets the user call start()
        // again.
        loadingHelper.hideLoading();
        loadingHelper.showShortToast(getContext(), message);
        loadingHelper.showRetry(getContext(), rootView, null, refreshClickListener);
    }

    @Override
    public final void onError(ErrorCode errorCode) {
        loadingHelper.hideLoading();
        loadingHelper.showError(getContext(), errorCode);
        loadingHelper.showRetry(getContext(), rootView, null, refreshClickListener);
    }

    @Override
    public final void onItemsLoaded(ArrayList<ArticleLoader.ArticleItem> items) {
        loadingHelper.hideLoading();

        contentLayout.setVisibility(View.VISIBLE);
        // Cached before rendering so that a later setTextSize can rebuild the same content.
        articleItems = items;
        renderItems(articleItems);

        final TipInfo tip = TipManager.getTip(TipKey.DKB_MZSM);
        // When no tip exists, the disclaimer keeps whatever text the layout gives it; only its
        // size is updated.
        if (tip != null) {
            disclaimerView.setText("免责声明\n" + tip.content);
        }

        final float textSize = TextSizeUtil.getTextSizePx(getContext());
        disclaimerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    @Override
    public final void showLoginPrompt(String loginHint) {
        // Returns early when the fragment is detached, since a late presenter callback would
        // otherwise inflate against a null context.
        if (getContext() == null) return;
        loadingHelper.hideLoading();

        // The prompt is built only once, so the hint text from the first call stays in place on
        // later calls.
        if (loginPromptView == null) {
            loginPromptView =
                    LayoutInflater.from(getContext())
                            .inflate(R.layout.page_msg_button, rootView, false);

            final TextView statusView = (TextView) loginPromptView.findViewById(R.id.text);
            final Button loginButton = (Button) this.loginPromptView.findViewById(R.id.button);
            statusView.setText(loginHint);
            loginButton.setText("立即登录");

            loginButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public final void dispatchClick(View v) {
                    loginListener.onLoginTypeChanged(LoginType.LOGIN_TYPE_CREDIT);
                }
            });
        }

        rootView.addView(loginPromptView);
    }

    @Override
    public final void onDataLoaded(StockDetailQuery detailList, Map<String, String> stocks) {
        // This runs after every finished quote refresh. The first call creates the adapter from
        // the query and the code map, and later calls only notify it, so the adapter keeps the
        // objects it received first.
        if (getContext() == null) return;
        relevantStocksArrow.setVisibility(View.VISIBLE);
        if (listAdapter == null) {
            listAdapter = new StockListAdapter(detailList, stocks);
            listView.setAdapter(listAdapter);
        } else {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Polling follows the state before the toggle. The expanded flag flips only in
        // onAnimationEnd, so a tap during the 250 ms animation is ignored.
        if (animating) return;
        animating = true;
        if (expanded) {
            presenter.stopPolling();
        } else {
            presenter.startPolling();
        }

        // 300 dp is the travel distance for both the arrow's right margin and the panel's left
        // padding. When opening, ratio runs from 0 to 1; with a width of 450 px and a ratio of
        // 0.4, the arrow margin is 180 px and the padding is 270 px.
        final float width = ResUtil.dpToPx(getActivity(), 300);
        ValueAnimator animation = ValueAnimator.ofFloat(0, 1);
        animation.setDuration(250);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onAnimationUpdate(ValueAnimator animation) {
                float ratio = (Float) animation.getAnimatedValue();
                // During the animation expanded still holds the state before the tap, so a closing
                // panel runs the same frames in reverse.
                if (expanded) ratio = 1 - ratio;
                ((ViewGroup.MarginLayoutParams) relevantStocksArrow.getLayoutParams())
                        .rightMargin = (int) (width * ratio);
                relevantStocksArrow.requestLayout();
                stockFrameView.setPadding((int) ((1 - ratio) * width), 0, 0, 0);
                listView.requestLayout();
            }
        });
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears the guard, flips the state and swaps the icon: a left arrow when closed
                // and a right arrow when open.
                animating = false;
                if (expanded) {
                    expanded = false;
                    relevantStocksArrow.setImageResource(R.drawable.arrow_left_small_gold);
                } else {
                    expanded = true;
                    relevantStocksArrow.setImageResource(R.drawable.arrow_right_small_gold);
                }
            }
        });
        animation.start();
    }
}

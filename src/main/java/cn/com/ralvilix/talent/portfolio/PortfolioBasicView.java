/*
 * Shows a portfolio header: name, follower count, tags, description, manager, return figures and a
 * follow button. setPortfolioId stores the code and starts ZhDetailParser, whose onParsed fills
 * the views and hands share data to the PortfolioListener. setSignedInfo, for a non-empty account,
 * asks whether the portfolio is followed, and the answer sets the button. Button taps go to a
 * PortfolioCallback with the requested state; the outcome arrives at onErrorResult, which is
 * applied only when its code matches this portfolio. Several methods read portfolioCode, so
 * setPortfolioId must come first.
 */
package cn.com.ralvilix.talent.portfolio;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.talent.NumberFormatter;
import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.callback.ErrorCallback;
import cn.com.ralvilix.talent.callback.PortfolioCallback;
import cn.com.ralvilix.talent.focus.FocusListManager;
import cn.com.ralvilix.talent.focus.PortfolioListTask;
import cn.com.ralvilix.talent.focus.QuoteSnapshot;
import cn.com.ralvilix.talent.focus.SignRecord;
import cn.com.ralvilix.talent.focus.ZhBasicInfo;
import cn.com.ralvilix.talent.focus.ZhDetailParser;
import cn.com.ralvilix.talent.widget.FocusButton;
import cn.com.ralvilix.talent.widget.TagView;
import cn.com.ralvilix.util.ColorText;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.widget.CircleImageView;
import cn.com.ralvilix.widget.DebouncedClickListener;
import cn.com.ralvilix.widget.image.ImageLoader;

import java.util.ArrayList;

public class PortfolioBasicView extends FrameLayout implements ErrorCallback, FocusListManager.FocusListCallback, ZhDetailParser.ZhDetailCallback {
    /**
     * Set only by setPortfolioId; onErrorResult calls equals on it, so a result arriving before
     * then throws a NullPointerException.
     */
    String portfolioCode;
    private TextView nameText;
    private FocusButton focusButton;
    private TextView focusCountText;
    private TextView descText;
    private TagView tagView;
    private CircleImageView headImage;
    private TextView managerText;
    private TextView contactNoText;
    private TextView totalYieldLabel;
    private TextView totalYieldText;
    private TextView createDateText;
    private TextView tqdpLabel;
    private TextView tqdpText;

    private ViewGroup nameRoot;
    private ViewGroup consultantRoot;
    private ViewGroup briefRoot;
    private ViewGroup yieldRoot;
    private ViewGroup yieldRootView;

    private PortfolioListener portfolioListener;
    private PortfolioCallback focusPortfolioListener;

    private PortfolioListTask focusListTask;
    private PortfolioSharePresenter interactiveInfo;
    /**
     * Last parsed basic info, read by the click handler for the consultant id; null until onParsed
     * delivers a value.
     */
    private ZhBasicInfo basicInfo;
    private QuoteSnapshotBinder yieldHelper;

    ZhDetailParser detailParser;

    /**
     * Taps are routed by view identity. The consultant area needs a non-empty uid, and the follow
     * button sends the opposite of its current state, e.g. a followed portfolio sends false to
     * request unfollowing.
     */
    private DebouncedClickListener clickHandler = new DebouncedClickListener() {
        @Override
        public final void dispatchClick(View v) {
            if (v == consultantRoot) {
                if (basicInfo != null && basicInfo.uid != null && basicInfo.uid.length() > 0 && portfolioListener != null)
                    portfolioListener.onConsultantClicked(basicInfo.uid);
            } else if (v == totalYieldLabel || v == totalYieldText) {
                if (portfolioListener != null)
                    portfolioListener.onYieldClicked();
            } else if (v == focusButton) {
                if (focusPortfolioListener != null) {
                    // This view is passed along so the result of the request can come back through
                    // its callbacks.
                    focusPortfolioListener.onPortfolioResult(portfolioCode, !focusButton.getFocused(), PortfolioBasicView.this);
                }
            }
        }
    };

    public PortfolioBasicView(Context context) {
        super(context);
        // Every constructor ends in initViews, so the views exist however the view is created.
        initViews(context);
    }

    public PortfolioBasicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PortfolioBasicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PortfolioBasicView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this as root attaches the layout directly under this FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.portfolio_basic_fragment, this);

        this.nameText = (TextView) findViewById(R.id.zNameTv);
        this.focusButton = (FocusButton) findViewById(R.id.focusBtn);
        this.focusButton.setOnClickListener(clickHandler);
        // INVISIBLE rather than GONE keeps the button's space in the layout; onParsed makes it
        // visible once data has arrived.
        this.focusButton.setVisibility(View.INVISIBLE);
        this.focusCountText = (TextView) findViewById(R.id.focusCountTv);
        this.nameRoot = (ViewGroup) findViewById(R.id.nameRoot);
        this.tagView = (TagView) findViewById(R.id.zTag);
        this.descText = (TextView) findViewById(R.id.descTv);
        this.headImage = (CircleImageView) findViewById(R.id.head);
        this.consultantRoot = (ViewGroup) findViewById(R.id.consultantRoot);
        this.consultantRoot.setOnClickListener(this.clickHandler);
        this.briefRoot = (ViewGroup) findViewById(R.id.briefRoot);

        this.yieldRoot = (ViewGroup) findViewById(R.id.yieldRoot);
        this.yieldRootView = (ViewGroup) findViewById(R.id.yieldRootView);
        this.managerText = (TextView) findViewById(R.id.uNameTv);
        this.contactNoText = (TextView) findViewById(R.id.contactNoTv);
        this.totalYieldLabel = (TextView) findViewById(R.id.totalYieldLblTv);
        this.totalYieldLabel.setOnClickListener(clickHandler);
        this.totalYieldText = (TextView) findViewById(R.id.totalYieldTv);
        this.totalYieldText.setOnClickListener(clickHandler);
        this.createDateText = (TextView) findViewById(R.id.createDateTv);
        this.tqdpLabel = (TextView) findViewById(R.id.tqdpLblTv);
        this.tqdpText = (TextView) findViewById(R.id.tqdpTv);

        int[] colorIds = {R.attr.global_background2, R.attr.tg_portfolio_detail_yieldbg};
        // colors[0] and colors[1] follow the order of colorIds; the casts require the three
        // backgrounds in the layout to be GradientDrawable shapes.
        int[] colors = ResUtil.getColors(getContext(), colorIds);
        ((GradientDrawable) briefRoot.getBackground()).setColor(colors[0]);
        ((GradientDrawable) consultantRoot.getBackground()).setColor(colors[0]);
        ((GradientDrawable) yieldRoot.getBackground()).setColor(colors[1]);

        // Created here so setInteractive and setSignedInfo can fill it before any data arrives.
        this.interactiveInfo = new PortfolioSharePresenter();
    }

    @Override
    public final void onListLoaded(ArrayList<String> data) {
        // Only a non-empty list marks the portfolio as followed; an empty or null list leaves the
        // button unchanged.
        if (data != null && data.size() > 0) {
            this.focusButton.setFocused(true);
        }
    }

    @Override
    public final void onParsed(ZhBasicInfo zhb, QuoteSnapshot zhq) {
        // The button is shown even when zhb is null, so following works without the basic info.
        this.focusButton.setVisibility(View.VISIBLE);
        this.basicInfo = zhb;
        if (zhb != null) {
            interactiveInfo.symbol = portfolioCode;
            interactiveInfo.portfolioName = zhb.zoneName;
            // portfolioListener is called without a null check here, so setConsultantClickListener
            // must run before parsing completes.
            portfolioListener.onPortfolioBound(zhb, this.interactiveInfo);

            this.nameText.setText(zhb.zoneName);
            this.focusCountText.setText(NumberFormatter.format(zhb.focusNum)+ "人已关注");

            if (zhb.zoneTag != null && zhb.zoneTag.length() > 0) {
                // The pipe is escaped because split takes a regex: "a|b" becomes ["a", "b"].
                String[] tags = zhb.zoneTag.split("\\|");
                this.tagView.setTags(tags);
            }

            // measure(0,0) uses UNSPECIFIED specs, so the measured widths are natural text widths,
            // while getWidth on nameRoot is its width from the last layout. Example: root 300,
            // name 100, gives a left gap of 100; a count 120 wide overflows by 20, so the name
            // gets a right padding of 120.
            this.focusCountText.measure(0,0);
            this.nameRoot.measure(0,0);
            this.nameText.measure(0,0);
            int nameLeft = (this.nameRoot.getWidth() - this.nameText.getMeasuredWidth()) / 2;
            int txtOverflowWidth = this.focusCountText.getMeasuredWidth() - nameLeft;
            if (txtOverflowWidth > 0) {
                this.nameText.setPadding(0, 0, this.focusCountText.getMeasuredWidth(), 0);
            }
            this.descText.setText("组合简介：" + zhb.zoneDesc);
            ImageLoader.display(this.headImage, zhb.photo, R.drawable.default_head);
            this.managerText.setText("管理人  " + zhb.ucName);
            this.contactNoText.setText("执业证号 " + zhb.contact);
        }

        if (zhq != null) {
            if (zhq.open != null) {
                this.totalYieldLabel.setText(zhq.open.desc);
                // ColorText.parse yields the text and its color, with black as the default; the
                // same is done for the price line below.
                ColorText openText = ColorText.parse(zhq.open.value);
                this.totalYieldText.setText(openText.text);
                this.totalYieldText.setTextColor(openText.getColor(Color.BLACK));
            }
            this.createDateText.setText(zhq.symbol + "创建");

            if (zhq.price != null) {
                this.tqdpLabel.setText(zhq.price.desc);
                ColorText priceText = ColorText.parse(zhq.price.value);
                this.tqdpText.setText(priceText.text);
                this.tqdpText.setTextColor(priceText.getColor(Color.BLACK));
            }

            // One binder is created on the first snapshot and reused for later ones.
            if (yieldHelper == null)
                yieldHelper = new QuoteSnapshotBinder();
            yieldHelper.bind(zhq, yieldRootView);
        }
    }

    @Override
    public final void onCheckResult(boolean focused) {
        this.focusButton.setFocused(focused);
    }

    @Override
    public final void onErrorResult(String code, boolean focused, String count) {
        // Results for other portfolio codes are ignored, so a shared callback cannot change this
        // header.
        if (this.portfolioCode.equals(code)) {
            this.focusButton.setFocused(focused);
            this.focusCountText.setText(NumberFormatter.format(count) + "人已关注");
        }
    }

    @Override
    public final void onRequestResult(com.net.task.ErrorCode result) {}

    @Override
    public final void onError(String msg) {}

    /**
     * Binds the view to one portfolio and asks for its header (zhbasic, zhzsy).
     */
    public void setPortfolioId(String zid) {
        // Stored before parsing starts, because onParsed copies it into the share data as the
        // symbol.
        this.portfolioCode = zid;
        // One parser is created on first use and reused for later ids.
        if (detailParser == null)
            detailParser = new ZhDetailParser(this);
        detailParser.prepare(zid);
    }

    public void setClickFofusPortfolioListener(PortfolioCallback clickFofusPortfolioListener) {
        this.focusPortfolioListener = clickFofusPortfolioListener;
    }

    public void setConsultantClickListener(PortfolioListener consultantClickListener) {
        this.portfolioListener = consultantClickListener;
    }

    public void setInteractive(DialogPresenter statusView) {
        this.interactiveInfo.mContext = getContext();
        this.interactiveInfo.statusView = statusView;
    }

    public void setSignedInfo(SignRecord signedInfo) {
        // custId becomes an empty string when there is no sign record, so the share data never
        // holds a stale account.
        interactiveInfo.custId = signedInfo != null ? signedInfo.account : "";
        // The follow check runs only for a non-empty account and uses portfolioCode, so
        // setPortfolioId must be called before this.
        if (signedInfo != null && signedInfo.account != null && signedInfo.account.length() > 0) {
            if (focusListTask == null) {
                focusListTask = new PortfolioListTask(this);
            }
            focusListTask.checkItemFocus(signedInfo.account, portfolioCode);
        }
    }

    public interface PortfolioListener {
        void onPortfolioBound(ZhBasicInfo zhb, PortfolioShareAction presenter);
        void onConsultantClicked(String talentCode);
        void onYieldClicked();
    }
}

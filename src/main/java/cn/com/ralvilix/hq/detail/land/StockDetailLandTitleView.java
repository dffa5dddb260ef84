/*
 * Landscape quote title bar for a stock. It inflates its layout, wires the back button to finish
 * the hosting Activity, and caches package-visible TextViews for name, code, price, change, volume
 * label, volume and time. getHqFields exposes the fixed set of quote fields this bar displays, so
 * callers know which fields to fetch. The view itself sets no text.
 */
package cn.com.ralvilix.hq.detail.land;

import cn.com.ralvilix.hq.R;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.EnumSet;

import cn.com.ralvilix.quote.StockField;

/**
 * 股票横屏行情标题栏
 */
public class StockDetailLandTitleView extends LinearLayout {
    /**
     * A single static set shared by all instances and returned directly by getHqFields, so callers
     * must not modify it. EnumSet iterates in enum declaration order, not in the order listed
     * here.
     */
    private static final EnumSet<StockField> HQ_FIELDS;

    static {
        HQ_FIELDS = EnumSet.of(StockField.CODE, StockField.EXCHID, StockField.CLASSID, StockField.NAME, StockField.LOTSIZE,
                StockField.ZJCJ, StockField.ZHD, StockField.ZDF,
                StockField.CJSL, StockField.CJJJ, StockField.HQDATETIME);
    }

    TextView stockNameView;
    TextView stockCodeView;

    TextView curPriceView;
    TextView changeView;

    TextView volumeLabelView;
    TextView volumeView;

    TextView timeView;
    private ImageView backButton;

    public StockDetailLandTitleView(Context context) {
        super(context);
        initView(context);
    }

    public StockDetailLandTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * The same static set is returned on every call, with no copy made.
     */
    public EnumSet<StockField> getHqFields() {
        return HQ_FIELDS;
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's children to this bar, so the
        // lookups below work.
        inflater.inflate(R.layout.stockdetail_land_title, this);

        this.setGravity(Gravity.CENTER_VERTICAL);
        this.setOrientation(HORIZONTAL);
        // Turns off baseline alignment so children are placed by the centre-vertical gravity
        // instead of lining up on their text baselines.
        this.setBaselineAligned(false);

        backButton  = (ImageView) findViewById(R.id.backBtn);
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the context is not an Activity, the cast exception is caught and printed,
                // and the click does nothing.
                try {
                    ((Activity) getContext()).finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        stockNameView = (TextView) findViewById(R.id.stockNameTv);
        stockCodeView = (TextView) findViewById(R.id.stockCodeTv);

        curPriceView = (TextView) findViewById(R.id.curPriceTv);
        changeView = (TextView) findViewById(R.id.zhdTv);

        // The volume label and value are separate views, so each can be set on its own.
        volumeLabelView = (TextView) findViewById(R.id.cjslLabel);
        volumeView = (TextView)findViewById(R.id.cjslTv);

        timeView = (TextView) findViewById(R.id.timeTv);
    }
}

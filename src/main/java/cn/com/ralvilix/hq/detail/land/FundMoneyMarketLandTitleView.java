/*
 * Inflates the money-market fund landscape title layout into this horizontal bar and wires the
 * back button to finish the hosting Activity. It caches the TextViews for name, code, unit income,
 * seven-day yield and date. Those fields are package-private so classes in the same package can
 * set their text; the view itself sets none.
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


/**
 * 货币基金横屏标题栏
 */
public class FundMoneyMarketLandTitleView extends LinearLayout {
    private ImageView backButton;
    TextView stockNameView;
    TextView stockCodeView;
    TextView unitIncomeView;
    TextView sevenDayYieldView;
    TextView dateView;

    public FundMoneyMarketLandTitleView(Context context) {
        super(context);
        initView(context);
    }

    public FundMoneyMarketLandTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's views as children, which is what
        // lets the findViewById calls below find them.
        inflater.inflate(R.layout.fund_money_market_land_title, this);

        this.setGravity(Gravity.CENTER_VERTICAL);
        this.setOrientation(HORIZONTAL);

        backButton = (ImageView) findViewById(R.id.backBtn);
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the context is not an Activity, the cast throws; the exception is caught
                // and printed, so the click does nothing.
                try {
                    ((Activity) getContext()).finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Each lookup depends on the id existing in fund_money_market_land_title; a missing id
        // leaves the field null.
        stockNameView = (TextView) findViewById(R.id.stockName);
        stockCodeView = (TextView) findViewById(R.id.stockCode);
        unitIncomeView = (TextView) findViewById(R.id.wfsy);
        sevenDayYieldView = (TextView) findViewById(R.id.qrnh);
        dateView = (TextView) findViewById(R.id.date);
    }
}

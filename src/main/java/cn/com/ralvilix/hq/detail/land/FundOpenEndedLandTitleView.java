/*
 * Inflates the open-ended fund landscape title layout into this horizontal bar and wires the back
 * button to finish the hosting Activity. It caches the TextViews for name, code, current price,
 * change, scale and date. Those fields are package-private so classes in the same package can set
 * their text; the view sets none itself.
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
 * 开放式基金横屏标题栏
 */
public class FundOpenEndedLandTitleView extends LinearLayout {
    private ImageView backButton;
    TextView stockNameView;
    TextView stockCodeView;
    TextView dateView;
    TextView curPriceView;
    TextView changeView;
    TextView scaleView;

    public FundOpenEndedLandTitleView(Context context) {
        super(context);
        initView(context);
    }

    public FundOpenEndedLandTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root makes the layout's views children of this bar, so the
        // findViewById calls below can find them.
        inflater.inflate(R.layout.fund_open_ended_land_title, this);

        this.setGravity(Gravity.CENTER_VERTICAL);
        this.setOrientation(HORIZONTAL);

        backButton = (ImageView) findViewById(R.id.backBtn);
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the context is not an Activity, the ClassCastException is caught and
                // printed, and the click has no effect.
                try {
                    ((Activity) getContext()).finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // These ids differ from the money-market title's ids; each must exist in
        // fund_open_ended_land_title or its field stays null.
        stockNameView = (TextView) findViewById(R.id.stockNameTv);
        stockCodeView = (TextView) findViewById(R.id.stockCodeTv);
        curPriceView = (TextView) findViewById(R.id.curPriceTv);
        changeView = (TextView) findViewById(R.id.zhdTv);
        scaleView = (TextView) findViewById(R.id.zxgmTv);
        dateView = (TextView) findViewById(R.id.dateTv);
    }
}

/*
 * Compound view with one text field showing a risk level. The level comes from either a
 * response-field map or fund detail info, and each of these paths only ever shows the view.
 * clearRisk is what hides it again. All four constructors inflate the same layout through
 * initView.
 */
package cn.com.ralvilix.trade.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralvilix.fund.order.FundDetailInfo;
import cn.com.ralvilix.trade2.ResponseField;
import cn.com.ralvilix.jl.R;

import java.util.EnumMap;

public class RiskSdxLayout extends LinearLayout {

    private TextView riskTextView;

    public RiskSdxLayout(Context context) {
        super(context);
        initView(context);
    }

    public RiskSdxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public RiskSdxLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RiskSdxLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_risksdx_layout, this);
        riskTextView = (TextView) findViewById(R.id.riskTv);
    }

    /**
     * Shows the view with the RISK_LEVEL text only when IS_CHECKSDX is exactly "1". Otherwise, and
     * for a null map, nothing changes, so a view shown earlier stays shown until clearRisk.
     */
    public final void setRiskFromMap(EnumMap<ResponseField, String> fields) {
        if (fields != null) {
            String isCheckSdx = fields.get(ResponseField.IS_CHECKSDX);
            if (isCheckSdx != null && isCheckSdx.equals("1")) {
                setVisibility(VISIBLE);
                riskTextView.setText(fields.get(ResponseField.RISK_LEVEL));
            }
        }
    }

    /**
     * Same rule, driven by FundDetailInfo.isSdxChecked; null info changes nothing.
     */
    public final void bindRiskInfo(FundDetailInfo fundInfo2) {
        if (fundInfo2 != null && fundInfo2.isSdxChecked()) {
            setVisibility(VISIBLE);
            riskTextView.setText(fundInfo2.riskLevel);
        }
    }

    /**
     * The only method here that hides the view; it also empties the text.
     */
    public final void clearRisk() {
        riskTextView.setText(null);
        setVisibility(GONE);
    }

}

/*
 * Fund summary block at the top of the assets list. It inflates its layout into itself and keeps
 * the value labels, which the adapter fills through bindValue. The fund-detail link can only be
 * wired through setOnClickFundDetailListener.
 */
package cn.com.ralvilix.trade.assets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralvilix.f.l.quotecache.SettingsHolder;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.util.ResUtil;

import java.util.EnumMap;

public final class FundSummaryView extends LinearLayout {
    TextView marketValueView;
    TextView stockValueView;
    TextView profitView;
    TextView fundAvailableView;
    TextView maxDrawView;
    TextView totalAssetsLabel;

    private View fundDetailView;

    public FundSummaryView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        // Inflating with this as root attaches the layout's children directly to this vertical
        // LinearLayout, so the findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.my_fund_view, this);

        marketValueView = (TextView) findViewById(R.id.zzc);
        stockValueView = (TextView) findViewById(R.id.cksz);
        profitView = (TextView) findViewById(R.id.ccyk);
        fundAvailableView = (TextView) findViewById(R.id.zjky);
        maxDrawView = (TextView) findViewById(R.id.zjkq);
        totalAssetsLabel = (TextView) findViewById(R.id.zzcLabel);
        fundDetailView = findViewById(R.id.zjxq);
    }

    /**
     * Writes the value's string form into target, or "--" when the key is absent or maps to null.
     */
    final void bindValue(EnumMap<FieldKey, Object> data, FieldKey key, TextView target){
        Object value = data.get(key);
        if (value == null) {
            // The text colour is not touched here, so a profit label keeps the colour of its last
            // non-null value.
            target.setText("--");
        } else {
            target.setText(value.toString());
            if (key == FieldKey.PROINCOME) {
                float profit = 0;
                // A value that fails to parse leaves profit at 0, which selects the default
                // colour.
                try {
                    profit = Float.parseFloat(value.toString());
                } catch (Exception ignore) {
                }
                int defaultColor = ResUtil.getAttrColor(getContext(), R.attr.global_text_color_primary);
                int colorUp = defaultColor;
                int colorDown = defaultColor;
                // 1: gains in red, 2: gains in green, otherwise no colouring
                switch (SettingsHolder.getTradePreferences().profitColorMode) {
                    case 1:
                        colorUp = ResUtil.getAttrColor(getContext(), R.attr.global_stock_color_zd_red);
                        colorDown = ResUtil.getAttrColor(getContext(), R.attr.global_stock_color_zd_green);
                        break;
                    case 2:
                        colorDown = ResUtil.getAttrColor(getContext(), R.attr.global_stock_color_zd_red);
                        colorUp = ResUtil.getAttrColor(getContext(), R.attr.global_stock_color_zd_green);
                        break;
                }
                // For example, a profit of "-12.5" gets colorDown, which is green in mode 1 and
                // red in mode 2. In any other mode both colours stay defaultColor, and exactly 0
                // always gets defaultColor.
                target.setTextColor(profit > 0 ? colorUp : (profit < 0 ? colorDown : defaultColor));
            }
        }
    }

    public final void setOnClickFundDetailListener(OnClickListener listener) {
        fundDetailView.setOnClickListener(listener);
    }

}

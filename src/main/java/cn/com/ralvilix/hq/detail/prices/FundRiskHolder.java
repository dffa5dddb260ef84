/*
 * Inflates the fund type layout into the parent and labels the fund's risk class from the stock's
 * type. It tests the MarketSection values in a fixed order, and the first one that matchesType
 * accepts picks the string resource. The zsView is shown only when the raw type id equals
 * GZ_ZSZR's id. With a null stock, no text or visibility is set and classId stays 0.
 */
package cn.com.ralvilix.hq.detail.prices;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.quote.MarketSection;
import cn.com.ralvilix.hq.StockItem;

public final class FundRiskHolder {
    int classId;
    TextView zsView;
    TextView fundTypeView;

    public FundRiskHolder(Context context, ViewGroup parent, StockItem stock) {
        final View root = LayoutInflater.from(context).inflate(R.layout.fund_type_view, parent);
        final TextView riskView = (TextView) root.findViewById(R.id.fundRisk);
        zsView = (TextView) root.findViewById(R.id.zsssl);
        fundTypeView = (TextView) root.findViewById(R.id.fundType);
        // Stays null when no section matches, and setText(null) then shows an empty label.
        String riskText = null;
        if (stock != null) {
            classId = stock.typeId;
            if (stock.matchesType(MarketSection.GZ_ZSZR)) {
                riskText = context.getResources().getString(R.string.hk_zszr);
            } else if (stock.matchesType(MarketSection.GZ_XYZR)) {
                riskText = context.getResources().getString(R.string.hk_xyzr);
            } else if (stock.matchesType(MarketSection.GZ_LWZR)) {
                riskText = context.getResources().getString(R.string.lwzr);
            } else if (stock.matchesType(MarketSection.GZ_TS)) {
                riskText = context.getResources().getString(R.string.tszr);
            } else if (stock.matchesType(MarketSection.GZ_B_TO_H)) {
                riskText = context.getResources().getString(R.string.hk_b_to_h);
            }
            riskView.setText(riskText);
            // This test uses exact id equality rather than matchesType, so it can differ from the
            // branch chosen above.
            if (classId == MarketSection.GZ_ZSZR.id) {
                zsView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the view's space, so the layout does not shift between stock
                // types.
                zsView.setVisibility(View.INVISIBLE);
            }
        }
    }
}

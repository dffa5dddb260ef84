/*
 * Inflates the same fund type layout as FundRiskHolder into the parent and keeps its type and risk
 * text views; it sets no text itself.
 */
package cn.com.ralvilix.hq.detail.prices;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


public final class FundTypeHolder {
    TextView fundTypeView;
    private TextView fundRiskView;
    public FundTypeHolder(Context context, ViewGroup parent) {
        // Attaches to the parent and returns it, so the lookups search the parent.
        final View root = LayoutInflater.from(context).inflate(R.layout.fund_type_view, parent);
        fundTypeView = (TextView) root.findViewById(R.id.fundType);
        fundRiskView = (TextView) root.findViewById(R.id.fundRisk);
    }
}

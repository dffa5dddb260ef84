/*
 * Compound view that inflates its layout into itself and shows a cash product's name, code, share,
 * available amount and withdrawable amount; each setter writes one string straight to its
 * TextView.
 */
package cn.com.ralvilix.trade.cashproduct;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;


public class CashProductBriefView extends FrameLayout {
    private TextView nameText;
    private TextView codeText;
    private TextView shareText;
    private TextView availableText;
    private TextView withdrawableText;

    /**
     * Only the two-argument constructor is defined; the layout is inflated with this frame as its
     * root, so its children become direct children of this view.
     */
    public CashProductBriefView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cash_product_brief_view, this);

        // These lookups must come after inflation, because the ids are not present before it.
        nameText = findViewById(R.id.name);
        codeText = findViewById(R.id.code);
        shareText = findViewById(R.id.share);
        availableText = findViewById(R.id.available);
        withdrawableText = findViewById(R.id.withdrawable);
    }

    public void setAvailable(String available) {
        availableText.setText(available);
    }

    public void setCode(String code) {
        codeText.setText(code);
    }

    public void setName(String name) {
        nameText.setText(name);
    }

    public void setShare(String share) {
        shareText.setText(share);
    }

    public void setWithdrawable(String withdrawable) {
        withdrawableText.setText(withdrawable);
    }
}

/*
 * Shows one trade to a user who has not signed, with the security code masked, a buy or sell flag,
 * and the time, plus a two-part sign tip. The first tip string is plain; the second is colored
 * with the theme's link color. setTransferNoSignedViewListener makes the tip tappable with
 * debouncing.
 */
package cn.com.ralvilix.talent.portfolio;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.focus.TalentTradeRecord;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.widget.DebouncedClickListener;

public class PortfolioTransferNoSignedView extends LinearLayout {
    private TextView dateText;
    private TextView stockCodeText;
    private TextView bsFlagText;
    private TextView signTipText;

    public PortfolioTransferNoSignedView(Context context) {
        super(context);
        initViews(context);
    }

    public PortfolioTransferNoSignedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PortfolioTransferNoSignedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PortfolioTransferNoSignedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        // The orientation is set before inflating so the inflated children stack vertically.
        this.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.portfolio_detail_transfer_nosigned, this);

        this.stockCodeText = (TextView)findViewById(R.id.stkCodeTv);
        this.bsFlagText = (TextView)findViewById(R.id.bsFlagTv);
        this.dateText = (TextView)findViewById(R.id.dateTv);
        this.signTipText = (TextView)findViewById(R.id.signTipTv);

        String txt1 = getResources().getString(R.string.portfolioSignTip1);
        String txt2 = getResources().getString(R.string.portfolioSignTip2);

        SpannableString spStr = new SpannableString(txt2);
        // The span covers the whole second string, so only the appended part shows the link color.
        spStr.setSpan(new ForegroundColorSpan(ResUtil.getAttrColor(getContext(), R.attr.global_text_color_link)), 0, txt2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        this.signTipText.setText(txt1);
        // append adds the spanned text after the plain first part, keeping its color.
        this.signTipText.append(spStr);
    }

    public void setData(TalentTradeRecord action) {
        String securityCode = action.market;
        // Codes of 4 or more characters keep the first 3 and get one asterisk per remaining
        // character: "600519" becomes "600***". Shorter codes, and null, are passed to setText
        // unchanged.
        if (securityCode != null && securityCode.length() >= 4) {
            int hideCharToxity = securityCode.length() - 3;
            securityCode = securityCode.substring(0, 3);
            for (int i=0; i<hideCharToxity; i++)
                securityCode += "*";
        }
        this.stockCodeText.setText(securityCode);
        TradeFlagHelper.bindFlag(this.bsFlagText, action.action);
        // Date and code are joined with a single space after a fixed label.
        this.dateText.setText("成交时间" + action.date + " " + action.code);
    }

    public void setTransferNoSignedViewListener(final TransferListener listener) {
        // A null listener leaves any earlier click handler on the tip in place.
        if (listener != null) {
            this.signTipText.setOnClickListener(new DebouncedClickListener() {
                @Override
                public final void dispatchClick(View v) {
                    listener.onSignTipClick();
                }
            });
        }
    }

    public interface TransferListener {
        void onSignTipClick();
    }
}

/*
 * A RelativeLayout for trading screens that shows a tip message, a login button and an
 * open-account link. The constructor calls initViews to inflate and look up the children.
 * setStatus then sets the texts and shows the link only for status 0, and the two setters attach
 * click handlers.
 */
package cn.com.ralvilix.trade.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ralvilix.jl.R;

public class TradeStatusView extends RelativeLayout {
    protected TextView tipText;
    protected Button loginButton;
    protected TextView openAccountText;

    public TradeStatusView(final Context context) {
        // Delegates to the byte constructor, which ignores the byte value.
        this(context, (byte) 0);
    }

    public TradeStatusView(final Context context, final byte unused) {
        super(context, null);
        // initViews is public and not final, so an override in a subclass runs during this
        // constructor, before that subclass's own fields are initialized.
        initViews();
    }

    public final void setStatus(final int stat, final String content, final String btnText) {
        tipText.setText(content);
        loginButton.setText(btnText);
        // A stat of 0 shows the open-account link; any other value sets it to GONE, so it takes no
        // space in the layout.
        if (stat == 0) {
            if (null != openAccountText) openAccountText.setVisibility(VISIBLE);
        } else {
            if (null != openAccountText) openAccountText.setVisibility(GONE);
        }
    }

    public void initViews() {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.trade_widget_tradestatus, this);
        tipText = (TextView) findViewById(R.id.tradestatusTipTv);
        loginButton = (Button) findViewById(R.id.loginBtn);
        openAccountText = (TextView) findViewById(R.id.openAccountTv);
    }

    public void setLoginLockBtnListener(final OnClickListener listener) {
        // A null listener is ignored and does not clear one already set, whereas
        // setOpenAccountListener passes null through.
        if (null != listener && null != loginButton) {
            loginButton.setOnClickListener(listener);
        }
    }

    public void setOpenAccountListener(final OnClickListener listener) {
        if (null != openAccountText) {
            openAccountText.setOnClickListener(listener);
        }
    }
}

/*
 * Gives the shared trade status widget the quick-order layout. initViews inflates
 * quickorder_query_tradestatus into this view and binds the inherited tip text, login button and
 * open-account fields to its children.
 */
package cn.com.ralvilix.trade.quickorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.TextView;

import cn.com.ralvilix.jl.R;

/**
 * 头部用户登录锁定状态显示页面
 */
public final class TradeStatusView extends cn.com.ralvilix.trade.widget.TradeStatusView {

    public TradeStatusView(Context context) {
        // Both constructors reach the base constructor with a zero byte; the public one needs only
        // a context.
        this(context, (byte) 0);
    }

    private TradeStatusView(Context context, byte unused) {
        super(context, (byte) 0);
    }

    @Override
    public final void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.quickorder_query_tradestatus, this);
        tipText = (TextView) findViewById(R.id.tradestatusTipTv);
        loginButton = (Button) findViewById(R.id.loginBtn);
        openAccountText = (TextView) findViewById(R.id.openAccountTv);
    }
}

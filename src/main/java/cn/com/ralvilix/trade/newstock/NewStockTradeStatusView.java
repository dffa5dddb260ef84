/*
 * Status panel for the new-share subscription screen. initViews inflates its layout into this view
 * and fills the parent's tip text, login button and open-account text, together with a trade-type
 * tab control. The two public setters forward to that tab control, so they rely on initViews
 * having run first.
 */
package cn.com.ralvilix.trade.newstock;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.TextView;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.widget.TradeTypeTabView;

/**
 * 新股申购
 * 页面状态显示
 */
public final class NewStockTradeStatusView extends cn.com.ralvilix.trade.widget.TradeStatusView {
    // 新股申购使用的交易方式选择控件
    TradeTypeTabView tabView;

    public NewStockTradeStatusView(Context context) {
        // Delegates to the private constructor, which calls the parent constructor with a zero
        // flag byte.
        this(context, (byte) 0);
    }

    private NewStockTradeStatusView(Context context, byte flags) {
        super(context, (byte) 0);
    }

    /**
     * 页面状态显示
     */
    @Override
    public void initViews() {
        // 解析页面模板
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as the root attaches the layout's views directly beneath it, so
        // the findViewById calls that follow find them.
        inflater.inflate(R.layout.newstock_main_tradestatus, this);
        // 提示文字
        tipText = (TextView) findViewById(R.id.tradestatusTipTv);
        // 登录交易按钮
        loginButton = (Button) findViewById(R.id.loginBtn);
        // 交易类型选择控件
        tabView = (TradeTypeTabView) findViewById(R.id.tradeTypeTabView);
        // 未开户状态显示的提示文字
        openAccountText = (TextView) findViewById(R.id.openAccountTv);
    }

    /**
     * 设置交易类型选择状态
     *
     * @param loginType 交易类型
     */
    public void setLoginType(LoginType loginType) {
        // Marks which trade type the tab control shows as current.
        tabView.setCurLoginType(loginType);
    }

    /**
     * 设置交易类型点击监听
     *
     * @param listener 交易类型点击监听
     */
    public void setTradeTabViewListener(TradeTypeTabView.LoginTypeListener listener) {
        // Clicks on the tab control's trade types are reported to the given listener.
        tabView.setTradeTabViewListener(listener);
    }
}

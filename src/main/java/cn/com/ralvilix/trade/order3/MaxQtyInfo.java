/*
 * One reply row from MaxAmountListener, mapped there by stockCode.
 */
package cn.com.ralvilix.trade.order3;

import java.io.Serializable;

public final class MaxQtyInfo implements Serializable {
    public String stockCode;  //股票代码
    public String maxQty;    //最大可下股数
    public String errorInfo; //该笔交易可买错误会话
}

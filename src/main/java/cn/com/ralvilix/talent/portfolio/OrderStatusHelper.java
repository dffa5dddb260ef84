/*
 * Maps an order status code to display text: "0" gives 已报, "1" gives 成交, and any other code,
 * including null, gives null.
 */
package cn.com.ralvilix.talent.portfolio;

/**
 * 组合历史交易实时交易,委托状态
 */

public final class OrderStatusHelper {
    public static String statusText(String statuscode) {
        String status = null;
        if (statuscode == null) return status;
        switch (statuscode) {
            case "0":
                status = "已报";
                break;
            case "1":
                status = "成交";
                break;
            default:
                status = null;
                break;
        }
        return status;
    }
}

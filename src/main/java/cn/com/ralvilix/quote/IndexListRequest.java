/*
 * Index trend request whose query string uses sub-function 8 and adds displayflag=1 only when
 * constructed with true; it reports itself as auto-refreshing.
 */
package cn.com.ralvilix.quote;

/**
 * 指数走势请求
 */
public final class IndexListRequest extends FullStockList {
    private boolean displayFlag = false;

    public IndexListRequest(boolean displayFlag) {
        this.displayFlag = displayFlag;
    }

    @Override
    protected final String buildUrl() {
        String url = "tc_mfuncno=1100&tc_sfuncno=8";
        if (displayFlag) {
            url += "&displayflag=1";
        }

        return url;
    }

    @Override
    public final boolean isAutoRefresh() {
        return true;
    }
}

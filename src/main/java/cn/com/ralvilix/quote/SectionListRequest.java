/*
 * Section trend request whose query string uses sub-function 9 and adds displayflag=1 when
 * constructed with true; unlike the index request, it does not auto-refresh.
 */
package cn.com.ralvilix.quote;

/**
 * 板块走势请求
 */
public final class SectionListRequest extends FullStockList {
    private boolean displayFlag = false;

    public SectionListRequest(boolean displayFlag) {
        this.displayFlag = displayFlag;
    }

    @Override
    protected final String buildUrl() {
        String url = "tc_mfuncno=1100&tc_sfuncno=9";
        if (displayFlag) {
            url += "&displayflag=1";
        }

        return url;
    }

    @Override
    public final boolean isAutoRefresh() {
        return false;
    }
}

/*
 * Find bar for the followed-portfolio list. Tapping it loads the "zh" tip, and constructing it
 * starts a count query whose result fills the bar's number text.
 */
package cn.com.ralvilix.talent.mine;

import android.content.Context;

import cn.com.ralvilix.quote.StockRequests;
import cn.com.ralvilix.talent.focus.TotalCountLoader;

/**
 * 去发现并关注组合的提示栏
 */
public final class AddPortfolioTabFragment extends FindBarView implements TotalCountLoader.TotalCountCallback {
    private TotalCountLoader discoverHelper;

    @Override
    protected void onBarClicked() {
        queryHelper.loadTip("zh");
    }

    @Override
    protected String getFuncType() {
        return "2";
    }

    public AddPortfolioTabFragment(Context context, FindBarListener keywordListener) {
        super(context, keywordListener);
        setTipText("去发现并关注组合");

        discoverHelper = new TotalCountLoader(this);
        // TotalCountLoader hands the count to onTotal, so a count of "12" makes the bar read
        // "已有12位投顾创建了组合".
        StockRequests.query("talent_num", "tc_mfuncno=1100&tc_sfuncno=219" + "&qrytype=tg", discoverHelper);
    }

    @Override
    public void onTotal(String count) {
        setNumText("已有" + count + "位投顾创建了组合");
    }
}

/*
 * Find bar for the followed-advisor list: tapping it loads the "tg" tip, and it reports function
 * type "1" to its base bar.
 */
package cn.com.ralvilix.talent.mine;

import android.content.Context;

/**
 * 去添加投顾的提示栏
 */
public final class AddConsultTabFragment extends FindBarView {
    @Override
    protected void onBarClicked() {
        queryHelper.loadTip("tg");
    }

    @Override
    protected String getFuncType() {
        return "1";
    }

    public AddConsultTabFragment(Context context, FindBarListener keywordListener) {
        super(context, keywordListener);
        setTipText("去添加投顾");
    }

}

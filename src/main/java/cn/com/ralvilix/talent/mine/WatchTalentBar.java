/*
 * Shows the talents' total posting count in the bar and, on a tap, looks up a label tip of type
 * "gd". The count is requested once in the constructor; TotalCountLoader then calls onTotal, which
 * writes the count into a fixed sentence. A tip lookup that finds no type falls back to "2".
 */
package cn.com.ralvilix.talent.mine;

import android.content.Context;

import cn.com.ralvilix.quote.StockRequests;
import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.focus.TotalCountLoader;

public final class WatchTalentBar extends FindBarView implements TotalCountLoader.TotalCountCallback{
    private TotalCountLoader talentNumCallback;

    public WatchTalentBar(Context context, FindBarListener listener){
        super(context, listener);
        // This runs after the base constructor, so the tip view exists unless inflation returned
        // null, when setTipText ignores the call.
        setTipText(context.getString(R.string.watch));

        talentNumCallback = new TotalCountLoader(this);
        // The query uses the same "gd" type as the tip lookup on a click.
        StockRequests.query("talent_num", "tc_mfuncno=1100&tc_sfuncno=219" + "&qrytype=gd", talentNumCallback);
    }

    @Override
    public final void onTotal(String total) { setNumText("投顾已发表" + total + "条观点"); }

    @Override
    protected final void onBarClicked() { queryHelper.loadTip("gd"); }

    @Override
    protected final String getFuncType() { return "2"; }

}

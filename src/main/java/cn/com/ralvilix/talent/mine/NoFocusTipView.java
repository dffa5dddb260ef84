/*
 * Supplies the no-focus variant of FocusTipView: a title string resource, a fixed TipKey for the
 * tip text, and no help link.
 */
package cn.com.ralvilix.talent.mine;

import android.content.Context;

import cn.com.ralvilix.device.TipKey;
import cn.com.ralvilix.talent.R;

public final class NoFocusTipView extends FocusTipView{

    public NoFocusTipView(Context context) { super(context); }

    @Override
    protected final String getTitle(){
        return getView().getContext().getString(R.string.nofocus_talent);
    }

    @Override
    protected final TipKey getFocusType() { return TipKey.ZX_YG_YGGD; }

    /**
     * False makes the base constructor hide the help text with GONE.
     */
    @Override
    protected final boolean showHelp() { return false; }
}

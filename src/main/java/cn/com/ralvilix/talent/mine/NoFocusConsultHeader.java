/*
 * Tip header for an empty consult-focus list. Its title comes from the nofocus_consult string, its
 * tip uses TipKey.ZX_YG_YGTG, and it shows no help.
 */
package cn.com.ralvilix.talent.mine;

import android.content.Context;

import cn.com.ralvilix.device.TipKey;
import cn.com.ralvilix.talent.R;

public final class NoFocusConsultHeader extends FocusTipView {

    public NoFocusConsultHeader(Context context) {
        super(context);
    }

    @Override
    protected final String getTitle() {
        return getView().getContext().getString(R.string.nofocus_consult);
    }

    @Override
    protected final TipKey getFocusType() {
        return TipKey.ZX_YG_YGTG;
    }

    @Override
    protected final boolean showHelp() {
        return false;
    }
}

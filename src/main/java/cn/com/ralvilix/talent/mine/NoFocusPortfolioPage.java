/*
 * Header view for the followed-portfolio list, built on FocusTipView. It uses tip key ZX_YG_YGZH,
 * turns the help option on and takes its title from the nofocus_portfolio string.
 */
package cn.com.ralvilix.talent.mine;

import android.content.Context;

import cn.com.ralvilix.device.TipKey;
import cn.com.ralvilix.talent.R;

/**
 * 我关注的组合
 */
public final class NoFocusPortfolioPage extends FocusTipView {

    @Override
    protected TipKey getFocusType() {
        return TipKey.ZX_YG_YGZH;
    }

    @Override
    protected boolean showHelp() {
        return true;
    }

    @Override
    protected String getTitle() {
        return getView().getContext().getString(R.string.nofocus_portfolio);
    }

    public NoFocusPortfolioPage(Context ctx) {
        super(ctx);
    }
}

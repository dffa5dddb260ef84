/*
 * Shows or hides a row of badges for one stock, identified by its code and exchange code. Each
 * call to updateBadges sets every badge to VISIBLE or GONE, so the view can be reused for another
 * stock without leaving stale badges. Most badges come from StockVersionCache lookups by category
 * number; the ccg badge comes from positions held in HkStockCache.
 */
package cn.com.ralvilix.hq.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.ralvilix.device.StockVersionCache;
import cn.com.ralvilix.quote.Exchange;
import cn.com.ralvilix.trade2.Position;
import cn.com.ralvilix.f.watchlist.HkStockCache;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.hq.R;

import java.util.ArrayList;

/**
 * Row of badges shown for a stock.
 */
public class StockBadgesView extends LinearLayout {
    private View ccgBadge;
    private View rzrqBadge;
    private ImageView hgtBadge;
    private View hkBadge;
    private View tsBadge;

    public StockBadgesView(Context context) {
        super(context);
        initViews(context);
    }

    public StockBadgesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(HORIZONTAL);
        final View v = LayoutInflater.from(context).inflate(R.layout.stock_badges_view, this);
        ccgBadge = v.findViewById(R.id.ccg);
        rzrqBadge = v.findViewById(R.id.rzrq);
        hgtBadge = (ImageView) v.findViewById(R.id.hgt);
        hkBadge = v.findViewById(R.id.hk);
        tsBadge = v.findViewById(R.id.ts);
    }

    /**
     * Call this again whenever the shown stock changes; the hk badge depends on exCode alone,
     * compared with Exchange.HONGKONG.code.
     */
    public final void updateBadges(final String code, final int exCode) {
        if (exCode == Exchange.HONGKONG.code)
            hkBadge.setVisibility(VISIBLE);
        else
            hkBadge.setVisibility(GONE);
        // hgtBadge is one ImageView shared by three categories. They are checked in the order 0,
        // 2, 4 and the first match chooses the image, so a stock in both 0 and 2 shows the image
        // for 0.
        if (StockVersionCache.contains(0, code, exCode)) {
            hgtBadge.setVisibility(VISIBLE);
            hgtBadge.setImageResource(R.drawable.stock_hgt);
        } else if (StockVersionCache.contains(2, code, exCode)) {
            hgtBadge.setVisibility(VISIBLE);
            hgtBadge.setImageResource(R.drawable.stock_ggt);
        } else if (StockVersionCache.contains(4, code, exCode)) {
            hgtBadge.setVisibility(VISIBLE);
            hgtBadge.setImageResource(R.drawable.stock_sgt);
        } else
            hgtBadge.setVisibility(GONE);
        if (StockVersionCache.contains(1, code, exCode))
            rzrqBadge.setVisibility(VISIBLE);
        else
            rzrqBadge.setVisibility(GONE);
        boolean ccg = false;
        final HkStockCache cache = HkStockCache.getInstance();
        // The badge shows if any login type's held positions contain this stock. contains compares
        // against a newly built Position, so the match depends on Position's equals; a null list
        // for a type is skipped.
        for (LoginType type : HkStockCache.loginTypes) {
            final ArrayList<Position> stocks = cache.getStocks(type);
            if (stocks != null && stocks.contains(new Position(code, exCode))) {
                ccg = true;
                break;
            }
        }
        if (ccg)
            ccgBadge.setVisibility(VISIBLE);
        else
            ccgBadge.setVisibility(GONE);
        if (StockVersionCache.contains(3, code, exCode))
            tsBadge.setVisibility(VISIBLE);
        else
            tsBadge.setVisibility(GONE);
    }
}

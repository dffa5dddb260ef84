/*
 * Shows holding totals as one page per currency, with the currencies in the order they first
 * appear in the last list given to setPositions. setPositions groups the portfolios into currency
 * and account-type buckets and rebuilds the page list. Each page's view comes from a
 * CurrencyHolder cached by page position, and bindData fills it with the combined total and the
 * common and credit splits. Because getItemPosition always answers POSITION_NONE, every data
 * change makes the pager rebuild all of its pages.
 */
package cn.com.ralvilix.hq.zxg;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.quote.Currency;
import cn.com.ralvilix.hq.R;
import cn.com.ralvilix.util.ValueFormatter;

/**
 * 分币种持仓信息
 */

public final class CurrencyPagerAdapter extends PagerAdapter {
    /**
     * Its length sizes the holder cache, so at most three page positions have a holder slot.
     */
    private static final Currency[] CURRENCIES = {Currency.RMB, Currency.HKD, Currency.USDOLLR};
    /**
     * Holders are kept by page position, not by currency, so after a regroup a holder can show a
     * different currency than before.
     */
    private CurrencyHolder[] holders = new CurrencyHolder[CURRENCIES.length];
    private Context mContext;
    private ArrayList<Currency> currencies = new ArrayList<>();
    /**
     * Currency, then account type, then summed totals; filled only by setPositions.
     */
    private EnumMap<Currency, EnumMap<LoginType, ZxgTotals>> positionsByCurrency = new EnumMap<>(Currency.class);

    public CurrencyPagerAdapter(final Context c) {
        super();
        this.mContext = c;
    }

    @Override
    public final CharSequence getPageTitle(final int position) {
        return currencies.get(position).name;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (holders[position] == null) {
            holders[position] = new CurrencyHolder(mContext);
        }
        // An existing holder is rebound with the current data, so a page that is destroyed and
        // recreated shows fresh totals.
        holders[position].bindData(positionsByCurrency.get(currencies.get(position)));
        View rootView = holders[position].rootView;
        // The returned root view is the page key that isViewFromObject compares against, and
        // destroyItem removes the same view.
        container.addView(rootView);
        return rootView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public final boolean isViewFromObject(final View view, final Object object) {
        return view == object;
    }

    @Override
    public final int getCount() {
        return currencies.size();
    }

    /**
     * Both maps are cleared first, so each call fully replaces the data, and a null list leaves
     * zero pages. For example, RMB/common, RMB/credit and HKD/common give the pages [RMB, HKD],
     * with two account buckets under RMB.
     */
    public final void setPositions(final ArrayList<ZxgPortfolio> positions) {
        positionsByCurrency.clear();
        currencies.clear();
        if (positions != null) {
            for (ZxgPortfolio portfolio : positions) {
                EnumMap<LoginType, ZxgTotals> types = positionsByCurrency.get(portfolio.getCurrency());
                if (types == null) {
                    types = new EnumMap<LoginType, ZxgTotals>(LoginType.class);
                }
                // Portfolios with the same currency and account share one totals bucket, and each
                // portfolio's totals are passed to accumulate on it.
                ZxgTotals totals = types.get(portfolio.account);
                if (totals == null) {
                    totals = new ZxgTotals();
                }
                types.put(portfolio.account, totals);
                totals.accumulate(portfolio.totals);
                positionsByCurrency.put(portfolio.getCurrency(), types);
                // contains keeps each currency listed once, at the position where it first
                // appeared.
                if (!currencies.contains(portfolio.getCurrency())) {
                    currencies.add(portfolio.getCurrency());
                }
            }
        }
        // The pager is notified before the cached holders are rebound, and the loop below updates
        // holders that are already on screen.
        notifyDataSetChanged();
        for (int i = 0; i < currencies.size(); i++) {
            if (holders[i] != null) {
                holders[i].bindData(positionsByCurrency.get(currencies.get(i)));
            }
        }
    }

    /**
     * POSITION_NONE makes the pager destroy and re-instantiate every page on notifyDataSetChanged,
     * which is what lets page count and order change.
     */
    @Override
    public final int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    protected static final class CurrencyHolder {
        public TextView floatProfitText;
        public TextView marketValueText;
        public TextView commonMarketValueText;
        public TextView commonProfitText;
        public TextView rzrqMarketValueText;
        public TextView rzrqProfitText;
        public View rootView;
        ViewGroup totalValueLayout;
        ViewGroup tradeTypeValueLayout;
        private ImageButton switchButton;

        public CurrencyHolder(Context c) {
            // The layout is inflated with no parent, so the pager container becomes the parent
            // when instantiateItem adds it.
            rootView = LayoutInflater.from(c).inflate(R.layout.position_currency_item, null);
            floatProfitText = (TextView) rootView.findViewById(R.id.ccyk);
            marketValueText = (TextView) rootView.findViewById(R.id.ccsz);
            commonMarketValueText = (TextView) rootView.findViewById(R.id.commonMarketValueTv);
            commonProfitText = (TextView) rootView.findViewById(R.id.commonCkykTv);
            rzrqMarketValueText = (TextView) rootView.findViewById(R.id.rzrqMarketValue);
            rzrqProfitText = (TextView) rootView.findViewById(R.id.rzrqCkykTv);
            totalValueLayout = (ViewGroup) rootView.findViewById(R.id.totalValueLL);
            tradeTypeValueLayout = (ViewGroup) rootView.findViewById(R.id.tradeTypeValueLL);
            switchButton = (ImageButton) rootView.findViewById(R.id.switchView);
            // The button swaps between the overall totals and the per-account-type values.
            // INVISIBLE rather than GONE keeps both layouts' space reserved, so the page does not
            // change size.
            switchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (totalValueLayout.getVisibility() == View.VISIBLE) {
                        totalValueLayout.setVisibility(View.INVISIBLE);
                        tradeTypeValueLayout.setVisibility(View.VISIBLE);
                    } else {
                        totalValueLayout.setVisibility(View.VISIBLE);
                        tradeTypeValueLayout.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }

        /**
         * The headline figures sum every account type into a fresh ZxgTotals, and the sign of
         * totalCost picks the colour. A missing account type shows "--" in its fields. With a null
         * map, only the two headline fields are reset, and the per-type fields and all text
         * colours keep their earlier values.
         */
        public void bindData(EnumMap<LoginType, ZxgTotals> totals) {
            if (totals != null) {
                ZxgTotals total = new ZxgTotals();
                for (Map.Entry<LoginType, ZxgTotals> entry : totals.entrySet()) {
                    total.accumulate(entry.getValue());
                }
                marketValueText.setText(total.totalValue.toString());
                floatProfitText.setTextColor(ValueFormatter.colorForChange(total.totalCost.signum()));
                floatProfitText.setText(total.totalCost.toString());

                ZxgTotals commonTotals = totals.get(LoginType.LOGIN_TYPE_COMMON);
                if (commonTotals != null) {
                    commonMarketValueText.setText(commonTotals.totalValue.toString());
                    commonProfitText.setText(commonTotals.totalCost.toString());
                    commonProfitText.setTextColor(ValueFormatter.colorForChange(commonTotals.totalCost.signum()));
                } else {
                    commonMarketValueText.setText("--");
                    commonProfitText.setText("--");
                }

                ZxgTotals rzrqTotals = totals.get(LoginType.LOGIN_TYPE_CREDIT);
                if (rzrqTotals != null) {
                    rzrqMarketValueText.setText(rzrqTotals.totalValue.toString());
                    rzrqProfitText.setText(rzrqTotals.totalCost.toString());
                    rzrqProfitText.setTextColor(ValueFormatter.colorForChange(rzrqTotals.totalCost.signum()));
                } else {
                    rzrqMarketValueText.setText("--");
                    rzrqProfitText.setText("--");
                }
            } else {
                marketValueText.setText("--");
                floatProfitText.setText("--");
            }
        }
    }
}

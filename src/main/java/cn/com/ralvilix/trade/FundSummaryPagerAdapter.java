/*
 * Pages a ViewPager through fund summary rows, one page per row. Each page shows the row's
 * currency, the masked account and four amounts from its field map. With no rows it still returns
 * one page whose fields read --. setData swaps the list and login type, sizes the holder cache to
 * match getCount and notifies. instantiateItem creates each position's holder once, fills it using
 * the account looked up for the stored login type, and adds its view. getItemPosition makes every
 * page rebuild on each notify.
 */
package cn.com.ralvilix.trade;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.quote.Currency;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.util.TextFormatter;

import java.util.EnumMap;
import java.util.List;

public final class FundSummaryPagerAdapter extends PagerAdapter {
    private List<EnumMap<FieldKey, Object>> fundList; // 当前用户的资金信息列表
    private Context mContext;
    /**
     * One slot per page; setData replaces the array, which drops the cached views.
     */
    private FundSummaryHolder[] holders; // 为每个holder缓存对应的视图
    private LoginType loginType; // 当前登录帐号的类型

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
    public FundSummaryPagerAdapter(Context context) {
        mContext = context;
    }

    /**
     * Example: three rows give three holder slots and getCount 3; a null or empty list gives one
     * slot and getCount 1.
     */
    public final void setData(List<EnumMap<FieldKey, Object>> summary, LoginType loginType) {
        fundList = summary;
        this.loginType = loginType;
        if (fundList == null || fundList.size() == 0)
            holders = new FundSummaryHolder[1];
        else
            holders = new FundSummaryHolder[fundList.size()];

        notifyDataSetChanged();
    }
    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key object returned by instantiateItem.
        return view == object;
    }

    @Override
    public final int getCount() { // 显示货币名称个数
        int count = (fundList == null) ? 0 : fundList.size();
        return (count==0)?1:count; // 没有货币信息时，至少显示一个页, 显示'--'信息
    }
    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        FundSummaryHolder holder;
        LoginAccount account;
        View result = null;

        // A position with no slot returns null and adds nothing, as happens before the first
        // setData while holders is null.
        if (holders != null && position < holders.length) {
            if (holders[position] == null)
                holders[position] = new FundSummaryHolder(mContext);

            account = AccountSession.getAccount(loginType);
            if (fundList != null && fundList.size() != 0) {
                holder = holders[position];
                final EnumMap<FieldKey, Object> line = fundList.get(position);

                // A null row, or a code that yields no currency, falls back to RMB.
                Currency currency = line != null ? Currency.fromCode(line.get(FieldKey.YZTRANS_MONEYTYPE).toString()) : null;
                currency = (currency==null)?Currency.RMB:currency; //  货币类型

                // 设置具体内容
                holder.moneyTypeView.setText(currency.name);
                if (account != null) {
                    // Reads as a space, the user name, a space and the masked account id.
                    String text = " " + account.userName + " " + TextFormatter.maskString(account.accountId);
                    holder.accountInfoView.setText(text);
                }

                FundSummaryHolder.setAmountText(line, FieldKey.STKVALUE,    holder.stockValueView);
                FundSummaryHolder.setAmountText(line, FieldKey.MARKETVALUE, holder.totalAssetView);
                FundSummaryHolder.setAmountText(line, FieldKey.PROINCOME,   holder.profitView);
                FundSummaryHolder.setAmountText(line, FieldKey.FUND_AVL,    holder.availableFundView);
            } else {
                holder = holders[position];

                // Placeholder page: the masked id comes before the user name, or the field shows
                // -- when there is no account, and every amount shows --.
                if (account!= null)
                    holder.accountInfoView.setText(" " + TextFormatter.maskString(account.accountId) + " " + account.userName);
                else
                    holder.accountInfoView.setText("--");
                holder.moneyTypeView.setText("");
                holder.stockValueView.setText("--");
                holder.totalAssetView.setText("--");
                holder.profitView.setText("--");
                holder.availableFundView.setText("--");
            }
            result = holders[position].itemView;
        }

        if (container!= null && result != null)
            container.addView(result);
        return result;
    }

    @Override
    public final int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the ViewPager destroy and re-instantiate every page on
        // notifyDataSetChanged, so new data reaches the cached holders.
        return POSITION_NONE; // 数据变化时全部页面重新创建
    }

    // nested holder for a page's content
    protected static final class FundSummaryHolder {
        /**
         * Inflated once without a parent; instantiateItem adds it to the pager and destroyItem
         * removes it.
         */
        View itemView;
        TextView moneyTypeView; // 币种
        TextView accountInfoView; // 用户或者资金帐号

        // 资金信息
        TextView stockValueView;     // 股票市值
        TextView totalAssetView;     // 总资产
        TextView profitView;     // 浮动盈亏
        TextView availableFundView;  // 可用资金

        public FundSummaryHolder(Context context) {
            itemView = LayoutInflater.from(context).inflate(R.layout.fund_hz_item, null);
            moneyTypeView = (TextView) itemView.findViewById(R.id.moneyType);
            accountInfoView = (TextView) itemView.findViewById(R.id.loginId);
            stockValueView = (TextView) itemView.findViewById(R.id.zsz);
            totalAssetView = (TextView) itemView.findViewById(R.id.zzc);
            profitView = (TextView) itemView.findViewById(R.id.zyk);
            availableFundView = (TextView) itemView.findViewById(R.id.kyzj);
        }

        // 设置内容或者是"--"
        public static void setAmountText(EnumMap<FieldKey, Object> line, FieldKey key, TextView textView) {
            // A missing key or null value shows --; anything else shows its toString.
            Object fund = line.get(key);
            if (fund == null)
                textView.setText("--");
            else
                textView.setText(fund.toString());
        }
    }
}

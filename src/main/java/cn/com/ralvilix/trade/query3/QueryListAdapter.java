/*
 * Adapter for query result lists, where each row is an ArrayList of ResultItem read by FieldKey
 * through QueryResultUtil.findValue. queryType drives two matching switches: getLayoutRes picks
 * the row layout and createHolder picks the ViewHolder subclass that finds that layout's views, so
 * a new type needs a case in both. getView inflates a layout and holder only for a new row view
 * and keeps the holder in its tag for reuse; bind fills the shared name, code and market views
 * before each subclass fills its own.
 */
package cn.com.ralvilix.trade.query3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ralvilix.f.l.contract.ConditionQueryHandler;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.StatementType;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.util.MarketLabels;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 对账单、交割单等查询列表的adapter
 *
 */

public class QueryListAdapter extends BaseAdapter {
    /**
     * Must be set before the first getView, because a switch on a null enum throws
     * NullPointerException; the no-argument constructor leaves it null.
     */
    public StatementType queryType;
    /**
     * Null until setData is called, in which case getCount reports 0.
     */
    private List<ArrayList<ConditionQueryHandler.ResultItem>> dataList;
    /**
     * Shared by all holders: setDate parses with the compact pattern and prints with the dashed
     * one.
     */
    private static final SimpleDateFormat COMPACT_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd", Locale.US);
    private static final SimpleDateFormat DASH_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public QueryListAdapter() {

    }

    public QueryListAdapter(StatementType type) {
        queryType = type;
    }


    /**
     * 设置响应请求的结果集回显数据
     * @param dataList 用来展示的list（全部）
     */
    public final void setData(List<ArrayList<ConditionQueryHandler.ResultItem>> dataList) {
        // The list is stored by reference and passing null clears the rows; notifyDataSetChanged
        // makes the ListView redraw from it.
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    /**
     * 返回指定下标范围内的子list
     * @param start 起始位置
     * @param end 结束位置（包含）
     */
    public final List<ArrayList<ConditionQueryHandler.ResultItem>> subList(int start, int end) {
        // end is inclusive, so subList(0, 9) returns ten rows; like List.subList, the result is a
        // view backed by dataList.
        return dataList.subList(start, end + 1);
    }

    /**
     * 根据数据返回对应的ViewHolder
     */
    protected ViewHolder createHolder(View convertView) {
        ViewHolder holder = null;
        // Each case must match getLayoutRes, since every holder looks up view ids in the layout
        // that method picks; a type not listed leaves holder null.
        switch (queryType) {
            case DZD:
            case RZRQ_DZD:
                holder = new DzdHolder(convertView);
                break;
            case JGD:
            case RZRQ_JGD:
                holder = new JgdHolder(convertView);
                break;
            case YPC:
                holder = new YpcHolder(convertView);
                break;
            case TARGET_STOCK:
                holder = new TargetStockHolder(convertView);
                break;
            case SECURITY_STOCK:
                // 可担保证券
                holder = new PledgeHolder(convertView);
                break;
            case RQ_AVLLIMIT:
                // 融券可融券
                holder = new AvlLimitHolder(convertView);
                break;
        }
        return holder;
    }

    /**
     * 获取指定下标的查询结果数据
     * @param index 下标位置
     */
    public final ArrayList<ConditionQueryHandler.ResultItem> getItemAt(int index) {
        // Returns null when no data is set; an index outside the list throws from List.get.
        return dataList == null ? null : dataList.get(index);
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows carry no id of their own, so the position is used.
        return position;
    }

    /**
     * 列表填充获取view的方法，由ListView回调，需要尽量避免耗时操作，会影响滚动效果
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The adapter has a single view type, so any recycled view holds a holder of the right
        // class in its tag and only a fresh view needs inflating.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(getLayoutRes(), parent, false);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ArrayList<ConditionQueryHandler.ResultItem> data = getItemAt(position);
        // Binding on every call overwrites whatever the recycled view showed for its previous row.
        holder.bind(data);
        return convertView;
    }

    /**
     * 根据查询种类返回相应的资源
     */
    protected int getLayoutRes() {
        int resId = 0;
        // Types not listed get 0; keep in step with createHolder.
        switch (queryType) {
            case DZD:
            case RZRQ_DZD:
                resId = R.layout.dzd_list_item;
                break;
            case JGD:
            case RZRQ_JGD:
                resId = R.layout.jgd_list_item;
                break;
            case YPC:
                resId = R.layout.ypc_list_item;
                break;
            case TARGET_STOCK:
                resId = R.layout.target_stock_item;
                break;
            case SECURITY_STOCK:
                // 可担保证券
                resId = R.layout.security_stock_item;
                break;
            case RQ_AVLLIMIT:
                // 融券可融
                resId = R.layout.rq_avllimit_item;
                break;
        }
        return resId;
    }

    /**
     * Base holder for the name, code and market views present in every row layout.
     */
    public static class ViewHolder {
        private TextView nameView;
        private TextView codeView;
        private TextView marketView;

        public ViewHolder(View convertView) {
            nameView = (TextView) convertView.findViewById(R.id.stkNameTv);
            codeView = (TextView) convertView.findViewById(R.id.stkCodeTv);
            marketView = (TextView) convertView.findViewById(R.id.marketTypeTv);
        }

        static void setText(TextView tv, ArrayList<ConditionQueryHandler.ResultItem> data, FieldKey key) {
            String value = QueryResultUtil.findValue(data, key);
            // A missing or empty value shows "--" instead of blank text.
            if (value == null || value.length() == 0) {
                tv.setText("--");
            } else {
                tv.setText(value);
            }
        }

        static void setDate(TextView tv, ArrayList<ConditionQueryHandler.ResultItem> data, FieldKey key) {
            String date = QueryResultUtil.findValue(data, key);
            if (date == null || date.length() == 0) {
                tv.setText("--");
            } else {
                try {
                    // A yyyyMMdd value is reparsed and printed as yyyy-MM-dd; text that fails to
                    // parse clears the view rather than showing "--".
                    Date rawDate = COMPACT_DATE_FORMAT.parse(date);
                    String showDate = DASH_DATE_FORMAT.format(rawDate);
                    if (showDate != null)
                        tv.setText(showDate);
                } catch (ParseException e) {
                    tv.setText(null);
                }
            }
        }

        public void bind(ArrayList<ConditionQueryHandler.ResultItem> data) {
            setText(nameView, data, FieldKey.NAME);
            setText(codeView, data, FieldKey.CODE);
            String market = QueryResultUtil.findValue(data, FieldKey.MARKET);
            // The market value is handed to MarketLabels rather than set as text.
            MarketLabels.setMarketMark(marketView, market);
        }
    }

    /**
     * Row for DZD and RZRQ_DZD: digest name, a date, match price, match quantity and fund effect.
     */
    private static final class DzdHolder extends ViewHolder {
        private TextView digestNameView;
        private TextView dzdDateView;
        private TextView matchPriceView;
        private TextView matchQtyView;
        private TextView fundEffectView;

        public DzdHolder(View convertView) {
            super(convertView);
            digestNameView = (TextView) convertView.findViewById(R.id.digestNameTv);
            dzdDateView = (TextView) convertView.findViewById(R.id.dzdDateTv);
            matchPriceView = (TextView) convertView.findViewById(R.id.matchPriceTv);
            matchQtyView = (TextView) convertView.findViewById(R.id.matchQtvTv);
            fundEffectView = (TextView) convertView.findViewById(R.id.fundEffectTv);
        }

        @Override
        public void bind(ArrayList<ConditionQueryHandler.ResultItem> data) {
            super.bind(data);
            setText(digestNameView, data, FieldKey.DIGESTNAME);
            String orderDate = QueryResultUtil.findValue(data, FieldKey.ORDERDATE);
            // An order date shorter than 4 characters is treated as missing and the clear date is
            // shown instead; QueryDetailFragment applies the same fallback for DZD.
            if (orderDate.length() < 4) {
                setDate(dzdDateView, data, FieldKey.CLEARDATE);
            } else {
                setDate(dzdDateView, data, FieldKey.ORDERDATE);
            }
            setText(matchPriceView, data, FieldKey.MATCHPRICE);
            setText(matchQtyView, data, FieldKey.MATCHQTY);
            setText(fundEffectView, data, FieldKey.FUNDEFFECT2);
        }
    }

    /**
     * Row for JGD and RZRQ_JGD with the same fields as DzdHolder but its own date view id.
     */
    private static final class JgdHolder extends ViewHolder {
        private TextView digestNameView;
        private TextView jgdDateView;
        private TextView matchPriceView;
        private TextView matchQtyView;
        private TextView fundEffectView;

        public JgdHolder(View convertView) {
            super(convertView);
            digestNameView = (TextView) convertView.findViewById(R.id.digestNameTv);
            jgdDateView = (TextView) convertView.findViewById(R.id.jgdDateTv);
            matchPriceView = (TextView) convertView.findViewById(R.id.matchPriceTv);
            matchQtyView = (TextView) convertView.findViewById(R.id.matchQtvTv);
            fundEffectView = (TextView) convertView.findViewById(R.id.fundEffectTv);
        }

        @Override
        public void bind(ArrayList<ConditionQueryHandler.ResultItem> data) {
            super.bind(data);
            setText(digestNameView, data, FieldKey.DIGESTNAME);
            // These rows always take their date from BIZDATE3.
            setDate(jgdDateView, data, FieldKey.BIZDATE3);
            setText(matchPriceView, data, FieldKey.MATCHPRICE);
            setText(matchQtyView, data, FieldKey.MATCHQTY);
            setText(fundEffectView, data, FieldKey.FUNDEFFECT2);
        }
    }

    /**
     * Row for YPC: credit direction text, order date, matched quantity and clear amount.
     */
    private static final class YpcHolder extends ViewHolder {
        private TextView creditDirectView;
        private TextView ypcDateView;
        private TextView matchQtyView;
        private TextView clearAmtView;

        public YpcHolder(View convertView) {
            super(convertView);
            creditDirectView = (TextView) convertView.findViewById(R.id.creditDirectTv);
            ypcDateView = (TextView) convertView.findViewById(R.id.ypcDateTv);
            matchQtyView = (TextView) convertView.findViewById(R.id.matchQtvTv);
            clearAmtView = (TextView) convertView.findViewById(R.id.clearAmtTv);
        }

        @Override
        public void bind(ArrayList<ConditionQueryHandler.ResultItem> data) {
            super.bind(data);
            setText(creditDirectView, data, FieldKey.CREDIT_DIRECT_DESC);
            setDate(ypcDateView, data, FieldKey.ORDERDATE);
            setText(matchQtyView, data, FieldKey.MATCHQTY);
            setText(clearAmtView, data, FieldKey.CLEARAMT);
        }
    }

    /**
     * Row for TARGET_STOCK: fund and stock margin rates, their credit control values, and STKAVL.
     */
    private static final class TargetStockHolder extends ViewHolder {
        private TextView marginRateFundView;
        private TextView creditFundCtrlView;
        private TextView marginRateStkView;
        private TextView creditStkCtrlView;
        private TextView availableView;

        public TargetStockHolder(View convertView) {
            super(convertView);
            marginRateFundView = (TextView) convertView.findViewById(R.id.marginRateFundTv);
            creditFundCtrlView = (TextView) convertView.findViewById(R.id.creditFundCtrlTv);
            marginRateStkView = (TextView) convertView.findViewById(R.id.marginRateStkTv);
            creditStkCtrlView = (TextView) convertView.findViewById(R.id.creditStkCtrlTv);
            availableView = (TextView) convertView.findViewById(R.id.stkAvlTv);
        }

        @Override
        public void bind(ArrayList<ConditionQueryHandler.ResultItem> data) {
            super.bind(data);
            setText(marginRateFundView, data, FieldKey.MARGINRATE_FUND);
            setText(creditFundCtrlView, data, FieldKey.CREDITFUND_CTRL);
            setText(marginRateStkView, data, FieldKey.MARGINRATE_STK);
            setText(creditStkCtrlView, data, FieldKey.CREDITSTK_CTRL);
            setText(availableView, data, FieldKey.STKAVL);
        }
    }

    /**
     * Row for SECURITY_STOCK, adding the pledge rate.
     */
    private static final class PledgeHolder extends ViewHolder {
        private TextView pledgeRateView;

        public PledgeHolder(View convertView) {
            super(convertView);
            pledgeRateView = (TextView) convertView.findViewById(R.id.pledgeRateTv);
        }

        @Override
        public void bind(ArrayList<ConditionQueryHandler.ResultItem> data) {
            super.bind(data);
            setText(pledgeRateView, data, FieldKey.PLEDGERATE);
        }
    }

    /**
     * Row for RQ_AVLLIMIT, adding the STKAVL value.
     */
    private static final class AvlLimitHolder extends ViewHolder {
        private TextView availableView;

        public AvlLimitHolder(View convertView) {
            super(convertView);
            availableView = (TextView) convertView.findViewById(R.id.stkAvlTv);
        }

        @Override
        public void bind(ArrayList<ConditionQueryHandler.ResultItem> data) {
            super.bind(data);
            setText(availableView, data, FieldKey.STKAVL);
        }
    }
}

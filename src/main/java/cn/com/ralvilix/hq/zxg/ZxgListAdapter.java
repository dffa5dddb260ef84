/*
 * Shows the watchlist news list: each row gives the stock name and code, a title, a time text and,
 * for research items only, the institution and rating. The list data is the package-visible items
 * field, filled from outside; a null list shows as empty. Rows reuse inflated views through
 * ViewHolder, and every field is reset on each bind so recycled rows never show old text.
 */
package cn.com.ralvilix.hq.zxg;

import cn.com.ralvilix.hq.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ralvilix.f.watchlist.ZxgNewsLoader;
import cn.com.ralvilix.hq.detail.InfoType;
import cn.com.ralvilix.hq.detail.QuoteTextBinder;
import cn.com.ralvilix.util.MessageFormatter;

import java.util.ArrayList;

/**
 * 自选股资讯列表显示的Adapter
 */
public final class ZxgListAdapter extends BaseAdapter {
    /**
     * 列表数据
     */
    ArrayList<ZxgNewsLoader.NewsItem> items;

    /**
     * 资讯类型
     */
    private InfoType type;

    /**
     * 构造ListAdapter
     * @param type InfoType
     */
    public ZxgListAdapter(InfoType type) {
        this.type = type;
    }


    /**
     * 获取当前指定位置的数据
     * @param position int
     * @return ZxgNewsLoader.NewsItem
     */
    private ZxgNewsLoader.NewsItem getItemAt(final int position) {
        // With no list set this returns null, but getCount is then 0, so the list does not ask for
        // rows.
        return items == null ? null : items.get(position);
    }

    /**
     *
     * @return int
     * @see BaseAdapter#getCount()
     */
    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     *
     * @param position int
     * @return Object
     * @see BaseAdapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     *
     * @param position int
     * @return long
     * @see BaseAdapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     *
     * @param position int
     * @param convertView View
     * @param parent ViewGroup
     * @return View
     * @see BaseAdapter#getView(int, View, ViewGroup)
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        // A new row view is inflated only when the list has none to recycle, and its holder is
        // kept in the tag.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.zxg_zx_item, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Assumes a non-null item at this position, since its fields are read straight away.
        ZxgNewsLoader.NewsItem newsItem = getItemAt(position);
        InfoType type = this.type;

        String stockCode = newsItem.stockCode;
        String rawTitle = newsItem.news.title;
        String date = newsItem.news.url;
        String org = newsItem.news.source;
        String decision = newsItem.news.date;

        // 证券名称
        String stockName = newsItem.stockName;
        // The code is added only when present, for example name "ABC" and code "600000" give
        // "ABC(600000)"; without a code only the name is shown.
        if (stockCode != null && stockCode.length() > 0) {
            stockName = stockName + "(" + stockCode + ")";
        }
        ViewHolder.setTextOrEmpty(holder.stkCodeView, stockName);

        // 标题
        String title = MessageFormatter.firstNonBlankLine(rawTitle);
        ViewHolder.setTextOrEmpty(holder.titleView, title);

        // 时间
        ViewHolder.setTextOrEmpty(holder.dateView, date);

        // 机构和评级
        ViewHolder.setTextOrEmpty(holder.orgView, org);
        // The rating text is set through QuoteTextBinder, which colours it, instead of
        // setTextOrEmpty.
        QuoteTextBinder.setColoredText(decision, holder.decisionView);

        // 处理 "机构" 和 "评级" 的显示
        if (type == InfoType.RESEARCH) {
            holder.orgView.setVisibility(View.VISIBLE);
            holder.decisionView.setVisibility(View.VISIBLE);
        } else {
            holder.orgView.setVisibility(View.GONE);
            holder.decisionView.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * ListView项的ViewHolder
     */
    public static final class ViewHolder {
        TextView stkCodeView; //证券
        TextView titleView; //标题
        TextView dateView; //时间
        TextView orgView; //机构
        TextView decisionView; //评级

        /**
         * 构造新闻资讯ListView的Holder
         * @param view 项View
         */
        public ViewHolder(final View view) {
            stkCodeView = (TextView) view.findViewById(R.id.stkTv);
            titleView = (TextView) view.findViewById(R.id.tvTitle);
            dateView = (TextView) view.findViewById(R.id.tvDate);
            orgView = (TextView) view.findViewById(R.id.tvOrg);
            decisionView = (TextView) view.findViewById(R.id.tvDecision);
        }

        /**
         * 设置文本，如果为空，显示空串
         * @param view TextView
         * @param text String
         */
        static void setTextOrEmpty(final TextView view, final String text) {
            // Null and empty text both set "", so a recycled row never keeps the previous item's
            // text.
            if (text == null || text.length() == 0) {
                view.setText("");
            } else {
                view.setText(text);
            }
        }
    }
}

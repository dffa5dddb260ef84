/*
 * Binds margin contract rows to list items, each with a checkbox and an expandable detail section.
 * rows, checked and expanded are parallel, position-indexed fields that ContractFragment fills;
 * getView indexes the two arrays directly, so each needs an entry for every row. Each ViewHolder
 * tracks its current position and toggles these flags from its click listeners. It then counts the
 * checked flags and reports the total through OnSelectionChangeListener. Expanding or collapsing a
 * row updates that item's views in place and asks the listener to scroll to it.
 */
package cn.com.ralvilix.trade.margin;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.query.MarginCircle;
import cn.com.ralvilix.util.MarketLabels;

import java.util.EnumMap;
import java.util.List;

public final class ContractListAdapter extends BaseAdapter {
    /** 选中数量变化及展开项滚动的回调 */
    public interface OnSelectionChangeListener {
        void onSelectedCountChanged(int count);

        /**
         * 展开或收起某项后滚动到该项
         * @param pos 所展开项的 position
         */
        void scrollToPosition(int pos);
    }

    /**
     * Set once in the constructor; receives every selection count and scroll request.
     */
    private OnSelectionChangeListener listener;

    /** 展开后详细列表中显示的字段 */
    private final FieldKey[] columns = {
            FieldKey.OF_SNO,
            FieldKey.MATCHQTY,
            FieldKey.MATCHAMT,
            FieldKey.CLEARAMT,
            FieldKey.LASTDATE,
            FieldKey.YZTRANS_FUNDID};

    // 选择及展开状态
    boolean[] expanded;
    /**
     * One flag per row, replaced by ContractFragment on each load. It stays null until the first
     * non-empty load, and until then setAllChecked does nothing.
     */
    boolean[] checked;
    /** 合约列表 */
    List<EnumMap<FieldKey,Object>> rows;

    public ContractListAdapter(OnSelectionChangeListener listener) {
        this.listener = listener;
    }

    /** 根据 position 取得展期合约列表中行的字段数据 */
    private EnumMap<FieldKey, Object> getRow(int position) {
        // Returns null for positions past the end or when no rows are loaded.
        if (null != rows && position < rows.size()) {
            return rows.get(position);
        }
        return null;
    }

    /** 展期合约列表全体选中，或都不选 */
    public void setAllChecked(boolean check) {
        if (null != checked) {
            for (int i = 0; i < checked.length; i++) checked[i] = check;
            notifyDataSetChanged();
            // Reports the full row count taken from expanded, which onDataLoaded allocates at the
            // same length as checked.
            if (check) listener.onSelectedCountChanged(expanded.length);
            else listener.onSelectedCountChanged(0);
        }
    }

    @Override
    public int getCount() {
        return rows == null ? 0 : rows.size();
    }

    @Override
    public Object getItem(int position) {
        return getRow(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so the ids change whenever rows is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;

        // Recycled views reuse the ViewHolder stored as their tag. Its position is rebound below
        // so its listeners act on the current row.
        if (null == convertView) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trade_contract_item, parent, false);
            view.setTag(holder = new ViewHolder(view));
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        EnumMap<FieldKey, Object> row = getRow(position);
        // Reads the flags by position, so expanded and checked must be at least as long as rows.
        final boolean isExpanded = expanded[position];
        final boolean isChecked = checked[position];
        holder.position = position;

        ViewHolder.bindText(holder.nameView, row, FieldKey.NAME);

        ViewHolder.bindText(holder.codeView, row, FieldKey.CODE);

        ViewHolder.bindText(holder.dateView, row, FieldKey.ORDERDATE);

        ViewHolder.bindText(holder.endDateView, row, FieldKey.ENDDATE1);

        ViewHolder.bindText(holder.fundRemainView, row, FieldKey.FUNDREMAIN);

        ViewHolder.bindText(holder.feeView, row, FieldKey.FEE1);

        if (isExpanded) {
            holder.recyclerView.setVisibility(View.VISIBLE);
            holder.dividerView.setVisibility(View.VISIBLE);
            holder.arrowView.setImageResource(R.drawable.arrow_up);
        } else {
            holder.recyclerView.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.GONE);
            holder.arrowView.setImageResource(R.drawable.arrow_down);
        }

        // 配置 recycleView 显示数据
        DetailAdapter dtAdapter = (DetailAdapter) holder.recyclerView.getAdapter();
        // Each holder owns one DetailAdapter created in its constructor; pointing it at the
        // current row refreshes the detail list for a recycled view.
        dtAdapter.record = row;
        dtAdapter.notifyDataSetChanged();

        // 配置 checkbox 选中状态
        if (isChecked) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        // 业务类型名称
        Object v = row.get(FieldKey.CREDIT_DIRECT_DESC);
        if (null == v) {
            //接口不返回数据，默认显示"--"
            holder.creditDirectView.setText("--");
        } else {
            // The leading space separates the text from the direction drawable set below.
            holder.creditDirectView.setText(" " + v.toString());
        }

        v = row.get(FieldKey.CREDIT_DIRECT);
        if (null != v) {
            //接口有返回字段，需要根据返回值设置 drawable
            MarginCircle mc = MarginCircle.fromShortCode(v.toString());
            holder.creditDirectView.setCompoundDrawablesWithIntrinsicBounds(mc.resId, 0, 0, 0);
        } else {
            holder.creditDirectView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        //沪深市标记
        v = row.get(FieldKey.MARKET);
        if (null != v) {
            MarketLabels.setMarketMark(holder.marketView, v.toString());
        } else {
            // INVISIBLE keeps the mark's space, so the rest of the row does not shift.
            holder.marketView.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    /** 每项的详细信息单独放置在 ViewHolder 中 */
    private final class ViewHolder implements CompoundButton.OnCheckedChangeListener {
        // 将字段值写入 TextView，字段缺失时显示 "--"
        final static private void bindText(TextView view, EnumMap<FieldKey,Object> row, FieldKey key) {
            // Does nothing when the row or the view is null; a missing field shows "--".
            if (row != null && view != null) {
                Object v = row.get(key);
                if (null == v) view.setText("--");
                else view.setText(v.toString());
            }
        }

        // 置为 true 的情况下暂停回调
        private boolean suppressCallbacks = false;
        // 对应的列表 position
        int position;

        // 详细展开时的点击事件
        private View.OnClickListener middleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the row's expansion and updates this item's views directly, without
                // notifyDataSetChanged; getView restores the same state from expanded when the
                // view is bound again.
                boolean toExpand = !expanded[position];
                if (toExpand) {
                    recyclerView.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.VISIBLE);
                    arrowView.setImageResource(R.drawable.arrow_up);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    dividerView.setVisibility(View.GONE);
                    arrowView.setImageResource(R.drawable.arrow_down);
                }
                expanded[position] = toExpand;
                // The fragment posts a smooth scroll so the toggled row comes into view.
                listener.scrollToPosition(position);
            }
        };

        // top-view 的点击处理函数，用来切换当前项的选择状态
        private View.OnClickListener topClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // suppressCallbacks stops onCheckedChanged from also writing the flag and
                // reporting; this listener does both, once, after the box is updated.
                boolean doCheck = !checked[position];
                // 更新 checkBox 状态时暂停其回调
                suppressCallbacks = true;
                if (doCheck) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
                suppressCallbacks = false;
                checked[position] = doCheck;
                notifyChange();
            }
        };

        // 上下两部分的 View，顶部的各项和详细项展开后的点击响应函数不同
        private View topView;
        private View middleView;

        // 市场标记
        TextView marketView;
        // 标的名称
        TextView nameView;
        // 交易方向信息提示
        TextView creditDirectView;
        // 证券代码
        TextView codeView;
        // 委托时间
        TextView dateView;
        // 负债截止日期
        TextView endDateView;
        // 应还融资金额
        TextView fundRemainView;
        // 融资融券费用
        TextView feeView;

        // 下方详细展开各项
        RecyclerView recyclerView;

        // Title/detail 之间的分割线
        View dividerView;

        // 选中框
        CheckBox checkBox;

        // 上下展示条目切换 arrow
        ImageView arrowView;

        /**
         * The detail list, the middle area and the arrow all use middleClickListener, so tapping
         * any of them toggles expansion, while the top area toggles selection.
         */
        public ViewHolder(View itemView) {
            topView = itemView.findViewById(R.id.topView);
            topView.setOnClickListener(topClickListener);
            middleView = itemView.findViewById(R.id.middleView);
            middleView.setOnClickListener(middleClickListener);

            marketView = (TextView) itemView.findViewById(R.id.hs);
            nameView = (TextView) itemView.findViewById(R.id.stockName);
            creditDirectView = (TextView) itemView.findViewById(R.id.buyFlag);
            codeView = (TextView) itemView.findViewById(R.id.stockCode);
            dateView = (TextView) itemView.findViewById(R.id.time);
            endDateView = (TextView) itemView.findViewById(R.id.fzjzri);
            fundRemainView = (TextView) itemView.findViewById(R.id.yhrzje);
            feeView = (TextView) itemView.findViewById(R.id.rzrqfy);

            recyclerView = (RecyclerView) itemView.findViewById(R.id.rclView);
            recyclerView.setAdapter(new DetailAdapter(middleClickListener, columns));
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            dividerView = itemView.findViewById(R.id.divider);

            checkBox = (CheckBox) itemView.findViewById(R.id.select);
            checkBox.setOnCheckedChangeListener(this);

            arrowView = (ImageView) itemView.findViewById(R.id.arrow);
            arrowView.setOnClickListener(middleClickListener);
            arrowView.setOnClickListener(middleClickListener);
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Direct taps on the box land here; changes made by topClickListener are skipped.
            if (suppressCallbacks) return;
            checked[position] = b;
            notifyChange();
        }

        /**
         * Counts every checked flag instead of keeping a running total, so the result stays
         * correct after setAllChecked or a reload; flags {true, false, true} report 2.
         */
        private void notifyChange() {
            if (null != listener) {
                int checkedCnt = 0;
                for (boolean flag : checked) {
                    if (flag) checkedCnt++;
                }
                listener.onSelectedCountChanged(checkedCnt);
            }
        }
    }
}

/*
 * Shows a list of portfolio summaries, each with an avatar, names, a follower count, two colored
 * values and, when present, its latest trade. Clicking a row asks the FocusRequestListener for a
 * focus action, passing the row's zid and its view holder as the FocusCountListener. The listener
 * reports the new follower count back through onFocusNumChanged, which updates the holder's item
 * and text only if the zid still matches.
 */
package cn.com.ralvilix.talent.portfolio;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralvilix.common.paging.KeyValue;
import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.focus.ZhWatchItem;
import cn.com.ralvilix.util.ColorText;
import cn.com.ralvilix.widget.DebouncedClickListener;
import cn.com.ralvilix.widget.image.ImageLoader;

import java.util.ArrayList;

public final class PositionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<ZhWatchItem> items;
    /**
     * Defaults to false; while it is false, 6-character stock codes are shown as their first three
     * characters followed by ***.
     */
    boolean maskCode;
    FocusRequestListener requestListener;

    public PositionListAdapter(final FocusRequestListener listener) {
        this.requestListener = listener;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder_, final int position) {
        final PositionViewHolder holder = (PositionViewHolder) holder_;
        // A position past the end of the list gives a null item, and bindPosition then leaves the
        // recycled views as they were.
        final ZhWatchItem item = items != null && position < items.size() ? items.get(position) : null;
        holder.item = item;
        PositionViewHolder.bindPosition(holder, item, maskCode);
        // The click handler captures the item bound now; a null item sends a null zid.
        holder_.itemView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public final void dispatchClick(View v) {
                if (requestListener != null) {
                    requestListener.requestFocus(item != null ? item.zid : null, holder);
                }
            }
        });
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.portfolio_list_item, parent, false);
        return new PositionViewHolder(view);
    }

    @Override
    public final int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Keeps the given list by reference and redraws all rows.
     */
    public final void setPositions(final ArrayList<ZhWatchItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public static final class PositionViewHolder extends RecyclerView.ViewHolder implements FocusCountListener {
        private LinearLayout transLayout;
        private TextView zoneNameView;
        private TextView ucNameView;
        private TextView focusNumView;   //关注人数
        private TextView value1View, value1DescView;
        private TextView value2View, value2DescView;
        private TextView zoneDateView;
        private TextView actView;      //买卖标记
        private ColorStateList actColors;
        private TextView stockView;   //个股名称和代码
        private ImageView photoView;        //头像

        /**
         * Kept so that focus callbacks can update this row's count in place.
         */
        ZhWatchItem item;

        public PositionViewHolder(View view) {
            super(view);
            transLayout = (LinearLayout) view.findViewById(R.id.transLL);
            zoneNameView = (TextView) view.findViewById(R.id.znameTv);
            ucNameView = (TextView) view.findViewById(R.id.ucNameTv);
            focusNumView = (TextView) view.findViewById(R.id.focusNumTv);

            value1View = (TextView) view.findViewById(R.id.value1Tv);
            value1DescView = (TextView) view.findViewById(R.id.value1DesTv);
            value2View = (TextView) view.findViewById(R.id.value2Tv);
            value2DescView = (TextView) view.findViewById(R.id.value2DesTv);

            zoneDateView = (TextView) view.findViewById(R.id.zDateTv);
            actView = (TextView) view.findViewById(R.id.actTv);
            // The layout-defined text colors, saved so that each bind can reset actView before a
            // trade flag may recolor it.
            actColors = actView.getTextColors();
            stockView = (TextView) view.findViewById(R.id.stockTv);
            photoView = (ImageView) view.findViewById(R.id.photoImg);
        }

        /**
         * Null or empty text shows "--".
         */
        private static void setTextOrDash(final TextView textView, final String text) {
            if (text == null || text.length() <= 0) {
                textView.setText("--");
            } else {
                textView.setText(text);
            }
        }

        /**
         * Requires item.value1 and item.value2 to be non-null, since their desc fields are read
         * directly.
         */
        public static void bindPosition(PositionViewHolder holder, ZhWatchItem item, boolean maskCode) {
            if (item == null) {
                return;
            }
            ImageLoader.display(holder.photoView, item.photo, R.drawable.default_head);

            setTextOrDash(holder.zoneNameView, item.zoneName);
            setTextOrDash(holder.ucNameView, item.ucName);

            setTextOrDash(holder.value1DescView, item.value1.desc);
            setTextOrDash(holder.value2DescView, item.value2.desc);
            holder.focusNumView.setText(item.focusNum + "人关注");

            bindValue(holder.value1View, item.value1);
            bindValue(holder.value2View, item.value2);

            if (item.code == null || item.code.length() <= 0) {  //没调仓
                holder.transLayout.setVisibility(View.GONE);
            } else {
                holder.transLayout.setVisibility(View.VISIBLE);
                setTextOrDash(holder.zoneDateView, item.zoneDate);

                // Example: name "ABC" with code "600123" shows "600***" when maskCode is false,
                // dropping the name, and "ABC 600123" when it is true.
                String stockCode = item.name + " " + item.code;  //显示股票名字和CODE
                if (!maskCode && item.code != null && item.code.length() == 6) // code为6位才遮盖
                    stockCode = item.code.substring(0, 3) + "***";
                holder.stockView.setText(stockCode);    //股票名字
                // Reset first, because a recycled view may still carry a buy or sell color from an
                // earlier row.
                holder.actView.setTextColor(holder.actColors);
                // Codes 0 and 1 take their text and color from TradeFlagHelper, the other listed
                // codes use fixed labels, and any unknown code clears the text.
                switch (item.act) {
                    case "0":
                    case "1":    //买卖记录
                        String act = item.act;
                        TextView textView = holder.actView;
                        final String flagNm = TradeFlagHelper.flagText(act);
                        if (flagNm.length() != 0 && textView != null) {
                            textView.setText(flagNm);
                            final int color = TradeFlagHelper.flagColor(textView.getContext(), act);
                            // A value of -1 means there is no flag color, so the reset color
                            // stays.
                            if (color != -1)
                                textView.setTextColor(color);
                        }
                        break;
                    case "101":    //分红
                        holder.actView.setText("分红");
                        break;
                    case "102":    //送股
                        holder.actView.setText("送股");
                        break;
                    case "103":    //转增
                        holder.actView.setText("转增");
                        break;
                    case "104":    //派息
                        holder.actView.setText("派息");
                        break;
                    case "105":    //到期还本
                        holder.actView.setText("到期还本");
                        break;
                    case "111":    //系统收益结转
                        holder.actView.setText("系统收益结转");
                        break;
                    default:
                        holder.actView.setText("");
                        break;
                }
            }
        }

        /**
         * Parses a value string that carries its own color. The color is applied only when
         * getColor with a black fallback returns non-zero; otherwise the view keeps its previous
         * color.
         */
        private static void bindValue(TextView tv, KeyValue value) {
            if (tv == null || value == null || value.value == null) {
                return;
            }
            final ColorText colorText = ColorText.parse(value.value);
            tv.setText(colorText.text);
            if (colorText.getColor(Color.BLACK) != 0) {
                tv.setTextColor(colorText.getColor(Color.BLACK));
            }
        }

        /**
         * The zid check ignores counts for a portfolio this holder no longer shows, for example
         * after it was recycled for another row.
         */
        @Override
        public void onFocusNumChanged(String zid, String focusValue) {
            if (this.item.zid != null && zid != null && this.item.zid.equals(zid)) {
                this.item.focusNum = focusValue;
                focusNumView.setText(this.item.focusNum + "人关注");
            }
        }
    }
}

/*
 * Fills a RecyclerView with one title row followed by one row per ZhFocusItem in the consultants
 * list. getItemViewType gives position 0 type 0 (the title, a NameViewHolder) and every later
 * position type 2 (a PortfolioViewHolder), so onBindViewHolder maps adapter position p to list
 * index p - 1. The owner assigns consultants and clickListener directly and then calls
 * notifyDataSetChanged. Taps on a row or on its tag view report that item's zid to clickListener.
 */
package cn.com.ralvilix.talent.consultant;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.talent.NumberFormatter;
import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.focus.ZhFocusItem;
import cn.com.ralvilix.talent.portfolio.ItemClickListener;
import cn.com.ralvilix.talent.portfolio.TradeFlagHelper;
import cn.com.ralvilix.talent.widget.TagView;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.ArrayList;

public final class ConsultantAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The owning fragment sets this directly. When it is null or empty the adapter shows nothing,
     * not even the title.
     */
    ArrayList<ZhFocusItem> consultants;
    /**
     * Receives the zid of the tapped portfolio. When it is null, taps are ignored.
     */
    ItemClickListener clickListener;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // View types come from getItemViewType: 0 for the title row and 2 for portfolio rows.
        switch (viewType) {
            case 2: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.consultant_portfolio_listitem, parent, false);
                holder = new PortfolioViewHolder(v);
                break;
            }
            case 0: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.consultant_listtitle, parent, false);
                holder = new NameViewHolder(v);
                break;
            }
        }

        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NameViewHolder) {
            NameViewHolder.setName((NameViewHolder) holder, "组合");
        } else if (holder instanceof PortfolioViewHolder) {
            // Position 0 is the title, so the data is offset by one: position 1 binds
            // consultants.get(0).
            final ZhFocusItem item = consultants.get(position - 1);
            PortfolioViewHolder.bindPortfolio((PortfolioViewHolder) holder, item);

            // A new listener is built on each bind so it captures the item at this position, and
            // it replaces the listener a recycled holder had before.
            DebouncedClickListener l = new DebouncedClickListener() {
                @Override
                public void dispatchClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(item.zid);
                    }
                }
            };
            holder.itemView.setOnClickListener(l);
            ((PortfolioViewHolder) holder).tagView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // This fires on release rather than press, and it is not debounced like the
                    // row click.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (clickListener != null) {
                            clickListener.onItemClick(item.zid);
                        }
                    }

                    // Returning true consumes the touch, so the rest of the gesture reaches this
                    // listener and the row click does not also fire.
                    return true;
                }
            });
        }
    }

    @Override
    public final int getItemCount() {
        // The extra slot for the title row is added only when there is data: 3 portfolios give 4
        // items, and an empty or null list gives 0.
        return consultants == null || consultants.size() == 0 ? 0 : consultants.size() + 1;
    }

    @Override
    public final int getItemViewType(int position) {
        if (position == 0) return 0;
        else {
            return 2;
        }
    }

    /**
     * Caches the views of one portfolio row, which bindPortfolio fills from a ZhFocusItem.
     */
    static final class PortfolioViewHolder extends RecyclerView.ViewHolder {
        private TextView yieldTextView;
        private TextView yieldLabelTextView;

        private TextView zNameTextView;
        private TextView focusCountTextView;
        private TagView tagView;

        private TextView tqdpLabelTextView;
        private TextView tqdpValueTextView;

        private TextView actionTextView;

        public PortfolioViewHolder(View itemView) {
            super(itemView);

            yieldTextView = itemView.findViewById(R.id.yieldTv);
            yieldLabelTextView = itemView.findViewById(R.id.yieldLblTv);

            zNameTextView = itemView.findViewById(R.id.zNameTv);
            focusCountTextView = itemView.findViewById(R.id.focusCountTv);
            tagView = itemView.findViewById(R.id.tagView);

            tqdpLabelTextView = itemView.findViewById(R.id.tqdpLblTv);
            tqdpValueTextView = itemView.findViewById(R.id.tqdpValTv);

            actionTextView = itemView.findViewById(R.id.actTv);
        }

        /**
         * Static, so it takes the holder explicitly. It fills the yield pair, name, follower
         * count, tags, the value2 pair and the action line.
         */
        public static void bindPortfolio(PortfolioViewHolder h, ZhFocusItem item) {
            // When value1 is null the yield views are cleared.
            if (item.value1 != null) {
                String val = item.value1.value;
                // A null value stays null, so setText clears the view instead of showing a bare
                // "%".
                if (val != null) val = val + "%";
                h.yieldTextView.setText(val);
                h.yieldLabelTextView.setText(item.value1.desc);
            } else {
                h.yieldTextView.setText(null);
                h.yieldLabelTextView.setText(null);
            }

            h.zNameTextView.setText(item.zoneName);
            // NumberFormatter formats the follower count, and a fixed character is appended as a
            // suffix.
            h.focusCountTextView.setText(NumberFormatter.format(item.focusNum) + "人");

            String[] tags = null;
            // zoneTag is split on the pipe character, so "a|b" gives two tags. A null or empty
            // zoneTag hides the tag view.
            if (item.zoneTag != null && item.zoneTag.length() > 0) {
                tags = item.zoneTag.split("\\|");
            }
            if (tags != null) {
                h.tagView.setVisibility(View.VISIBLE);
                h.tagView.setTags(tags);
            } else {
                // INVISIBLE rather than GONE keeps the tag view's space, so the row layout does
                // not shift.
                h.tagView.setVisibility(View.INVISIBLE);
            }

            if (item.value2 != null) {
                h.tqdpLabelTextView.setText(item.value2.desc);
                h.tqdpValueTextView.setText(item.value2.value + "%");
            }

            String a = "";
            if (item.zoneDate != null) a = item.zoneDate;
            // The date, or an empty string when it is null, is joined to the flag text by two
            // spaces. For example, a null zoneDate gives two spaces followed by the flag text.
            a = a + "  " + TradeFlagHelper.flagText(item.act);

            h.actionTextView.setText(a);
        }
    }
}

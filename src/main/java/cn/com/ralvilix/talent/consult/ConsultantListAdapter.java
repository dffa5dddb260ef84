/*
 * Binds TalentProfile rows into the consultant list layout and forwards taps to a
 * ConsultantClickListener. A tap passes the row's uid together with its ConsultantViewHolder,
 * which implements ItemUpdateListener. The receiver can later push a new first value back into
 * that row through onItemUpdated. setConsultants swaps the whole list and redraws every row.
 */
package cn.com.ralvilix.talent.consult;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.consultant.ItemUpdateListener;
import cn.com.ralvilix.talent.focus.TalentProfile;
import cn.com.ralvilix.util.ColorText;
import cn.com.ralvilix.widget.DebouncedClickListener;
import cn.com.ralvilix.widget.image.ImageLoader;
import cn.com.ralvilix.common.paging.KeyValue;

import java.util.ArrayList;

/**
 * 顾问列表适配器
 */
public final class ConsultantListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, not copied. ConsultListFragment appends to this same list and calls
     * setConsultants again to redraw.
     */
    private ArrayList<TalentProfile> consultants;
    ConsultantClickListener clickListener;

    public ConsultantListAdapter(final ConsultantClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ConsultantViewHolder viewHolder = (ConsultantViewHolder) holder;
        // A position outside the list binds null, which leaves the row's views as they were.
        final TalentProfile profile = (consultants != null && position < consultants.size()) ? consultants.get(position) : null;
        // Kept on the holder so that onItemUpdated can compare uids and edit this profile.
        viewHolder.consultant = profile;
        ConsultantViewHolder.bind(viewHolder, profile);
        // A new debounced listener is set on every bind, so the captured profile matches the row's
        // current data after recycling.
        holder.itemView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public final void dispatchClick(final View view) {
                if (ConsultantListAdapter.this.clickListener != null) {
                    ConsultantListAdapter.this.clickListener.onConsultantClick(
                            profile != null ? profile.uid : null,
                            (ConsultantViewHolder)holder
                    );
                }
            }
        });
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.find_consult_list_item, parent, false);
        return new ConsultantViewHolder(view);
    }

    @Override
    public final int getItemCount() {
        // A null list counts as zero rows; ConsultListFragment's onRawError reads this count to
        // choose between a dialog and a retry view.
        return consultants == null ? 0 : consultants.size();
    }

    public final void setConsultants(final ArrayList<TalentProfile> consultants) {
        this.consultants = consultants;
        notifyDataSetChanged();
    }

    public static final class ConsultantViewHolder extends RecyclerView.ViewHolder implements ItemUpdateListener {
        ImageView headView;
        TextView nameView;
        TextView orgView;
        TextView text1View;
        TextView text2View;
        TextView text3View;
        TextView value1View;
        TextView value2View;
        TextView value3View;
        TalentProfile consultant;

        public ConsultantViewHolder(final View itemView) {
            super(itemView);
            headView = (ImageView) itemView.findViewById(R.id.head);
            nameView = (TextView) itemView.findViewById(R.id.name);
            orgView = (TextView) itemView.findViewById(R.id.org);
            text1View = (TextView)itemView.findViewById(R.id.text1);
            text2View = (TextView)itemView.findViewById(R.id.text2);
            text3View = (TextView)itemView.findViewById(R.id.text3);
            value1View = (TextView)itemView.findViewById(R.id.value1);
            value2View = (TextView)itemView.findViewById(R.id.value2);
            value3View = (TextView)itemView.findViewById(R.id.value3);
        }

        /**
         * Shows "--" for null or empty text, so a missing field still fills its column.
         */
        private static void setTextOrDash(final TextView view, final String content) {
            if (content != null && content.length() > 0) {
                view.setText(content);
            } else {
                view.setText("--");
            }
        }

        /**
         * Name, organization and the three labels use setTextOrDash, while the three values go
         * through bindColoredValue, which may also recolor them. value1 to value3 are read
         * directly and must be non-null.
         */
        public static void bind(final ConsultantViewHolder viewHolder, final TalentProfile consultant) {
            if (consultant != null) {
                ImageLoader.display(viewHolder.headView, consultant.photo, R.drawable.default_head);
                setTextOrDash(viewHolder.nameView, consultant.ucName);
                setTextOrDash(viewHolder.orgView, consultant.org);
                setTextOrDash(viewHolder.text1View, consultant.value1.desc);
                setTextOrDash(viewHolder.text2View, consultant.value2.desc);
                setTextOrDash(viewHolder.text3View, consultant.value3.desc);
                bindColoredValue(viewHolder.value1View, consultant.value1);
                bindColoredValue(viewHolder.value2View, consultant.value2);
                bindColoredValue(viewHolder.value3View, consultant.value3);
            }
        }

        /**
         * ColorText.parse splits the value into display text and a color. The color is applied
         * only when getColor, given black as default, returns nonzero; otherwise the view keeps
         * its current color. A null view, pair or value skips binding entirely.
         */
        private static void bindColoredValue(final TextView view, final KeyValue colorValue) {
            if (view != null && colorValue != null && colorValue.value != null) {
                ColorText colorText = ColorText.parse(colorValue.value);
                view.setText(colorText.text);
                if (colorText.getColor(Color.BLACK) != 0) {
                    view.setTextColor(colorText.getColor(Color.BLACK));
                }
            }
        }

        @Override
        public final void onItemUpdated(final String uid, final String value) {
            // Ignores a different uid, since the holder may have been recycled for another
            // consultant after the click. A match overwrites value1 in the profile itself, so a
            // later rebind shows the new value too.
            if (consultant.uid != null && uid != null && consultant.uid.equals(uid)) {
                consultant.value1.value = value;
                bindColoredValue(value1View, consultant.value1);
            }
        }
    }
}

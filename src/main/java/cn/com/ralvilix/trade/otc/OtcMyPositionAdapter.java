/*
 * Shows a clickable list of held positions, one item view per row, where each row is an EnumMap
 * keyed by FieldKey. onBindViewHolder fills the name, open date, market value and their labels,
 * and draws the trade status as a rounded badge whose colour comes from the parsed status text.
 * Each holder records the index it was last bound to. onClick uses that index to look up the row
 * and passes its PRDCODE and ISSUEOGNO to the listener. OtcMyPositionFragment sets the listener
 * after the view is created, so clicks made before then are dropped.
 */
package cn.com.ralvilix.trade.otc;

import cn.com.ralvilix.trade.R;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.trade.format.EnumTextBinder;
import cn.com.ralvilix.trade.query.BaseListAdapter;
import cn.com.ralvilix.util.ColorText;
import cn.com.ralvilix.util.ResUtil;

import java.util.EnumMap;

public final class OtcMyPositionAdapter extends BaseListAdapter {
    /**
     * Package-private so the owning fragment can assign it directly; while it is null, row clicks
     * do nothing.
     */
    OnPositionClickListener listener;

    public final class PositionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;
        private TextView flagView;
        private TextView marketValueView;
        private TextView openDateView;
        private TextView marketValueLabel;
        private TextView openDateLabel;
        /**
         * Set by onBindViewHolder on every bind, so a recycled holder always reports the row it
         * currently shows rather than the one it was created for.
         */
        private int position;

        public PositionViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView)itemView.findViewById(R.id.name);
            flagView = (TextView)itemView.findViewById(R.id.flag);
            marketValueView = (TextView)itemView.findViewById(R.id.cksz);
            openDateView = (TextView)itemView.findViewById(R.id.gmrq);
            marketValueLabel = (TextView)itemView.findViewById(R.id.text1);
            openDateLabel = (TextView)itemView.findViewById(R.id.text2);
            // The whole item view is the click target, not just one of its text fields.
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            if (listener != null) {
                // The row is read again at click time rather than cached in the holder, so the
                // click reflects the adapter's current data for that index.
                EnumMap<FieldKey, Object> rowData = getRowData(position);
                if (rowData != null) {
                    Object prdCode = rowData.get(FieldKey.PRDCODE);
                    Object issueOrgNo = rowData.get(FieldKey.ISSUEOGNO);
                    // Both keys must be present; a row missing either one is not reported to the
                    // listener at all.
                    if (prdCode != null && issueOrgNo != null) {
                        listener.onPositionClick(prdCode.toString(), issueOrgNo.toString());
                    }
                }
            }
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        PositionViewHolder holder = (PositionViewHolder)viewHolder;
        EnumMap<FieldKey, Object> rowData = getRowData(i);
        // The index is stored before the null check, so even a row with no data keeps the holder's
        // click index correct.
        holder.position = i;
        // When the row is null, none of the text views or the badge are touched in this bind.
        if (rowData != null) {
            EnumTextBinder.bindField(holder.nameView, rowData, FieldKey.PRDNAME);
            EnumTextBinder.bindColoredField(holder.openDateView, rowData, FieldKey.OPENDATE);
            EnumTextBinder.bindColoredField(holder.marketValueView, rowData, FieldKey.MKTVAL);
            EnumTextBinder.bindField(holder.marketValueLabel, rowData, FieldKey.MKTVALTITLE);
            EnumTextBinder.bindField(holder.openDateLabel, rowData, FieldKey.OPENDATETITLE);
            Object statusDesc = rowData.get(FieldKey.TRDSTS_DESC);
            if (statusDesc != null) {
                // The status string carries both the badge text and its colour; the colour is read
                // with Color.BLACK passed as the argument to getColor.
                ColorText colorText = ColorText.parse(statusDesc.toString());
                String text = colorText.text;
                // An empty parsed text hides the badge rather than showing a coloured blank pill.
                if (text == null || text.length() == 0) {
                    holder.flagView.setVisibility(View.GONE);
                } else {
                    holder.flagView.setVisibility(View.VISIBLE);
                    holder.flagView.setText(text);
                    // A new drawable is made for each bind because a GradientDrawable's colour is
                    // mutable; one shared instance would repaint every visible badge with the last
                    // row's colour.
                    GradientDrawable drawable = new GradientDrawable();

                    drawable.setColor(colorText.getColor(Color.BLACK));
                    // The 7.5 dp radius is converted to pixels for the current screen density, so
                    // the corners look the same on any display.
                    drawable.setCornerRadius(ResUtil.dpToPx(holder.flagView.getContext(), 7.5f));
                    holder.flagView.setBackgroundDrawable(drawable);
                }
            } else {
                // Hiding the badge here stops a recycled holder from still showing the previous
                // row's status.
                holder.flagView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGoup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGoup.getContext());
        // attachToRoot is false because RecyclerView attaches the item view itself; passing the
        // parent still lets the layout params resolve.
        View view = inflater.inflate(R.layout.trade_otc_my_positions_item, viewGoup, false);
        return new PositionViewHolder(view);
    }

    /**
     * Receives the product code and issuer number of the clicked row, both as strings built with
     * toString().
     */
    public interface OnPositionClickListener {
        void onPositionClick(String prdCode, String issueOrgNo);
    }
}

/*
 * Binds pledge point records into rows showing type, date, points and contract number. The owning
 * fragment assigns items directly and then notifies the adapter. setTextOrDefault is also used by
 * that fragment, so empty values show the same placeholder in both places.
 */
package cn.com.ralvilix.trade.pledgeloan;

import cn.com.ralvilix.trade.R;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.pledgeloan.PledgePointDetail;

import java.util.ArrayList;

public final class PledgeLoanPointsAdapter extends RecyclerView.Adapter {
    /**
     * Set directly by the owning fragment; getItemCount treats null as an empty list.
     */
    ArrayList<PledgePointDetail> items;

    public static final class PointsViewHolder extends RecyclerView.ViewHolder {
        TextView accumPointTypeView;
        TextView occurTimeView;
        TextView accumPointView;
        TextView contractNoView;

        public PointsViewHolder(View view) {
            super(view);
            accumPointTypeView = (TextView) view.findViewById(R.id.accumpointChildType);
            occurTimeView = (TextView) view.findViewById(R.id.occurTime);
            accumPointView = (TextView) view.findViewById(R.id.accumpoint);
            contractNoView = (TextView) view.findViewById(R.id.contNo);
        }
    }

    /**
     * Null and empty text both show "--", so a blank server field never leaves a view empty.
     */
    public static void setTextOrDefault(TextView view, String text) {
        if(text != null && text.length() > 0) {
            view.setText(text);
        } else {
            view.setText("--");
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PledgeLoanPointsAdapter.PointsViewHolder holder = (PledgeLoanPointsAdapter.PointsViewHolder) viewHolder;
        PledgePointDetail detail = items.get(position);
        if(detail == null) {
            return;
        }
        setTextOrDefault(holder.accumPointTypeView, detail.childType);
        setTextOrDefault(holder.occurTimeView, detail.calDate);
        setTextOrDefault(holder.accumPointView, detail.point);
        // The label prefix is added only when a contract number exists; for example "C01" becomes
        // "合约: C01", while a missing number shows plain "--" rather than a bare prefix.
        if(detail.contNo != null && detail.contNo.length() > 0) {
            setTextOrDefault(holder.contractNoView, "合约: " + detail.contNo);
        } else {
            holder.contractNoView.setText("--");
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parentView, int viewType) {
        LayoutInflater mInflate = LayoutInflater.from(parentView.getContext());
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // without adding it; RecyclerView adds the row itself.
        View view = mInflate.inflate(R.layout.pledgeloan_points_list_item, parentView, false);
        return new PledgeLoanPointsAdapter.PointsViewHolder(view);
    }

    @Override
    public final int getItemCount() {
        return items == null ? 0 : items.size();
    }
}

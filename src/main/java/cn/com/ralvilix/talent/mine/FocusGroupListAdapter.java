/*
 * Binds each followed portfolio to a row. Every row gets the avatar, owner name and portfolio
 * name. A row that is not in normal status then gets a status label, and a normal row gets its
 * latest trade line and two percentage figures. The ValueCallback passed in is registered with the
 * base adapter as its listener. Holders are inflated from talent_focus_group_list_item and fill
 * themselves in update.
 */
package cn.com.ralvilix.talent.mine;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.focus.ZhFocusItem;
import cn.com.ralvilix.talent.portfolio.TradeFlagHelper;
import cn.com.ralvilix.util.ValueFormatter;
import cn.com.ralvilix.widget.RecyclerAdapterBase;
import cn.com.ralvilix.widget.ValueCallback;
import cn.com.ralvilix.widget.image.ImageLoader;

/**
 * 关注的组合列表
 */
public final class FocusGroupListAdapter extends RecyclerAdapterBase {
    public FocusGroupListAdapter(ValueCallback<ZhFocusItem> itemValueCallback) {
        setListener(itemValueCallback);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false leaves it to the RecyclerView to attach the row.
        FocusGroupViewHolder view = new FocusGroupViewHolder(LayoutInflater.from(
                parent.getContext()).inflate(R.layout.talent_focus_group_list_item, parent, false));
        return view;
    }

    /**
     * Looks up each view reference once per holder, so update can bind without further
     * findViewById calls.
     */
    public final class FocusGroupViewHolder extends RecyclerAdapterBase<ZhFocusItem, RecyclerAdapterBase.ItemHolder>.ItemHolder {
        ImageView headView;
        TextView userNameView;
        TextView zNameView;
        TextView label1View;
        TextView label2View;
        TextView value1View;
        TextView value2View;
        TextView timeView;
        TextView bsFlagView;
        TextView codeNameView;
        TextView statusView;
        View back2View;
        View back3View;

        public FocusGroupViewHolder(View itemView) {
            super(itemView);

            headView = (ImageView)itemView.findViewById(R.id.head);
            userNameView = (TextView)itemView.findViewById(R.id.uname);
            zNameView = (TextView)itemView.findViewById(R.id.zname);
            label1View = (TextView)itemView.findViewById(R.id.text1);
            label2View = (TextView)itemView.findViewById(R.id.text2);
            value1View = (TextView)itemView.findViewById(R.id.value1);
            value2View = (TextView)itemView.findViewById(R.id.value2);
            timeView = (TextView)itemView.findViewById(R.id.time);
            bsFlagView = (TextView)itemView.findViewById(R.id.bsflag);
            codeNameView = (TextView)itemView.findViewById(R.id.codename);
            statusView = (TextView)itemView.findViewById(R.id.status);
            back2View = itemView.findViewById(R.id.back2);
            back3View = itemView.findViewById(R.id.back3);
        }

        @Override
        public void update(int pos) {
            super.update(pos);
            // getItem returns an untyped value here, so it is cast to ZhFocusItem. A null item
            // leaves the row as it was.
            ZhFocusItem item = (ZhFocusItem) getItem(pos);
            if (item != null) {
                ImageLoader.display(headView, item.photo, R.drawable.default_head);
                userNameView.setText(item.ucName);
                zNameView.setText(item.zoneName);
                // Both branches set every visibility explicitly because holders are reused.
                // Without that, a row recycled from the other state would keep the wrong views
                // showing.
                if (!item.isStatusNormal()) {
                    statusView.setVisibility(View.VISIBLE);
                    back2View.setVisibility(View.GONE);
                    back3View.setVisibility(View.GONE);
                    // A status of zero reads "已下线" and a negative status reads "不存在".
                    if (item.isStatusZero())
                        statusView.setText("已下线");
                    else if (item.isStatusNegative())
                        statusView.setText("不存在");
                } else {
                    statusView.setVisibility(View.GONE);
                    back2View.setVisibility(View.VISIBLE);
                    back3View.setVisibility(View.VISIBLE);
                    // The time line is the zone date, two spaces, then the trade flag text that
                    // TradeFlagHelper derives from item.act.
                    String flag = TradeFlagHelper.flagText(item.act);
                    timeView.setText(item.zoneDate+"  "+flag);
                    // Code and name are joined with no separator.
                    codeNameView.setText(item.code+item.name);
                    label1View.setText(item.value1.desc);
                    label2View.setText(item.value2.desc);
                    // Each value takes its text colour from ValueFormatter.colorForChangeText on
                    // that same value and is shown with a "%" suffix, so 3.5 displays as "3.5%".
                    value1View.setTextColor(ValueFormatter.colorForChangeText(item.value1.value));
                    value1View.setText(item.value1.value+"%");
                    value2View.setTextColor(ValueFormatter.colorForChangeText(item.value2.value));
                    value2View.setText(item.value2.value+"%");
                }
            }
        }
    }
}

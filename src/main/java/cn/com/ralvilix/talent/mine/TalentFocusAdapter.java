/*
 * Binds TalentStatus items into list rows for a RecyclerView, with item clicks reported through
 * the ValueCallback handed to the base adapter. Each bind shows the photo and the name with a
 * fixed suffix. An active talent gets two counts, each colored in two parts: black for the
 * formatted number and grey for the suffix. An inactive talent gets a status label instead.
 * Because holders are reused, each branch resets the views the other branch fills.
 */
package cn.com.ralvilix.talent.mine;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ralvilix.talent.NumberFormatter;
import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.focus.TalentStatus;
import cn.com.ralvilix.widget.RecyclerAdapterBase;
import cn.com.ralvilix.widget.ValueCallback;
import cn.com.ralvilix.widget.image.ImageLoader;

public final class TalentFocusAdapter extends RecyclerAdapterBase<TalentStatus, RecyclerAdapterBase.ItemHolder> {

    public TalentFocusAdapter(ValueCallback<TalentStatus> valueCallback) {
        setListener(valueCallback);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false, so the RecyclerView adds the row itself; the parent is passed
        // only so the layout params resolve.
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.talent_focus_talent_list_item, viewGroup, false));
    }

    /**
     * Holds the row's views, looked up once per inflated row and reused at every later bind.
     */
    public final class ViewHolder extends ItemHolder {
        ImageView headImage;
        TextView nameText;
        TextView focusNumView;
        TextView newsTimeText;
        TextView talentCountView;
        TextView statusText;
        TextView focusNumText;
        TextView talentCountText;

        public ViewHolder(View view) {
            super(view);

            headImage = (ImageView)view.findViewById(R.id.head);
            nameText = (TextView)view.findViewById(R.id.name);
            focusNumView = (TextView)view.findViewById(R.id.focusnum);
            newsTimeText = (TextView)view.findViewById(R.id.newstime);
            talentCountView = (TextView)view.findViewById(R.id.talentcount);
            statusText = (TextView)view.findViewById(R.id.status);

            focusNumText = (TextView)view.findViewById(R.id.focusnumText);
            talentCountText = (TextView)view.findViewById(R.id.talentcountText);
        }

        @Override
        public final void update(int position){
            super.update(position);
            TalentStatus status = getItem(position);
            // getItem can return null for a position; the row is then left as last bound.
            if (status == null)
                return;

            // R.drawable.default_head is passed to ImageLoader as the fallback picture.
            ImageLoader.display(headImage, status.photo, R.drawable.default_head);
            nameText.setText(status.name + "的观点");
            if (status.isActive()) {
                newsTimeText.setText("最新" + status.focusNum);
                // focusNumView and talentCountView are cleared in both branches; the styled counts
                // go to the focusNumText and talentCountText views instead.
                focusNumView.setText(null);
                talentCountView.setText(null);

                focusNumText.setVisibility(View.VISIBLE);
                talentCountText.setVisibility(View.VISIBLE);

                // The color boundary is the length of the formatted number: if it is 4 characters
                // long, characters 0 to 3 get black and the rest of the string, the fixed suffix,
                // gets grey.
                String focusNumStr = NumberFormatter.format(status.org);
                String focusNumTotal = focusNumStr + "人关注";
                SpannableStringBuilder focusNumStyle = new SpannableStringBuilder(focusNumTotal);
                int greyColor = itemView.getContext().getResources().getColor(R.color.blackgold_text_gray);
                int blackColor = itemView.getContext().getResources().getColor(R.color.blackgold_background_black);
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps a span from growing over text inserted at its
                // edges.
                focusNumStyle.setSpan(new ForegroundColorSpan(blackColor), 0, focusNumStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                focusNumStyle.setSpan(new ForegroundColorSpan(greyColor), focusNumStr.length(), focusNumTotal.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                focusNumText.setText(focusNumStyle);

                String itemCountStr = NumberFormatter.format(status.contact);
                String itemCountTotal = itemCountStr + "条观点";
                SpannableStringBuilder itemCountStyle = new SpannableStringBuilder(itemCountTotal);
                itemCountStyle.setSpan(new ForegroundColorSpan(blackColor), 0, itemCountStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                itemCountStyle.setSpan(new ForegroundColorSpan(greyColor), itemCountStr.length(), itemCountTotal.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                talentCountText.setText(itemCountStyle);

                // The status label belongs only to inactive rows, so it is hidden here in case
                // this holder last showed one.
                statusText.setVisibility(View.GONE);
            } else {
                // The counts are hidden and the time text cleared, so no values from an earlier
                // active item remain in a reused row.
                newsTimeText.setText(null);

                focusNumView.setText(null);
                talentCountView.setText(null);

                focusNumText.setVisibility(View.GONE);
                talentCountText.setVisibility(View.GONE);

                statusText.setVisibility(View.VISIBLE);
                // Disabled is checked first, so an item that reports both states shows the
                // disabled label.
                if (status.isDisabled())
                    statusText.setText("已下线");
                else if (status.isRemoved())
                    statusText.setText("不存在");
            }
        }
    }

}

/*
 * Binds TalentProfile items to person rows. Each row shows a head photo, name, organisation, three
 * described values, a status label and a focus toggle button. Whether a profile is followed is
 * decided by focusedIds, a package-visible list of uids. Every bind and every button click checks
 * it through isFocused. A click on the focus button reports the profile and the requested new
 * state to the FocusToggleListener given in the constructor.
 */
package cn.com.ralvilix.talent.mine;

import cn.com.ralvilix.common.paging.KeyValue;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.NumberFormatter;
import cn.com.ralvilix.talent.focus.TalentProfile;
import cn.com.ralvilix.talent.widget.FocusButton;
import cn.com.ralvilix.util.ColorText;
import cn.com.ralvilix.widget.RecyclerAdapterBase;
import cn.com.ralvilix.widget.ValueCallback;
import cn.com.ralvilix.widget.image.ImageLoader;

import java.util.ArrayList;

public final class FocusPersonAdapter extends RecyclerAdapterBase<TalentProfile, RecyclerAdapterBase.ItemHolder> {
    ArrayList<String> focusedIds;

    public FocusPersonAdapter(FocusToggleListener lis) {
        // The listener also receives ordinary item callbacks, since FocusToggleListener extends
        // ValueCallback.
        setListener(lis);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View pan = LayoutInflater.from(parent.getContext()).inflate(R.layout.talent_focus_person_list_item, parent, false);
        return new PersonViewHolder(pan);
    }

    public interface FocusToggleListener extends ValueCallback<TalentProfile> {
        void onFocusToggled(TalentProfile profile, boolean focus);
    }

    public final class PersonViewHolder extends ItemHolder {
        ImageView headView;
        FocusButton focusButton;
        TextView nameView, orgView;
        TextView detailView1, detailView2, detailView3;
        TextView valueView1, valueView2, valueView3;
        TextView statusView;

        public PersonViewHolder(View itemView) {
            super(itemView);
            //用户信息
            headView = itemView.findViewById(R.id.head);
            focusButton = itemView.findViewById(R.id.focus);
            nameView = itemView.findViewById(R.id.name);
            orgView = itemView.findViewById(R.id.org);
            //特征
            detailView1 = itemView.findViewById(R.id.text1);
            detailView2 = itemView.findViewById(R.id.text2);
            detailView3 = itemView.findViewById(R.id.text3);
            //指标
            valueView1 = itemView.findViewById(R.id.value1);
            valueView2 = itemView.findViewById(R.id.value2);
            valueView3 = itemView.findViewById(R.id.value3);
            //状态
            statusView = itemView.findViewById(R.id.status);

            // Only the focus button is given this holder's click handler here. onClick below tells
            // it apart from other views.
            focusButton.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            super.onClick(view);
            if (view.equals(focusButton)) {
                TalentProfile profile = getItem(position);
                if (profile != null) {
                    ((FocusToggleListener) listener).onFocusToggled(profile, !isFocused(profile.uid));
                }
            }
        }

        @Override
        public final void update(int position) {
            super.update(position);
            TalentProfile profile = getItem(position);
            if (profile != null) {
                // Inactive profiles show a status label: disabled ones read "已下线" and removed ones
                // read "不存在". Active profiles hide the label.
                if (!profile.isActive()) {
                    statusView.setVisibility(View.VISIBLE);
                    if (profile.isDisabled()) {
                        statusView.setText("已下线");
                    } else if (profile.isRemoved()) {
                        statusView.setText("不存在");
                    }
                } else {
                    statusView.setVisibility(View.GONE);
                }
                ImageLoader.display(headView, profile.photo, R.drawable.default_head);
                nameView.setText(profile.ucName);
                orgView.setText(profile.org);
                detailView1.setText(profile.value1.desc);
                detailView2.setText(profile.value2.desc);
                detailView3.setText(profile.value3.desc);
                // The first two values pass through NumberFormatter after bindText, while the
                // third keeps the raw parsed text. Nothing is formatted when bindText returns null
                // for a missing value.
                ColorText text1 = bindText(valueView1, profile.value1);
                if (text1 != null) {
                    valueView1.setText(NumberFormatter.format(text1.text));
                }
                ColorText text2 = bindText(valueView2, profile.value2);
                if (text2 != null) {
                    valueView2.setText(NumberFormatter.format(text2.text));
                }
                bindText(valueView3, profile.value3);

                // The button state is set on every bind because a reused holder may still show
                // another profile's state.
                if (isFocused(profile.uid)) {
                    focusButton.setFocused(true);
                } else {
                    focusButton.setFocused(false);
                }
            }
        }
    }

    public final boolean isFocused(String uid) {
        // Returns false when focusedIds is null, so no profile counts as followed until the list
        // is set.
        return focusedIds != null && focusedIds.contains(uid);
    }

    /**
     * Shows a coloured value ("text" or "text|color"), returns what was shown or null for no value.
     */
    private static ColorText bindText(TextView view, KeyValue value) {
        // A missing entry and a missing value both count as no value, and the view's text is not
        // touched.
        if (value == null || value.value == null)
            return null;
        ColorText text = ColorText.parse(value.value);
        view.setText(text.text);
        // The colour is applied only when getColor, given black as its fallback, returns non-zero.
        if (text.getColor(Color.BLACK) != 0)
            view.setTextColor(text.getColor(Color.BLACK));
        return text;
    }
}

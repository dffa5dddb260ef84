/*
 * Edit-mode adapter for the viewpoints of followed advisors that adds a push toggle to each
 * selectable row. Row selection goes through the base class to the SelectionListener, and toggle
 * flips go to a separate OnTalentCheckListener. checkedUids decides each toggle's state when the
 * row is bound.
 */
package cn.com.ralvilix.talent.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.focus.TalentStatus;
import cn.com.ralvilix.widget.image.ImageLoader;

import java.util.ArrayList;

public final class FocusTalentEditAdapter extends SelectableAdapter<TalentStatus> {
    public interface OnTalentCheckListener {
        void onTalentToggled(TalentStatus item, boolean toggled);
    }
    /**
     * Uids whose push toggle is on, set by FocusTalentEditFragment; null means none.
     */
    public ArrayList<String> checkedUids;

    /**
     * Gets only flips made by the user, never the ones made in code while a row is bound.
     */
    OnTalentCheckListener talentCheckListener;

    public FocusTalentEditAdapter(SelectionListener selectionListener, OnTalentCheckListener talentCheckListener) {
        super(selectionListener);
        this.talentCheckListener = talentCheckListener;
    }

    @Override
    protected CheckableViewHolder createHolder(ViewGroup parent) {
        FocusTalentEditHolder view = new FocusTalentEditHolder(LayoutInflater.from(
                parent.getContext()).inflate(R.layout.talent_focus_talent_edit_item, parent, false));
        return view;
    }

    public final class FocusTalentEditHolder extends SelectableAdapter<TalentStatus>.CheckableViewHolder
            implements CompoundButton.OnCheckedChangeListener {
        TextView nameView;
        ImageView headView;
        ToggleButton pushToggle;

        boolean updating = false;

        public FocusTalentEditHolder(View itemView) {
            super(itemView);

            nameView = (TextView)itemView.findViewById(R.id.name);
            headView = (ImageView)itemView.findViewById(R.id.head);
            pushToggle = (ToggleButton)itemView.findViewById(R.id.push);
            // The listener is attached once per holder; update keeps it quiet with the updating
            // flag.
            pushToggle.setOnCheckedChangeListener(this);
        }

        @Override
        public void update(int pos) {
            super.update(pos);
            TalentStatus item = getItem(pos);
            if (item != null) {
                // The label is the advisor's name followed by "的观点".
                nameView.setText(item.name+"的观点");
                ImageLoader.display(headView, item.photo, R.drawable.default_head);

                // setChecked fires onCheckedChanged. The updating flag makes it return early, so
                // binding never sends a follow request.
                updating = true;
                if (checkedUids != null && checkedUids.contains(item.uid))
                    pushToggle.setChecked(true);
                else
                    pushToggle.setChecked(false);
                updating = false;
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (updating)
                return;

            // Finds the item by the holder's inherited position; a null item sends nothing.
            TalentStatus item = getItem(position);
            if (item != null) {
                talentCheckListener.onTalentToggled(item, isChecked);
            }
        }
    }
}

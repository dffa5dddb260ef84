/*
 * Edit-mode adapter for followed portfolios that adds a push toggle to each selectable row.
 * FocusPortfolioEditFragment sets checkedUids, which decides each toggle's state when the row is
 * bound. A flip by the user is reported through the OnPortfolioCheckListener given to the
 * constructor.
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
import cn.com.ralvilix.talent.focus.ZhFocusItem;
import cn.com.ralvilix.widget.image.ImageLoader;

import java.util.ArrayList;

public final class FocusPortfolioEditAdapter extends SelectableAdapter<ZhFocusItem> {
    /**
     * Holds portfolio zids rather than user ids; null means no toggle is on.
     */
    public ArrayList<String> checkedUids;

    public FocusPortfolioEditAdapter(OnPortfolioCheckListener portfolioCheckListener) {
        super(portfolioCheckListener);
    }

    @Override
    protected CheckableViewHolder createHolder(ViewGroup parent) {
        PortfolioEditHolder view = new PortfolioEditHolder(LayoutInflater.from(
                parent.getContext()).inflate(R.layout.talent_focus_portfolio_edit_item, parent, false));
        return view;
    }

    /**
     * Extends SelectionListener so that one object serves both the base adapter's selection
     * callbacks and the toggle callback.
     */
    public interface OnPortfolioCheckListener extends SelectionListener {
        void onItemCheckChanged(ZhFocusItem item, boolean isChecked);
    }

    public final class PortfolioEditHolder extends SelectableAdapter<ZhFocusItem>.CheckableViewHolder
            implements CompoundButton.OnCheckedChangeListener {
        TextView zNameView;
        TextView userNameView;
        ImageView headView;
        ToggleButton pushToggle;

        /**
         * True only while update is setting the toggle in code.
         */
        boolean updating = false;

        public PortfolioEditHolder(View itemView) {
            super(itemView);

            zNameView = (TextView)itemView.findViewById(R.id.zname);
            userNameView = (TextView)itemView.findViewById(R.id.uname);
            headView = (ImageView)itemView.findViewById(R.id.head);
            pushToggle = (ToggleButton)itemView.findViewById(R.id.push);
            pushToggle.setOnCheckedChangeListener(this);
        }

        @Override
        public void update(int pos) {
            super.update(pos);
            ZhFocusItem item = getItem(pos);
            if (item != null) {
                zNameView.setText(item.zoneName);
                userNameView.setText(item.ucName);
                ImageLoader.display(headView, item.photo, R.drawable.default_head);

                // setChecked fires onCheckedChanged. This flag makes that call return early, so
                // binding a row never sends a follow request.
                updating = true;
                if (checkedUids != null && checkedUids.contains(item.zid))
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

            // Finds the item through the holder's inherited position, so the flip applies to the
            // row that is bound now. A null item sends nothing.
            ZhFocusItem item = getItem(position);
            if (item != null) {
                // The constructor accepts only an OnPortfolioCheckListener and passes it to the
                // base class. This cast relies on the base class holding it as selectionListener.
                OnPortfolioCheckListener listener = (OnPortfolioCheckListener) selectionListener;
                listener.onItemCheckChanged(item, isChecked);
            }
        }
    }
}

/*
 * Binds one grid page of shortcut cells: each cell shows a title with its icon above it and an
 * optional new badge, and reports its title to the listener when clicked. ShortcutPagerAdapter
 * fills the three package-level arrays directly and then calls notifyDataSetChanged, so the arrays
 * must be set before binding.
 */
package cn.com.ralvilix.home;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.widget.DebouncedClickListener;

public final class ShortcutAdapter extends RecyclerView.Adapter {


    public interface OnShortcutClickListener {
        void onShortcutClick(String title);
    }

    public static final class ShortcutViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView badgeView;

        public ShortcutViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.shortcutTv);
            badgeView = (ImageView) itemView.findViewById(R.id.newIv);
        }
    }

    /**
     * The item count depends on titles alone; icons and showFlags may be shorter or null, and they
     * are then skipped for the missing positions.
     */
    String[] titles;
    int[] icons;
    boolean[] showFlags; //是否显示new标志
    OnShortcutClickListener listener;

    public ShortcutAdapter(OnShortcutClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ShortcutViewHolder shortcutViewHolder = (ShortcutViewHolder) holder;
        final String title = titles[position];
        // A null title leaves the holder as it was, so a recycled cell keeps its previous text,
        // icon and click listener.
        if (title != null) {
            shortcutViewHolder.titleView.setText(title);
            if (icons != null && icons.length > position) {
                int iconAttrId = icons[position];
                // icons holds theme attribute ids, so each one is first resolved to a drawable
                // resource id for the current context's theme.
                int iconResId = ResUtil.resolveAttrResId(shortcutViewHolder.itemView.getContext(), iconAttrId);
                Drawable icon = shortcutViewHolder.itemView.getResources().getDrawable(iconResId);
                // Passing the icon as the top drawable puts it above the text.
                shortcutViewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            }
            //控制new标志是否显示
            if (showFlags != null && showFlags.length > position) {
                final boolean showFlag = showFlags[position];
                shortcutViewHolder.badgeView.setVisibility(showFlag ? View.VISIBLE : View.GONE);
            }
            shortcutViewHolder.itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void dispatchClick(View v) {
                    if (listener != null) {
                        // The listener receives the title captured at bind time rather than the
                        // position, so it identifies the shortcut by its display text.
                        listener.onShortcutClick(title);
                    }
                }
            });
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shortcut_item, parent, false);
        return new ShortcutViewHolder(view);
    }

    @Override
    public final int getItemCount() {
        return titles == null ? 0 : titles.length;
    }
}

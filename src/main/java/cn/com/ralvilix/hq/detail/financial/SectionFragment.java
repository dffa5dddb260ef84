/*
 * Renders one ParcelableTable as a vertical stack of titled lists, one per TableSection, each
 * backed by an IndicatorAdapter. onCreate reads the arguments, and onCreateView builds a bare
 * LinearLayout and clears itemMap, so each new view rebuilds its blocks. onViewCreated runs two
 * passes: it first inflates a block for each section and records it under the section's subtitle,
 * then looks each section up again to bind its cells and title.
 */
package cn.com.ralvilix.hq.detail.financial;

import cn.com.ralvilix.hq.R;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import cn.com.ralvilix.f.f.cache.ParcelableTable;

public final class SectionFragment extends Fragment {

    private boolean showLabel;
    private boolean isLr;
    private LinearLayout container;
    private ParcelableTable section;
    /**
     * Blocks are keyed by subtitle, so sections with the same subtitle map to the later block, and
     * both are bound into it in turn.
     */
    private Map<String, SectionItem> itemMap = null;

    /**
     *
     * @param section 要显示的数据表
     * @param fillLabel 是否显示标签
     * @param isLr 是否为lr类型
     * @return 新的SectionFragment
     */
    public static SectionFragment newInstance(ParcelableTable section, boolean fillLabel, boolean isLr) {
        Bundle args = new Bundle();
        args.putBoolean("field", fillLabel);
        args.putParcelable("data", section);
        args.putBoolean("lr", isLr);
        SectionFragment fragment = new SectionFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        this.showLabel = args.getBoolean("field");
        this.section = args.getParcelable("data");
        this.isLr = args.getBoolean("lr");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        this.container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        this.container.setLayoutParams(params);
        // Clearing the map makes onViewCreated build blocks for this new container rather than
        // reuse ones tied to an earlier view.
        itemMap = null;
        return this.container;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        if (this.section != null) {
            if (itemMap == null) {
                itemMap = new HashMap<>();

                for (int index = 0; index < this.section.getCount(); index++) {
                    //创建对应子表数量的SectionItem
                    ParcelableTable.TableSection section = this.section.getItem(index);
                    final SectionItem item = new SectionItem(section.subtitle, showLabel, isLr);

                    //创建布局，添加
                    View sectionView = LayoutInflater.from(getContext()).inflate(R.layout.stock_cw_view, this.container, false);
                    item.titleView = (TextView) (sectionView.findViewById(R.id.tvTitle));
                    item.titleBackground = sectionView.findViewById(R.id.titleBack);
                    RecyclerView recyclerView = (RecyclerView) (sectionView.findViewById(R.id.list));
                    // Nested scrolling is turned off so that the list moves with the surrounding
                    // scroll instead of scrolling by itself.
                    recyclerView.setNestedScrollingEnabled(false);
                    // The adapter shows either names or values, never both: with showLabel true it
                    // shows names only, and with false it shows values only. isLr becomes the
                    // adapter's splitLabel. Pager pages pass false and so show values, while the
                    // copy in container_fl passes true and shows names.
                    item.adapter = new IndicatorAdapter(item.showLabel, !item.showLabel, item.isLr);
                    recyclerView.setAdapter(item.adapter);
                    if (sectionView != null) {
                        itemMap.put(section.subtitle, item);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        this.container.addView(sectionView, layoutParams);
                    }
                }
            }

            //填充数据
            for (int index = 0; index < this.section.getCount(); index++) {
                ParcelableTable.TableSection section = this.section.getItem(index);
                SectionItem item = itemMap.get(section.subtitle);
                if (item != null) {
                    IndicatorAdapter indicatorAdapter = item.adapter;
                    indicatorAdapter.section = section;
                    // An empty section is still assigned, but the refresh is skipped.
                    if (indicatorAdapter.section != null && indicatorAdapter.section.cells.size() > 0) {
                        indicatorAdapter.notifyDataSetChanged();
                    }
                    // The title is made invisible rather than removed, so its row keeps its space.
                    if (!item.showLabel) {
                        item.titleView.setVisibility(View.INVISIBLE);
                    }

                    item.titleView.setText(section.title);
                    // An empty title collapses the whole title background with GONE; a non-empty
                    // title makes it visible again.
                    if (section.title.length() == 0) {
                        item.titleBackground.setVisibility(View.GONE);
                    } else {
                        item.titleBackground.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

}

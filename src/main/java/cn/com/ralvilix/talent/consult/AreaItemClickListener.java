/*
 * Turns a tapped row of the area popup into the list filter. It closes the popup and stores
 * filterType 1 and the row's area key in the fragment. The area name is shown highlighted on the
 * area checkbox, while the category checkbox returns to its default title and color. It then
 * resets the loaded list and paging and reloads from the first page.
 */
package cn.com.ralvilix.talent.consult;

import android.view.View;
import android.widget.AdapterView;

import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.widget.FilterPopupWindow;
import cn.com.ralvilix.util.ResUtil;

/**
 * 地域选项点击监听
 */
final class AreaItemClickListener implements AdapterView.OnItemClickListener {
    final AreaCheckedListener listener;

    AreaItemClickListener(final AreaCheckedListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent,
                       final View view,
                       final int position,
                       final long id) {
        FilterPopupWindow.dismissCurrent();
        // 设置查询条件，当前选项的标题，及非当前选项的标题UI恢复
        listener.fragment.filterType = 1;
        // The row position indexes both areaKeys and areaNames, so the two lists must share one
        // order.
        listener.fragment.filterValue = listener.fragment.areaKeys.get(position);
        listener.fragment.areaCheckBox.setText(listener.fragment.areaNames.get(position));
        listener.fragment.areaCheckBox.setTextColor(ResUtil.getAttrColor(listener.fragment.getContext(), R.attr.global_text_color_primary2));
        listener.fragment.categoryCheckBox.setTextColor(ResUtil.getAttrColor(listener.fragment.getContext(), R.attr.global_text_color_primary));
        listener.fragment.categoryCheckBox.setText(listener.fragment.getString(R.string.menu_type_category));
        // 执行查询操作
        listener.fragment.consultants = null;
        listener.fragment.pager.clear();
        listener.fragment.adapter.setConsultants(null);
        listener.fragment.scrollListener.clear();
        listener.fragment.loadConsultants(true);
    }
}

/*
 * Passes each change of the category checkbox's state to FilterPopupWindow.show, along with the
 * category names, menu layout and both checkboxes (category first). Nothing happens until
 * onFindTypes has stored a non-empty category list. A picked row goes to
 * CategoryItemClickListener.
 */
package cn.com.ralvilix.talent.consult;

import android.widget.CompoundButton;

import cn.com.ralvilix.talent.widget.FilterPopupWindow;

/**
 * 分类点选监听
 */
final class CategoryCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final ConsultListFragment fragment;

    CategoryCheckedListener(final ConsultListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        if (fragment.categoryNames != null &&
            fragment.categoryNames.size() > 0) {
            FilterPopupWindow.show(fragment.getActivity(), isChecked, fragment.menuLayout, fragment.categoryNames,
                    new CategoryItemClickListener(this),
                    fragment.categoryCheckBox, fragment.areaCheckBox
            );
        }
    }
}

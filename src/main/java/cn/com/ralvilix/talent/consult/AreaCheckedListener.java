/*
 * Passes each change of the area checkbox's state to FilterPopupWindow.show, along with the
 * fragment's area names, menu layout and both checkboxes. Nothing happens until the area list is
 * loaded and non-empty. A picked row goes to AreaItemClickListener.
 */
package cn.com.ralvilix.talent.consult;

import android.widget.CompoundButton;

import cn.com.ralvilix.talent.widget.FilterPopupWindow;

/**
 * 地域点选监听
 */
final class AreaCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final ConsultListFragment fragment;

    AreaCheckedListener(final ConsultListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        if (fragment.areaNames != null &&
            fragment.areaNames.size() > 0) {
            FilterPopupWindow.show(fragment.getActivity(), isChecked, fragment.menuLayout, fragment.areaNames,
                    new AreaItemClickListener(this),
                    fragment.areaCheckBox, fragment.categoryCheckBox
            );
        }
    }
}

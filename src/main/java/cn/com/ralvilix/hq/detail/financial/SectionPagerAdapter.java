/*
 * Feeds the pager one SectionFragment per table, with labels off so that each page shows values.
 * sections and isLr are set after construction, and while sections is null the pager has no pages.
 */
package cn.com.ralvilix.hq.detail.financial;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

import cn.com.ralvilix.f.f.cache.ParcelableTable;

public final class SectionPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

	ArrayList<ParcelableTable> sections;
	boolean isLr;

	/**
	 * 构造函数
	 * @param fm 负责fragment和adapter的交互
	 */
	public SectionPagerAdapter(FragmentManager fm) {
		super(fm);
	}


	@Override
	public final Fragment getItem(int position) {
		return SectionFragment.newInstance(this.sections.get(position), false, isLr);
	}

	@Override
	public final int getCount() {
		return this.sections == null ? 0 : sections.size();
	}

}

/*
 * Serves pre-built Views as ViewPager pages. The caller owns the list, and the page count follows
 * its size.
 */
package com.rentezo.linqibike.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 广告栏的页面适配器：每一页是列表中的一个View（列表按引用保存）。
 */
public class AdInfoPagerAdapter extends PagerAdapter {

	private List<View> views;

	public AdInfoPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// A View can have only one parent, so it is detached from any earlier container before
		// being added.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes every page be rebuilt after notifyDataSetChanged, so changes to the
		// list appear.
		return POSITION_NONE;
	}
}

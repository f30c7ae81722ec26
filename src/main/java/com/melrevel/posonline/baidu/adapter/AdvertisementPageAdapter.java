package com.melrevel.posonline.baidu.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Endless banner pager: position n shows image n % size, so the pager can start far inside its
 * range and be swiped either way.
 */
public class AdvertisementPageAdapter extends PagerAdapter {

	private List<ImageView> list;
	/** The position each image was last put at. */
	private int[] shownAt;

	public AdvertisementPageAdapter(List<ImageView> list) {
		this.list = list;
		shownAt = new int[list.size()];
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = list.get(position % list.size());
		// The same few ImageViews serve every position, so one may still sit in the pager.
		ViewGroup parent = (ViewGroup) iv.getParent();
		if (parent != null) {
			parent.removeView(iv);
		}
		container.addView(iv);
		shownAt[position % list.size()] = position;
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The image may already serve a newer position; then it stays.
		if (shownAt[position % list.size()] == position) {
			container.removeView((View) object);
		}
	}
}

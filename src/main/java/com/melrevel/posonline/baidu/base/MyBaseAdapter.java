package com.melrevel.posonline.baidu.base;

import android.widget.BaseAdapter;

/**
 * Base of the list adapters; subclasses hold their own data and give getCount and getView.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}

package com.melrevel.posonline.baidu.custom.slidelistview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.melrevel.posonline.baidu.R;

/**
 * Adapter of a SlideListView: each row stacks its front view over the back views it slides open
 * to (a layout id of 0 means no back view on that side).
 */
public abstract class SlideBaseAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	public SlideBaseAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public abstract int getFrontViewId(int position);

	public abstract int getLeftBackViewId(int position);

	public abstract int getRightBackViewId(int position);

	/**
	 * The row for a position: back views (ids slide_id_left_back_view, slide_id_right_back_view)
	 * under the front view (id slide_id_front_view).
	 */
	public View createConvertView(int position) {
		FrameLayout row = new FrameLayout(mInflater.getContext());
		row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addPart(row, getLeftBackViewId(position), R.id.slide_id_left_back_view, Gravity.LEFT);
		addPart(row, getRightBackViewId(position), R.id.slide_id_right_back_view, Gravity.RIGHT);
		addPart(row, getFrontViewId(position), R.id.slide_id_front_view, Gravity.NO_GRAVITY);
		return row;
	}

	private void addPart(FrameLayout row, int layoutId, int id, int gravity) {
		if (layoutId == 0) {
			return;
		}
		FrameLayout part = new FrameLayout(row.getContext());
		part.setId(id);
		mInflater.inflate(layoutId, part, true);
		int width = gravity == Gravity.NO_GRAVITY ? ViewGroup.LayoutParams.MATCH_PARENT
				: ViewGroup.LayoutParams.WRAP_CONTENT;
		row.addView(part, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, gravity));
	}
}

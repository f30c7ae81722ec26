/* Stand-in for the Baidu SDK: an icon, held as the drawable resource or the view it came from. */
package com.baidu.mapapi.map;

import android.view.View;

public final class BitmapDescriptor {
	private final int mResourceId;
	private final View mView;

	BitmapDescriptor(int resourceId, View view) {
		mResourceId = resourceId;
		mView = view;
	}

	/** The drawable resource, or 0 for an icon made from a view. */
	public int getResourceId() {
		return mResourceId;
	}

	/** The view, or null for an icon made from a resource. */
	public View getView() {
		return mView;
	}
}

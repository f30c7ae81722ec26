/* Stand-in for the Baidu SDK: options of a circle, holding what they are given. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class CircleOptions extends OverlayOptions {
	private LatLng mCenter;
	private int mRadius;
	private Stroke mStroke;
	private int mFillColor;
	private int mZIndex;

	public CircleOptions center(LatLng center) {
		mCenter = center;
		return this;
	}

	/** Radius in metres. */
	public CircleOptions radius(int radius) {
		mRadius = radius;
		return this;
	}

	public CircleOptions stroke(Stroke stroke) {
		mStroke = stroke;
		return this;
	}

	public CircleOptions fillColor(int color) {
		mFillColor = color;
		return this;
	}

	public CircleOptions zIndex(int zIndex) {
		mZIndex = zIndex;
		return this;
	}

	public LatLng getCenter() {
		return mCenter;
	}

	public int getRadius() {
		return mRadius;
	}
}

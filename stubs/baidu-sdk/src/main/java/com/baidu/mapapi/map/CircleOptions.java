/* Stand-in for the Baidu SDK: options of a circle, keeping the centre and radius. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class CircleOptions extends OverlayOptions {
	private LatLng mCenter;
	private int mRadius;

	public CircleOptions center(LatLng center) {
		mCenter = center;
		return this;
	}

	/** Radius in metres. */
	public CircleOptions radius(int radius) {
		mRadius = radius;
		return this;
	}

	/**
	 * Stroke, fill colour and z-index are dropped here, unlike the SDK, which draws them.
	 */
	public CircleOptions stroke(Stroke stroke) {
		return this;
	}

	public CircleOptions fillColor(int color) {
		return this;
	}

	public CircleOptions zIndex(int zIndex) {
		return this;
	}

	public LatLng getCenter() {
		return mCenter;
	}

	public int getRadius() {
		return mRadius;
	}
}

/* Stand-in for the Baidu SDK: options of a polygon, holding what they are given. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions extends OverlayOptions {
	private List<LatLng> mPoints;
	private Stroke mStroke;
	private int mFillColor;

	/** Keeps a copy of the points as they are now. */
	public PolygonOptions points(List<LatLng> points) {
		mPoints = new ArrayList<LatLng>(points);
		return this;
	}

	public PolygonOptions stroke(Stroke stroke) {
		mStroke = stroke;
		return this;
	}

	public PolygonOptions fillColor(int color) {
		mFillColor = color;
		return this;
	}

	public List<LatLng> getPoints() {
		return mPoints;
	}
}

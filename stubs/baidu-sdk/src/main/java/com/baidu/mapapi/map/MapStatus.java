/* Stand-in for the Baidu SDK: where the map looks (centre, zoom level, tilt). */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {
	static final float MIN_ZOOM = 3;
	static final float MAX_ZOOM = 21;

	public final LatLng target;
	public final float zoom;
	public final float overlook;

	MapStatus(LatLng target, float zoom, float overlook) {
		this.target = target;
		this.zoom = zoom;
		this.overlook = overlook;
	}

	/** Builds a partial status: what is not set keeps the map's current value when applied. */
	public static final class Builder {
		private float mOverlook = Float.NaN;

		public Builder overlook(float overlook) {
			mOverlook = overlook;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(null, Float.NaN, mOverlook);
		}
	}
}

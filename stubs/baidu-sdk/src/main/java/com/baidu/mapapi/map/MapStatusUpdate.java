/* Stand-in for the Baidu SDK: a change of the map status, made by MapStatusUpdateFactory. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
	static final int ZOOM_TO = 0;
	static final int ZOOM_BY = 1;
	static final int NEW_LATLNG = 2;
	static final int NEW_BOUNDS = 3;
	static final int NEW_STATUS = 4;

	private final int mKind;
	private final float mZoom;
	private final LatLng mLatLng;
	private final LatLngBounds mBounds;
	private final MapStatus mStatus;

	MapStatusUpdate(int kind, float zoom, LatLng latLng, LatLngBounds bounds, MapStatus status) {
		mKind = kind;
		mZoom = zoom;
		mLatLng = latLng;
		mBounds = bounds;
		mStatus = status;
	}

	/** The status after this update, for a map view of the given size in pixels. */
	MapStatus applyTo(MapStatus current, int width, int height) {
		LatLng target = current.target;
		float zoom = current.zoom;
		float overlook = current.overlook;
		switch (mKind) {
		case ZOOM_TO:
			zoom = mZoom;
			break;
		case ZOOM_BY:
			zoom += mZoom;
			break;
		case NEW_LATLNG:
			target = mLatLng;
			break;
		case NEW_BOUNDS:
			LatLng ne = mBounds.northeast;
			LatLng sw = mBounds.southwest;
			target = new LatLng((ne.latitude + sw.latitude) / 2, (ne.longitude + sw.longitude) / 2);
			// The largest zoom at which both spans fit the view (see Projection's scale).
			if (width > 0 && height > 0 && (ne.latitude > sw.latitude || ne.longitude > sw.longitude)) {
				double fit = MapStatus.MAX_ZOOM;
				if (ne.longitude > sw.longitude) {
					fit = Math.min(fit, log2(width / (Projection.scale(0) * (ne.longitude - sw.longitude))));
				}
				if (ne.latitude > sw.latitude) {
					fit = Math.min(fit, log2(height / (Projection.scale(0) * (ne.latitude - sw.latitude))));
				}
				zoom = (float) fit;
			}
			break;
		case NEW_STATUS:
			if (mStatus.target != null) {
				target = mStatus.target;
			}
			if (!Float.isNaN(mStatus.zoom)) {
				zoom = mStatus.zoom;
			}
			if (!Float.isNaN(mStatus.overlook)) {
				overlook = mStatus.overlook;
			}
			break;
		}
		zoom = Math.max(MapStatus.MIN_ZOOM, Math.min(MapStatus.MAX_ZOOM, zoom));
		return new MapStatus(target, zoom, overlook);
	}

	private static double log2(double value) {
		return Math.log(value) / Math.log(2);
	}
}

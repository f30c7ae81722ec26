/* Stand-in for the Baidu SDK: makes the map status changes the app asks for. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {
	private MapStatusUpdateFactory() {
	}

	public static MapStatusUpdate zoomTo(float zoom) {
		return new MapStatusUpdate(MapStatusUpdate.ZOOM_TO, zoom, null, null, null);
	}

	public static MapStatusUpdate zoomIn() {
		return new MapStatusUpdate(MapStatusUpdate.ZOOM_BY, 1, null, null, null);
	}

	public static MapStatusUpdate zoomOut() {
		return new MapStatusUpdate(MapStatusUpdate.ZOOM_BY, -1, null, null, null);
	}

	/** Centres the map on the point. */
	public static MapStatusUpdate newLatLng(LatLng latLng) {
		return new MapStatusUpdate(MapStatusUpdate.NEW_LATLNG, 0, latLng, null, null);
	}

	/** Centres the map on the bounds, zoomed so that they fit the view. */
	public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
		return new MapStatusUpdate(MapStatusUpdate.NEW_BOUNDS, 0, null, bounds, null);
	}

	/** Takes the fields the status sets. */
	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(MapStatusUpdate.NEW_STATUS, 0, null, null, status);
	}
}

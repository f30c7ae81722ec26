/*
 * Stand-in for the Baidu SDK: the map controller. Nothing is drawn; it keeps what the app hands
 * it (overlays, map status, map type, traffic, my-location data, info window, listeners) so the
 * app's calls can be read back. The playback thread calls it off the main thread, hence the locks.
 */
package com.baidu.mapapi.map;

import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	private final MapView mView;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	// The map opens on Beijing at city zoom until the app moves it.
	private MapStatus mStatus = new MapStatus(new LatLng(39.915, 116.404), 12, 0);
	private int mMapType = MAP_TYPE_NORMAL;
	private boolean mTrafficEnabled;
	private MyLocationData mMyLocationData;
	private InfoWindow mInfoWindow;
	private OnMapClickListener mClickListener;
	private OnMapTouchListener mTouchListener;

	BaiduMap(MapView view) {
		mView = view;
	}

	/** Adds the overlay; MarkerOptions give a Marker. */
	public synchronized Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options instanceof MarkerOptions ? new Marker(this, options) : new Overlay(this, options);
		mOverlays.add(overlay);
		return overlay;
	}

	synchronized void removeOverlay(Overlay overlay) {
		mOverlays.remove(overlay);
	}

	/** Removes every overlay. */
	public synchronized void clear() {
		mOverlays.clear();
	}

	public synchronized MapStatus getMapStatus() {
		return mStatus;
	}

	public void setMapStatus(MapStatusUpdate update) {
		synchronized (this) {
			mStatus = update.applyTo(mStatus, mView.getWidth(), mView.getHeight());
		}
		mView.onMapStatusChanged();
	}

	/** Applied at once: nothing is animated. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	/**
	 * The duration is ignored in this stub; the Baidu SDK animates over it.
	 */
	public void animateMapStatus(MapStatusUpdate update, int durationMs) {
		setMapStatus(update);
	}

	public synchronized Projection getProjection() {
		return new Projection(mStatus, mView.getWidth(), mView.getHeight());
	}

	public synchronized void setMapType(int type) {
		mMapType = type;
	}

	public synchronized void setTrafficEnabled(boolean enabled) {
		mTrafficEnabled = enabled;
	}

	/**
	 * Does nothing in this stub; the Baidu SDK turns its my-location layer on or off.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public synchronized void setMyLocationData(MyLocationData data) {
		mMyLocationData = data;
	}

	public synchronized void showInfoWindow(InfoWindow window) {
		mInfoWindow = window;
	}

	public synchronized void hideInfoWindow() {
		mInfoWindow = null;
	}

	public synchronized void setOnMapClickListener(OnMapClickListener listener) {
		mClickListener = listener;
	}

	public synchronized void setOnMapTouchListener(OnMapTouchListener listener) {
		mTouchListener = listener;
	}

	synchronized OnMapClickListener getOnMapClickListener() {
		return mClickListener;
	}

	synchronized OnMapTouchListener getOnMapTouchListener() {
		return mTouchListener;
	}

	/** The overlays on the map, oldest first. */
	public synchronized List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(mOverlays);
	}

	/** The info window shown, or null. */
	public synchronized InfoWindow getInfoWindow() {
		return mInfoWindow;
	}

	public synchronized MyLocationData getMyLocationData() {
		return mMyLocationData;
	}

	public synchronized int getMapType() {
		return mMapType;
	}

	public synchronized boolean isTrafficEnabled() {
		return mTrafficEnabled;
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}
}

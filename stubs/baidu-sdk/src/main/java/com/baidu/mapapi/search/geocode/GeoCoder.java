/*
 * Stand-in for the Baidu SDK: reverse geocoding handed on to Android's Geocoder. The lookup runs
 * on its own thread and the listener is answered on the main thread.
 */
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

import java.io.IOException;
import java.util.List;

public class GeoCoder {
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final Geocoder mGeocoder = new Geocoder(SDKInitializer.getContext());
	private OnGetGeoCoderResultListener mListener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	/** Looks up the city at the option's point; the answer comes to the listener. */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final LatLng point = option.mLocation;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String city = null;
				try {
					List<Address> addresses = mGeocoder.getFromLocation(point.latitude, point.longitude, 1);
					if (addresses != null && !addresses.isEmpty()) {
						city = addresses.get(0).getLocality();
					}
				} catch (IOException e) {
					// No service or no network: answered as not found.
				}
				final ReverseGeoCodeResult result = new ReverseGeoCodeResult(city);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mListener != null) {
							mListener.onGetReverseGeoCodeResult(result);
						}
					}
				});
			}
		}).start();
		// Always true here, whether or not a lookup can be made.
		return true;
	}

	/** Answers no more lookups: a pending one reaches no listener. */
	public void destroy() {
		mListener = null;
	}
}

/*
 * Stand-in for the Baidu SDK: the phone's location handed on to Android's LocationManager. start()
 * asks for updates from the GPS (when the option opens it) and network providers at the option's
 * scan span, and each fix reaches the registered listeners as a BDLocation on the main thread.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class LocationClient {
	private final Context mContext;
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();

	private final LocationListener mFixListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			BDLocation fix = new BDLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy());
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
				listener.onReceiveLocation(fix);
			}
		}
	};

	public LocationClient(Context context) {
		mContext = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = manager.getAllProviders();
		try {
			if (mOption.openGps && providers.contains(LocationManager.GPS_PROVIDER)) {
				// A scan span under 1000 ms asks for updates as often as they come here, while the
				// Baidu SDK then locates only once.
				manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, mOption.scanSpan, 0, mFixListener, Looper.getMainLooper());
			}
			if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
				manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, mOption.scanSpan, 0, mFixListener, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			// Without the location permission no fix comes, as on a phone that denies it.
			Log.w("LocationClient", "no location permission", e);
		}
	}

	public void stop() {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		manager.removeUpdates(mFixListener);
	}
}

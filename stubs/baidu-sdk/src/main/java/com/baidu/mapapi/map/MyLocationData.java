/* Stand-in for the Baidu SDK: the phone's position shown on the map, keeping the point that the map reads back. */
package com.baidu.mapapi.map;

public class MyLocationData {
	private final double mLatitude;
	private final double mLongitude;

	private MyLocationData(Builder builder) {
		mLatitude = builder.mLatitude;
		mLongitude = builder.mLongitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public static class Builder {
		private double mLatitude;
		private double mLongitude;

		public Builder latitude(double latitude) {
			mLatitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			mLongitude = longitude;
			return this;
		}

		/**
		 * Accuracy and direction are dropped here, unlike the SDK, which shows them.
		 */
		public Builder accuracy(float accuracy) {
			return this;
		}

		public Builder direction(float direction) {
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(this);
		}
	}
}

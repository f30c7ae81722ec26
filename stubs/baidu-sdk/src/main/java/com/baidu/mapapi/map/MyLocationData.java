/* Stand-in for the Baidu SDK: the phone's position shown on the map, holding what it is given. */
package com.baidu.mapapi.map;

public class MyLocationData {
	private final double mLatitude;
	private final double mLongitude;
	private final float mAccuracy;
	private final float mDirection;

	private MyLocationData(Builder builder) {
		mLatitude = builder.mLatitude;
		mLongitude = builder.mLongitude;
		mAccuracy = builder.mAccuracy;
		mDirection = builder.mDirection;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public float getAccuracy() {
		return mAccuracy;
	}

	public static class Builder {
		private double mLatitude;
		private double mLongitude;
		private float mAccuracy;
		private float mDirection;

		public Builder latitude(double latitude) {
			mLatitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			mLongitude = longitude;
			return this;
		}

		/** Accuracy radius in metres. */
		public Builder accuracy(float accuracy) {
			mAccuracy = accuracy;
			return this;
		}

		/** Heading, clockwise 0-360. */
		public Builder direction(float direction) {
			mDirection = direction;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(this);
		}
	}
}

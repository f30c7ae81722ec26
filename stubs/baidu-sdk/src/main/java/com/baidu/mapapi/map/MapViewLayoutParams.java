/* Stand-in for the Baidu SDK: places a child view of the MapView at a point of the map. */
package com.baidu.mapapi.map;

import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

public final class MapViewLayoutParams extends ViewGroup.LayoutParams {
	public static final int ALIGN_CENTER_HORIZONTAL = 4;
	public static final int ALIGN_CENTER_VERTICAL = 32;

	final LatLng position;
	final int alignX;
	final int alignY;

	private MapViewLayoutParams(Builder builder) {
		super(WRAP_CONTENT, WRAP_CONTENT);
		position = builder.mPosition;
		alignX = builder.mAlignX;
		alignY = builder.mAlignY;
	}

	public enum ELayoutMode {
		mapMode
	}

	public static final class Builder {
		private LatLng mPosition;
		private int mAlignX;
		private int mAlignY;

		/**
		 * The mode is ignored: every child is placed by its point, as the SDK does only in map
		 * mode.
		 */
		public Builder layoutMode(ELayoutMode mode) {
			return this;
		}

		public Builder position(LatLng position) {
			mPosition = position;
			return this;
		}

		/** ALIGN_CENTER_HORIZONTAL and ALIGN_CENTER_VERTICAL centre the view on the point; else its corner is there. */
		public Builder align(int alignX, int alignY) {
			mAlignX = alignX;
			mAlignY = alignY;
			return this;
		}

		public MapViewLayoutParams build() {
			return new MapViewLayoutParams(this);
		}
	}
}

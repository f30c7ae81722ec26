/* Stand-in for the Baidu SDK: outline width and colour of a circle or polygon. */
package com.baidu.mapapi.map;

public final class Stroke {
	private final int mWidth;
	private final int mColor;

	public Stroke(int width, int color) {
		mWidth = width;
		mColor = color;
	}
}

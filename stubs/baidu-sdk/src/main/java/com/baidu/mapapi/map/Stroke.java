/* Stand-in for the Baidu SDK: the outline of a circle or polygon; nothing draws it. */
package com.baidu.mapapi.map;

public final class Stroke {
	public Stroke(int width, int color) {
	}
}

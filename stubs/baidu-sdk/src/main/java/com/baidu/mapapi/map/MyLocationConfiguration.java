/* Stand-in for the Baidu SDK: display modes of the phone's position on the map. */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
	public enum LocationMode {
		NORMAL
	}
}

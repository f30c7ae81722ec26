/* Stand-in for the Baidu SDK: base of the overlay option classes. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}

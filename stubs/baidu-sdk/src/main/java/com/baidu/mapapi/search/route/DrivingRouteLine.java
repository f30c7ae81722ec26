/* Stand-in for the Baidu SDK: a driving route (the app declares one and never fills it). */
package com.baidu.mapapi.search.route;

public class DrivingRouteLine {
}

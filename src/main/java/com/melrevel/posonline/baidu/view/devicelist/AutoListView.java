package com.melrevel.posonline.baidu.view.devicelist;

/**
 * Holds the two listener interfaces that DeviceListActivity4 implements; no view of this name is
 * created.
 */
public class AutoListView {

	/** Called to refresh the list. */
	public interface OnRefreshListener {
		public void onRefresh();
	}

	/** Called to load the next page. */
	public interface OnLoadListener {
		public void onLoad();
	}
}

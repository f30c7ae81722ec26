package com.melrevel.posonline.baidu.view.devicelist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that refreshes and loads more; its screens listen through the two interfaces below.
 */
public class AutoListView extends ListView {

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Called to refresh the list. */
	public interface OnRefreshListener {
		public void onRefresh();
	}

	/** Called to load the next page. */
	public interface OnLoadListener {
		public void onLoad();
	}
}

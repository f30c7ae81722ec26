package com.melrevel.posonline.baidu.custom;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrevel.posonline.baidu.R;

/**
 * Pull down to refresh, and load more when its ListView (the only child) is scrolled to the end:
 * a footer (listview_footer) shows while the next page loads, or that all is loaded.
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

	private ListView mListView;
	private View mFooter;
	private ProgressBar mFooterProgress;
	private TextView mFooterText;
	private OnLoadListener mOnLoadListener;
	private boolean isLoading = false;
	private boolean isNoMoreData = false;

	public RefreshLayout(Context context) {
		super(context);
	}

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 0 && getChildAt(0) instanceof ListView) {
			mListView = (ListView) getChildAt(0);
			mListView.setOnScrollListener(this);
			mFooter = View.inflate(getContext(), R.layout.listview_footer, null);
			mFooterProgress = (ProgressBar) mFooter.findViewById(R.id.pull_to_refresh_load_progress);
			mFooterText = (TextView) mFooter.findViewById(R.id.pull_to_refresh_loadmore_text);
		}
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mOnLoadListener = listener;
	}

	/**
	 * true shows the loading footer; false ends loading: the list was (re)loaded, so it may load
	 * more again.
	 */
	public void setLoading(boolean loading) {
		isLoading = loading;
		if (mListView == null) {
			return;
		}
		if (loading) {
			showFooter(true, R.string.progress_dialog);
		} else {
			isNoMoreData = false;
			mListView.removeFooterView(mFooter);
		}
	}

	/**
	 * Everything is shown: the footer says so and the end of the list loads nothing more.
	 */
	public void setNoMoreData() {
		isLoading = false;
		isNoMoreData = true;
		if (mListView != null) {
			showFooter(false, R.string.load_full);
		}
	}

	private void showFooter(boolean progress, int text) {
		mFooterProgress.setVisibility(progress ? View.VISIBLE : View.GONE);
		mFooterText.setText(text);
		if (mListView.getFooterViewsCount() == 0) {
			mListView.addFooterView(mFooter, null, false);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int items = totalItemCount - mListView.getHeaderViewsCount() - mListView.getFooterViewsCount();
		if (mOnLoadListener != null && !isLoading && !isNoMoreData && !isRefreshing() && items > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			setLoading(true);
			mOnLoadListener.onLoad();
		}
	}

	public interface OnLoadListener {
		public void onLoad();
	}
}

/*
 * A ListView whose header grows as the top is dragged down and, when released past the header
 * content's height, calls onRefresh; its footer calls onLoadMore when clicked or after the end is
 * pulled up more than 50 pixels. onTouchEvent drives both, keeping mLastY and mPullUp between
 * events, and isRefreshing and isLoadingMore block a second start until the owner calls
 * stopRefresh or stopLoadMore.
 */
package com.melrevel.posonline.baidu.view.devicelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrevel.posonline.baidu.R;

/**
 * ListView with a header that is pulled down to refresh and a footer that loads more, when
 * clicked or when the list's end is pulled up.
 */
public class XListView extends ListView {

	/**
	 * Drag distance is divided by this, so the header opens 1 pixel for each 1.8 pixels moved.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * Pixels of upward drag at the list's end needed before a release loads more.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener mListener;
	/**
	 * -1 marks no gesture; the first move then takes its own Y as the start, so its delta is 0.
	 */
	private float mLastY = -1;
	private float mPullUp = 0;

	private LinearLayout mHeaderView;
	private View mHeaderContainer;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private boolean isRefreshing = false;

	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean isPullLoadEnable = false;
	private boolean isLoadingMore = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// the list measures a header of height 0 as wrap_content, so the part that opens sits inside
		mHeaderView = new LinearLayout(context);
		mHeaderContainer = View.inflate(context, R.layout.xlistview_header, null);
		// The container starts at height 0, so the header stays closed until dragged.
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		addHeaderView(mHeaderView, null, false);

		mFooterView = View.inflate(context, R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/** Shows the footer that loads more, or hides it. */
	public void setPullLoadEnable(boolean enable) {
		isPullLoadEnable = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		// Resets any loading state, so a footer that is enabled again shows its normal hint.
		stopLoadMore();
	}

	public void setListVisibility(int visibility) {
		setVisibility(visibility);
	}

	/** The refresh is done: the header closes. */
	public void stopRefresh() {
		isRefreshing = false;
		setHeaderHeight(0);
		showHeaderState(R.string.xlistview_header_hint_normal, false);
	}

	/** The next page is in: the footer can load more again. */
	public void stopLoadMore() {
		isLoadingMore = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setVisibility(View.VISIBLE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	private void startLoadMore() {
		// Blocks a second load while one runs, and any load while the footer is hidden.
		if (!isPullLoadEnable || isLoadingMore) {
			return;
		}
		isLoadingMore = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setVisibility(View.GONE);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int visible = mHeaderContainer.getLayoutParams().height;
			// The header opens only while the first row is shown and the drag goes down or the
			// header is already open, so dragging up shrinks an open header; during a refresh it
			// keeps its height.
			if (getFirstVisiblePosition() == 0 && (visible > 0 || deltaY > 0) && !isRefreshing) {
				// Example: open at 40 px, a 36 px downward drag gives 40 + 36 / 1.8 = 60; dragging
				// up past 0 clamps at 0.
				setHeaderHeight(Math.max(0, (int) (visible + deltaY / OFFSET_RADIO)));
				boolean ready = mHeaderContainer.getLayoutParams().height > contentHeight();
				showHeaderState(ready ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal, false);
				// Keeps the list at its top while the header grows, and returning true consumes
				// the move so the list does not also scroll.
				setSelection(0);
				return true;
			}
			if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0 && isPullLoadEnable) {
				// deltaY is negative going up, so subtracting it adds up the upward distance as a
				// positive number.
				mPullUp -= deltaY;
				if (!isLoadingMore) {
					mFooterHint.setText(mPullUp > PULL_LOAD_MORE_DELTA ? R.string.xlistview_footer_hint_ready
							: R.string.xlistview_footer_hint_normal);
				}
			}
			break;
		default:
			// Any other action, such as up or cancel, ends the gesture: an open header either
			// settles at the content height and refreshes, or closes.
			mLastY = -1;
			if (mHeaderContainer.getLayoutParams().height > 0 && !isRefreshing) {
				if (mHeaderContainer.getLayoutParams().height > contentHeight()) {
					isRefreshing = true;
					setHeaderHeight(contentHeight());
					showHeaderState(R.string.xlistview_header_hint_loading, true);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			if (mPullUp > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			}
			mPullUp = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Before the first layout the content reports height 0, so it is measured without limits to
	 * get the height it wants.
	 */
	private int contentHeight() {
		if (mHeaderContent.getHeight() == 0) {
			mHeaderContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			return mHeaderContent.getMeasuredHeight();
		}
		return mHeaderContent.getHeight();
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		lp.height = height;
		// Setting the params again requests a new layout; changing lp.height alone would not
		// resize the view.
		mHeaderContainer.setLayoutParams(lp);
	}

	private void showHeaderState(int hint, boolean loading) {
		mHeaderHint.setText(hint);
		mHeaderArrow.setVisibility(loading ? View.GONE : View.VISIBLE);
		mHeaderProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}

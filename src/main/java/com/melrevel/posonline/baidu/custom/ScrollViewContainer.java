package com.melrevel.posonline.baidu.custom;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

/**
 * Two pages stacked vertically, each a ScrollView: pulling up at the end of the first page slides
 * the second one in, pulling down at the top of the second slides back. mMoveLen is the current
 * offset (0 on the first page, minus the page height on the second).
 */
public class ScrollViewContainer extends RelativeLayout {

	private static final int AUTO_UP = 0;
	private static final int AUTO_DOWN = 1;
	private static final int DONE = 2;
	/** Pixels moved per animation step. */
	private static final float SPEED = 8f;

	public float mMoveLen;

	private boolean isMeasured = false;
	private VelocityTracker vt;
	private int mViewHeight;
	private int mViewWidth;
	private View topView;
	private View bottomView;
	private boolean canPullDown;
	private boolean canPullUp;
	private int state = DONE;
	/** 0 while the first page shows, 1 for the second. */
	private int mCurrentViewIndex = 0;
	private float mLastY;
	/** Set when a second finger goes down or up, so that move is not counted. */
	private int mEvents;
	private Handler handler = new Handler();

	private Runnable autoMove = new Runnable() {
		@Override
		public void run() {
			if (mMoveLen != 0) {
				if (state == AUTO_UP) {
					mMoveLen -= SPEED;
					if (mMoveLen <= -mViewHeight) {
						mMoveLen = -mViewHeight;
						state = DONE;
						mCurrentViewIndex = 1;
					}
				} else if (state == AUTO_DOWN) {
					mMoveLen += SPEED;
					if (mMoveLen >= 0) {
						mMoveLen = 0;
						state = DONE;
						mCurrentViewIndex = 0;
					}
				}
			} else {
				state = DONE;
			}
			requestLayout();
			if (state != DONE) {
				handler.postDelayed(this, 2);
			}
		}
	};

	public ScrollViewContainer(Context context) {
		super(context);
	}

	public ScrollViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollViewContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (vt == null) {
				vt = VelocityTracker.obtain();
			} else {
				vt.clear();
			}
			mLastY = ev.getY();
			vt.addMovement(ev);
			mEvents = 0;
			// The first page may pull up once it is scrolled to its end, the second may pull
			// down once it is scrolled to its top.
			ScrollView top = (ScrollView) topView;
			canPullUp = mCurrentViewIndex == 0 && top.getScrollY()
					>= top.getChildAt(0).getMeasuredHeight() - top.getMeasuredHeight();
			canPullDown = mCurrentViewIndex == 1 && ((ScrollView) bottomView).getScrollY() == 0;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			mEvents = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			vt.addMovement(ev);
			if (canPullUp && mCurrentViewIndex == 0 && mEvents == 0) {
				mMoveLen += (ev.getY() - mLastY);
				if (mMoveLen > 0) {
					mMoveLen = 0;
					mCurrentViewIndex = 0;
				} else if (mMoveLen < -mViewHeight) {
					mMoveLen = -mViewHeight;
					mCurrentViewIndex = 1;
				}
				if (mMoveLen < -8) {
					// The page itself does not scroll while the container moves.
					ev.setAction(MotionEvent.ACTION_CANCEL);
				}
			} else if (canPullDown && mCurrentViewIndex == 1 && mEvents == 0) {
				mMoveLen += (ev.getY() - mLastY);
				if (mMoveLen < -mViewHeight) {
					mMoveLen = -mViewHeight;
					mCurrentViewIndex = 1;
				} else if (mMoveLen > 0) {
					mMoveLen = 0;
					mCurrentViewIndex = 0;
				}
				if (mMoveLen > 8 - mViewHeight) {
					ev.setAction(MotionEvent.ACTION_CANCEL);
				}
			} else {
				mEvents++;
			}
			mLastY = ev.getY();
			requestLayout();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = ev.getY();
			if (vt == null) {
				break;
			}
			vt.addMovement(ev);
			vt.computeCurrentVelocity(700);
			float yVelocity = vt.getYVelocity();
			if (mMoveLen == 0 || mMoveLen == -mViewHeight) {
				break;
			}
			if (Math.abs(yVelocity) < 500) {
				// A slow release goes to the nearer page.
				state = mMoveLen <= -mViewHeight / 2 ? AUTO_UP : AUTO_DOWN;
			} else {
				state = yVelocity < 0 ? AUTO_UP : AUTO_DOWN;
			}
			handler.removeCallbacks(autoMove);
			handler.post(autoMove);
			vt.recycle();
			vt = null;
			break;
		}
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		topView.layout(0, (int) mMoveLen, mViewWidth, topView.getMeasuredHeight() + (int) mMoveLen);
		bottomView.layout(0, topView.getMeasuredHeight() + (int) mMoveLen, mViewWidth,
				topView.getMeasuredHeight() + (int) mMoveLen + bottomView.getMeasuredHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (!isMeasured) {
			isMeasured = true;
			topView = getChildAt(0);
			bottomView = getChildAt(1);
		}
		mViewHeight = getMeasuredHeight();
		mViewWidth = getMeasuredWidth();
	}
}

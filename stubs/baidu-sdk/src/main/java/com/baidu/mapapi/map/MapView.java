/*
 * Stand-in for the Baidu SDK: the map view. It draws no map, only a plain background. It holds
 * the built-in ZoomControls, places children added with MapViewLayoutParams at their point of the
 * map, and hands touches and taps to the listeners set on its BaiduMap.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ZoomControls;

public final class MapView extends ViewGroup {
	private final BaiduMap mMap;
	private float mDownX;
	private float mDownY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE8E4D8);
		mMap = new BaiduMap(this);
		addView(new ZoomControls(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public BaiduMap getMap() {
		return mMap;
	}

	/**
	 * These do nothing here, while the SDK's MapView needs them to resume, pause and release its
	 * map.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	/** Moves the children placed on the map after the map status changed (on any thread). */
	void onMapStatusChanged() {
		post(new Runnable() {
			@Override
			public void run() {
				requestLayout();
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Projection projection = mMap.getProjection();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int left;
			int top;
			if (child.getLayoutParams() instanceof MapViewLayoutParams) {
				MapViewLayoutParams params = (MapViewLayoutParams) child.getLayoutParams();
				Point point = projection.toScreenLocation(params.position);
				left = params.alignX == MapViewLayoutParams.ALIGN_CENTER_HORIZONTAL ? point.x - w / 2 : point.x;
				top = params.alignY == MapViewLayoutParams.ALIGN_CENTER_VERTICAL ? point.y - h / 2 : point.y;
			} else {
				// The zoom controls sit in the bottom right corner.
				left = getWidth() - w;
				top = getHeight() - h;
			}
			child.layout(left, top, left + w, top + h);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		BaiduMap.OnMapTouchListener touchListener = mMap.getOnMapTouchListener();
		if (touchListener != null) {
			touchListener.onTouch(event);
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = event.getX();
			mDownY = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			// A tap that did not move is a click on the point under it.
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			BaiduMap.OnMapClickListener clickListener = mMap.getOnMapClickListener();
			if (clickListener != null && Math.abs(event.getX() - mDownX) <= slop && Math.abs(event.getY() - mDownY) <= slop) {
				clickListener.onMapClick(mMap.getProjection().fromScreenLocation(event.getX(), event.getY()));
			}
		}
		return true;
	}
}

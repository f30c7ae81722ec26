/*
 * Extends the pull-to-refresh layout so that a refresh starts only when a chosen
 * ScrollViewContainer child, named by the scrollableChildId attribute, is not scrolled. The child
 * is looked up by id lazily, on each scroll check, until it is found.
 */
package com.melrevel.posonline.baidu.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.melrevel.posonline.baidu.R;

// 改进下拉刷新, 下拉滑动冲突问题
public class ImprovedSwipeLayout extends SwipeRefreshLayout {
    private static final String TAG = ImprovedSwipeLayout.class
            .getCanonicalName();

    private ScrollViewContainer mScrollableChild;
    private int mScrollableChildId;

    public ImprovedSwipeLayout(Context context) {
        this(context, null);
    }

    public ImprovedSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ImprovedSwipeLayoutAttrs);
        // Children are not attached yet during construction, so this lookup can return null.
        mScrollableChildId = a.getResourceId(R.styleable.ImprovedSwipeLayoutAttrs_scrollableChildId, 0);
        mScrollableChild = (ScrollViewContainer) findViewById(mScrollableChildId);
        a.recycle();
    }

    @Override
    public boolean canChildScrollUp() {
        boolean can = false;

        // Retries the lookup on each call until the child is found; an id that matches no child
        // leaves it null.
        ensureScrollableChild();

        // Before Ice Cream Sandwich, the child's scroll position decides. Later versions use its
        // mMoveLen field, and any nonzero value blocks the refresh gesture.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (mScrollableChild.getScrollY() > 0) {
                can = true;
            }
        } else {
            if (mScrollableChild.mMoveLen != 0) {
                can = true;
            }
        }

        return can;
    }

    private void ensureScrollableChild() {
        if (mScrollableChild == null) {
            mScrollableChild = (ScrollViewContainer) findViewById(mScrollableChildId);
        }
    }
}

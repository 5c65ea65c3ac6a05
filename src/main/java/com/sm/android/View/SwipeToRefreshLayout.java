/*
 * Horizontal drags are detected by comparing each move's X against the X recorded at the down
 * event, using the system touch slop as the threshold. Once a gesture passes that threshold, the
 * rest of it is left to the children.
 */
package com.sm.android.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A {@link SwipeRefreshLayout} that detects horizontal drags and declines to intercept them,
 * so that swipe-to-refresh does not start on such events.
 */
public class SwipeToRefreshLayout extends SwipeRefreshLayout {

	private int mTouchSlop;
	private float mPrevX;
	private boolean mDeclined;

	public SwipeToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPrevX = MotionEvent.obtain(event).getX();
			mDeclined = false;
			break;

		case MotionEvent.ACTION_MOVE:
			final float eventX = event.getX();
			float xDiff = Math.abs(eventX - mPrevX);
			// The flag stays set until the next ACTION_DOWN, so a drag that drifts back within the
			// slop is still declined. For example, with a slop of 16 and a down at x=100, a move
			// to x=120 declines.
			if (mDeclined || xDiff > mTouchSlop) {
				mDeclined = true;
				return false;
			}
		}

		return super.onInterceptTouchEvent(event);
	}
}

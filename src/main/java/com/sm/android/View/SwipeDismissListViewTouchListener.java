/*
 * A touch listener for one ListView that finds the row under a down, asks
 * DismissCallbacks.canDismiss about it, and follows the move in raw screen coordinates, shifting
 * and fading the row once the motion is clearly sideways. On the up it decides from the distance
 * and the VelocityTracker's speed whether to slide the row off or back, and calls onDismiss only
 * when the slide-out ends. Per-gesture state lives in the fields and is cleared by reset after
 * each up or cancel. The constructor hooks the clickable views of every row the list adds, and the
 * listener from makeScrollListener pauses swiping during a touch scroll.
 */
package com.sm.android.View;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Lets a row of a ListView be swiped sideways out of the list. A row that is dragged more than
 * half its width, or flung, slides out and is reported to DismissCallbacks.onDismiss; otherwise it
 * slides back. Swiping pauses while the list scrolls. Rows may hold clickable views, which take the
 * touches before the list sees them: those hand their touches on here too.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    /**
     * canDismiss is asked on each down; onDismiss is given positions as an array, which here
     * always holds one.
     */
    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView mListView;
    private final DismissCallbacks mCallbacks;
    private final int mSlop;
    private final int mMinFlingVelocity;
    private final long mAnimationTime;

    private boolean mPaused;
    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    private int mDownPosition = ListView.INVALID_POSITION;
    private View mDownView;
    private VelocityTracker mVelocityTracker;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        mSlop = vc.getScaledTouchSlop();
        // Sixteen times the platform's minimum, so only a fast flick counts as a fling.
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        // The platform's short animation duration, used for the slide-out and the slide-back
        // alike.
        mAnimationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        mListView = listView;
        mCallbacks = callbacks;
        // Rows are hooked as the list adds them, so rows that appear while scrolling are covered
        // too.
        listView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View row) {
                handOnTouches(row);
            }

            @Override
            public void onChildViewRemoved(View parent, View row) {
            }
        });
    }

    /** A clickable view in a row passes its touches, in the list's coordinates, to the swipe. */
    private void handOnTouches(View view) {
        // Children are hooked before the view itself is checked, so clickables nested inside a
        // clickable group are covered too.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                handOnTouches(((ViewGroup) view).getChildAt(i));
            }
        }
        if (view.isClickable()) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A copy, so shifting its location leaves the event the clickable view still
                    // handles unchanged.
                    MotionEvent inList = MotionEvent.obtain(event);
                    // Each ancestor's left and top, less its scroll, is added until the list is
                    // reached: a button at y 10 in a row whose top is 300 gives y 310.
                    for (View p = v; p != mListView && p != null; p = (View) p.getParent()) {
                        inList.offsetLocation(p.getLeft() - p.getScrollX(), p.getTop() - p.getScrollY());
                    }
                    // The clickable's touch is consumed only while a swipe runs, since onTouch
                    // returns true only then.
                    boolean swiping = SwipeDismissListViewTouchListener.this.onTouch(mListView, inList);
                    // Recycled because obtain took it from the platform's pool.
                    inList.recycle();
                    return swiping;
                }
            });
        }
    }

    private void setEnabled(boolean enabled) {
        mPaused = !enabled;
    }

    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Only finger-driven scrolling pauses swipes; a fling or idle state re-enables
                // them.
                setEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            }

            @Override
            public void onScroll(AbsListView absListView, int first, int visible, int total) {
            }
        };
    }

    /**
     * Hit test in the list's coordinates: the first child row under the point, or null between
     * rows.
     */
    private View childAt(float x, float y) {
        Rect rect = new Rect();
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View child = mListView.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains((int) x, (int) y)) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // While paused no swipe starts and moves are ignored; an up still settles a row
                // already swiped.
                if (mPaused) {
                    return false;
                }
                mDownView = childAt(event.getX(), event.getY());
                if (mDownView != null) {
                    // Raw coordinates from here on, so the deltas don't change as the row itself
                    // moves.
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    mDownPosition = mListView.getPositionForView(mDownView);
                    // Only allowed rows get a tracker; a null tracker is what the later cases
                    // check to ignore the gesture.
                    if (mCallbacks.canDismiss(mDownPosition)) {
                        mVelocityTracker = VelocityTracker.obtain();
                        mVelocityTracker.addMovement(event);
                    } else {
                        mDownView = null;
                    }
                }
                // Never consumed, so the list still gets the down for clicks and scrolling.
                return false;

            case MotionEvent.ACTION_MOVE:
                if (mVelocityTracker == null || mPaused) {
                    break;
                }
                mVelocityTracker.addMovement(event);
                float deltaX = event.getRawX() - mDownX;
                float deltaY = event.getRawY() - mDownY;
                // A swipe starts when horizontal travel passes the slop and vertical travel is
                // under half of it: 40 px across with 15 px down qualifies, 40 with 25 does not.
                if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    mSwiping = true;
                    // From here the list's parents can't take the gesture, and a made-up cancel
                    // ends the list's own scroll or press handling.
                    mListView.requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    mListView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    mDownView.setTranslationX(deltaX);
                    // Alpha falls linearly to 0 at half the list's width: 270 px on a 1080 px list
                    // gives 1 - 540 / 1080 = 0.5.
                    mDownView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / mListView.getWidth())));
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (mVelocityTracker == null) {
                    break;
                }
                mVelocityTracker.addMovement(event);
                // Pixels per second, the unit mMinFlingVelocity is compared in.
                mVelocityTracker.computeCurrentVelocity(1000);
                float upDeltaX = event.getRawX() - mDownX;
                float velocityX = mVelocityTracker.getXVelocity();
                // Past half the width, or flung fast enough in the direction of the drag; a fast
                // fling back toward the start doesn't count.
                boolean dismiss = Math.abs(upDeltaX) > mListView.getWidth() / 2
                        || (Math.abs(velocityX) >= mMinFlingVelocity && (velocityX > 0) == (upDeltaX > 0));
                // A tap or vertical gesture never dismisses, even at high speed, since mSwiping
                // stays false.
                if (mSwiping && dismiss) {
                    // Captured because reset below clears the fields long before the animation
                    // ends.
                    final View dismissView = mDownView;
                    final int dismissPosition = mDownPosition;
                    dismissView.animate().translationX(upDeltaX > 0 ? mListView.getWidth() : -mListView.getWidth())
                            .alpha(0).setDuration(mAnimationTime).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The row is restored and the listener removed before
                                    // onDismiss, so the view is back in its normal state and won't
                                    // run this end callback again.
                                    dismissView.animate().setListener(null);
                                    dismissView.setTranslationX(0);
                                    dismissView.setAlpha(1f);
                                    mCallbacks.onDismiss(mListView, new int[]{dismissPosition});
                                }
                            });
                } else if (mSwiping) {
                    mDownView.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
                }
                // Cleared at once on the up; any animation runs on with its captured values.
                reset();
                break;

            case MotionEvent.ACTION_CANCEL:
                // Moves that never became a swipe left the row untouched, so only a swiped row is
                // animated back.
                if (mDownView != null && mSwiping) {
                    mDownView.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
                }
                reset();
                break;
        }
        return false;
    }

    private void reset() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
        }
        mVelocityTracker = null;
        mDownView = null;
        mDownPosition = ListView.INVALID_POSITION;
        mSwiping = false;
    }
}

/*
 * Lays child 0 over the whole view and places child 1, the panel, at a top derived from
 * slideOffset, so each offset change becomes a new layout. A touch is tested on its down for
 * whether it starts on the dragger; a vertical move past the touch slop makes this view take the
 * gesture and drag the offset, and on release or a tap a ValueAnimator eases it to 0 or 1.
 * slideOffset is assigned only in setSlideOffset, which also reports slides, expansion and
 * collapse to the listener. A shadow drawable is painted just above the panel's top after the
 * children.
 */
package com.sm.android.View;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Two children: the content, and a panel that lies at the bottom with only its dragger showing and
 * slides up over the content when the dragger is dragged or tapped. The panel rises at most to
 * the max content height ratio of this view.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * Told of every change of the offset, then also of expansion or collapse when the change lands
     * on 1 or 0.
     */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);
    }

    private PanelSlideListener listener;
    private View dragger;
    /**
     * Pixels of the panel left showing when collapsed; a touch in this strip at the panel's top
     * also counts as on the dragger.
     */
    private int collapsedHeight;
    private float maxContentHeightRatio = 1f;
    private Drawable shadow;
    private int shadowHeight;
    /**
     * When false, onInterceptTouchEvent takes no gesture from the children, though touches that
     * reach onTouchEvent are still handled.
     */
    private boolean interceptingPanelEvents = true;

    /** 0 when collapsed, 1 when expanded. */
    private float slideOffset;
    private final int touchSlop;
    private float downY;
    /**
     * slideOffset at the down; a drag adds the finger's travel to this rather than to the current
     * offset.
     */
    private float downOffset;
    private boolean dragging;
    private boolean touchOnDragger;
    /**
     * The running settle animation, kept so a new one can cancel it.
     */
    private ValueAnimator animator;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.listener = listener;
    }

    public void setInterceptingPanelEvents(boolean intercepting) {
        interceptingPanelEvents = intercepting;
    }

    /**
     * collapsedHeight changes both the panel's measuring and its top, hence the new layout.
     */
    public void setDraggerView(View dragger, int collapsedHeight) {
        this.dragger = dragger;
        this.collapsedHeight = collapsedHeight;
        requestLayout();
    }

    public void setShadowDrawable(Drawable shadow, int shadowHeight) {
        this.shadow = shadow;
        this.shadowHeight = shadowHeight;
        invalidate();
    }

    public void setMaxContentHeightRatio(float ratio) {
        maxContentHeightRatio = ratio;
        requestLayout();
    }

    /**
     * False when there is no panel or it is already fully open; otherwise the animation starts and
     * true is returned.
     */
    public boolean expand() {
        return smoothSlideTo(1f);
    }

    private View panel() {
        // Only the second child is the panel; with fewer than two children callers treat it as
        // absent.
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int panelTop() {
        View panel = panel();
        // How far the panel can rise: its measured height less the strip left showing, clamped
        // below to 0 when the panel is shorter than the strip.
        int range = panel == null ? 0 : panel.getMeasuredHeight() - collapsedHeight;
        // In an 800 px view with a 100 px strip and a 500 px panel, range is 400, so offset 0 puts
        // the top at 700, 0.5 at 500 and 1 at 300.
        return getHeight() - collapsedHeight - (int) (slideOffset * Math.max(0, range));
    }

    private boolean smoothSlideTo(float target) {
        // Nothing to animate when already at the target, so a repeated expand doesn't restart.
        if (panel() == null || slideOffset == target) {
            return false;
        }
        // A settle still running would otherwise keep writing its values alongside the new one.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(slideOffset, target);
        // Every settle lasts 250 ms however far it has to go.
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSlideOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
        return true;
    }

    private void setSlideOffset(float offset) {
        float old = slideOffset;
        // Clamped to 0..1, so a drag past either end stops the panel there.
        slideOffset = Math.max(0f, Math.min(1f, offset));
        // The panel is positioned only in onLayout, so a layout is needed for the move to show;
        // invalidate redraws the shadow.
        requestLayout();
        invalidate();
        View panel = panel();
        // Nothing is reported when the clamped value didn't change, so dragging beyond an end
        // doesn't repeat the expanded or collapsed call.
        if (listener != null && panel != null && old != slideOffset) {
            listener.onPanelSlide(panel, slideOffset);
            if (slideOffset == 1f) {
                listener.onPanelExpanded(panel);
            } else if (slideOffset == 0f) {
                listener.onPanelCollapsed(panel);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // The content always gets this view's full size, with the panel lying over it.
        if (getChildCount() > 0) {
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        View panel = panel();
        if (panel != null) {
            // The panel may be as tall as the ratio of this view's height but never shorter than
            // the strip: 1000 px at 0.6 allows 600 px, and AT_MOST lets it be less.
            int maxHeight = Math.max(collapsedHeight, (int) (height * maxContentHeightRatio));
            panel.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 0) {
            getChildAt(0).layout(0, 0, getWidth(), getHeight());
        }
        View panel = panel();
        if (panel != null) {
            int top = panelTop();
            panel.layout(0, top, getWidth(), top + panel.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the shadow lies over the content, in the band just above the
        // panel's top.
        super.dispatchDraw(canvas);
        if (shadow != null && panel() != null) {
            int top = panelTop();
            shadow.setBounds(0, top - shadowHeight, getWidth(), top);
            shadow.draw(canvas);
        }
    }

    /**
     * A touch counts if it falls in the dragger's bounds moved into this view's coordinates, or
     * within the collapsed strip at the panel's current top.
     */
    private boolean isOnDragger(MotionEvent event) {
        View panel = panel();
        if (panel == null) {
            return false;
        }
        int top = panelTop();
        if (dragger != null && dragger != panel) {
            Rect rect = new Rect();
            dragger.getHitRect(rect);
            // getHitRect is in the dragger's parent's coordinates; adding the panel's left and top
            // moves it into this view's.
            rect.offset(panel.getLeft(), panel.getTop());
            if (rect.contains((int) event.getX(), (int) event.getY())) {
                return true;
            }
        }
        return event.getY() >= top && event.getY() <= top + collapsedHeight;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!interceptingPanelEvents) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down is recorded here too, because when a child handles the touch
                // onTouchEvent never sees it.
                touchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true takes the rest of the gesture from the child, so later events
                // arrive in onTouchEvent.
                if (touchOnDragger && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                    return true;
                }
                break;
        }
        return false;
    }

    /** Where a touch starts, and whether it holds the panel's dragger. */
    private void touchDown(MotionEvent event) {
        downY = event.getY();
        downOffset = slideOffset;
        dragging = false;
        touchOnDragger = isOnDragger(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View panel = panel();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(event);
                // True on the dragger keeps this gesture's later events coming here; elsewhere the
                // touch passes on.
                return touchOnDragger;
            case MotionEvent.ACTION_MOVE:
                if (touchOnDragger && panel != null) {
                    // At least 1, so there is no division by zero when the panel is no taller than
                    // the strip.
                    int range = Math.max(1, panel.getMeasuredHeight() - collapsedHeight);
                    if (Math.abs(event.getY() - downY) > touchSlop) {
                        dragging = true;
                    }
                    if (dragging) {
                        // Moving up lowers y, so downY minus y is positive and raises the offset:
                        // a 200 px rise over a 400 px range from offset 0 gives 0.5.
                        setSlideOffset(downOffset + (downY - event.getY()) / range);
                    }
                }
                return touchOnDragger;
            case MotionEvent.ACTION_UP:
                if (touchOnDragger) {
                    if (dragging) {
                        // A drag settles to the nearer end: above one half expands, one half or
                        // less collapses.
                        smoothSlideTo(slideOffset > 0.5f ? 1f : 0f);
                    } else {
                        // A tap toggles: any open amount collapses, fully closed expands.
                        smoothSlideTo(slideOffset > 0f ? 0f : 1f);
                    }
                }
                dragging = false;
                return touchOnDragger;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture leaves the panel where the drag put it, with no settle.
                dragging = false;
                return false;
        }
        return false;
    }
}

/*
 * A FrameLayout whose interception of child touches is switched on and off by setHandle.
 */
package com.sm.android.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class ContentLayout extends FrameLayout {
    private boolean isHandle;

    public ContentLayout(Context context) {
        super(context);
    }

    public ContentLayout(Context context, AttributeSet attributeSet, int v) {
        super(context, attributeSet, v);
    }

    public ContentLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setHandle(boolean isHandle) {
        this.isHandle = isHandle;
    }

    /**
     * While the flag is true every touch is intercepted, so children receive none and this
     * layout's own onTouchEvent handles them. The flag starts false.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isHandle;
    }
}

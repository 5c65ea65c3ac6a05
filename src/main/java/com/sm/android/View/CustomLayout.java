/*
 * An abstract RelativeLayout that calls the subclass's getPageContent after every layout pass.
 */
package com.sm.android.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class CustomLayout extends RelativeLayout {

    public abstract void getPageContent();

    public CustomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLayout(Context context) {
        super(context);
    }

    /**
     * Runs after the children have been placed, and again on every later layout pass. Any
     * exception from getPageContent is printed and swallowed, so layout still completes.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        try {
            getPageContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

/*
 * A ClickableSpan that forwards a click on its text to a no-argument callback. It ignores the
 * clicked view and does nothing when the callback is null.
 */
package com.sm.android.View;

import android.text.style.ClickableSpan;
import android.view.View;

public class ClickSpan extends ClickableSpan {

    public interface OnClickListener {
        public void onClick();
    }

    private OnClickListener mListener;

    public ClickSpan(OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (mListener != null) mListener.onClick();
    }
}

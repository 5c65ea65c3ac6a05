/*
 * TextView whose setTypeface override always replaces the requested font with OpenSans semibold
 * italic loaded from the app's assets, keeping only the style flag. The font is loaded from assets
 * again on every call.
 */
package com.sm.android.View;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TipTextView extends TextView {

    public TipTextView(Context context) {
        super(context);
    }

    public TipTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TipTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        Typeface customFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-SemiboldItalic.ttf");
        super.setTypeface(customFont, style);
    }
}

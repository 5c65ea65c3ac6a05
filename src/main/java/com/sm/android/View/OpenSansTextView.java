/*
 * A TextView whose typeface is applied by FontHelper from its styled attributes in each
 * constructor.
 */
package com.sm.android.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sm.android.Utils.FontHelper;
import com.studymode.Memorizar.R;

/**
 * A TextView in the Open Sans face chosen by its openSansFace attribute.
 */
public class OpenSansTextView extends TextView {
    public OpenSansTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In the layout editor's preview isInEditMode is true and the FontHelper call is skipped;
        // on a device each constructor makes it.
        if (!isInEditMode()) {
            FontHelper.initTypeFace(this, context, attrs, R.styleable.OpenSansTextView, 0);
        }
    }

    public OpenSansTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            FontHelper.initTypeFace(this, context, attrs, R.styleable.OpenSansTextView, 0);
        }
    }

    public OpenSansTextView(Context context) {
        super(context);
        if (!isInEditMode()) {
            // Built from code, with no XML attributes, so null goes in place of the attribute set.
            FontHelper.initTypeFace(this, context, null, R.styleable.OpenSansTextView, 0);
        }
    }
}

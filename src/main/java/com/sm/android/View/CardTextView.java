/*
 * An EllipsizingTextView that applies a typeface from the CardTextView styleable attributes
 * through FontHelper when built with attributes, skipping this in the layout editor; the
 * constructor that takes only a context applies no typeface.
 */
package com.sm.android.View;

import android.content.Context;
import android.util.AttributeSet;

import com.sm.android.Utils.FontHelper;
import com.studymode.Memorizar.R;

public class CardTextView extends EllipsizingTextView {
    public CardTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            FontHelper.initTypeFace(this, context, attrs, R.styleable.CardTextView, 0);
        }
    }

    public CardTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            FontHelper.initTypeFace(this, context, attrs, R.styleable.CardTextView, 0);
        }
    }

    public CardTextView(Context context) {
        super(context);
    }
}

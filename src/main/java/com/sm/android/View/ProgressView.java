/*
 * Paints a bar whose width is the current card's one-based position over the total, with that
 * count centred on it as text. setState stores the two values and invalidates, onDraw reads them
 * back, and onMeasure takes the height from the text size.
 */
package com.sm.android.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Where the viewer is in the cards: a bar filled up to the current card, with "n/total".
 */
public class ProgressView extends View {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int position;
    private int total;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.parseColor("#82bd3f"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Twelve scaled pixels, so the label follows the user's font-size setting.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** position is zero-based. */
    public void setState(int position, int total) {
        this.position = position;
        this.total = total;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is 1.6 times the text size to leave room around the label; a 24 px text size asks
        // for 38 px, which resolveSize can still cut to the parent's limit.
        int height = (int) (textPaint.getTextSize() * 1.6f);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no total nothing is drawn, which also keeps the division below from running on
        // zero.
        if (total <= 0) {
            return;
        }
        // position is zero-based, so it is shifted by one: position 2 of 10 on a 500 px view fills
        // 500 * 3 / 10 = 150 px.
        float filled = getWidth() * (position + 1) / (float) total;
        canvas.drawRect(0, 0, filled, getHeight(), barPaint);
        // The baseline moves down by half of ascent plus descent, so the label sits centred
        // vertically.
        canvas.drawText((position + 1) + "/" + total, getWidth() / 2f,
                getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}

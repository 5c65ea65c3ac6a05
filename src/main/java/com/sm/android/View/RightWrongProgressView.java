package com.sm.android.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The progress of a Memorize round: of all its cards, the right answers in green and the wrong
 * ones in red, the rest not answered yet.
 */
public class RightWrongProgressView extends View {

    private final Paint rightPaint = new Paint();
    private final Paint wrongPaint = new Paint();
    private int right;
    private int current;
    private int max;

    public RightWrongProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rightPaint.setColor(Color.parseColor("#82bd3f"));
        wrongPaint.setColor(Color.parseColor("#c0392b"));
        setBackgroundColor(Color.parseColor("#d5d9dc"));
    }

    /**
     * current cards of max are answered, right of them rightly. A max of 0 throws
     * ArithmeticException, which the callers handle.
     */
    public void setState(int right, int current, int max) {
        if (max == 0) {
            throw new ArithmeticException("No cards in the round");
        }
        this.right = right;
        this.current = current;
        this.max = max;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (max == 0) {
            return;
        }
        float rightEnd = getWidth() * right / (float) max;
        float currentEnd = getWidth() * current / (float) max;
        canvas.drawRect(0, 0, rightEnd, getHeight(), rightPaint);
        canvas.drawRect(rightEnd, 0, currentEnd, getHeight(), wrongPaint);
    }
}

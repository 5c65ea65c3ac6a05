package com.sm.android.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.studymode.Memorizar.R;

/**
 * A TextView that can scale its text size to fit the size of the view.
 * <p>
 * To use in XML:
 * <p>
 * <com.sm.android.View.AutoScaleTextView android:layout_width="match_parent"
 * android:layout_height="match_parent" android:textSize="50sp"
 * android:text="@string/sales" attr:minTextSize="10sp" />
 * <p>
 * Working:
 * <p>
 * - uses Binary Search to find the largest textSize that fits the width
 * - can define minTextSize through attrs.xml
 * <p>
 * Assumptions:
 * <p>
 * - TextView must always be single line
 */
public class AutoScaleTextView extends TextView {

	private Paint textPaint = new Paint();// used while measuring text size
	private float preferredTextSize;
	private float minTextSize;

	public AutoScaleTextView(Context context) {
		this(context, null);
	}

	public AutoScaleTextView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.autoScaleTextViewStyle);
	}

	public AutoScaleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		final TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.AutoScaleTextView, defStyle, 0);
		// getDimension returns pixels. The fallback of 10 applies only when the attribute is
		// absent.
		minTextSize = a.getDimension(0, 10);
		a.recycle();

		// set preferredTextSize value as current size of TextView(probably
		// form android:textSize attribute in XML)
		// Note: 'preferredTextSize' can change if you set the text size from
		// code
		preferredTextSize = getTextSize();
	}

	/**
	 * Calculate the largest appropriate text size such that the whole text
	 * fits in the view, whenever the width changes.
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only a width change refits the text; a height-only change is ignored.
		if (w != oldw) {
			refitText(this.getText().toString(), w);
		}
	}

	/**
	 * If the text is changed, we need to re-apply our font size
	 */
	@Override
	public void onTextChanged(CharSequence text, int start, int before,
			int after) {
		// TextView's constructor can call this before textPaint is assigned. At that point
		// getWidth() is 0, so refitText returns before touching it.
		refitText(text.toString(), this.getWidth());
	}

	/**
	 * use binary search algorithm to find largest text size for the text.
	 */
	private void refitText(String text, int viewWidth) {
		if (viewWidth > 0) {

			// Empty text keeps the current size.
			if (text == null || text.length() == 0) {
				return;
			}

			// all the width available in the screen for drawing must subtract
			// padding
			int availableWidth = viewWidth - this.getPaddingLeft()
					- this.getPaddingRight();

			textPaint.set(this.getPaint());

			// Bisection between the two bounds, on copies so that each refit starts from them. For
			// example, 50 and 10 halve a gap of 40 seven times (down to 0.3125) before stopping.
			// low ends as the largest tested size that fits.
			float high = preferredTextSize;
			float low = minTextSize;
			while ((high - low) > 0.5) {
				// once the differnce is 0.5(this is the best expected textSize
				// measure) we get our closest value
				float mid = (high + low) / 2;

				textPaint.setTextSize(mid);

				// Text exactly as wide as the space counts as too wide.
				if (textPaint.measureText(text) >= availableWidth) {
					high = mid;
				} else {
					low = mid;
				}
			}

			// The size is in pixels, so the unit must be PX rather than the SP default.
			this.setTextSize(TypedValue.COMPLEX_UNIT_PX, low);
		}
	}

	/**
	 * set the minimal TextSize that must not exceed from. Default value is 10px
	 */
	public void setMinTextSize(float minTextSize) {
		this.minTextSize = minTextSize;
	}
}

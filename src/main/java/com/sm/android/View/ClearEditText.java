/*
 * An EditText in the regular OpenSans face with a close-X drawable on its right edge. Lifting a
 * finger over that drawable clears the text, and every text change is forwarded as a String to an
 * OnTextChangedListener.
 */
package com.sm.android.View;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.sm.android.Utils.App;
import com.sm.android.Utils.FontHelper;
import com.studymode.Memorizar.R;

public class ClearEditText extends EditText {
	/**
	 * Field initialisers run before any constructor body, so the drawable already exists when init
	 * places it.
	 */
	public Drawable imgClearButton = getResources().getDrawable(R.drawable.flashcard_edit_icon_closex_2x_v01);
    private OnTextChangedListener onTextChangedListener;

	public ClearEditText(Context context) {
		super(context);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public static OnTextChangedListener getOnTextChangedListener(ClearEditText text) {
		return text.onTextChangedListener;
	}

	public void init() {
		Typeface mFont = FontHelper.getOpenSansFont(App.getInstance().getApplicationContext(), FontHelper.TF_REGULAR);
		setTypeface(mFont);
		setCompoundDrawablesWithIntrinsicBounds(null, null, imgClearButton, null);

		// if the Close X button is touched, clear widget. Otherwise do
		// nothing
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ClearEditText et = ClearEditText.this;

				// Only an ACTION_UP with a right compound drawable present is considered. The hit
				// area is everything right of width minus right padding minus icon width: with a
				// width of 600, padding of 20 and a 48 px icon, any x above 532 clears. Returning
				// false keeps normal cursor and focus handling.
				if (et.getCompoundDrawables()[2] == null)
					return false;

				if (event.getAction() != MotionEvent.ACTION_UP)
					return false;

				if (event.getX() > et.getWidth() - et.getPaddingRight() - imgClearButton.getIntrinsicWidth())
					ClearEditText.this.setText("");
			    return false;

			}
		});

		// onTextChanged calls the listener without a null check, so setOnTextChangedListener must
		// run before the text first changes, and that includes a clear from the X button.
		this.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onTextChangedListener.onTextChanged(s.toString());
            }
		});
	}

    public void setOnTextChangedListener(OnTextChangedListener onTextChangedListener) {
        this.onTextChangedListener = onTextChangedListener;
    }

    public interface OnTextChangedListener {
        void onTextChanged(String text);
    }
}

/*
 * A selectable row inflated into this RelativeLayout, with a text label and a check mark that
 * setView fills in. It colours its own label white while pressed and grey when released.
 */
package com.sm.android.View;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.studymode.Memorizar.R;

public class ChoiceView extends RelativeLayout implements View.OnTouchListener {
	private Context context;

	private OpenSansTextView titleChoiceView;
	private ImageView isCheckChoiceView;

	public ChoiceView(final Context context) {
		super(context);
		this.context = context;
		init();
	}

	public ChoiceView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public ChoiceView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	/**
	 * Inflating with this view as root attaches the layout directly, so the lookups below search
	 * this view's own children.
	 */
	private void init() {
		final View contentView = LayoutInflater.from(this.context).inflate(R.layout.view_choice,
			this);
		this.setOnTouchListener(this);
		this.titleChoiceView = (OpenSansTextView) contentView.findViewById(R.id.choice_text_tv);
		this.isCheckChoiceView = (ImageView) contentView.findViewById(R.id.choice_check_iv);
	}

	/**
	 * Returns false so the touch still reaches click handling. Only ACTION_DOWN and ACTION_UP
	 * change the colour; other actions leave it as it is.
	 */
	@Override
	public boolean onTouch(final View view, final MotionEvent motionEvent) {
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			this.setTextColorOnTouchDown();
		} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
			this.setTextColorOnTouchUp();
		}
		return false;
	}

	/**
	 * GONE rather than INVISIBLE, so an unchecked row does not keep space for the check mark.
	 */
	public void setCheckView(boolean flag) {
		if (flag) {
			this.isCheckChoiceView.setVisibility(VISIBLE);
		} else {
			this.isCheckChoiceView.setVisibility(GONE);
		}
	}

	public void setTextColorOnTouchDown() {
		this.titleChoiceView.setTextColor(Color.WHITE);
	}

	public void setTextColorOnTouchUp() {
		this.titleChoiceView.setTextColor(Color.parseColor("#a6a9ac"));
	}

	public void setView(String valueItem, boolean flag) {
		this.titleChoiceView.setText(valueItem);
		this.setCheckView(flag);
	}
}

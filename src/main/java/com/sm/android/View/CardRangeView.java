/*
 * A range selector over a deck's cards: a RangeBar with one tick per card and two labels showing
 * the chosen bounds. setView resets to the full range and keeps leftIndex, rightIndex and the
 * 1-based labels in step as the thumbs move. The 0-based pair reaches the caller only when a touch
 * on the bar ends, so a drag produces a single callback.
 */
package com.sm.android.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.edmodo.rangebar.RangeBar;
import com.studymode.Memorizar.R;

public class CardRangeView extends RelativeLayout {
	private Context context;
	private OpenSansTextView leftIndexTv;
	private OpenSansTextView rightIndexTv;
	private RangeBar rangeBar;
	private int leftIndex;
	private int rightIndex;

	public CardRangeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public CardRangeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public CardRangeView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.view_card_range, this);
		leftIndexTv = (OpenSansTextView) view
				.findViewById(R.id.card_range_left_index_tv);
		rightIndexTv = (OpenSansTextView) view
				.findViewById(R.id.card_range_right_index_tv);
		rangeBar = (RangeBar) view.findViewById(R.id.rangebar);
	}

	/**
	 * For 20 cards the labels read 1 and 20, while the stored indices are 0 and 19.
	 */
	public void setView(int numberItems, final OnCardRangeListener listener) {
		leftIndexTv.setText(String.valueOf(1));
		rightIndexTv.setText(String.valueOf(numberItems));
		rangeBar.setTickCount(numberItems);
		// The bar starts on the whole range, so a tap without a move keeps it.
		leftIndex = 0;
		rightIndex = numberItems - 1;
		rangeBar
				.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
					@Override
					public void onIndexChangeListener(RangeBar rangeBar,
							int leftThumbIndex, int rightThumbIndex) {
						// Labels show index + 1, so thumbs at 0 and 4 read 1 and 5.
						leftIndexTv.setText(String.valueOf(leftThumbIndex + 1));
						rightIndexTv
								.setText(String.valueOf(rightThumbIndex + 1));
						leftIndex = leftThumbIndex;
						rightIndex = rightThumbIndex;

					}
				});

		// Returning false leaves the touch unconsumed, so the RangeBar still moves its thumbs.
		// Because this listener runs before the bar handles the same event, ACTION_UP reports the
		// indices stored by earlier moves.
		rangeBar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_UP) {
					listener.onIndexChange(leftIndex, rightIndex);
				}
				return false;
			}
		});
	}

	/**
	 * Both indices are 0-based and inclusive.
	 */
	public interface OnCardRangeListener {
		void onIndexChange(int leftIndex, int rightIndex);
	}
}

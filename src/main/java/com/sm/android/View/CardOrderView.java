/*
 * A grid cell that shows one card side as either text or an image. setView chooses in priority
 * order: valid text first, then a valid image URL loaded through PicUtils, otherwise a placeholder
 * string naming the front term or the back definition. In every case it toggles the two views so
 * exactly one of them is visible.
 */
package com.sm.android.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sm.android.Utils.PicUtils;
import com.sm.android.Utils.StrUtils;
import com.studymode.Memorizar.R;

public class CardOrderView extends FrameLayout {

	private OpenSansTextView cardText;
	private ImageView cardImage;
	private Context context;

	public CardOrderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public CardOrderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public CardOrderView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The layout is inflated into this view directly, and the cast requires
		// gridview_card_item_tv to be an OpenSansTextView.
		View view = inflater.inflate(R.layout.gridview_card_item_ui, this);
		cardText = (OpenSansTextView) view
				.findViewById(R.id.gridview_card_item_tv);
		cardImage = (ImageView) view
				.findViewById(R.id.gridview_card_item_image_view);
	}

	/**
	 * termVisible only matters when both text and imageUrl fail StrUtils.isValid. For example,
	 * with no usable text or URL and termVisible true, the cell shows common_front_term_str.
	 */
	public void setView(String text, String imageUrl, boolean termVisible) {
		if (StrUtils.isValid(text)) {
			cardText.setVisibility(VISIBLE);
			cardImage.setVisibility(GONE);
			cardText.setText(text);
		} else if (StrUtils.isValid(imageUrl)) {
			cardText.setVisibility(GONE);
			cardImage.setVisibility(VISIBLE);
			PicUtils.loadImageView(context, imageUrl, cardImage);
		} else {
			String placeholderText = termVisible ? context
					.getString(R.string.common_front_term_str) : context
					.getString(R.string.common_back_def_str);
			cardText.setVisibility(VISIBLE);
			cardImage.setVisibility(GONE);
			cardText.setText(placeholderText);
		}
	}
}

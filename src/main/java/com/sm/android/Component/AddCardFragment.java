/*
 * Builds the screen for adding a new card, where each tap only tells the host activity which card
 * field was touched. The host is captured as the listener in onAttach, and onCreateView inflates
 * the layout and wires one click handler per target. Each handler forwards a Card constant through
 * onAddCard. No card data is read or stored here.
 */
package com.sm.android.Component;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.sm.android.GsonWrapper.Card;
import com.sm.android.View.OpenSansTextView;
import com.studymode.Memorizar.R;

public class AddCardFragment extends Fragment {
	/**
	 * The host gets one int naming the touched field, taken from the Card side and image
	 * constants.
	 */
	public interface OnListener {
		public void onAddCard(int field);
	}

	/**
	 * Set in onAttach and dereferenced by every click handler, so a click before attach would
	 * fail.
	 */
	private OnListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement OnListener fails here at attach time, with a message
		// naming the activity.
		try {
			mListener = (OnListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_add_card, container, false);

		// The general add button sends FRONT_SIDE, the same value as tapping the front text.
		LinearLayout addCardBtn = (LinearLayout)view.findViewById(R.id.add_card_btn);
		addCardBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.onAddCard(Card.FRONT_SIDE);
			}
		});

		ImageView frontImgView = (ImageView)view.findViewById(R.id.front_iv);
		ImageView backImgView = (ImageView)view.findViewById(R.id.back_iv);
		ImageView hintImgView = (ImageView)view.findViewById(R.id.hint_iv);
		// All three previews start hidden, and nothing in this fragment shows them again.
		frontImgView.setVisibility(View.GONE);
		backImgView.setVisibility(View.GONE);
		hintImgView.setVisibility(View.GONE);

		// These views only act as tap targets; no text is read from or written to them here.
		OpenSansTextView frontEditText = (OpenSansTextView)view.findViewById(R.id.front_et);
		OpenSansTextView backEditText = (OpenSansTextView)view.findViewById(R.id.back_et);
		OpenSansTextView hintEditText = (OpenSansTextView)view.findViewById(R.id.hint_et);

		frontEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.onAddCard(Card.FRONT_SIDE);
			}
		});

		backEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.onAddCard(Card.BACK_SIDE);
			}
		});

		hintEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.onAddCard(Card.HINT_SIDE);
			}
		});

		// The image buttons send the *_IMAGE constants, so the host can tell an image request from
		// a text request for the same side.
		ImageView frontImageBtn = (ImageView)view.findViewById(R.id.front_image_btn);
		ImageView backImageBtn = (ImageView)view.findViewById(R.id.back_image_btn);
		ImageView hintImageBtn = (ImageView)view.findViewById(R.id.hint_image_btn);

		frontImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.onAddCard(Card.FRONT_IMAGE);
			}
		});

		backImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.onAddCard(Card.BACK_IMAGE);
			}
		});

		hintImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.onAddCard(Card.HINT_IMAGE);
			}
		});

		return view;
	}

}

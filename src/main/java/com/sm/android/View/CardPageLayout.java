/*
 * Hosts a two-sided flash card in a ViewFlipper and relays card events to an outer listener.
 * setView builds front and back CardView children, and the order it adds them in decides which
 * side shows first. Flips animate through AnimationFactory, and every animated flip is reported
 * through onFlipCard, whether it comes from a CardView callback or from handlePlayRequest. The
 * remaining CardView callbacks are forwarded one-to-one, and setOnListener must be called before
 * any flip or card event because the forwarding methods call onListener without a null check.
 */
package com.sm.android.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.sm.android.Anim.AnimationFactory;
import com.sm.android.Base.CardViewData;
import com.studymode.Memorizar.R;

public class CardPageLayout extends RelativeLayout implements
		CardView.OnListener {

	private Context context;
	private ViewFlipper viewFlipper;
	/**
	 * This stays null until setOnListener is called.
	 */
	private OnListener onListener;
	private View view;

	// callback interface
	public interface OnListener {
		void onFlipCard();

		void onCardHintShown(boolean shown);

		void onExpandCarViewClick(String imageUrl, String text);

		void onEditCardRequest();

		void onTtsReplayRequest(boolean isHintTts);
	}

	public CardPageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public CardPageLayout(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The layout is inflated without a parent, so its root layout_* attributes are not
		// applied; addView then attaches it with default parameters.
		view = inflater.inflate(R.layout.card_area_view, null);
		viewFlipper = (ViewFlipper) view
				.findViewById(R.id.memorize_view_flipper);
		addView(view);
	}

	public void setView(String frontText, String frontImageUrl,
			String backText, String backImageUrl, String frontSpeech,
			String backSpeech, boolean isTermFront) {
		// Both data objects carry both speech strings, so either side can replay either one, while
		// text and image stay specific to each side.
		CardViewData frontData = new CardViewData(frontText, frontImageUrl,
				frontSpeech, backSpeech), backData = new CardViewData(backText,
				backImageUrl, frontSpeech, backSpeech);

		CardView frontCardView = new CardView(context, frontData, this, true);
		CardView backCardView = new CardView(context, backData, this, false);

		// The flipper's child 0 is the side shown first: the front when isTermFront is true,
		// otherwise the back.
		if (isTermFront) {
			viewFlipper.addView(frontCardView);
			viewFlipper.addView(backCardView);
		} else {
			viewFlipper.addView(backCardView);
			viewFlipper.addView(frontCardView);
		}
	}

	@Override
	public void rotateCardViewTopBottom() {
		AnimationFactory.flipTransition(viewFlipper,
				AnimationFactory.FlipDirection.TOP_BOTTOM);
		onListener.onFlipCard();
	}

	@Override
	public void rotateCardViewBottomTop() {
		AnimationFactory.flipTransition(viewFlipper,
				AnimationFactory.FlipDirection.BOTTOM_TOP);
		onListener.onFlipCard();
	}

	@Override
	public void expandCardView(String imageUrl, String text) {
		onListener.onExpandCarViewClick(imageUrl, text);
	}

	@Override
	public void onEditCardRequest() {
		onListener.onEditCardRequest();
	}

	@Override
	public void onHintStateChanged(boolean show) {
		onListener.onCardHintShown(show);
	}

	@Override
	public void onTtsReplayRequest(boolean isHintTts) {
		onListener.onTtsReplayRequest(isHintTts);
	}

	/**
	 * Child 1 is whichever side was added second, so "flipped" means turned away from the starting
	 * side, not showing a fixed face.
	 */
	public boolean isCardFlipped() {
		return viewFlipper.getDisplayedChild() == 1;
	}

	/**
	 * Any ArithmeticException from instantFlip is only printed, and unlike the animated flips this
	 * path does not call onFlipCard.
	 */
	public void handleInstantFlip() {
		try {
			AnimationFactory.instantFlip(viewFlipper);
		} catch (ArithmeticException ae) {
			ae.printStackTrace();
		}
	}

	public void handlePlayRequest() {
		AnimationFactory.flipTransition(viewFlipper,
				AnimationFactory.FlipDirection.TOP_BOTTOM);
		onListener.onFlipCard();
	}

	public void setOnListener(OnListener onListener) {
		this.onListener = onListener;
	}

	/**
	 * The animations are cleared before the jump to child 0, so the reset shows no flip animation.
	 */
	public void resetState() {
		if (isCardFlipped()) {
			viewFlipper.setInAnimation(null);
			viewFlipper.setOutAnimation(null);
			viewFlipper.setDisplayedChild(0);
		}
	}

	public void handleInstantShowHint() {
		// The current child is cast and used without a null check, so setView must have run first;
		// showing and closing the hint both make the same animateHintCard call.
		CardView currentView = (CardView) viewFlipper.getCurrentView();
		currentView.animateHintCard();
	}

	public void handleInstantCloseHint() {
		CardView currentView = (CardView) viewFlipper.getCurrentView();
		currentView.animateHintCard();
	}

	public void setTtsBtnVisibility(boolean visible) {
		// Unlike the hint methods, this checks for a missing current child and then does nothing.
		CardView currentView = (CardView) viewFlipper.getCurrentView();
		if (currentView != null) {
			currentView.setTtsBtnVisibility(visible);
		}
	}

}

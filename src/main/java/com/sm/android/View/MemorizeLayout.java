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

import java.util.ArrayList;

/**
 * The card area of the study modes. The round's cards come as a list of views, two a card: index
 * 2p is the front of the card at round position p and 2p + 1 its back. The current card's two
 * sides sit in a ViewFlipper; every change of the side or card shown is reported as the new
 * index.
 */
public class MemorizeLayout extends RelativeLayout implements CardView.OnListener {

    public interface OnListener {
        void onExpandCarViewClick(String imageUrl, String text);

        void onEditCardRequest();

        void onTtsReplayRequest(boolean isHintTts);
    }

    public interface OnCardIndexListener {
        void onCardIndexChange(int index);

        void onCardHintShow(boolean shown);
    }

    private ViewFlipper viewFlipper;
    private ArrayList<CardViewData> cardViewDatas = new ArrayList<CardViewData>();
    private int currentIndex;
    private OnListener onZoomListener;
    private OnCardIndexListener onCardIndexListener;

    public MemorizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MemorizeLayout(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.card_area_view, null);
        viewFlipper = (ViewFlipper) view.findViewById(R.id.memorize_view_flipper);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnZoomListener(OnListener listener) {
        onZoomListener = listener;
    }

    public void setOnCardIndexListener(OnCardIndexListener listener) {
        onCardIndexListener = listener;
    }

    /** Shows the view at index, with the hint open when hintShown. */
    public void setView(ArrayList<CardViewData> cardViewDatas, int index, boolean hintShown) {
        this.cardViewDatas = cardViewDatas;
        showCard(index);
        if (hintShown && currentCardView() != null) {
            currentCardView().animateHintCard();
        }
    }

    /** Shows the card at the round position, on the side shown first. */
    public void setCardViewAtIndex(ArrayList<CardViewData> cardViewDatas, int position, boolean frontFirst) {
        this.cardViewDatas = cardViewDatas;
        showCard(2 * position + (frontFirst ? 0 : 1));
        notifyIndex();
    }

    public void nextCard(boolean frontFirst) {
        showCard(2 * (currentIndex / 2 + 1) + (frontFirst ? 0 : 1));
        notifyIndex();
    }

    /** Turns the card over at once. Without a card it throws ArithmeticException. */
    public void handleInstantFlip() {
        AnimationFactory.instantFlip(viewFlipper);
        currentIndex ^= 1;
        notifyIndex();
    }

    /** Turns the card over to its answer. */
    public void handleFlipForGiveUp() {
        rotateCardViewTopBottom();
    }

    public void setTtsBtnVisibility(boolean visible) {
        if (currentCardView() != null) {
            currentCardView().setTtsBtnVisibility(visible);
        }
    }

    private CardView currentCardView() {
        return (CardView) viewFlipper.getCurrentView();
    }

    /** Puts the two sides of the card of that view index in the flipper, the index's side shown. */
    private void showCard(int index) {
        viewFlipper.setInAnimation(null);
        viewFlipper.setOutAnimation(null);
        viewFlipper.removeAllViews();
        currentIndex = index;
        int front = index - index % 2;
        if (front + 1 < cardViewDatas.size()) {
            viewFlipper.addView(new CardView(getContext(), cardViewDatas.get(front), this, true));
            viewFlipper.addView(new CardView(getContext(), cardViewDatas.get(front + 1), this, false));
            viewFlipper.setDisplayedChild(index % 2);
        }
    }

    private void notifyIndex() {
        if (onCardIndexListener != null) {
            onCardIndexListener.onCardIndexChange(currentIndex);
        }
    }

    private void animatedFlip(AnimationFactory.FlipDirection direction) {
        if (viewFlipper.getChildCount() == 0) {
            return;
        }
        AnimationFactory.flipTransition(viewFlipper, direction);
        currentIndex ^= 1;
        notifyIndex();
    }

    @Override
    public void rotateCardViewBottomTop() {
        animatedFlip(AnimationFactory.FlipDirection.BOTTOM_TOP);
    }

    @Override
    public void rotateCardViewTopBottom() {
        animatedFlip(AnimationFactory.FlipDirection.TOP_BOTTOM);
    }

    @Override
    public void onHintStateChanged(boolean isChecked) {
        if (onCardIndexListener != null) {
            onCardIndexListener.onCardHintShow(isChecked);
        }
    }

    @Override
    public void expandCardView(String url, String text) {
        if (onZoomListener != null) {
            onZoomListener.onExpandCarViewClick(url, text);
        }
    }

    @Override
    public void onTtsReplayRequest(boolean isHintTts) {
        if (onZoomListener != null) {
            onZoomListener.onTtsReplayRequest(isHintTts);
        }
    }

    @Override
    public void onEditCardRequest() {
        if (onZoomListener != null) {
            onZoomListener.onEditCardRequest();
        }
    }
}

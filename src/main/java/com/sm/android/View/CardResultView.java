/*
 * Shows one card's answer side next to what the user typed. setView lays out the answer text
 * and/or image, puts the input in its own label, and wires the zoom button to pass the image URL,
 * answer text and input to the listener. Text and image share space through layout weights, and
 * after each size change a one-shot layout listener limits the answer to as many lines as its
 * height can hold.
 */
package com.sm.android.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sm.android.Base.CardViewData;
import com.sm.android.Utils.PicUtils;
import com.studymode.Memorizar.R;

public class CardResultView extends FrameLayout {
    private Context context;
    private CardTextView answerTextView;
    private OpenSansTextView inputTextView;
    private ImageView imageCardView;
    private ImageView zoomBtn;

    public CardResultView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public CardResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public CardResultView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_card_result, this);
        answerTextView = (CardTextView) view
                .findViewById(R.id.memorize_card_title);
        imageCardView = (ImageView) view
                .findViewById(R.id.memorize_card_image);
        inputTextView = (OpenSansTextView) view
                .findViewById(R.id.input_tv);
        zoomBtn = (ImageView) view.findViewById(R.id.view_card_result_zoom_btn);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ViewTreeObserver vto = answerTextView.getViewTreeObserver();
        if (vto != null) {
            // A new listener is added on every size change, and it removes itself after its first
            // layout pass so listeners do not pile up.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // fit as many lines as the laid-out height allows
                    final int maxLines = answerTextView.getHeight() / answerTextView.getLineHeight();
                    // Integer division drops any partial line: a height of 250 px with 60 px lines
                    // gives 4, and a height below one line gives 0.
                    answerTextView.setMaxLines(maxLines);
                    answerTextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
    }

    public void setView(CardViewData cardViewData, final String input, final OnListener listener) {
        // These values are final so the zoom handler captures them as they were at this call.
        final String imageUrl = cardViewData.getImageUrl(), text = cardViewData.getText();
        if (cardViewData.isHasImage() && cardViewData.isHasText()) {
            answerTextView.setVisibility(VISIBLE);
            answerTextView.setText(text);

            imageCardView.setVisibility(VISIBLE);
            PicUtils.loadImageView(context, imageUrl, imageCardView);
            // Height 0 with a weight means the height comes from the weight in a LinearLayout
            // parent. Text and image get 2 each and so split the space equally, and the same
            // params object is set on both views.
            LinearLayout.LayoutParams answerTextViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 2.0f);
            imageCardView.setLayoutParams(answerTextViewParams);
            answerTextView.setLayoutParams(answerTextViewParams);
        } else if (cardViewData.isHasImage() && !cardViewData.isHasText()) {
            answerTextView.setVisibility(GONE);

            imageCardView.setVisibility(VISIBLE);
            PicUtils.loadImageView(context, imageUrl, imageCardView);
            // An image alone gets weight 4, with the text view gone.
            LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 4.0f);
            imageCardView.setLayoutParams(imageViewLayoutParams);
        } else if (!cardViewData.isHasImage() && cardViewData.isHasText()) {
            answerTextView.setVisibility(VISIBLE);
            answerTextView.setText(text);

            imageCardView.setVisibility(GONE);
            // Text alone gets weight 4, with the image gone. When a card has neither text nor
            // image, no branch runs and both views keep whatever state they had before.
            LinearLayout.LayoutParams answerTextViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 4.0f);
            answerTextView.setLayoutParams(answerTextViewParams);
        }

        // The typed input is shown whichever branch ran above.
        inputTextView.setText(input);
        zoomBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.expandCardView(imageUrl, text, input);
            }
        });
    }

    public interface OnListener {
        void expandCardView(String imageUrl, String text, String inputStr);
    }
}

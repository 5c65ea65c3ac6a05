/*
 * Wraps a FlipView whose adapter shows a card's front and, when it has one, a hint page. Adapter
 * callbacks and vertical drags become calls on the parent layout, which must implement OnListener.
 * Opening the hint flips to page 1 and, when audio is off, starts a three-second timer that flips
 * back. A manual close, a flip request, a vertical drag, showing the TTS button or leaving the
 * window each cancels that timer. Hint toggling only acts on cards with exactly two pages.
 */
package com.sm.android.View;

import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.view.MotionEventCompat;

import com.sm.android.Adapter.CardViewAdapter;
import com.sm.android.Base.CardViewData;
import com.sm.android.Prefs.ModePrefs;
import com.studymode.Memorizar.R;

import se.emilsjolander.flipview.FlipView;

public class CardView extends FrameLayout {
    private OnListener onListener;
    private FlipView mFlipView;
    private CardViewAdapter mAdapter;
    private CountDownTimer countDownTimer;

    private float yInit;
    private int mTouchSlop;

    public interface OnListener {
        void onHintStateChanged(boolean isChecked);
        void rotateCardViewBottomTop();
        void rotateCardViewTopBottom();
        void expandCardView(String url, String text);
        void onTtsReplayRequest(boolean isHintTts);
        void onEditCardRequest();
    }

    /**
     * The parent is cast to OnListener, so passing a layout that does not implement it throws
     * ClassCastException.
     */
    public CardView(Context c, CardViewData data, RelativeLayout parent, boolean showHint) {
        super(c);
        initView(c, data, showHint);
        onListener = (OnListener) parent;
    }

    /**
     * Toggles between the card (page 0) and the hint (page 1) and reports the new state to the
     * parent. On API level 18 exactly, the flip jumps without animation; every other level
     * animates. Opening arms the auto-close timer and closing cancels it. A timer that fires while
     * the hint is open calls back here and closes it.
     */
    public void animateHintCard() {
        if (mFlipView.getPageCount() == 2) {
            if (mFlipView.getCurrentPage() == 0) {
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    mFlipView.flipTo(1);
                } else {
                    mFlipView.smoothFlipTo(1);
                }
                onListener.onHintStateChanged(true);
                autoCloseHint();
            } else {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    mFlipView.flipTo(0);
                } else {
                    mFlipView.smoothFlipTo(0);
                }
                onListener.onHintStateChanged(false);
            }
        }
    }

    /**
     * Unlike animateHintCard, this always targets page 0. It reports false to the parent even if
     * the hint was already closed, as long as the card has two pages.
     */
    public void handleInstantCloseHint() {
        if (countDownTimer != null)
            countDownTimer.cancel();
        if (mFlipView.getPageCount() == 2) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mFlipView.flipTo(0);
            } else {
                mFlipView.smoothFlipTo(0);
            }
            onListener.onHintStateChanged(false);
        }
    }

    /**
     * Runs only when the current audio is off. After 3000 ms it calls animateHintCard again, which
     * closes the hint opened just before; the 1000 ms ticks do nothing.
     */
    private void autoCloseHint() {
        if (ModePrefs.getInstance().isCurrentAudioOff()) {
            countDownTimer = new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }
                @Override
                public void onFinish() {
                    animateHintCard();
                }
            }.start();
        }
    }

    /**
     * Cancelling here stops a pending auto-close from flipping the view after the card has left
     * the window.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void initView(Context c, CardViewData data, boolean showHint) {
        View contentView = LayoutInflater.from(c).inflate(R.layout.view_card, null);
        mTouchSlop = ViewConfiguration.get(contentView.getContext()).getScaledTouchSlop();

        mFlipView = (FlipView) contentView.findViewById(R.id.flip_view);
        mAdapter = new CardViewAdapter(c, data, showHint);
        // Adapter events are forwarded to the parent. A flip request first closes any open hint
        // and cancels its timer, then asks the parent to rotate.
        mAdapter.setOnListener(new CardViewAdapter.OnListener() {
            @Override
            public void onFlipCard() {
                handleInstantCloseHint();
                onListener.rotateCardViewBottomTop();
            }

            @Override
            public void expandCardView() {
                // Page 0 expands the card's own image and text; any other page expands the hint's
                // image and hint text.
                if (mFlipView.getCurrentPage() == 0){
                    onListener.expandCardView(data.getImageUrl(), data.getText());
                } else {
                    onListener.expandCardView(data.getHintUrl(), data.getHint());
                }
            }

            @Override
            public void onTtsReplayRequest(boolean isHintTts) {
                onListener.onTtsReplayRequest(isHintTts);
            }

            @Override
            public void onEditCardRequest() {
                onListener.onEditCardRequest();
            }

            @Override
            public void onPageRequested() {
                animateHintCard();
            }
        });
        mFlipView.setAdapter(mAdapter);

        addView(contentView);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        mAdapter.setTextMaxLines();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                final float yDiff = yInit - ev.getY();
                if (Math.abs(yDiff) > mTouchSlop) {
                    // NOTE: steal the event once the vertical movement exceeds the touch slop
                    handleInstantCloseHint();
                    if (yDiff > 0) // up
                        onListener.rotateCardViewTopBottom();
                    else // down
                        onListener.rotateCardViewBottomTop();

                    return true;
                }

                break;

            case MotionEvent.ACTION_DOWN:
                yInit = ev.getY();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        return false;
    }

    /**
     * Static accessors that hand the private listener and flip view to callers holding a CardView.
     */
    public static OnListener getOnListener(CardView view) {
        return view.onListener;
    }

    public static FlipView getFlipView(CardView view) {
        return view.mFlipView;
    }

    /**
     * Showing the TTS button also cancels a pending auto-close, so the hint stays open; hiding it
     * leaves the timer running.
     */
    public void setTtsBtnVisibility(boolean isVisible) {
        if (mAdapter != null) {
            mAdapter.setTtsBtnVisibility(isVisible);
        }
        if (isVisible && countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}

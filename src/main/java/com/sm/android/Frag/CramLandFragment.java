/*
 * Runs a bucket-based cram session for the set whose id is stored under
 * SharedPrefs.CURRENT_STUDYING_SET_ID, showing one card at a time and moving each answered card
 * between the buckets held by a CramTable maze. onCreateView restores a StudyMode from JSON in
 * StudyPrefs and copies it into fields, then builds the round's card order and its front/back view
 * list, then wires the views. Answers go through handleRightAnswer or handleWrongAnswer, which
 * advance the shared progress counters until handleRightWrongResults closes the round. The integer
 * currentUImode selects which controls are visible, but a change to it only takes effect when
 * handleUI runs. onPause writes the fields back into the StudyMode and saves the order, bucket and
 * maze to StudyPrefs, while onStart and onStop create and release the MediaPlayer and TextToSpeech
 * used for audio.
 */
package com.sm.android.Frag;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sm.android.Base.CardViewData;
import com.sm.android.Base.StudyMode;
import com.sm.android.Component.FragmentHandler;
import com.sm.android.Data.CardData;
import com.sm.android.Data.DatabaseHandler;
import com.sm.android.Data.SetData;
import com.sm.android.Prefs.ModePrefs;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.StudyProcess.CramTable;
import com.sm.android.StudyProcess.ListUtil;
import com.sm.android.StudyProcess.StudyPrefs;
import com.sm.android.Utils.AudioLoader;
import com.sm.android.Utils.GaTracker;
import com.sm.android.Utils.StrUtils;
import com.sm.android.Utils.Utils;
import com.sm.android.View.CardResultView;
import com.sm.android.View.CramBarView;
import com.sm.android.View.MemorizeLayout;
import com.sm.android.View.OpenSansEditText;
import com.sm.android.View.OpenSansTextView;
import com.studymode.Memorizar.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The host activity must implement OnListener, which onAttach checks; round results, start-over,
 * light changes and edit requests leave the fragment through it.
 */
public class CramLandFragment extends Fragment {
    public interface OnListener {
        void onFinishCramMode();

        /**
         * Requested through handleFallBackForSafety after an index or arithmetic exception, so the
         * session restarts instead of continuing with indexes that do not match the data.
         */
        void onStartOverCramForSafety();
        void onStartOverRequest();

        void onLightOnRequest();
        void onLightOffRequest();

        /**
         * Called when a round ends without finishing the session: right count, wrong count (cards
         * in the round minus right), the bucket just studied, and the lowest bucket that still
         * holds cards.
         */
        void onHandleBucketResult(int numberOfRight, int numberOfWrong, int recentBucketNum, int nextBucketNum);

        void onEditCardRequest(String cardId);
    }

    /**
     * The flags from here to isStuffParenthesesCheck are read from and written back to the
     * StudyMode by setCurrentStatusWithStudyMode and setStudyModeWithCurrentStatus, so a new
     * persisted field needs both methods.
     */
    private boolean isShuffleOn;
    private boolean isDefaultOrder;
    /**
     * When true, the keyboard-height listener and the switch to mode 3 on reaching the answer side
     * are both skipped.
     */
    private boolean isMarkRightWrongType;
    private boolean isFrontFirst;
    private boolean isCaseCheck;
    private boolean isPunctuationCheck;
    private boolean isSpacesCheck;
    private boolean isStuffParenthesesCheck;
    /**
     * All cards of the set as the database returns them; the integers in currentCardOrder are
     * indexes into this list.
     */
    private List<CardData> setCardDatas;
    /**
     * Two entries per card in round order, front at 2k and back at 2k+1, so the k-th card of the
     * round sits at indexes 2k and 2k+1.
     */
    private ArrayList<CardViewData> cardViewDatas;
    /**
     * Set-list indexes of the cards in the current bucket, in display order;
     * progressViewCurrentPoint is a position in this list.
     */
    private List<Integer> currentCardOrder;
    private String currentTextInput = "";
    private String latestTextInput = "";
    /**
     * Per-card round status indexed by set-list index, not by round position; each answered card
     * is set to Utils.PLAY_N.
     */
    private List<Integer> currentRoundResult;
    private int currentBucketNum = 0;
    /**
     * 0 keeps the bucket's normal order, 1 shuffles and 2 alphabetizes, as applied in
     * setCurrentCardOrderWithMode.
     */
    private int cardOrderMode = 0;
    /**
     * handleUI reads this value: 1 shows the yes/no buttons, 2 the keyboard controls, 6 the text
     * input with bar and panel hidden, 3 the right/next buttons over the card, 4 the result view
     * in place of the card, 5 the give-up next button; 0 means unset and becomes 1 on start.
     */
    private int currentUImode = 0;
    /**
     * Index into cardViewDatas of the side on screen; an even value means the front (see
     * isFrontShown).
     */
    private int currentCardIndex;
    private boolean isCardHintShown;
    /**
     * Number of cards in the round, computed as cardViewDatas.size() / 2.
     */
    private int progressViewMaxPoint;
    private View rootView;
    private OpenSansEditText memorizeTextInput;
    private MemorizeLayout memorizeLayout;
    private CardResultView cardResultView;
    private CramBarView cramBarView;
    private LinearLayout rightNextCardLayout;
    private LinearLayout panelMenuLayout;
    private LinearLayout keyboardControlLayout;
    private LinearLayout yesNoLayout;
    private LinearLayout textInputLayout;
    private ImageView startOverBtn;
    private ImageView shuffleBtn;
    private ImageView audioBtn;
    private ImageView openKeyboardBtn;
    private ImageView giveUpBtn;
    private ImageView yesCheckIvBtn;
    private ImageView noCheckIvBtn;
    private ImageView clearBtn;
    private ImageView lightOffAudioBtn;
    private ImageView lightOnBtn;
    private ImageView lightOutBtn;
    private OpenSansTextView textInputGiveUpBtn;
    private OpenSansTextView iWasRightBtn;
    private OpenSansTextView nextCardBtn;
    private OpenSansTextView nextCardGiveUpBtn;
    private RelativeLayout cardAreaLayout;

    private InputMethodManager imm;
    private RelativeLayout relativeLayout;
    /**
     * Card-area margins that the global layout listener swaps when the keyboard opens or closes.
     */
    private RelativeLayout.LayoutParams paramsKeyboardOpen;
    private RelativeLayout.LayoutParams paramsKeyboardClose;

    private Gson gson;
    private OnListener mListener;

    private StudyMode cramMode;
    private CramTable cramTable;
    /**
     * Set by the start-over button so that the next onPause clears the mode progress instead of
     * saving it.
     */
    private boolean isStartOverRequest = false;
    /**
     * Once set, onPause stops saving, so a state that raised an index error is not written back.
     */
    private boolean isFallBackForSafety = false;
    /**
     * Cards answered right in this round; reported to the host when the round ends.
     */
    private int progressViewRightPoint = 0;
    /**
     * Position in currentCardOrder of the card being studied.
     */
    private int progressViewCurrentPoint = 0;
    private MediaPlayer mediaPlayer;
    private TextToSpeech textToSpeech;

    /**
     * Shows or hides the layout's TTS button according to CRAM_AUDIO_ON (default off) and plays
     * only when it is on; replays, index changes and hint toggles all come through here.
     */
    private void cacheAndPlay() {
        boolean isTtsOn = ModePrefs.getInstance().getBoolean(ModePrefs.CRAM_AUDIO_ON, false);
        memorizeLayout.setTtsBtnVisibility(isTtsOn);

        if (isTtsOn) {
            cacheAndPlayIfAudioOn();
        }
    }

    /**
     * Stops any playback, then picks the text, recorded audio URL and language the user should
     * hear and passes them to AudioLoader.playMediaOrTTS, then queues audio of the current card
     * and up to three following cards for caching.
     */
    private void cacheAndPlayIfAudioOn() {
        stopPlayingAudio();
        try {
            // Maps the round position to a set-list index; e.g. position 2 in the order [5, 0, 3]
            // gives card 3.
            int currentCardOrderRedirectId = currentCardOrder.get(progressViewCurrentPoint);
            String currentCardId = setCardDatas.get(currentCardOrderRedirectId).getCardKeyId();

            int cardStatus = DatabaseHandler.getInstance().getCardStatus(currentCardId);
            CardData cardData = DatabaseHandler.getInstance().getCardData(currentCardId);
            String text;
            String audioFront;
            // Priority: the hint when shown; in result mode 4 the answer side (back when the front
            // comes first, front otherwise); in any other mode the side currently on screen.
            if (isCardHintShown) {
                text = cardData.getHintStr();
                audioFront = cardData.getAudioHintUrl();
            } else if (currentUImode == 4) {
                if (isFrontFirst) {
                    text = cardData.getBackStr();
                    audioFront = cardData.getAudioBackUrl();
                } else {
                    text = cardData.getFrontStr();
                    audioFront = cardData.getAudioFrontUrl();
                }
            } else {
                text = isFrontShown() ? cardData.getFrontStr() : cardData.getBackStr();
                audioFront = isFrontShown() ? cardData.getAudioFrontUrl() : cardData.getAudioBackUrl();
            }

            // Language settings belong to the set rather than the card, so the current set is
            // loaded here.
            String cuurentSetId = SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_STUDYING_SET_ID, "");
            SetData setData = DatabaseHandler.getInstance().getSetData(cuurentSetId);
            String lang;
            if (isCardHintShown) {
                lang = setData.getLangHint();
            } else {
                // The language is that of the side spoken: in mode 4 the answer side.
                lang = (currentUImode == 4 ? !isFrontFirst : isFrontShown()) ? setData.getLangFront() : setData.getLangBack();
            }

            // getActivity() is dereferenced here; if it is null the NullPointerException is caught
            // below and no audio plays.
            AudioLoader.playMediaOrTTS(getActivity().getApplicationContext(),
                    mediaPlayer, textToSpeech, text, audioFront, lang, cardStatus);

            // The current card is added, with the extra true flag, only while its back is on
            // screen; then positions +1 to +3 are added if they exist, e.g. at position 4 of 6
            // only position 5 is added, since 6 and 7 fall past the end.
            ArrayList<String> cramFiles = new ArrayList<>();
            if (!isFrontShown()) {
                AudioLoader.addAudioUrl(cramFiles, currentCardId, true);
            }
            for (int i = 1; i < 4; i++) {
                try {
                    int targetIndex = progressViewCurrentPoint + i;
                    if (targetIndex < currentCardOrder.size()) {
                        int redirectId = currentCardOrder.get(targetIndex);
                        String cardId = setCardDatas.get(redirectId).getCardKeyId();
                        AudioLoader.addAudioUrl(cramFiles, cardId);
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
            AudioLoader.queue(getActivity(), cramFiles);

        } catch (IndexOutOfBoundsException e) {
            // Index or null failures only skip audio for this card; session state is left
            // untouched.
            e.printStackTrace();

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the cardViewDatas index of the current card's answer side: the back (2k+1) when the
     * front comes first, otherwise the front (2k), whichever side is on screen. E.g. front-first
     * with index 4 shown gives 5; back-first with index 5 shown gives 4.
     */
    private int getIndexForCompare() {
        int indexForCompare;
        if (isFrontFirst) {
            indexForCompare = isFrontShown() ? currentCardIndex + 1 : currentCardIndex;
        } else {
            indexForCompare = isFrontShown() ? currentCardIndex : currentCardIndex - 1;
        }

        return indexForCompare;
    }

    /**
     * Marks the session as broken so onPause skips saving, then asks the host to restart cram.
     */
    private void handleFallBackForSafety() {
        isFallBackForSafety = true;
        mListener.onStartOverCramForSafety();
    }

    /**
     * Records a right answer: marks the card's round status, moves it in the maze with true,
     * counts it, then either closes the round or moves to the next card and refreshes the bucket
     * bar.
     */
    private void handleRightAnswer() {
        GaTracker.sendEvent(R.string.cat_counts,
                R.string.action_card_studied,
                1);
        try {
            int currentCardOrderRedirectId = currentCardOrder.get(progressViewCurrentPoint);
            currentRoundResult.set(currentCardOrderRedirectId, Utils.PLAY_N);
            cramTable.moveCardToBucket(currentCardOrderRedirectId, currentBucketNum, true);
            // Last card of the round: with 5 cards, position 4 + 1 == 5 ends the round instead of
            // advancing.
            if (progressViewCurrentPoint + 1 == progressViewMaxPoint) {
                // The count is raised before handleRightWrongResults so that the final card is
                // included in the reported right total.
                progressViewRightPoint += 1;
                handleRightWrongResults();
            } else {
                progressViewRightPoint += 1;
                progressViewCurrentPoint = progressViewCurrentPoint + 1;
                memorizeLayout.nextCard(isFrontFirst);
                cramBarView.updateStatus(cramTable.getMaze());
            }
        } catch (IndexOutOfBoundsException e) {
            // A position outside currentCardOrder or a bad set index means order and maze
            // disagree, so the session restarts.
            handleFallBackForSafety();
        }
    }

    /**
     * Saves the maze, then ends the session once the sum at column index 4 equals the set's card
     * count; otherwise it reports the round and the lowest bucket that still holds cards.
     */
    private void handleRightWrongResults() {
        cramTable.persistMaze();
        if (cramTable.getMaze().getSumOfColByIndex(4) == setCardDatas.size()) {
            mListener.onFinishCramMode();
        } else {
            int nextBucketNum = cramTable.getMaze().getLowestBucketHasCards();
            // Wrong count is derived as cards minus rights; e.g. 7 cards with 5 right reports 2
            // wrong.
            mListener.onHandleBucketResult(
                    progressViewRightPoint,
                    progressViewMaxPoint - progressViewRightPoint,
                    currentBucketNum,
                    nextBucketNum);
        }
    }

    /**
     * Starts a fresh round on another bucket: stores the choice, resets the counters and the
     * starting side, reloads order and status from the maze, reapplies the order mode and rebuilds
     * the views. setCardViewDatas needs the reordered list, and progressViewMaxPoint needs the
     * rebuilt view list, so the steps run in this order.
     */
    private void handleSelectBucket(int bucketNum) {
        currentBucketNum = bucketNum;
        StudyPrefs.getInstance().setCramCurrentBucketNum(currentBucketNum);

        progressViewRightPoint = 0;
        progressViewCurrentPoint = 0;
        // Back-first rounds start on index 1 so the first card shows its back.
        currentCardIndex = isFrontFirst ? 0 : 1;
        currentCardOrder = cramTable.getMaze().getCurrentCardOrderInNormalOrderByIndex(currentBucketNum);
        currentRoundResult = cramTable.getBucketStatus(currentBucketNum);
        setCurrentCardOrderWithMode();
        setCardViewDatas();
        progressViewMaxPoint = cardViewDatas.size() / 2;
        memorizeLayout.setView(cardViewDatas, currentCardIndex, isCardHintShown);
    }

    /**
     * Checks a typed answer against the answer side using the case, punctuation, space and
     * parentheses flags. A match shows a toast and counts as right; a mismatch shows the
     * right/next buttons (mode 3) and, for non-empty input, the result view (mode 4) with the
     * typed text, then plays its audio.
     */
    private void handleTextInputResult(String text) {
        GaTracker.sendEvent(R.string.cat_counts,
                R.string.action_card_studied,
                1);
        // Stored so a saved mode 4 can be rebuilt from it after the fragment is recreated.
        latestTextInput = text;
        int indexForCompare = getIndexForCompare();

        if (StrUtils.areStringsEqual(
                text, cardViewDatas.get(indexForCompare).getText(),
                isCaseCheck, isPunctuationCheck, isSpacesCheck, isStuffParenthesesCheck)) {
            Toast toast = Toast.makeText(getActivity().getApplicationContext(),
                    getResources().getString(R.string.memorize_your_answer_correct_str),
                    Toast.LENGTH_SHORT);
            // The toast is shown centred horizontally, 300 pixels below the top.
            toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 300);
            toast.show();
            handleRightAnswer();
        } else {
            // Mode 3 is applied first and replaced by 4 only when text was typed, so an empty
            // answer gets the buttons without a result view.
            currentUImode = 3;
            handleUI();

            if (!text.isEmpty()) {
                currentUImode = 4;
                handleUI();
                cardResultView.setView(cardViewDatas.get(indexForCompare), text, new CardResultView.OnListener() {
                    @Override
                    public void expandCardView(String imageUrl, String text, String inputText) {
                        FragmentHandler
                                .getCardViewDialogFragment(imageUrl, text, inputText)
                                .show(getChildFragmentManager(), "CardViewDialogFragment");
                    }
                });

                // In mode 4 the audio uses the answer side (see cacheAndPlayIfAudioOn).
                cacheAndPlay();
            }
        }
    }

    /**
     * Sets the visibility of each control group for currentUImode; the panel menu follows
     * CRAM_LIGHT_ON (default on) in every mode except 6, where it is hidden. Other values,
     * including 0, leave the views as they are.
     */
    private void handleUI() {
        switch (currentUImode) {
            case 1:
                memorizeLayout.setVisibility(View.VISIBLE);
                cramBarView.setVisibility(View.VISIBLE);
                yesNoLayout.setVisibility(View.VISIBLE);
                cardResultView.setVisibility(View.GONE);
                textInputLayout.setVisibility(View.GONE);
                rightNextCardLayout.setVisibility(View.GONE);
                nextCardGiveUpBtn.setVisibility(View.GONE);

                if (ModePrefs.getInstance().getBoolean(ModePrefs.CRAM_LIGHT_ON, true)) {
                    panelMenuLayout.setVisibility(View.VISIBLE);
                } else {
                    panelMenuLayout.setVisibility(View.GONE);
                }
                keyboardControlLayout.setVisibility(View.GONE);
                lightOnBtn.setVisibility(View.VISIBLE);
                lightOffAudioBtn.setVisibility(View.VISIBLE);
                break;

            case 2:
                memorizeLayout.setVisibility(View.VISIBLE);
                cramBarView.setVisibility(View.VISIBLE);
                yesNoLayout.setVisibility(View.GONE);
                cardResultView.setVisibility(View.GONE);
                textInputLayout.setVisibility(View.GONE);
                rightNextCardLayout.setVisibility(View.GONE);
                nextCardGiveUpBtn.setVisibility(View.GONE);

                if (ModePrefs.getInstance().getBoolean(ModePrefs.CRAM_LIGHT_ON, true)) {
                    panelMenuLayout.setVisibility(View.VISIBLE);
                } else {
                    panelMenuLayout.setVisibility(View.GONE);
                }
                keyboardControlLayout.setVisibility(View.VISIBLE);
                lightOnBtn.setVisibility(View.VISIBLE);
                lightOffAudioBtn.setVisibility(View.VISIBLE);
                break;

            case 3:
                memorizeLayout.setVisibility(View.VISIBLE);
                cramBarView.setVisibility(View.VISIBLE);
                yesNoLayout.setVisibility(View.GONE);
                cardResultView.setVisibility(View.GONE);
                textInputLayout.setVisibility(View.GONE);
                rightNextCardLayout.setVisibility(View.VISIBLE);
                nextCardGiveUpBtn.setVisibility(View.GONE);

                if (ModePrefs.getInstance().getBoolean(ModePrefs.CRAM_LIGHT_ON, true)) {
                    panelMenuLayout.setVisibility(View.VISIBLE);
                } else {
                    panelMenuLayout.setVisibility(View.GONE);
                }
                keyboardControlLayout.setVisibility(View.GONE);
                lightOnBtn.setVisibility(View.VISIBLE);
                lightOffAudioBtn.setVisibility(View.VISIBLE);
                break;

            // With the keyboard open only the card and the text input remain visible.
            case 6:
                memorizeLayout.setVisibility(View.VISIBLE);
                cramBarView.setVisibility(View.GONE);
                yesNoLayout.setVisibility(View.GONE);
                cardResultView.setVisibility(View.GONE);
                textInputLayout.setVisibility(View.VISIBLE);
                rightNextCardLayout.setVisibility(View.GONE);
                nextCardGiveUpBtn.setVisibility(View.GONE);

                panelMenuLayout.setVisibility(View.GONE);
                keyboardControlLayout.setVisibility(View.GONE);
                lightOnBtn.setVisibility(View.GONE);
                lightOffAudioBtn.setVisibility(View.GONE);
                break;

            // Mode 4 hides the card layout and shows the result view in its place.
            case 4:
                memorizeLayout.setVisibility(View.GONE);
                cramBarView.setVisibility(View.VISIBLE);
                yesNoLayout.setVisibility(View.GONE);
                cardResultView.setVisibility(View.VISIBLE);
                textInputLayout.setVisibility(View.GONE);
                rightNextCardLayout.setVisibility(View.VISIBLE);
                nextCardGiveUpBtn.setVisibility(View.GONE);

                if (ModePrefs.getInstance().getBoolean(ModePrefs.CRAM_LIGHT_ON, true)) {
                    panelMenuLayout.setVisibility(View.VISIBLE);
                } else {
                    panelMenuLayout.setVisibility(View.GONE);
                }
                keyboardControlLayout.setVisibility(View.GONE);
                lightOnBtn.setVisibility(View.VISIBLE);
                lightOffAudioBtn.setVisibility(View.VISIBLE);
                break;

            case 5:
                memorizeLayout.setVisibility(View.VISIBLE);
                cramBarView.setVisibility(View.VISIBLE);
                yesNoLayout.setVisibility(View.GONE);
                cardResultView.setVisibility(View.GONE);
                textInputLayout.setVisibility(View.GONE);
                rightNextCardLayout.setVisibility(View.GONE);
                nextCardGiveUpBtn.setVisibility(View.VISIBLE);

                if (ModePrefs.getInstance().getBoolean(ModePrefs.CRAM_LIGHT_ON, true)) {
                    panelMenuLayout.setVisibility(View.VISIBLE);
                } else {
                    panelMenuLayout.setVisibility(View.GONE);
                }
                keyboardControlLayout.setVisibility(View.GONE);
                lightOnBtn.setVisibility(View.VISIBLE);
                lightOffAudioBtn.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * Same steps as handleRightAnswer, but moves the card with false and does not count a right
     * answer; the wrong total is derived later from max minus right.
     */
    private void handleWrongAnswer() {
        GaTracker.sendEvent(R.string.cat_counts,
                R.string.action_card_studied,
                1);
        try {
            int currentCardOrderRedirectId = currentCardOrder.get(progressViewCurrentPoint);
            currentRoundResult.set(currentCardOrderRedirectId, Utils.PLAY_N);
            cramTable.moveCardToBucket(currentCardOrderRedirectId, currentBucketNum, false);
            if (progressViewCurrentPoint + 1 == progressViewMaxPoint) {
                handleRightWrongResults();
            } else {
                progressViewCurrentPoint = progressViewCurrentPoint + 1;
                memorizeLayout.nextCard(isFrontFirst);
                cramBarView.updateStatus(cramTable.getMaze());
            }
        } catch (IndexOutOfBoundsException e) {
            handleFallBackForSafety();
        }
    }

    /**
     * Binds all views; it must run before setCurrentViewWithStatus, which attaches listeners to
     * them.
     */
    private void initView() {
        memorizeTextInput = (OpenSansEditText) rootView.findViewById(R.id.memorize_text_input);
        nextCardGiveUpBtn = (OpenSansTextView) rootView.findViewById(R.id.memorize_give_up_next_card_btn);
        memorizeLayout = (MemorizeLayout) rootView.findViewById(R.id.memorize_card_view_layout);
        relativeLayout = (RelativeLayout) rootView.findViewById(R.id.container);
        cardResultView = (CardResultView) rootView.findViewById(R.id.memorize_card_result_view_layout);
        cramBarView = (CramBarView) rootView.findViewById(R.id.memorize_card_view_cram_bar_view);
        rightNextCardLayout = (LinearLayout) rootView.findViewById(R.id.memorize_right_next_card_layout);
        yesNoLayout = (LinearLayout) rootView.findViewById(R.id.memorize_yes_no_layout);
        textInputLayout = (LinearLayout) rootView.findViewById(R.id.memorize_text_input_layout);
        yesCheckIvBtn = (ImageView) rootView.findViewById(R.id.memorize_yes_check_iv);
        noCheckIvBtn = (ImageView) rootView.findViewById(R.id.memorize_no_check_iv);
        clearBtn = (ImageView) rootView.findViewById(R.id.clear_text_btn);
        textInputGiveUpBtn = (OpenSansTextView) rootView.findViewById(R.id.text_input_give_up_btn);
        iWasRightBtn = (OpenSansTextView) rootView.findViewById(R.id.i_was_right_btn);
        nextCardBtn = (OpenSansTextView) rootView.findViewById(R.id.memorize_next_card_btn);
        startOverBtn = (ImageView) rootView.findViewById(R.id.view_control_panel_start_over_btn);
        shuffleBtn = (ImageView) rootView.findViewById(R.id.view_control_panel_shuffle_btn);
        audioBtn = (ImageView) rootView.findViewById(R.id.view_control_panel_atoz_btn);
        lightOffAudioBtn = (ImageView) rootView.findViewById(R.id.light_off_audio_btn);
        keyboardControlLayout = (LinearLayout) rootView.findViewById(R.id.memorize_keyboard_control_layout);
        panelMenuLayout = (LinearLayout) rootView.findViewById(R.id.panel_menu);
        openKeyboardBtn = (ImageView) rootView.findViewById(R.id.memorize_open_keyboard_iv);
        giveUpBtn = (ImageView) rootView.findViewById(R.id.memorize_give_up_iv);
        lightOutBtn = (ImageView) rootView.findViewById(R.id.view_control_panel_light_btn);
        lightOnBtn = (ImageView) rootView.findViewById(R.id.light_on_btn);
        cardAreaLayout = (RelativeLayout) rootView.findViewById(R.id.card_area_layout);

        // With the keyboard open the card area gets 20-pixel top and bottom margins.
        paramsKeyboardOpen = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        paramsKeyboardOpen.setMargins(0, 20, 0, 20);
        paramsKeyboardClose = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The dimension in pixels is divided by the density and used as a pixel margin; e.g. 48 px
        // at density 2.0 gives 24.
        int margin = (int) (getResources().getDimension(R.dimen.card_view_margin_bottom) / getResources().getDisplayMetrics().density);
        paramsKeyboardClose.setMargins(0, margin, 0, margin);
    }

    /**
     * Each card fills two slots, so even indexes are fronts: 6 is the front and 7 the back of the
     * fourth card.
     */
    private boolean isFrontShown() {
        return currentCardIndex % 2 == 0;
    }

    /**
     * Loads the set's cards and builds the round either from a new maze or from the saved order
     * and round result. setCurrentStatusWithStudyMode must run first, since this reads
     * isFrontFirst, cardOrderMode and the progress counters.
     */
    private void prepareDataForCramMode() {
        String currentSetId = SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_STUDYING_SET_ID, "");
        setCardDatas = DatabaseHandler.getInstance().getAllCardDataBySetId(currentSetId);
        cardViewDatas = new ArrayList<>();

        currentBucketNum = StudyPrefs.getInstance().getCramCurrentBucketNum();
        // No buckets yet: every card is placed in the buckets by initCramBuckets and the round
        // starts at bucket 0.
        if (cramTable.getMaze().isEmpty()) {
            cramTable.getMaze().initCramBuckets(setCardDatas.size());
            currentBucketNum = 0;
            currentCardOrder = cramTable.getMaze().getCurrentCardOrderInNormalOrderByIndex(currentBucketNum);
            currentRoundResult = cramTable.getBucketStatus(currentBucketNum);
            setCurrentCardOrderWithMode();
        } else {
            // Resume case: the saved order and status are used as stored, and the saved progress
            // is kept.
            currentCardOrder = cramTable.getCurrentCardOrder();
            currentRoundResult = cramTable.getCurrentRoundResult();
            // No saved status: the round is rebuilt from the bucket and progress restarts.
            if (currentRoundResult == null) {
                currentCardOrder = cramTable.getMaze().getCurrentCardOrderInNormalOrderByIndex(currentBucketNum);
                currentRoundResult = cramTable.getBucketStatus(currentBucketNum);
                setCurrentCardOrderWithMode();
                progressViewCurrentPoint = 0;
                progressViewRightPoint = 0;
                currentCardIndex = isFrontFirst ? 0 : 1;

            } else if (currentCardOrder == null) {
                // Status but no order: the order is derived from the status list and progress
                // restarts.
                currentCardOrder = ListUtil.getCurrentCardOrderFromRoundResult(currentRoundResult);
                setCurrentCardOrderWithMode();
                progressViewCurrentPoint = 0;
                progressViewRightPoint = 0;
                currentCardIndex = isFrontFirst ? 0 : 1;
            }
        }

        setCardViewDatas();
        progressViewMaxPoint = cardViewDatas.size() / 2;

        if (progressViewMaxPoint == 0) { // no cards left in this round
            // An empty round is reported at once with zero counts.
            handleRightWrongResults();
        }
    }

    /**
     * Persists the session. Fields go into cramMode first; a start-over clears its progress
     * instead of saving the order, bucket, round result and maze. The JSON of cramMode is stored
     * in both cases and is read back in onCreateView.
     */
    private void saveState(boolean isStartOverRequest) {
        // The typed text is captured so that mode 6 can restore it.
        currentTextInput = memorizeTextInput.getText().toString();
        setStudyModeWithCurrentStatus(cramMode);
        if (isStartOverRequest) {
            cramMode.clearModeProcess();
        } else {
            String currentSetId = SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_STUDYING_SET_ID, "");
            // Order and round result are keyed by set id; the bucket number is not.
            StudyPrefs.getInstance().setCramCardOrder(currentSetId, currentCardOrder);
            StudyPrefs.getInstance().setCramCurrentBucketNum(currentBucketNum);
            StudyPrefs.getInstance().setCramCurrentRoundResult(currentSetId, currentRoundResult);
            cramTable.persistMaze();
        }
        String modeData = gson.toJson(cramMode);
        StudyPrefs.getInstance().setCramModeData(modeData);
    }

    /**
     * Rebuilds the view list for every card in currentCardOrder, front then back; a bad index
     * triggers the fallback and the loop continues, leaving the list shorter.
     */
    private void setCardViewDatas() {
        cardViewDatas.clear();
        for (int id : currentCardOrder) {
            try {
                CardData cardData = setCardDatas.get(id);

                CardViewData cardViewData = new CardViewData(cardData.getFrontStr(), cardData.getImageFrontUrl(),
                        cardData.getHintStr(), cardData.getImageHintUrl(),
                        cardData.getAudioFrontUrl(), cardData.getAudioHintUrl());
                cardViewDatas.add(cardViewData);

                cardViewData = new CardViewData(cardData.getBackStr(), cardData.getImageBackUrl(),
                        cardData.getHintStr(), cardData.getImageHintUrl(),
                        cardData.getAudioBackUrl(), cardData.getAudioHintUrl());
                cardViewDatas.add(cardViewData);

            } catch (IndexOutOfBoundsException e) {
                handleFallBackForSafety();
            }
        }
    }

    /**
     * Rebuilds the view list for the first progressViewMaxPoint positions after the unanswered
     * part of the order was reordered, then positions the layout at the current card so answered
     * cards keep their slots.
     */
    private void setCardViewWithCurrentCardOrder() {
        cardViewDatas.clear();
        for (int i = 0; i < progressViewMaxPoint; i++) {
            try {
                CardData cardData = setCardDatas.get(currentCardOrder.get(i));
                CardViewData cardViewData = new CardViewData(cardData.getFrontStr(), cardData.getImageFrontUrl(),
                        cardData.getHintStr(), cardData.getImageHintUrl(),
                        cardData.getAudioFrontUrl(), cardData.getAudioHintUrl());
                cardViewDatas.add(cardViewData);
                cardViewData = new CardViewData(cardData.getBackStr(), cardData.getImageBackUrl(),
                        cardData.getHintStr(), cardData.getImageHintUrl(),
                        cardData.getAudioBackUrl(), cardData.getAudioHintUrl());
                cardViewDatas.add(cardViewData);
            } catch (IndexOutOfBoundsException e) {
                handleFallBackForSafety();
            }
        }
        memorizeLayout.setCardViewAtIndex(cardViewDatas, progressViewCurrentPoint, isFrontFirst);
    }

    /**
     * Applies cardOrderMode in place to the whole currentCardOrder when a round is built; the
     * turnOn methods below touch only the unanswered part.
     */
    private void setCurrentCardOrderWithMode() {
        switch (cardOrderMode) {
            case 1:
                // Seeded from nanoTime so each round gets a new order.
                Collections.shuffle(currentCardOrder, new Random(System.nanoTime()));
                break;

            case 2:
                ListUtil.getAlphabetizeOrder(currentCardOrder, setCardDatas, isFrontFirst);
                break;

            default:
                break;
        }
    }

    /**
     * Copies persisted settings and progress from the StudyMode into fields; it must stay the
     * mirror of setStudyModeWithCurrentStatus.
     */
    private void setCurrentStatusWithStudyMode(StudyMode studyMode) {
        isShuffleOn = studyMode.isShuffleOn();
        isDefaultOrder = studyMode.isDefaultOrder();
        isMarkRightWrongType = studyMode.isMarkRightWrong();
        isFrontFirst = studyMode.isFrontSideFirst();
        isCaseCheck = studyMode.isCaseCheck();
        isPunctuationCheck = studyMode.isPunctuationCheck();
        isSpacesCheck = studyMode.isSpacesCheck();
        isStuffParenthesesCheck = studyMode.isStuffParenthesesCheck();
        currentTextInput = studyMode.getTextInput();
        latestTextInput = studyMode.getLatestTextInput();
        currentUImode = studyMode.getCurrentUImode();
        cardOrderMode = studyMode.getCardOrderMode();
        currentCardIndex = studyMode.getCurrentCardIndex();
        isCardHintShown = studyMode.isCardHintShown();
        progressViewCurrentPoint = studyMode.getProgressViewCurrentPoint();
        progressViewRightPoint = studyMode.getProgressViewRightPoint();
    }

    /**
     * Flips the layout at once when the side on screen is not the question side: the back in
     * front-first sessions, the front in back-first ones. An ArithmeticException from the flip
     * triggers the fallback.
     */
    private void setCurrentViewDisplayType() {
        if (isFrontFirst) {
            if (!isFrontShown()) {
                try {
                    memorizeLayout.handleInstantFlip();
                } catch (ArithmeticException e) {
                    handleFallBackForSafety();
                }
            }
        } else {
            if (isFrontShown()) {
                try {
                    memorizeLayout.handleInstantFlip();
                } catch (ArithmeticException e) {
                    handleFallBackForSafety();
                }
            }
        }
    }

    /**
     * Applies the start-over and same-round flags, attaches the listeners, sets the initial icons
     * and restores the saved UI mode.
     */
    private void setCurrentViewWithStatus() {
        // After a start-over, back-first sessions begin on index 1; the flag is cleared either
        // way.
        if (ModePrefs.getInstance().getBoolean(ModePrefs.CRAM_START_OVER, false)) {
            if (! isFrontFirst) {
                currentCardIndex = 1;
            }
        }
        ModePrefs.getInstance().putBoolean(ModePrefs.CRAM_START_OVER, false);

        memorizeLayout.setOnZoomListener(new MemorizeLayout.OnListener() {
            @Override
            public void onExpandCarViewClick(String imageUrl, String text) {
                FragmentHandler
                        .getCardViewDialogFragment(imageUrl, text)
                        .show(getChildFragmentManager(), "CardViewDialogFragment");
            }

            @Override
            public void onTtsReplayRequest(boolean isHintTts) {
                cacheAndPlay();
            }

            @Override
            public void onEditCardRequest() {
                // Passes getCardId, not the getCardKeyId used for the database and audio lookups
                // above.
                int currentCardOrderRedirectId = currentCardOrder.get(progressViewCurrentPoint);
                CardData cardData = setCardDatas.get(currentCardOrderRedirectId);
                String cardId = cardData.getCardId();

                mListener.onEditCardRequest(cardId);
            }
        });

        memorizeLayout.setOnCardIndexListener(new MemorizeLayout.OnCardIndexListener() {
            @Override
            public void onCardIndexChange(int currentIndex) {
                // Keeps the layout's index so that isFrontShown and getIndexForCompare follow
                // swipes and flips.
                currentCardIndex = currentIndex;

                // when the answer side is shown during text input, hide the keyboard and show the right/next buttons
                if ((isFrontFirst && !isFrontShown() || (! isFrontFirst && isFrontShown()))
                        && ! isMarkRightWrongType
                        && (currentUImode == 2 || currentUImode == 6)) {
                    imm.hideSoftInputFromWindow(memorizeTextInput.getWindowToken(), 0);
                    currentUImode = 3;
                    handleUI();
                }
                // Audio follows every index change.
                cacheAndPlay();
            }

            @Override
            public void onCardHintShow(boolean isCardHintShown) {
                CramLandFragment.this.isCardHintShown = isCardHintShown;
                cacheAndPlay();
            }
        });

        memorizeLayout.setView(cardViewDatas, currentCardIndex, isCardHintShown);
        cramBarView.setView(currentBucketNum, cramTable.getMaze(), new CramBarView.OnListener() {
            @Override
            public void onListenBucketClicked(int bucketNum) {
                // Tapping the active bucket does nothing; any other bucket starts a new round.
                if (bucketNum != currentBucketNum) {
                    handleSelectBucket(bucketNum);
                }
            }
        });

        yesCheckIvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleRightAnswer();
            }
        });

        noCheckIvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleWrongAnswer();
            }
        });

        openKeyboardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forces the keyboard up; the global layout listener then switches mode 2 to 6.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                memorizeTextInput.requestFocus();
            }
        });

        giveUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Giving up reveals the answer and shows the give-up next button (mode 5), which
                // records the card as wrong.
                memorizeLayout.handleFlipForGiveUp();
                currentUImode = 5;
                handleUI();
            }
        });

        // Treats the keyboard as open when the container is more than a third of the root height
        // shorter than the root; e.g. root 1200 and container 700 give 500 > 400. Only mode 2
        // switches to 6 on opening; on closing the closed margins are applied in any mode and only
        // 6 returns to 2.
        relativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (! isMarkRightWrongType) {
                    int heightDiff = relativeLayout.getRootView().getHeight() -
                            relativeLayout.getHeight();
                    if (heightDiff > relativeLayout.getRootView().getHeight() / 3) { // if more than 33% of the screen, its probably a keyboard...
                        if (currentUImode == 2) {
                            currentUImode = 6;
                            handleUI();
                            cardAreaLayout.setLayoutParams(paramsKeyboardOpen);
                        }
                    } else {
                        cardAreaLayout.setLayoutParams(paramsKeyboardClose);
                        if (currentUImode == 6) {
                            currentUImode = 2;
                            handleUI();
                        }
                    }
                }
            }
        });

        memorizeTextInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Enter on key down submits the trimmed text and empties the field; returning true
                // consumes the key.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    imm.hideSoftInputFromWindow(memorizeTextInput.getWindowToken(), 0);
                    handleTextInputResult(memorizeTextInput.getText().toString().trim());
                    memorizeTextInput.setText("");
                    return true;
                }
                return false;
            }
        });

        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                memorizeTextInput.setText("");
            }
        });

        textInputGiveUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imm.hideSoftInputFromWindow(memorizeTextInput.getWindowToken(), 0);
                memorizeTextInput.setText("");
                memorizeLayout.handleFlipForGiveUp();
                currentUImode = 5;
                handleUI();
            }
        });

        // Mode 2 is set before handleRightAnswer, so typing resumes on the next card; if the round
        // ends, the host is told before handleUI runs.
        iWasRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentUImode = 2;
                handleRightAnswer();
                latestTextInput = "";
                handleUI();
            }
        });

        nextCardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentUImode = 2;
                handleWrongAnswer();
                latestTextInput = "";
                handleUI();
            }
        });

        // Same as nextCardBtn except that latestTextInput is left as it is.
        nextCardGiveUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentUImode = 2;
                handleWrongAnswer();
                handleUI();
            }
        });

        startOverBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GaTracker.sendEvent(R.string.cat_features,
                        R.string.action_start_over,
                        1);
                // The flag makes the coming onPause clear the progress rather than save it.
                isStartOverRequest = true;
                mListener.onStartOverRequest();
            }
        });

        shuffleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShuffleOn) {
                    turnOffShuffle();
                } else {
                    GaTracker.sendEvent(R.string.cat_settings,
                            R.string.action_shuffle,
                            1);
                    turnOnShuffle();
                }
            }
        });

        audioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ModePrefs.getInstance().getBoolean(ModePrefs.CRAM_AUDIO_ON, false)) {
                    turnAudioOff();
                } else {
                    GaTracker.sendEvent(R.string.cat_settings,
                            R.string.action_tts,
                            1);
                    turnAudioOn();
                }
            }
        });

        lightOffAudioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ModePrefs.getInstance().getBoolean(ModePrefs.CRAM_AUDIO_ON, false)) {
                    turnAudioOff();
                } else {
                    GaTracker.sendEvent(R.string.cat_settings,
                            R.string.action_tts,
                            1);
                    turnAudioOn();
                }
            }
        });

        lightOutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GaTracker.sendEvent(R.string.cat_settings,
                        R.string.action_lights_out,
                        1);
                setLightOff();
            }
        });

        lightOnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLightOn();
            }
        });

        // Icons reflect the restored shuffle and audio settings.
        if (isShuffleOn) {
            shuffleBtn.setImageResource(R.drawable.mzr_flashcard_icon_shuffle_on_2x_v01);
        } else {
            shuffleBtn.setImageResource(R.drawable.mzr_flashcard_icon_shuffle_2x_v01);
        }

        if (ModePrefs.getInstance().getBoolean(ModePrefs.CRAM_AUDIO_ON, false)) {
            audioBtn.setImageResource(R.drawable.mzr_flashcard_icon_audio_on_2x_v01);
            lightOffAudioBtn.setImageResource(R.drawable.mzr_flashcard_icon_audio_on_2x_v01);
        } else {
            audioBtn.setImageResource(R.drawable.mzr_flashcard_icon_audio_2x_v01);
            lightOffAudioBtn.setImageResource(R.drawable.mzr_flashcard_icon_audio_2x_v01);
        }

        // A saved 0 opens the session in mode 1; a saved 4 re-runs the answer check on the stored
        // text to rebuild the result view; mode 6 gets its typed text back.
        if (currentUImode == 0) {
            currentUImode = 1;
            handleUI();
        } else if (currentUImode == 4) {
            handleTextInputResult(cramMode.getLatestTextInput());
        } else {
            handleUI();
            if (currentUImode == 6) {
                memorizeTextInput.setText(cramMode.getTextInput());
            }
        }

        // Side correction runs only in modes 1 and 2 and only while CRAM_SAME_ROUND is false;
        // setting it true afterwards makes later rebuilds skip it.
        if (currentUImode == 1
                || currentUImode == 2) {

            if (!ModePrefs.getInstance().getBoolean(ModePrefs.CRAM_SAME_ROUND, false)) {
                setCurrentViewDisplayType();
            }
        }
        ModePrefs.getInstance().putBoolean(ModePrefs.CRAM_SAME_ROUND, true);
    }

    /**
     * Hides the panel, blackens the control backgrounds, stores CRAM_LIGHT_ON as false for
     * handleUI and onResume, and notifies the host.
     */
    private void setLightOff() {
        panelMenuLayout.setVisibility(View.GONE);
        yesCheckIvBtn.setBackgroundColor(Color.BLACK);
        noCheckIvBtn.setBackgroundColor(Color.BLACK);
        openKeyboardBtn.setBackgroundColor(Color.BLACK);
        giveUpBtn.setBackgroundColor(Color.BLACK);
        iWasRightBtn.setBackgroundColor(Color.BLACK);
        nextCardBtn.setBackgroundColor(Color.BLACK);
        nextCardGiveUpBtn.setBackgroundColor(Color.BLACK);

        ModePrefs.getInstance().putBoolean(ModePrefs.CRAM_LIGHT_ON, false);
        mListener.onLightOffRequest();
    }

    /**
     * Reverse of setLightOff, using the default cram colour.
     */
    private void setLightOn() {
        panelMenuLayout.setVisibility(View.VISIBLE);
        yesCheckIvBtn.setBackgroundColor(getResources().getColor(R.color.default_cram_color));
        noCheckIvBtn.setBackgroundColor(getResources().getColor(R.color.default_cram_color));
        openKeyboardBtn.setBackgroundColor(getResources().getColor(R.color.default_cram_color));
        giveUpBtn.setBackgroundColor(getResources().getColor(R.color.default_cram_color));
        iWasRightBtn.setBackgroundColor(getResources().getColor(R.color.default_cram_color));
        nextCardBtn.setBackgroundColor(getResources().getColor(R.color.default_cram_color));
        nextCardGiveUpBtn.setBackgroundColor(getResources().getColor(R.color.default_cram_color));

        ModePrefs.getInstance().putBoolean(ModePrefs.CRAM_LIGHT_ON, true);
        mListener.onLightOnRequest();
    }

    /**
     * Writes the fields into the StudyMode for saveState; mirror of setCurrentStatusWithStudyMode.
     */
    private void setStudyModeWithCurrentStatus(StudyMode studyMode) {
        studyMode.setShuffleOn(isShuffleOn);
        studyMode.setDefaultOrder(isDefaultOrder);
        studyMode.setMarkRightWrong(isMarkRightWrongType);
        studyMode.setFrontSideFirst(isFrontFirst);
        studyMode.setCaseCheck(isCaseCheck);
        studyMode.setPunctuationCheck(isPunctuationCheck);
        studyMode.setSpacesCheck(isSpacesCheck);
        studyMode.setStuffParenthesesCheck(isStuffParenthesesCheck);
        studyMode.setTextInput(currentTextInput);
        studyMode.setLatestTextInput(latestTextInput);
        studyMode.setCurrentUImode(currentUImode);
        studyMode.setCardOrderMode(cardOrderMode);
        studyMode.setCurrentCardIndex(currentCardIndex);
        studyMode.setCardHintShown(isCardHintShown);
        studyMode.setProgressViewCurrentPoint(progressViewCurrentPoint);
        studyMode.setProgressViewRightPoint(progressViewRightPoint);
    }

    /**
     * The null checks matter because onStop releases both players and sets them to null.
     */
    private void stopPlayingAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
    }

    /**
     * Stores the preference, updates both audio icons, stops playback and hides the layout's TTS
     * button.
     */
    private void turnAudioOff() {
        ModePrefs.getInstance().putBoolean(ModePrefs.CRAM_AUDIO_ON, false);
        audioBtn.setImageResource(R.drawable.mzr_flashcard_icon_audio_2x_v01);
        lightOffAudioBtn.setImageResource(R.drawable.mzr_flashcard_icon_audio_2x_v01);
        stopPlayingAudio();
        memorizeLayout.setTtsBtnVisibility(false);
    }

    /**
     * cacheAndPlay reads the preference just written, so audio starts on the current card.
     */
    private void turnAudioOn() {
        ModePrefs.getInstance().putBoolean(ModePrefs.CRAM_AUDIO_ON, true);
        audioBtn.setImageResource(R.drawable.mzr_flashcard_icon_audio_on_2x_v01);
        lightOffAudioBtn.setImageResource(R.drawable.mzr_flashcard_icon_audio_on_2x_v01);
        cacheAndPlay();
    }

    /**
     * Falls back to normal order or to A to Z, depending on isDefaultOrder.
     */
    private void turnOffShuffle() {
        isShuffleOn = false;
        shuffleBtn.setImageResource(R.drawable.mzr_flashcard_icon_shuffle_2x_v01);
        if (isDefaultOrder) {
            turnOnDefaultOrder();
        } else {
            turnOnAtoZ();
        }
    }

    /**
     * Alphabetizes only the positions from progressViewCurrentPoint up to progressViewMaxPoint,
     * then rebuilds the views.
     */
    private void turnOnAtoZ() {
        cardOrderMode = 2;
        ListUtil.getAlphabetizeOrder(currentCardOrder,
                progressViewCurrentPoint,
                progressViewMaxPoint,
                cardViewDatas,
                isFrontFirst);
        setCardViewWithCurrentCardOrder();
    }

    private void turnOnDefaultOrder() {
        cardOrderMode = 0;
        // Sorts the unanswered part by ascending set index; e.g. [3, 8, 1, 5] at position 1
        // becomes [3, 1, 5, 8].
        Collections.sort(currentCardOrder.subList(progressViewCurrentPoint, progressViewMaxPoint));
        setCardViewWithCurrentCardOrder();
    }

    private void turnOnShuffle() {
        isShuffleOn = true;
        cardOrderMode = 1;
        shuffleBtn.setImageResource(R.drawable.mzr_flashcard_icon_shuffle_on_2x_v01);
        // Only the unanswered part is shuffled, so answered cards keep their positions.
        Collections.shuffle(currentCardOrder.subList(progressViewCurrentPoint, progressViewMaxPoint));
        setCardViewWithCurrentCardOrder();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mListener = (OnListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnListener");
        }
    }

    /**
     * Order matters: views are bound, the StudyMode is read (a new one if no JSON is stored), the
     * CramTable is opened for the current set, fields are copied, the round is built, and only
     * then are listeners and UI applied.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        gson = new GsonBuilder().create();
        ModePrefs.getInstance().putCurrentFragOfCram(CramWrapperFragment.FRAGMENT_CRAM);

        this.rootView = inflater.inflate(R.layout.fragment_cram_land, container, false);
        initView();
        String modeData = StudyPrefs.getInstance().getCramModeData();
        cramMode = gson.fromJson(modeData, StudyMode.class);
        if (cramMode == null) {
            cramMode = new StudyMode();
        }
        cramTable = new CramTable(SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_STUDYING_SET_ID, ""), false);
        setCurrentStatusWithStudyMode(cramMode);
        prepareDataForCramMode();
        setCurrentViewWithStatus();

        GaTracker.sendScreenView(R.string.screen_cram_mode);
        GaTracker.sendSettingsEvent(isShuffleOn, isDefaultOrder, isMarkRightWrongType, isFrontFirst);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // After a fallback nothing is saved; otherwise the state is saved, or cleared if a
        // start-over was requested.
        if (! isFallBackForSafety) {
            saveState(isStartOverRequest);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the stored light setting, which also notifies the host on every resume.
        if (ModePrefs.getInstance().getBoolean(ModePrefs.CRAM_LIGHT_ON, true)) {
            setLightOn();
        } else {
            setLightOff();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fresh players are made on each start because onStop releases them; once TTS initialises
        // without error and nothing is playing, the current card is spoken if audio is on.
        mediaPlayer = new MediaPlayer();
        textToSpeech = new TextToSpeech(getActivity().getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                        cacheAndPlay();
                    }
                }
            }
        });
    }

    @Override
    public void onStop() {
        // Stops and shuts down TTS and releases the player, setting both to null so later audio
        // calls skip them.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onStop();
    }
}

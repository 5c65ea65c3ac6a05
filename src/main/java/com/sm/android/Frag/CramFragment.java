/*
 * Runs the cram study screen for the current set: cards sit in buckets kept by a CramTable, and
 * each round studies one bucket's cards in default, shuffled or alphabetized order. onCreateView
 * restores a StudyMode saved as JSON, builds the round's card order and a view list with two
 * entries per card, then wires every control. Answers arrive through the yes/no buttons or
 * handleTextInputResult and go to handleRightAnswer or handleWrongAnswer, which move the card
 * between buckets and, at the round's end, report to the hosting activity through OnListener. The
 * integer currentUImode picks which controls handleUI shows. onPause writes the live fields back
 * to the StudyMode and preferences, while onStart and onStop own the MediaPlayer and TextToSpeech
 * used for card audio.
 */
package com.sm.android.Frag;

import android.animation.Animator;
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
import com.sm.android.Prefs.SysPrefs;
import com.sm.android.StudyProcess.CramTable;
import com.sm.android.StudyProcess.ListUtil;
import com.sm.android.StudyProcess.StudyPrefs;
import com.sm.android.Utils.AppLog;
import com.sm.android.Utils.AudioLoader;
import com.sm.android.Utils.GaTracker;
import com.sm.android.Utils.StrUtils;
import com.sm.android.Utils.Utils;
import com.sm.android.View.CardResultView;
import com.sm.android.View.ChoiceView;
import com.sm.android.View.CramBarView;
import com.sm.android.View.MemorizeLayout;
import com.sm.android.View.OpenSansEditText;
import com.sm.android.View.OpenSansTextView;
import com.sm.android.View.SlidingUpPanelLayout;
import com.sm.android.View.SwitchView;
import com.sm.android.View.TipTextView;
import com.studymode.Memorizar.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The three sliding-panel switches report back to this class through onClick, each with the switch
 * ID it was given in setSlidingMenuViewListener.
 */
public class CramFragment extends Fragment implements SwitchView.OnClickListener{

    /**
     * True when the front is the question and the back is the answer. It decides which of a card's
     * two view entries shows first and which one a typed answer is compared with.
     */
    private boolean isFrontFirst;
    /**
     * Comparison options passed to StrUtils.areStringsEqual for typed answers. Each is toggled by
     * its own choice view in the sliding panel and saved in the StudyMode.
     */
    private boolean isCaseCheck, isPunctuationCheck, isSpacesCheck, isStuffParenthesesCheck;

    private View rootView;

    /**
     * Position within currentCardOrder of the card being studied. It restarts at 0 for each round.
     */
    private int progressViewCurrentPoint = 0;
    /**
     * Number of cards in the current round. It is always set to half of cardViewDatas.size(),
     * because each card adds a front entry and a back entry.
     */
    private int progressViewMaxPoint;
    /**
     * Cards answered right this round. The wrong count reported at the round's end is
     * progressViewMaxPoint minus this value.
     */
    private int progressViewRightPoint = 0;

    /**
     * View data for the round. For the card at order position p, index 2p holds its front and
     * index 2p+1 its back.
     */
    private ArrayList<CardViewData> cardViewDatas;

    private InputMethodManager imm;

    private RelativeLayout panel, tempLayout;
    private SlidingUpPanelLayout slidingUpPanelLayout;

    private SwitchView cardOrderSwitchView;
    private SwitchView studyTypeSwitchView;
    private SwitchView displayTypeSwitchView;

    private OpenSansTextView memorizeNoteTv, textInputGiveUpBtn, iWasRightBtn, nextCardBtn, nextCardGiveUpBtn;

    private ChoiceView caseChoiceView, punctuationChoiceView, spacesChoiceView, stuffParenthesesChoiceView;

    private ImageView startOverBtn, shuffleBtn, audioBtn, lightOffAudioBtn, lightOffBtn, yesCheckIvBtn, noCheckIvBtn, clearBtn, lightOnBtn;

    private MediaPlayer mediaPlayer;

    private TextToSpeech textToSpeech;

    private TipTextView firstTipTv, thirdTipTv;

    private LinearLayout linearLayout, yesNoLayout, textInputLayout, rightNextCardLayout;

    private OnListener mListener;

    private OpenSansEditText memorizeTextInput;

    /**
     * Text left in the answer field when state was saved. In UI mode 6 it is put back into the
     * field.
     */
    private String currentTextInput = "";
    /**
     * The last answer submitted. It is kept so the UI mode 4 result view can be rebuilt after the
     * view is recreated, and it is cleared when the user moves to the next card.
     */
    private String latestTextInput = "";

    private MemorizeLayout memorizeLayout;

    private CardResultView cardResultView;

    private CramBarView cramBarView;

    /**
     * Bucket whose cards make up the current round. It is also stored in StudyPrefs so it survives
     * recreation.
     */
    private int currentBucketNum = 0;

    private boolean isShuffleOn;
    private boolean isDefaultOrder;
    private boolean isMarkRightWrongType;
    /**
     * Set by the start-over button so that onPause clears the saved progress instead of storing
     * it.
     */
    private boolean isStartOverRequest = false;
    /**
     * Set once an index or flip check fails. From then on onPause skips saving, so the state that
     * hit the failure is not written back.
     */
    private boolean isFallBackForSafety = false;

    /**
     * Order rule for a round: 0 is default order, 1 shuffled, 2 alphabetized.
     * setCurrentCardOrderWithMode reads it whenever a round's order is built.
     */
    private int cardOrderMode = 0;
    /**
     * Selects the controls handleUI shows: 1 the mark right/wrong buttons, 2 and 6 text input, 3
     * the next-card buttons under the card, 4 the result view for a wrong typed answer, 5 the
     * give-up next-card button. A value of 0 means no mode has been chosen yet.
     */
    private int currentUImode = 0;


    /**
     * Index into cardViewDatas of the side on screen. Even values are front sides and odd values
     * are back sides.
     */
    private int currentCardIndex;
    private boolean isCardHintShown;

    /**
     * currentCardOrder lists indexes into setCardDatas in study order for this round.
     * currentRoundResult is indexed by that same set index, and each card's entry is marked
     * Utils.PLAY_N once it is answered.
     */
    private List<Integer> currentCardOrder, currentRoundResult;

    /**
     * All cards of the set being studied, loaded from the database. Its size is the count the maze
     * must reach before cram mode finishes.
     */
    private List<CardData> setCardDatas;

    private Gson gson;

    /**
     * Saved settings and progress, read from and written to StudyPrefs as JSON.
     */
    private StudyMode cramMode;

    /**
     * Bucket table for the set. Its maze tells which cards are in which bucket.
     */
    private CramTable cramTable;

    /**
     * Reads the audio preference on every call, so the replay button's visibility always follows
     * it. Audio is fetched and played only when the preference is on.
     */
    private void cacheAndPlay() {
        boolean isCramAudioOn = ModePrefs.getInstance().getBoolean(ModePrefs.CRAM_AUDIO_ON, false);
        memorizeLayout.setTtsBtnVisibility(isCramAudioOn);
        if(isCramAudioOn) {
            cacheAndPlayIfAudioOn();
        }
    }

    private void cacheAndPlayIfAudioOn() {
        // Stops what the previous card was playing so that two clips never overlap.
        stopPlayingAudio();
        try {
            // Maps the round position to a set index. For example, position 2 in the order [4,1,7]
            // gives card 7.
            int card_order_index = currentCardOrder.get(progressViewCurrentPoint);
            String card_key_id = setCardDatas.get(card_order_index).getCardKeyId();
            int card_status = DatabaseHandler.getInstance().getCardStatus(card_key_id);
            CardData card_data = DatabaseHandler.getInstance().getCardData(card_key_id);
            String audioUrl;
            String text;
            // While the hint is open, hint audio and hint text take priority over both sides.
            if(isCardHintShown) {
                audioUrl = card_data.getAudioHintUrl();
                text = card_data.getHintStr();
            }
            else if(currentUImode == 4) {
                if(isFrontFirst) {
                    audioUrl = card_data.getAudioBackUrl();
                    text = card_data.getBackStr();
                }
                else {
                    audioUrl = card_data.getAudioFrontUrl();
                    text = card_data.getFrontStr();
                }
            }
            else {
                // Otherwise the side actually on screen is spoken, chosen by the parity of
                // currentCardIndex.
                if(isFrontShown()) {
                    audioUrl = card_data.getAudioFrontUrl();
                    text = card_data.getFrontStr();
                }
                else {
                    audioUrl = card_data.getAudioBackUrl();
                    text = card_data.getBackStr();
                }
            }
            String set_id = SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_STUDYING_SET_ID, "");
            SetData set_data = DatabaseHandler.getInstance().getSetData(set_id);
            String yahooApiLang;
            // The hint has its own language on the set, separate from the two side languages.
            if(isCardHintShown) yahooApiLang = set_data.getLangHint();
            else {
                // The language is that of the side spoken: in mode 4 the answer side.
                if (currentUImode == 4 ? !isFrontFirst : isFrontShown()) yahooApiLang = set_data.getLangFront();
                else yahooApiLang = set_data.getLangBack();
            }
            // AudioLoader receives both the stored audio URL and the text plus its language, along
            // with the card status.
            AudioLoader.playMediaOrTTS(getActivity().getApplicationContext(), mediaPlayer, textToSpeech, text, audioUrl, yahooApiLang, card_status);
            // Builds a prefetch list. It holds the current card's audio (with the extra flag) once
            // its back is up, then the next three cards in the order.
            ArrayList<String> urllist = new ArrayList<>();
            if(!isFrontShown()) AudioLoader.addAudioUrl(urllist, card_key_id, true);
            for(int c = 1; c < 4; ++c) {
                try {
                    // For example, at position 5 of a 7-card order, only c=1 (position 6) passes
                    // the size check; positions 7 and 8 are skipped.
                    int card_index = progressViewCurrentPoint + c;
                    if(card_index < currentCardOrder.size()) {
                        card_key_id = setCardDatas.get(currentCardOrder.get(card_index)).getCardKeyId();
                        AudioLoader.addAudioUrl(urllist, card_key_id);
                    }
                }
                catch(IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }

            AudioLoader.queue(getActivity(), urllist);
        }
        catch(IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        catch(NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each card fills an even/odd pair in cardViewDatas, so an even index is a front side.
     */
    private boolean isFrontShown() {
        return currentCardIndex % 2 == 0;
    }

    /**
     * Returns the cardViewDatas index of the answer side for the card on screen. Front first:
     * index 4 (front) gives 5, and index 5 gives 5. Back first: index 5 (back) gives 4, and index
     * 4 gives 4.
     */
    private int getIndexForCompare() {
        return isFrontFirst ? isFrontShown() ? currentCardIndex + 1 : currentCardIndex : isFrontShown() ? currentCardIndex : currentCardIndex - 1;
    }

    /**
     * Called on every card index change, but acts only while the first tip is still pending. It
     * records the tip as seen, hides it, and fades the third tip in from fully transparent.
     */
    private void handleDismissFirstTip() {
        if(SysPrefs.getInstance().getBoolean(SysPrefs.IS_FIRST_TIP_SHOW, true)) {
            SysPrefs.getInstance().putBoolean(SysPrefs.IS_FIRST_TIP_SHOW, false);
            firstTipTv.setVisibility(View.GONE);
            thirdTipTv.setAlpha(0.0f);
            thirdTipTv.setVisibility(View.VISIBLE);
            thirdTipTv.animate().alpha(1.0f).start();
        }
    }

    /**
     * Marks the session so onPause will not save it, then asks the activity to restart cram mode.
     */
    private void handleFallBackForSafety() {
        isFallBackForSafety = true;
        mListener.onStartOverCramForSafety();
    }

    /**
     * With isInitial true, the panel follows the light preference (INVISIBLE rather than GONE when
     * the lights are off). With false it is removed from layout entirely, which is used while the
     * keyboard is up.
     */
    private void handlePanelVisibility(boolean isInitial) {
        if(isInitial) {
            if (ModePrefs.getInstance().getBoolean(ModePrefs.CRAM_LIGHT_ON, true)) {
                slidingUpPanelLayout.setVisibility(View.VISIBLE);
            } else {
                slidingUpPanelLayout.setVisibility(View.INVISIBLE);
            }
        }
        else {
            slidingUpPanelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Records a right answer for the card at progressViewCurrentPoint, then either ends the round
     * or advances to the next card.
     */
    private void handleRightAnswer() {
        GaTracker.sendEvent(R.string.cat_counts, R.string.action_card_studied, 1);
        try {
            int card_order_index = currentCardOrder.get(progressViewCurrentPoint);
            // card_order_index is a set index, so the round result and the bucket move address the
            // card itself rather than its position in the round.
            currentRoundResult.set(card_order_index, Utils.PLAY_N);
            cramTable.moveCardToBucket(card_order_index, currentBucketNum, true);
            // The last card still counts toward the right total before results are reported. For
            // example, with 5 cards, position 4 gives 4+1 == 5, so the round ends.
            if (progressViewCurrentPoint + 1 == progressViewMaxPoint) {
                ++progressViewRightPoint;
                handleRightWrongResults();
            } else {
                ++progressViewRightPoint;
                ++progressViewCurrentPoint;
                memorizeLayout.nextCard(isFrontFirst);
                // The bar is redrawn from the maze after every move, so it shows the card's new
                // bucket.
                cramBarView.updateStatus(cramTable.getMaze());
            }
        }
        catch(IndexOutOfBoundsException e) {
            handleFallBackForSafety();
        }
    }

    /**
     * Ends a round. It saves the maze, then finishes cram mode when column 4 of the maze counts
     * every card in the set; otherwise it reports the round to the activity.
     */
    private void handleRightWrongResults() {
        cramTable.persistMaze();
        if(cramTable.getMaze().getSumOfColByIndex(4) == setCardDatas.size()) {
            mListener.onFinishCramMode();
        }
        else {
            // For example, after 8 cards with 6 right, the listener gets 6 right, 2 wrong, the
            // current bucket and the lowest bucket that still holds cards.
            int next_bucket_num = cramTable.getMaze().getLowestBucketHasCards();
            AppLog.dJob("Next Bucket " + next_bucket_num);
            mListener.onHandleBucketResult(progressViewRightPoint, (progressViewMaxPoint - progressViewRightPoint), currentBucketNum, next_bucket_num);
        }
    }

    /**
     * Starts a new round on the bucket tapped in the bar. Counters and the card index are reset
     * first. The order mode is applied before the view list is built so the views follow it, and
     * progressViewMaxPoint is derived from that list.
     */
    private void handleSelectBucket(int newBucketNum) {
        currentBucketNum = newBucketNum;
        StudyPrefs.getInstance().setCramCurrentBucketNum(currentBucketNum);
        progressViewRightPoint = 0;
        progressViewCurrentPoint = 0;
        // Index 0 is the first card's front and 1 its back, matching the chosen first side.
        currentCardIndex = isFrontFirst ? 0 : 1;
        currentCardOrder = cramTable.getMaze().getCurrentCardOrderInNormalOrderByIndex(currentBucketNum);
        currentRoundResult = cramTable.getBucketStatus(currentBucketNum);
        setCurrentCardOrderWithMode();
        setCardViewDatas();
        progressViewMaxPoint = cardViewDatas.size() / 2;
        memorizeLayout.setView(cardViewDatas, currentCardIndex, isCardHintShown);
    }

    private void handleTextInputResult(final String text_input) {
        GaTracker.sendEvent(R.string.cat_counts, R.string.action_card_studied, 1);
        final String data_str = text_input;
        latestTextInput = text_input;
        int index = getIndexForCompare();
        // Compares against the answer side from getIndexForCompare, never against the side on
        // screen.
        if(StrUtils.areStringsEqual(text_input, cardViewDatas.get(index).getText(), isCaseCheck, isPunctuationCheck, isSpacesCheck, isStuffParenthesesCheck)) {
            Toast success_toast = Toast.makeText(getActivity().getApplicationContext(),
                    getResources().getString(R.string.memorize_your_answer_correct_str), Toast.LENGTH_SHORT);
            // The toast sits 300 pixels below the top edge, centred horizontally.
            success_toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 300);
            success_toast.show();
            handleRightAnswer();
        }
        else {
            // For a wrong or empty answer, mode 3 shows the card with the next-card buttons. A
            // non-empty answer then switches on to mode 4, where a result view of input against
            // answer replaces the card. An empty answer stays in mode 3.
            currentUImode = 3;
            handleUI();
            if(!data_str.isEmpty()) {
                currentUImode = 4;
                handleUI();
                cardResultView.setView(cardViewDatas.get(index), text_input, new CardResultView.OnListener() {
                    @Override
                    public void expandCardView(String imageUrl, String text, String inputText) {
                        FragmentHandler.getCardViewDialogFragment(imageUrl, text, inputText)
                                .show(getChildFragmentManager(), "CardViewDialogFragment");
                    }
                });
                // In mode 4, cacheAndPlayIfAudioOn speaks the answer side, so the user hears the
                // correct answer.
                cacheAndPlay();
            }
        }
    }

    private void handleUI() { // Shows the views that belong to the current UI mode
        // Every case sets all seven control groups, so switching modes never leaves a control from
        // the previous mode visible. Unknown values leave the views as they are.
        switch (currentUImode) {
            case 1:
                memorizeLayout.setVisibility(View.VISIBLE);
                cramBarView.setVisibility(View.VISIBLE);
                yesNoLayout.setVisibility(View.VISIBLE);
                cardResultView.setVisibility(View.GONE);
                textInputLayout.setVisibility(View.GONE);
                rightNextCardLayout.setVisibility(View.GONE);
                nextCardGiveUpBtn.setVisibility(View.GONE);
                break;
            case 2:
            case 6:
                memorizeLayout.setVisibility(View.VISIBLE);
                cramBarView.setVisibility(View.VISIBLE);
                yesNoLayout.setVisibility(View.GONE);
                cardResultView.setVisibility(View.GONE);
                textInputLayout.setVisibility(View.VISIBLE);
                rightNextCardLayout.setVisibility(View.GONE);
                nextCardGiveUpBtn.setVisibility(View.GONE);
                break;
            case 3:
                memorizeLayout.setVisibility(View.VISIBLE);
                cramBarView.setVisibility(View.VISIBLE);
                yesNoLayout.setVisibility(View.GONE);
                cardResultView.setVisibility(View.GONE);
                textInputLayout.setVisibility(View.GONE);
                rightNextCardLayout.setVisibility(View.VISIBLE);
                nextCardGiveUpBtn.setVisibility(View.GONE);
                break;
            case 4:
                // Mode 4 is the only mode that hides the card itself; the result view takes its
                // place.
                memorizeLayout.setVisibility(View.GONE);
                cramBarView.setVisibility(View.VISIBLE);
                yesNoLayout.setVisibility(View.GONE);
                cardResultView.setVisibility(View.VISIBLE);
                textInputLayout.setVisibility(View.GONE);
                rightNextCardLayout.setVisibility(View.VISIBLE);
                nextCardGiveUpBtn.setVisibility(View.GONE);
                break;
            case 5:
                memorizeLayout.setVisibility(View.VISIBLE);
                cramBarView.setVisibility(View.VISIBLE);
                yesNoLayout.setVisibility(View.GONE);
                cardResultView.setVisibility(View.GONE);
                textInputLayout.setVisibility(View.GONE);
                rightNextCardLayout.setVisibility(View.GONE);
                nextCardGiveUpBtn.setVisibility(View.VISIBLE);
                break;
            default : break;
        }
    }

    /**
     * Same flow as handleRightAnswer, except the card moves with false and the right counter is
     * left unchanged, so the card counts toward the wrong total.
     */
    private void handleWrongAnswer() {
        GaTracker.sendEvent(R.string.cat_counts, R.string.action_card_studied, 1);
        try {
            // The same out-of-range position check as in handleRightAnswer applies here and ends
            // in the safety restart.
            int card_order_index = currentCardOrder.get(progressViewCurrentPoint);
            currentRoundResult.set(card_order_index, Utils.PLAY_N);
            cramTable.moveCardToBucket(card_order_index, currentBucketNum, false);
            if (progressViewCurrentPoint + 1 == progressViewMaxPoint) {
                handleRightWrongResults();
            } else {
                ++progressViewCurrentPoint;
                memorizeLayout.nextCard(isFrontFirst);
                cramBarView.updateStatus(cramTable.getMaze());
            }
        }
        catch(IndexOutOfBoundsException e) {
            handleFallBackForSafety();
        }
    }

    private void hideTextInputChoices() {
        memorizeNoteTv.setVisibility(View.GONE);
        caseChoiceView.setVisibility(View.GONE);
        punctuationChoiceView.setVisibility(View.GONE);
        spacesChoiceView.setVisibility(View.GONE);
        stuffParenthesesChoiceView.setVisibility(View.GONE);
    }

    private void initView() { // Initialize all the views in the fragment
        panel = (RelativeLayout) rootView.findViewById(R.id.panel);
        slidingUpPanelLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
        cardOrderSwitchView = (SwitchView) rootView.findViewById(R.id.memorize_study_mode_toggle_btn);
        studyTypeSwitchView = (SwitchView) rootView.findViewById(R.id.memorize_study_type_toggle_btn);
        displayTypeSwitchView = (SwitchView) rootView.findViewById(R.id.memorize_display_type_toggle_btn);

        memorizeNoteTv = (OpenSansTextView) rootView.findViewById(R.id.memorize_note_tv);

        caseChoiceView = (ChoiceView) rootView.findViewById(R.id.memorize_case_choice_view);
        punctuationChoiceView = (ChoiceView) rootView.findViewById(R.id.memorize_punctuation_choice_view);
        spacesChoiceView = (ChoiceView) rootView.findViewById(R.id.memorize_spaces_choice_view);
        stuffParenthesesChoiceView = (ChoiceView) rootView.findViewById(R.id.memorize_stuff_parentheses_choice_view);

        startOverBtn = (ImageView) rootView.findViewById(R.id.view_control_panel_start_over_btn);
        shuffleBtn = (ImageView) rootView.findViewById(R.id.view_control_panel_shuffle_btn);
        audioBtn = (ImageView) rootView.findViewById(R.id.view_control_panel_atoz_btn);
        lightOffAudioBtn = (ImageView) rootView.findViewById(R.id.light_off_audio_btn);
        lightOffBtn = (ImageView) rootView.findViewById(R.id.view_control_panel_light_btn);

        firstTipTv = (TipTextView) rootView.findViewById(R.id.first_tip_tv);
        thirdTipTv = (TipTextView) rootView.findViewById(R.id.third_tip_tv);

        memorizeTextInput = (OpenSansEditText) rootView.findViewById(R.id.memorize_text_input);

        nextCardGiveUpBtn =(OpenSansTextView) rootView.findViewById(R.id.memorize_give_up_next_card_btn);

        memorizeLayout = (MemorizeLayout) rootView.findViewById(R.id.memorize_card_view_layout);

        linearLayout = (LinearLayout) rootView.findViewById(R.id.container);

        cardResultView = (CardResultView) rootView.findViewById(R.id.memorize_card_result_view_layout);

        cramBarView = (CramBarView) rootView.findViewById(R.id.memorize_card_view_cram_bar_view);

        rightNextCardLayout = (LinearLayout) rootView.findViewById(R.id.memorize_right_next_card_layout);
        yesNoLayout = (LinearLayout) rootView.findViewById(R.id.memorize_yes_no_layout);
        textInputLayout = (LinearLayout) rootView.findViewById(R.id.memorize_text_input_layout);
        yesCheckIvBtn = (ImageView) rootView.findViewById(R.id.memorize_yes_check_iv);
        noCheckIvBtn = (ImageView) rootView.findViewById(R.id.memorize_no_check_iv);
        tempLayout = (RelativeLayout)rootView.findViewById(R.id.memorize_temp_layout);

        clearBtn = (ImageView) rootView.findViewById(R.id.clear_text_btn);
        textInputGiveUpBtn = (OpenSansTextView) rootView.findViewById(R.id.text_input_give_up_btn);
        iWasRightBtn = (OpenSansTextView) rootView.findViewById(R.id.i_was_right_btn);
        nextCardBtn = (OpenSansTextView) rootView.findViewById(R.id.memorize_next_card_btn);

        lightOnBtn = (ImageView) rootView.findViewById(R.id.light_on_btn);
    }

    /**
     * Loads the set's cards and rebuilds the round's order and result lists, restoring saved
     * progress when it can. It must run after setCurrentStatusWithStudyMode, because isFrontFirst
     * and cardOrderMode steer it, and after cramTable is created.
     */
    private void prepareDataForCramMode() {
        String set_id = SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_STUDYING_SET_ID, "");
        setCardDatas = DatabaseHandler.getInstance().getAllCardDataBySetId(set_id);
        cardViewDatas = new ArrayList<>();
        // The saved bucket is read first but is replaced by 0 when the maze is fresh.
        currentBucketNum = StudyPrefs.getInstance().getCramCurrentBucketNum();
        if(cramTable.getMaze().isEmpty()) {// Maze has not been initialized yet
            // On a fresh start every card in the set is placed in the buckets, and the round
            // begins at bucket 0.
            cramTable.getMaze().initCramBuckets(setCardDatas.size());
            currentBucketNum = 0;
            currentCardOrder = cramTable.getMaze().getCurrentCardOrderInNormalOrderByIndex(currentBucketNum);
            currentRoundResult = cramTable.getBucketStatus(currentBucketNum);
            setCurrentCardOrderWithMode();
        }
        else {
            // On resume, the order and results saved by saveState are used, and the progress
            // counters keep the values restored from the StudyMode.
            currentCardOrder = cramTable.getCurrentCardOrder();
            currentRoundResult = cramTable.getCurrentRoundResult();
            // With no saved results, the round restarts on the saved bucket with its counters and
            // card index reset.
            if (currentRoundResult == null) {
                currentCardOrder = cramTable.getMaze().getCurrentCardOrderInNormalOrderByIndex(currentBucketNum);
                currentRoundResult = cramTable.getBucketStatus(currentBucketNum);
                setCurrentCardOrderWithMode();
                progressViewCurrentPoint = 0;
                progressViewRightPoint = 0;
                currentCardIndex = isFrontFirst ? 0 : 1;
            } else if (currentCardOrder == null) {
                currentCardOrder = ListUtil.getCurrentCardOrderFromRoundResult(currentRoundResult);
                setCurrentCardOrderWithMode();
                progressViewCurrentPoint = 0;
                progressViewRightPoint = 0;
                currentCardIndex = isFrontFirst ? 0 : 1;
            }
        }
        setCardViewDatas();
        progressViewMaxPoint = cardViewDatas.size() / 2;
        // An empty round, for example a saved bucket with no cards, is settled at once, which
        // finishes cram mode or reports a move to another bucket.
        if(progressViewMaxPoint == 0) {
            handleRightWrongResults();
        }
    }

    /**
     * Copies the live fields into cramMode and stores it. On a start over the mode's progress is
     * cleared instead of storing the order, bucket, results and maze.
     */
    private void saveState(boolean isStartOver) {
        // Keeps a half-typed answer so that mode 6 can put it back into the field.
        currentTextInput = memorizeTextInput.getText().toString();
        setStudyModeWithCurrentStatus(cramMode);
        if(isStartOver) {
            cramMode.clearModeProcess();
        }
        else {
            String set_id = SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_STUDYING_SET_ID, "");
            StudyPrefs.getInstance().setCramCardOrder(set_id, currentCardOrder);
            StudyPrefs.getInstance().setCramCurrentBucketNum(currentBucketNum);
            StudyPrefs.getInstance().setCramCurrentRoundResult(set_id,currentRoundResult);
            cramTable.persistMaze();
        }
        // The JSON is written in both branches; in the start-over case it is written after
        // clearModeProcess has run.
        StudyPrefs.getInstance().setCramModeData(gson.toJson(cramMode));
    }

    /**
     * Rebuilds the view list for the whole order: one front entry, then one back entry per card,
     * both carrying the card's hint text, hint image and hint audio. A bad set index triggers the
     * safety restart, but the loop still continues over the remaining cards.
     */
    private void setCardViewDatas() {
        cardViewDatas.clear();
        for(Integer card : currentCardOrder) {
            try {
                CardData card_data = setCardDatas.get(card);
                CardViewData front_card = new CardViewData(card_data.getFrontStr(), card_data.getImageFrontUrl(), card_data.getHintStr(),
                        card_data.getImageHintUrl(), card_data.getAudioFrontUrl(), card_data.getAudioHintUrl());
                cardViewDatas.add(front_card);
                CardViewData back_card = new CardViewData(card_data.getBackStr(), card_data.getImageBackUrl(), card_data.getHintStr(),
                        card_data.getImageHintUrl(), card_data.getAudioBackUrl(), card_data.getAudioHintUrl());
                cardViewDatas.add(back_card);
            }
            catch(IndexOutOfBoundsException e) {
                handleFallBackForSafety();
            }
        }
    }

    /**
     * Uses the same pairing as setCardViewDatas but only over the first progressViewMaxPoint
     * positions, then shows the card at the current position. It is used after the unanswered
     * cards are reordered mid-round.
     */
    private void setCardViewWithCurrentCardOrder() {
        cardViewDatas.clear();
        for(int i = 0; i < progressViewMaxPoint; ++i) {
            try {
                CardData card_data = setCardDatas.get(currentCardOrder.get(i));
                CardViewData front_card = new CardViewData(card_data.getFrontStr(), card_data.getImageFrontUrl(), card_data.getHintStr(),
                        card_data.getImageHintUrl(), card_data.getAudioFrontUrl(), card_data.getAudioHintUrl());
                cardViewDatas.add(front_card);
                CardViewData back_card = new CardViewData(card_data.getBackStr(), card_data.getImageBackUrl(), card_data.getHintStr(),
                        card_data.getImageHintUrl(), card_data.getAudioBackUrl(), card_data.getAudioHintUrl());
                cardViewDatas.add(back_card);
            }
            catch(IndexOutOfBoundsException e) {
                handleFallBackForSafety();
            }
        }
        // Passing progressViewCurrentPoint keeps the user on the same round position even though a
        // different card may now occupy it.
        memorizeLayout.setCardViewAtIndex(cardViewDatas, progressViewCurrentPoint, isFrontFirst);
    }

    /**
     * Applies cardOrderMode to the whole of currentCardOrder in place. Mode 0 keeps the order the
     * list arrived in.
     */
    private void setCurrentCardOrderWithMode() {
        switch(cardOrderMode) {
            case 1 : // Shuffle
                // A fresh seed from System.nanoTime gives a different order each time a round is
                // built.
                Collections.shuffle(currentCardOrder, new Random(System.nanoTime()));
                break;
            case 2 : // Alphabetize
                ListUtil.getAlphabetizeOrder(currentCardOrder, setCardDatas, isFrontFirst);
                break;
            default:
                break;
        }
    }

    /**
     * Loads every saved field from the StudyMode. It mirrors setStudyModeWithCurrentStatus, so a
     * field added to one must also be added to the other or it will not survive recreation.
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
     * Flips the card without animation when the side on screen is not the chosen first side, for
     * example front first with an odd currentCardIndex. An ArithmeticException from the flip
     * restarts the session.
     */
    private void setCurrentViewDisplayType() {
        if(isFrontFirst) {
            if(!isFrontShown()) {
                try {
                    memorizeLayout.handleInstantFlip();
                } catch (ArithmeticException e) {
                    handleFallBackForSafety();
                }
            }
        }
        else {
            if(isFrontShown()) {
                try {
                    memorizeLayout.handleInstantFlip();
                } catch (ArithmeticException e) {
                    handleFallBackForSafety();
                }
            }
        }
    }

    private void setCurrentViewWithStatus() { // Update all the views depend on what user changed and the data of current mode
        // The comparison options only matter for typed answers, so they are hidden in mark
        // right/wrong mode.
        if(isMarkRightWrongType) hideTextInputChoices();
        else showTextInputChoices();
        // After a start over with back first, the view opens on index 1, the first card's back.
        if(ModePrefs.getInstance().getBoolean(ModePrefs.CRAM_START_OVER, false) && !isFrontFirst) {
            currentCardIndex = 1;
        }
        // The flag is consumed here so that later recreations keep the restored index.
        ModePrefs.getInstance().putBoolean(ModePrefs.CRAM_START_OVER, false);
        memorizeLayout.setOnZoomListener(new MemorizeLayout.OnListener() {
            @Override
            public void onEditCardRequest() {
                // The current card's id comes through the round order, the same way the answer
                // handlers find it.
                int card_order_index = currentCardOrder.get(progressViewCurrentPoint);
                String card_id = setCardDatas.get(card_order_index).getCardId();
                mListener.onEditCardRequest(card_id);
            }

            @Override
            public void onExpandCarViewClick(String imageUrl, String text) {
                FragmentHandler.getCardViewDialogFragment(imageUrl, text)
                        .show(getChildFragmentManager(), "CardViewDialogFragment");
            }

            @Override
            public void onTtsReplayRequest(boolean isHintTts) {
                cacheAndPlay();
            }
        });
        memorizeLayout.setOnCardIndexListener(new MemorizeLayout.OnCardIndexListener() {
            @Override
            public void onCardHintShow(boolean isShown) {
                // Hint audio is chosen while isCardHintShown is true, so the flag must be updated
                // before audio is played.
                isCardHintShown = isShown;
                cacheAndPlay();
            }

            @Override
            public void onCardIndexChange(int index) {
                // Any card movement counts as dismissing the first tip.
                handleDismissFirstTip();
                currentCardIndex = index;
                if ((isFrontFirst && !isFrontShown()) || (!isFrontFirst && isFrontShown())) { // Answer side shown
                    if (!isMarkRightWrongType) {
                        if (currentUImode == 2 || currentUImode == 6) { // Text input showing
                            // The keyboard is closed before mode 3 swaps the input row for the
                            // next-card buttons.
                            imm.hideSoftInputFromWindow(memorizeTextInput.getWindowToken(), 0);
                            currentUImode = 3;
                            handleUI();
                        }
                    }
                }
                cacheAndPlay();
            }
        });
        memorizeLayout.setView(cardViewDatas, currentCardIndex, isCardHintShown);

        // Tapping a different bucket starts a new round on it; tapping the current bucket is
        // ignored.
        cramBarView.setView(currentBucketNum, cramTable.getMaze(), new CramBarView.OnListener() {
            @Override
            public void onListenBucketClicked(int newBucketNum) {
                if(newBucketNum != currentBucketNum) {
                    handleSelectBucket(newBucketNum);
                }
            }
        });

        firstTipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slides the first tip to the top while fading it out. When the animation ends,
                // the tip is marked seen, the card view is rotated and the third tip fades in.
                firstTipTv.animate().setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        SysPrefs.getInstance().putBoolean(SysPrefs.IS_FIRST_TIP_SHOW, false);
                        firstTipTv.setVisibility(View.GONE);
                        memorizeLayout.rotateCardViewBottomTop();
                        thirdTipTv.setAlpha(0.0f);
                        thirdTipTv.setVisibility(View.VISIBLE);
                        thirdTipTv.animate().alpha(1.0f).start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).y(0.0f).alpha(0.0f).start();
            }
        });

        thirdTipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the fade-out ends, the third tip is marked seen and the sliding panel is
                // expanded.
                thirdTipTv.animate().setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        SysPrefs.getInstance().putBoolean(SysPrefs.IS_THIRD_TIP_SHOW, false);
                        thirdTipTv.setVisibility(View.GONE);
                        slidingUpPanelLayout.expand();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).y(0.0f).alpha(0.0f).start();
            }
        });

        yesCheckIvBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) { // Marked right
                handleRightAnswer();
            }
        });

        noCheckIvBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) { // Marked wrong
                handleWrongAnswer();
            }
        });

        // Keyboard detection: when the root view is taller than the container by more than a third
        // of its height, the keyboard is taken as open. For example, a root of 1920 and a
        // container of 1000 give a difference of 920, which exceeds 640, so the panel and temp
        // layout are hidden.
        final int dl_threshold = 3;
        linearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int heightDiff = linearLayout.getRootView().getHeight() - linearLayout.getHeight();
                if (heightDiff > linearLayout.getRootView().getHeight() / dl_threshold) {// Keyboard is shown
                    handlePanelVisibility(false);
                    tempLayout.setVisibility(View.GONE);
                }
                else {//Keyboard is not shown
                    handlePanelVisibility(true);
                    tempLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        memorizeTextInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Submits on key down only, so the matching key up does not submit a second time.
                // The input is trimmed before comparing, and the field is cleared afterwards.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    imm.hideSoftInputFromWindow(memorizeTextInput.getWindowToken(), 0);
                    final String text_input = memorizeTextInput.getText().toString().trim();
                    handleTextInputResult(text_input);
                    memorizeTextInput.setText("");
                    return true;
                }
                return false;
            }
        });

        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                memorizeTextInput.setText("");
            }
        });

        textInputGiveUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // Give Up
                imm.hideSoftInputFromWindow(memorizeTextInput.getWindowToken(), 0);
                memorizeTextInput.setText("");
                // The card flips to show the answer, and mode 5 offers only the give-up next-card
                // button.
                memorizeLayout.handleFlipForGiveUp();
                currentUImode = 5;
                handleUI();
            }
        });

        iWasRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // Right Button Build
                // The mode is set to 2 before handleRightAnswer so the next card starts in text
                // input. latestTextInput is cleared so a recreated view does not rebuild the old
                // result.
                currentUImode = 2;
                handleRightAnswer();
                latestTextInput = "";
                handleUI();
            }
        });

        nextCardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // Next Card Button Build
                // Same as the right button, except the card is counted wrong.
                currentUImode = 2;
                handleWrongAnswer();
                latestTextInput = "";
                handleUI();
            }
        });

        nextCardGiveUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // Next Card Button Build
                // The give-up path counts the card as wrong and returns to text input for the next
                // card.
                currentUImode = 2;
                handleWrongAnswer();
                handleUI();
            }
        });

        if(currentUImode == 0) { // Only upon the creation of the view
            currentUImode = 1;
            handleUI();
        }
        else if(currentUImode == 4) {
            latestTextInput = cramMode.getLatestTextInput();
            handleTextInputResult(latestTextInput);
        }
        else {
            // Other saved modes are shown as they were; mode 6 also refills the field with the
            // saved partial text.
            handleUI();
            if(currentUImode == 6) {
                memorizeTextInput.setText(cramMode.getTextInput());
            }
        }

        // The side correction runs only at the start of a round (CRAM_SAME_ROUND false) and only
        // in modes 1 and 2. The flag is then set, so later recreations in the same round keep the
        // side the user left.
        if(currentUImode == 1 || currentUImode == 2) {
            boolean same_round = ModePrefs.getInstance().getBoolean(ModePrefs.CRAM_SAME_ROUND, false);
            if(!same_round) {
                setCurrentViewDisplayType();
            }
        }
        ModePrefs.getInstance().putBoolean(ModePrefs.CRAM_SAME_ROUND, true);
    }

    private void setLightOff() { // Change the background of the controls to black
        yesCheckIvBtn.setBackgroundColor(Color.BLACK);
        noCheckIvBtn.setBackgroundColor(Color.BLACK);
        textInputLayout.setBackgroundColor(Color.BLACK);
        iWasRightBtn.setBackgroundColor(Color.BLACK);
        nextCardBtn.setBackgroundColor(Color.BLACK);
        nextCardGiveUpBtn.setBackgroundColor(Color.BLACK);
        // The panel is removed while the lights are off. The preference is saved so onResume
        // reapplies the same state, and the activity is notified.
        slidingUpPanelLayout.setVisibility(View.GONE);
        ModePrefs.getInstance().putBoolean(ModePrefs.CRAM_LIGHT_ON, false);
        mListener.onLightOffRequest();
    }

    private void setLightOn() { // Change light back
        yesCheckIvBtn.setBackgroundColor(getResources().getColor(R.color.default_cram_color));
        noCheckIvBtn.setBackgroundColor(getResources().getColor(R.color.default_cram_color));
        textInputLayout.setBackgroundColor(getResources().getColor(R.color.default_cram_color));
        iWasRightBtn.setBackgroundColor(getResources().getColor(R.color.default_cram_color));
        nextCardBtn.setBackgroundColor(getResources().getColor(R.color.default_cram_color));
        nextCardGiveUpBtn.setBackgroundColor(getResources().getColor(R.color.default_cram_color));
        // Undoes setLightOff: default colours, a visible panel and the saved preference set back
        // to on.
        slidingUpPanelLayout.setVisibility(View.VISIBLE);
        ModePrefs.getInstance().putBoolean(ModePrefs.CRAM_LIGHT_ON, true);
        mListener.onLightOnRequest();
    }

    /**
     * Configures the sliding panel and binds each control in it to the current field values. It
     * must run after setCurrentStatusWithStudyMode so the switches and choices start from the
     * saved settings.
     */
    private void setSlidingMenuViewListener() {
        slidingUpPanelLayout.setInterceptingPanelEvents(true);
        slidingUpPanelLayout.setDraggerView(panel, getResources().getDimensionPixelSize(R.dimen.sliding_panel_height));
        slidingUpPanelLayout.setShadowDrawable(getResources().getDrawable(R.drawable.above_shadow), 5);
        slidingUpPanelLayout.setMaxContentHeightRatio(1.0f);

        slidingUpPanelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelExpanded(View panel) {
                // Expanding the panel by hand also counts as having seen the third tip.
                SysPrefs.getInstance().putBoolean(SysPrefs.IS_THIRD_TIP_SHOW, false);
                thirdTipTv.setVisibility(View.GONE);
            }

            @Override
            public void onPanelCollapsed(View panel) {

            }
        });

        String default_order_str = getActivity().getResources().getString(R.string.sliding_panel_default_order_str);
        String alphabetize_str = getActivity().getResources().getString(R.string.sliding_panel_alphabetize_str);
        // The switch IDs passed here select the cases in onClick.
        cardOrderSwitchView.setView(default_order_str, alphabetize_str, this,
                isDefaultOrder, Utils.SWITCH_VIEW_CARD_ORDER);

        String right_wrong = getActivity().getResources().getString(R.string.sliding_panel_mark_right_wrong_str);
        String text_input = getActivity().getResources().getString(R.string.sliding_panel_text_input_str);
        studyTypeSwitchView.setView(right_wrong, text_input, this, isMarkRightWrongType,
                Utils.SWITCH_VIEW_STUDY_TYPE);

        String front_side_first = getActivity().getResources().getString(R.string.sliding_panel_show_front_first_str);
        String back_side_first = getActivity().getResources().getString(R.string.sliding_panel_back_first_str);
        displayTypeSwitchView.setView(front_side_first, back_side_first, this, isFrontFirst,
                Utils.SWITCH_VIEW_DISPLAY_TYPE);

        String case_str = getActivity().getResources().getString(R.string.sliding_panel_case_str);
        caseChoiceView.setView(case_str, isCaseCheck);
        // Toggling only flips the flag and its check mark; the change takes effect on the next
        // typed answer.
        caseChoiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCaseCheck = !isCaseCheck;
                caseChoiceView.setCheckView(isCaseCheck);
            }
        });

        String punctuation_str = getActivity().getResources().getString(R.string.sliding_panel_punctuation_str);
        punctuationChoiceView.setView(punctuation_str, isPunctuationCheck);
        punctuationChoiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPunctuationCheck = !isPunctuationCheck;
                punctuationChoiceView.setCheckView(isPunctuationCheck);
            }
        });

        String spaces_str = getActivity().getResources().getString(R.string.sliding_panel_spaces_str);
        spacesChoiceView.setView(spaces_str, isSpacesCheck);
        spacesChoiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSpacesCheck = !isSpacesCheck;
                spacesChoiceView.setCheckView(isSpacesCheck);
            }
        });

        String stuff_parentheses_str = getActivity().getResources().getString(R.string.sliding_panel_stuff_in_parentheses_str);
        stuffParenthesesChoiceView.setView(stuff_parentheses_str, isStuffParenthesesCheck);
        stuffParenthesesChoiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isStuffParenthesesCheck = !isStuffParenthesesCheck;
                stuffParenthesesChoiceView.setCheckView(isStuffParenthesesCheck);
            }
        });

        startOverBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GaTracker.sendEvent(R.string.cat_features, R.string.action_start_over, 1);
                // The flag makes the next onPause clear progress instead of saving it; the restart
                // itself is left to the activity.
                isStartOverRequest = true;
                mListener.onStartOverRequest();
            }
        });

        shuffleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning shuffle off reorders the remaining cards by the card-order switch, so
                // the choice made there is never lost.
                if(isShuffleOn) turnOffShuffle();
                else {
                    GaTracker.sendEvent(R.string.cat_settings, R.string.action_shuffle, 1);
                    turnOnShuffle();
                }
            }
        });

        audioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ModePrefs.getInstance().getBoolean(ModePrefs.CRAM_AUDIO_ON, false)) {//Audio Off
                    turnAudioOff();
                }
                else {//Audio On
                    GaTracker.sendEvent(R.string.cat_settings, R.string.action_tts, 1);
                    turnAudioOn();
                }
            }
        });

        // Same toggle as audioBtn, backed by the same preference, so the two buttons always show
        // the same icon.
        lightOffAudioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ModePrefs.getInstance().getBoolean(ModePrefs.CRAM_AUDIO_ON, false)) {//Audio Off
                    turnAudioOff();
                }
                else {//Audio On
                    GaTracker.sendEvent(R.string.cat_settings, R.string.action_tts, 1);
                    turnAudioOn();
                }
            }
        });

        lightOffBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                GaTracker.sendEvent(R.string.cat_settings, R.string.action_lights_out, 1);
                setLightOff();
            }
        });

        lightOnBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                setLightOn();
            }
        });

        // The icons reflect the restored shuffle and audio state from the start.
        if(isShuffleOn) {
            shuffleBtn.setImageResource(R.drawable.mzr_flashcard_icon_shuffle_on_2x_v01);
        }
        else {
            shuffleBtn.setImageResource(R.drawable.mzr_flashcard_icon_shuffle_2x_v01);
        }
        boolean isCramAudioOn = ModePrefs.getInstance().getBoolean(ModePrefs.CRAM_AUDIO_ON, false);
        if(isCramAudioOn) {
            audioBtn.setImageResource(R.drawable.mzr_flashcard_icon_audio_on_2x_v01);
            lightOffAudioBtn.setImageResource(R.drawable.mzr_flashcard_icon_audio_on_2x_v01);
        }
        else {
            audioBtn.setImageResource(R.drawable.mzr_flashcard_icon_audio_2x_v01);
            lightOffAudioBtn.setImageResource(R.drawable.mzr_flashcard_icon_audio_2x_v01);
        }
    }

    /**
     * Writes the live fields into the StudyMode before it is serialized; it mirrors
     * setCurrentStatusWithStudyMode.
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

    private void showTextInputChoices() {
        memorizeNoteTv.setVisibility(View.VISIBLE);
        caseChoiceView.setVisibility(View.VISIBLE);
        punctuationChoiceView.setVisibility(View.VISIBLE);
        spacesChoiceView.setVisibility(View.VISIBLE);
        stuffParenthesesChoiceView.setVisibility(View.VISIBLE);
    }

    private void stopPlayingAudio() { // For stopping audio from the previous (current) card
        if(mediaPlayer != null) mediaPlayer.stop();
        if(textToSpeech != null) {
            textToSpeech.stop();
        }
    }

    private void turnAudioOff() { // Change the tts icons and stop the audio
        ModePrefs.getInstance().putBoolean(ModePrefs.CRAM_AUDIO_ON, false);
        // The replay button is hidden as well, matching what cacheAndPlay does when the preference
        // is off.
        audioBtn.setImageResource(R.drawable.mzr_flashcard_icon_audio_2x_v01);
        lightOffAudioBtn.setImageResource(R.drawable.mzr_flashcard_icon_audio_2x_v01);
        stopPlayingAudio();
        memorizeLayout.setTtsBtnVisibility(false);
    }

    private void turnAudioOn() { // Change the tts icons and play the audio
        ModePrefs.getInstance().putBoolean(ModePrefs.CRAM_AUDIO_ON, true);
        audioBtn.setImageResource(R.drawable.mzr_flashcard_icon_audio_on_2x_v01);
        lightOffAudioBtn.setImageResource(R.drawable.mzr_flashcard_icon_audio_on_2x_v01);
        // cacheAndPlay reads the preference just stored, so the current card plays at once.
        cacheAndPlay();
    }

    private void turnOffShuffle() { // Restore the order
        isShuffleOn = false;
        shuffleBtn.setImageResource(R.drawable.mzr_flashcard_icon_shuffle_2x_v01);
        // Shuffle is switched off before reordering, so the card-order switch again controls the
        // order.
        if (isDefaultOrder) {
            turnOnDefaultOrder();
        }
        else {
            turnOnAtoZ();
        }
    }

    /**
     * Alphabetizes only positions from progressViewCurrentPoint up to progressViewMaxPoint, so
     * cards already answered keep their places, then rebuilds the views.
     */
    private void turnOnAtoZ() {
        cardOrderMode = 2;
        ListUtil.getAlphabetizeOrder(currentCardOrder, progressViewCurrentPoint, progressViewMaxPoint, cardViewDatas, isFrontFirst);
        setCardViewWithCurrentCardOrder();
    }

    private void turnOnDefaultOrder() {
        cardOrderMode = 0;
        // Sorting the sublist by set index writes through to currentCardOrder and touches only
        // unanswered positions. For example, the order [3,0,2,1] at position 2 becomes [3,0,1,2].
        Collections.sort(currentCardOrder.subList(progressViewCurrentPoint, progressViewMaxPoint));
        setCardViewWithCurrentCardOrder();
    }

    private void turnOnShuffle() { // Shuffle the cards
        isShuffleOn = true;
        cardOrderMode = 1;
        shuffleBtn.setImageResource(R.drawable.mzr_flashcard_icon_shuffle_on_2x_v01);
        // The shuffle works through the sublist view, so it reorders only the unanswered part of
        // currentCardOrder, using the default random source.
        Collections.shuffle(currentCardOrder.subList(progressViewCurrentPoint, progressViewMaxPoint));
        setCardViewWithCurrentCardOrder();
    }

    /**
     * The hosting activity must implement OnListener, since round results, restarts and light
     * changes all go through it; otherwise attaching fails with a ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnListener");
        }
    }

    @Override
    public void onClick(boolean status, int switchID) { // Handles the toggles of the switch views
        switch (switchID) {
            case Utils.SWITCH_VIEW_CARD_ORDER : // Default order / alphabetize
                // The switch state becomes the new preference even while shuffle is on, so turning
                // shuffle off later applies it.
                isDefaultOrder = status;
                if(!status) {
                    GaTracker.sendEvent(R.string.cat_settings, R.string.action_alphabetize, 1);
                }
                if(!isShuffleOn) {// If there's no shuffle being on
                    if(isDefaultOrder) {
                        turnOnDefaultOrder();
                    }
                    else {
                        turnOnAtoZ();
                    }
                }
                break;
            case Utils.SWITCH_VIEW_STUDY_TYPE : // Mark right/wrong / text input
                // Switching study type goes straight to mode 1 or 2, dropping any result or
                // next-card controls on screen.
                isMarkRightWrongType = status;
                GaTracker.sendMarkRWSwitchEvent(status);
                if(isMarkRightWrongType) {
                    currentUImode = 1;
                    hideTextInputChoices();
                }
                else {
                    currentUImode = 2;
                    showTextInputChoices();
                }
                handleUI();
                break;
            case Utils.SWITCH_VIEW_DISPLAY_TYPE : // Front side first / back side first
                isFrontFirst = status;
                GaTracker.sendShowFrontOrBackEvent(status);
                // Flips the card to the new first side. An alphabetized order is derived again
                // because ListUtil is given the side flag.
                setCurrentViewDisplayType();
                if(cardOrderMode == 2) {
                    turnOnAtoZ();
                }
                break;
            default : break;
        }
    }

    /**
     * Setup order matters. The saved StudyMode is loaded first because the panel, the data
     * preparation and the views all read its fields, and cramTable must exist before
     * prepareDataForCramMode.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        gson = new GsonBuilder().create();

        // Records that the cram fragment is the one currently showing.
        ModePrefs.getInstance().putCurrentFragOfCram(CramWrapperFragment.FRAGMENT_CRAM);

        rootView = inflater.inflate(R.layout.fragment_cram, container, false);

        initView();

        String savedCramJson = StudyPrefs.getInstance().getCramModeData();
        // Gson returns null for a null or empty string, so a missing save also falls back to a new
        // StudyMode.
        cramMode = gson.fromJson(savedCramJson, StudyMode.class);
        if(cramMode == null) { // Data saved is broken/wrong
            cramMode = new StudyMode();
        }
        setCurrentStatusWithStudyMode(cramMode);

        String set_id = SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_STUDYING_SET_ID, "");
        cramTable = new CramTable(set_id, false);

        setSlidingMenuViewListener();
        prepareDataForCramMode();
        setCurrentViewWithStatus();

        GaTracker.sendScreenView(R.string.screen_cram_mode);
        GaTracker.sendSettingsEvent(isShuffleOn, isDefaultOrder, isMarkRightWrongType, isFrontFirst);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // After a safety fallback nothing is saved, and the restart the activity performs starts
        // from whatever state was saved earlier.
        if(!isFallBackForSafety) {
            saveState(isStartOverRequest);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only one tip shows at a time: the first until it is dismissed, then the third until it
        // is dismissed or the panel is expanded.
        if(SysPrefs.getInstance().getBoolean(SysPrefs.IS_FIRST_TIP_SHOW, true)) {
            firstTipTv.setVisibility(View.VISIBLE);
            thirdTipTv.setVisibility(View.GONE);
        }
        else {
            firstTipTv.setVisibility(View.GONE);
            if(SysPrefs.getInstance().getBoolean(SysPrefs.IS_THIRD_TIP_SHOW, true)) {
                thirdTipTv.setVisibility(View.VISIBLE);
            }
            else {
                thirdTipTv.setVisibility(View.GONE);
            }
        }
        // The stored light preference is applied again on every resume, which also re-notifies the
        // activity.
        if(ModePrefs.getInstance().getBoolean(ModePrefs.CRAM_LIGHT_ON, true)) {
            setLightOn();
        } else {
            setLightOff();
        }
    }

    @Override
    public void onStart() {
        // The player and the TTS engine are created on each start and released in onStop, which is
        // why the audio code checks them for null. Once the engine initialises, the current card
        // is played unless the player is already busy; cacheAndPlay still honours the audio
        // preference.
        super.onStart();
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
        // The engine is stopped and shut down, then nulled, so stopPlayingAudio and onInit skip it
        // after the screen stops.
        if(textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
        if(mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onStop();
    }

    /**
     * Callbacks the hosting activity must provide: restarts, light changes, the end of cram mode,
     * round results and card editing.
     */
    public interface OnListener {
        void onStartOverRequest();
        void onStartOverCramForSafety();
        void onLightOffRequest();
        void onLightOnRequest();
        void onFinishCramMode();
        /**
         * numberOfWrong is the round size minus numberOfRight; nextBucketNum is the lowest bucket
         * that still holds cards.
         */
        void onHandleBucketResult(int numberOfRight, int numberOfWrong, int recentBucketNum, int nextBucketNum);
        void onEditCardRequest(String card_id);
    }
}

/*
 * Runs one memorize round over the cards of the set whose id is stored in SharedPrefs. Each card
 * is shown in MemorizeLayout as a front view and a back view, and each answer records a right or
 * wrong result for that card. onCreateView restores settings from the StudyMode JSON in
 * StudyPrefs, builds the card order from MemTable and wires every listener; onPause writes the
 * state back unless a fallback happened. Answers come from the yes/no buttons or from typed text
 * checked by StrUtils, and each one moves progressViewCurrentPoint forward. After the last card
 * the round is finalized into MemTable and the right and wrong counts go to the host activity
 * through OnListener. An out-of-range card order sends the host into its start-over-for-safety
 * path.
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
import com.sm.android.StudyProcess.ListUtil;
import com.sm.android.StudyProcess.MemTable;
import com.sm.android.StudyProcess.StudyPrefs;
import com.sm.android.Utils.AudioLoader;
import com.sm.android.Utils.GaTracker;
import com.sm.android.Utils.StrUtils;
import com.sm.android.Utils.Utils;
import com.sm.android.View.CardResultView;
import com.sm.android.View.ChoiceView;
import com.sm.android.View.MemorizeLayout;
import com.sm.android.View.OpenSansEditText;
import com.sm.android.View.OpenSansTextView;
import com.sm.android.View.RightWrongProgressView;
import com.sm.android.View.SlidingUpPanelLayout;
import com.sm.android.View.SwitchView;
import com.sm.android.View.TipTextView;
import com.studymode.Memorizar.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/**
 * Memorize mode fragment
 */
public class MemFragment extends Fragment implements SwitchView.OnClickListener {

  private View rootView;
  private ChoiceView caseChoiceView, punctuationChoiceView, spacesChoiceView, stuffParenthesesChoiceView;
  private ImageView startOverBtn, shuffleBtn, audioBtn, lightOffAudioBtn, lightOffBtn, lightOnBtn,
      yesCheckIvBtn, noCheckIvBtn, clearBtn;
  private LinearLayout yesNoLayout, textInputLayout, rightNextCardLayout;
  private OpenSansTextView nextCardGiveUpBtn, nextCardBtn, iWasRightBtn, memorizeNoteTv, textInputGiveUpBtn;
  private RelativeLayout tempLayout, panel;
  private MemorizeLayout memorizeLayout;
  private CardResultView cardResultView;
  private OpenSansEditText memorizeTextInput;
  private RightWrongProgressView rightWrongProgressView;
  private LinearLayout linearLayout;
  /**
   * Two entries per card in currentCardOrder: the front view at even index 2k and the back view at
   * 2k+1, so the size is always twice the number of cards in the round.
   */
  private ArrayList<CardViewData> cardViewDatas;
  private SlidingUpPanelLayout slidingUpPanelLayout;
  private OnListener mListener;
  private Gson gson;
  private TipTextView firstTipTv, thirdTipTv;
  private SwitchView cardOrderSwitchView, studyTypeSwitchView, displayTypeSwitchView;

  /**
   * Every card of the current set as returned by the database; the values in currentCardOrder are
   * indexes into this list.
   */
  private List<CardData> setCardDatas;
  /**
   * Indexes into setCardDatas in play order; the entry at position progressViewCurrentPoint is the
   * card being studied, and positions before it are already answered.
   */
  private List<Integer> currentCardOrder;
  /**
   * Indexed by setCardDatas position, not by play position; handleRightAnswer and
   * handleWrongAnswer write Utils.PLAY_R_SEEN or Utils.PLAY_W into the slot of the answered card.
   */
  private List<Integer> currentRoundResult;
  /**
   * Results of the last finished level in MemTable, or a zero list sized to the set on the first
   * round; ListUtil derives the new round from it and merges into it when finalizing.
   */
  private List<Integer> prevRoundResults;

  /**
   * These flags mirror the persisted StudyMode and are copied to and from it by
   * setCurrentStatusWithStudyMode and setStudyModeWithCurrentStatus.
   */
  private boolean isShuffleOn, isDefaultOrder, isMarkRightWrongType, isFrontFirst, isCardHintShown;
  private boolean isCaseCheck, isPunctuationCheck, isSpacesCheck, isStuffParenthesesCheck;
  private boolean isFallBackForSafety = false, isStartOverRequest = false;
  /**
   * progressViewMaxPoint is the card count of the round, progressViewCurrentPoint is the play
   * position and progressViewRightPoint counts cards marked right. currentCardIndex is a view
   * index into cardViewDatas. cardOrderMode is 0 for default, 1 for shuffle and 2 for A to Z, and
   * currentUImode picks a layout in handleUI, where 0 means not yet set.
   */
  private int progressViewMaxPoint, progressViewRightPoint = 0,
      progressViewCurrentPoint = 0, currentCardIndex, cardOrderMode, currentUImode = 0;
  /**
   * Persisted settings and progress for this mode, serialized with gson in saveState and read back
   * in onCreateView.
   */
  private StudyMode memorizeMode;
  private MemTable memTable;

  /**
   * currentTextInput is the unsent text in the input box and is restored in UI mode 6.
   * latestTextInput is the last submitted answer and is replayed in UI mode 4.
   */
  private String currentTextInput = "", latestTextInput = "";

  /**
   * Both players exist only between onStart and onStop; they are null outside that window, which
   * is why every use checks for null.
   */
  private TextToSpeech textToSpeech;
  private MediaPlayer mediaPlayer;

  private InputMethodManager imm;

  /*********************************
   * INTERFACES
   ***********************************/

  public interface OnListener {

    /**
     * Receives the right count and the wrong count, computed as progressViewMaxPoint minus
     * progressViewRightPoint.
     */
    void onHandleRightWrongResult(int rightCount, int wrongCount);

    void onStartOverRequest();

    /**
     * Called when the card order does not fit the card list, so the host can restart memorize mode
     * from a consistent state.
     */
    void onStartOverMemorizeForSafety();

    void onEditCardRequest(String cardId);

    void onLightOffRequest();

    void onLightOnRequest();
  }

  /*********************************
   * EVENTS
   ***********************************/

  private void handleFallBackForSafety() {
    // The flag is set before notifying the host so that onPause skips saveState and the
    // inconsistent order and results are not written back to StudyPrefs.
    isFallBackForSafety = true;
    mListener.onStartOverMemorizeForSafety();
  }

  /*********************************
   * GETTERS & SETTERS
   ***********************************/

  /*
   * Side effect.
   */
  private void prepareDataForMemMode() {

    // Builds the round in one of three ways. With no saved round result, a new order is built from
    // the previous level. With a saved result and a saved order, the order is reused as is. With a
    // saved result but no order, the order, progress points and view index are rebuilt from the
    // result.
    String currentSetId = SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_STUDYING_SET_ID, "");
    setCardDatas = DatabaseHandler.getInstance().getAllCardDataBySetId(currentSetId);

    cardViewDatas = new ArrayList<>();

    // Null means no level has been finished yet for this set.
    prevRoundResults = memTable.getLastLevel();

    if (prevRoundResults == null) {
      // first round of memorize mode
      prevRoundResults = ListUtil.getZeroList(setCardDatas.size());
    }

    currentRoundResult = memTable.getCurrentRoundResult();

    if (currentRoundResult == null) {

      // A new round: the order comes from the previous results, the round result is initialized
      // from them, and the saved card order mode (shuffle or A to Z) rearranges it.
      currentCardOrder = ListUtil.getIndexListWithZeroValue(prevRoundResults);
      currentRoundResult = ListUtil.initCurrentRoundResult(prevRoundResults);
      setCurrentCardOrderWithMode();

    } else {

      // The saved order is reused as it stands, so the progress points restored from StudyMode
      // still line up with it.
      currentCardOrder = memTable.getCurrentCardOrder();

      if (currentCardOrder == null) {

        // get progress view data
        progressViewCurrentPoint = ListUtil.getProgressViewCurrentPoint(currentRoundResult);
        // The progress points are derived from the saved round result because StudyMode's values
        // may not match an order rebuilt here.
        progressViewRightPoint = ListUtil.getProgressViewRightPoint(currentRoundResult);

        currentCardOrder = ListUtil.getIndexListWithNotPlayValue(currentRoundResult);

        // Points at the first side of the pair at the current position; for example point 3 gives
        // view 6 with front first, or view 7 (the back) with back first.
        currentCardIndex = isFrontFirst ? progressViewCurrentPoint * 2 :
            progressViewCurrentPoint * 2 + 1;

        setCurrentCardOrderWithMode();
      }

    }

    setCardViewDatas();

    // For example, 10 cards give 20 views and a maximum of 10.
    progressViewMaxPoint = cardViewDatas.size() / 2;

    // The round ends as soon as the data is restored if every card was already answered; an empty
    // order also lands here, since 0 equals 0, and it finalizes immediately.
    if (progressViewCurrentPoint == progressViewMaxPoint) {
      handleRightWrongResults();
    }

  }

  private void saveState(boolean isRestart) {
    // Status is copied into memorizeMode first, so clearModeProcess runs on the updated object and
    // can reset fields written by that copy.
    currentTextInput = memorizeTextInput.getText().toString();
    setStudyModeWithCurrentStatus(memorizeMode);

    if (isRestart) {
      memorizeMode.clearModeProcess();

    } else {

      String currentSetId = SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_STUDYING_SET_ID, "");

      // The order and round result are stored per set id, so prepareDataForMemMode can resume this
      // round on the next launch.
      StudyPrefs.getInstance().setMemCardOrder(currentSetId, currentCardOrder);
      StudyPrefs.getInstance().setMemCurrentRoundResult(currentSetId, currentRoundResult);


    }

    // save memorize mode status
    String json = gson.toJson(memorizeMode);
    // Written in both branches, so a start-over still persists the cleared mode.
    StudyPrefs.getInstance().setMemModeData(json);
  }

  /**
   * i.e. in this mode, nth index have 2 views, one displays front & one display back
   *
   * side effect: card view datas.
   */
  private void setCardViewDatas() {

    // Rebuilds from the whole currentCardOrder; the front view is added before the back view so
    // that even indexes stay fronts, which isFrontShown relies on.
    cardViewDatas.clear();

    for (int index : currentCardOrder) {

      try {

        // An index past the end of setCardDatas triggers the fallback, but the loop continues, so
        // only that card's pair is left out.
        CardData cardData = setCardDatas.get(index);

        CardViewData cardViewFrontData = new CardViewData(
            cardData.getFrontStr(),
            cardData.getImageFrontUrl(),
            cardData.getHintStr(),
            cardData.getImageHintUrl(),
            cardData.getAudioFrontUrl(),
            cardData.getAudioHintUrl()
        );
        cardViewDatas.add(cardViewFrontData);

        CardViewData cardViewBackData = new CardViewData(
            cardData.getBackStr(),
            cardData.getImageBackUrl(),
            cardData.getHintStr(),
            cardData.getImageHintUrl(),
            cardData.getAudioBackUrl(),
            cardData.getAudioHintUrl()
        );
        cardViewDatas.add(cardViewBackData);

      } catch (IndexOutOfBoundsException e) {

        // current card order is not correct, fallback to normal mode
        handleFallBackForSafety();
      }


    }

  }

  private void setCardViewWithCurrentCardOrder() {

    // Unlike setCardViewDatas, this reads only the first progressViewMaxPoint positions. It is
    // used after the remaining part of the order has been rearranged in place.
    cardViewDatas.clear();

    for (int i = 0; i < progressViewMaxPoint; i ++) {

      try {

        CardData cardData = setCardDatas.get(currentCardOrder.get(i));

        CardViewData cardViewFrontData = new CardViewData(
            cardData.getFrontStr(),
            cardData.getImageFrontUrl(),
            cardData.getHintStr(),
            cardData.getImageHintUrl(),
            cardData.getAudioFrontUrl(),
            cardData.getAudioHintUrl()
        );
        cardViewDatas.add(cardViewFrontData);

        CardViewData cardViewBackData = new CardViewData(
            cardData.getBackStr(),
            cardData.getImageBackUrl(),
            cardData.getHintStr(),
            cardData.getImageHintUrl(),
            cardData.getAudioBackUrl(),
            cardData.getAudioHintUrl()
        );
        cardViewDatas.add(cardViewBackData);

      } catch (IndexOutOfBoundsException e) {

        // current card order is not correct, fallback to normal mode
        handleFallBackForSafety();
      }

    }

    // Redraws at the current play position, so the card the user is on stays in view after the
    // rearrangement.
    memorizeLayout.setCardViewAtIndex(cardViewDatas, progressViewCurrentPoint, isFrontFirst);
  }


  private void setCurrentCardOrderWithMode() {

    // The mode comes from StudyMode or the toggles: 1 shuffles with a time-seeded Random, 2 sorts
    // alphabetically on the side shown first, and any other value keeps the order as built.
    switch (cardOrderMode) {

      case 1:
        // shuffle
        Collections.shuffle(currentCardOrder, new Random(System.nanoTime()));
        break;

      case 2:
        // a to z
        ListUtil.getAlphabetizeOrder(currentCardOrder, setCardDatas, isFrontFirst);
        break;

      default:
        // no-op
    }


  }


  private void setCurrentStatusWithStudyMode(StudyMode studyMode) {

    // Counterpart of setStudyModeWithCurrentStatus; a new persisted field must be added to both,
    // or it is either lost on save or never restored.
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
   * an even card index is a front view, an odd one is a back view
   */
  private boolean isFrontShown() {
    // For example, index 5 is the back of the third card, and index 4 is its front.
    return currentCardIndex % 2 == 0;
  }

  private void setCurrentViewDisplayType() {

    // Flips the current card in place when the side on screen does not match the chosen first
    // side; an ArithmeticException from the flip is treated as a broken card order.
    if (isFrontFirst) {

      // flip to show front first
      if (!isFrontShown()) {

        try {
          memorizeLayout.handleInstantFlip();
        } catch (ArithmeticException e) {

          // current card order is not correct, fallback to normal mode
          handleFallBackForSafety();
        }

      }

    } else {

      if (isFrontShown()) {

        try {
          memorizeLayout.handleInstantFlip();
        } catch (ArithmeticException e) {

          // current card order is not correct, fallback to normal mode
          handleFallBackForSafety();
        }

      }

    }

  }

  private void setStudyModeWithCurrentStatus(StudyMode studyMode) {
    // Writes every field read by setCurrentStatusWithStudyMode, so a save followed by a restore
    // gives back the same status.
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

  /*********************************
   * LOGIC
   **********************************/

  private void initView() {
    // Looks up every view in the inflated layout; it must run before any other method, since all
    // of them use these fields without null checks.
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
    nextCardGiveUpBtn = (OpenSansTextView) rootView.findViewById(R.id.memorize_give_up_next_card_btn);
    memorizeLayout = (MemorizeLayout) rootView.findViewById(R.id.memorize_card_view_layout);
    linearLayout = (LinearLayout) rootView.findViewById(R.id.container);
    cardResultView = (CardResultView) rootView.findViewById(R.id.memorize_card_result_view_layout);
    rightWrongProgressView = (RightWrongProgressView) rootView.findViewById(R.id.memorize_card_view_right_wrong_progress_view);
    rightNextCardLayout = (LinearLayout) rootView.findViewById(R.id.memorize_right_next_card_layout);
    yesNoLayout = (LinearLayout) rootView.findViewById(R.id.memorize_yes_no_layout);
    textInputLayout = (LinearLayout) rootView.findViewById(R.id.memorize_text_input_layout);
    yesCheckIvBtn = (ImageView) rootView.findViewById(R.id.memorize_yes_check_iv);
    noCheckIvBtn = (ImageView) rootView.findViewById(R.id.memorize_no_check_iv);
    tempLayout = (RelativeLayout) rootView.findViewById(R.id.memorize_temp_layout);
    clearBtn = (ImageView) rootView.findViewById(R.id.clear_text_btn);
    textInputGiveUpBtn = (OpenSansTextView) rootView.findViewById(R.id.text_input_give_up_btn);
    iWasRightBtn = (OpenSansTextView) rootView.findViewById(R.id.i_was_right_btn);
    nextCardBtn = (OpenSansTextView) rootView.findViewById(R.id.memorize_next_card_btn);

    lightOnBtn = (ImageView) rootView.findViewById(R.id.light_on_btn);

  }

  private void handleTextInputResult(String textInput) {

    // This sends one tracking event for the attempt; handleRightAnswer and handleWrongAnswer send
    // their own.
    GaTracker.sendEvent(R.string.cat_counts, R.string.action_card_studied, 1);

    // store text input
    latestTextInput = textInput;

    String targetString;

    // compare target string, i.e. the current string user is studying
    int actualIndex = getIndexForCompare();
    targetString = cardViewDatas.get(actualIndex).getText();

    // The four flags from the panel's choice views decide which differences StrUtils ignores, so
    // toggling one takes effect on the next answer.
    boolean isAreStringsEqual = StrUtils.areStringsEqual(
        textInput,
        targetString,
        isCaseCheck,
        isPunctuationCheck,
        isSpacesCheck,
        isStuffParenthesesCheck
    );

    if (isAreStringsEqual) {

      Toast toast = Toast.makeText(
          getActivity().getApplicationContext(),
          getResources().getString(R.string.memorize_your_answer_correct_str),
          Toast.LENGTH_SHORT
      );

      toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 300);
      toast.show();

      handleRightAnswer();

    } else {

      // need to show correct string
      currentUImode = 3;
      handleUI();

      if (!textInput.isEmpty()) {
        currentUImode = 4;
        handleUI();

        CardViewData cardViewData = cardViewDatas.get(actualIndex);

        cardResultView.setView(cardViewData, textInput, new CardResultView.OnListener() {
          @Override
          public void expandCardView(String imageUrl, String text, String inputText) {

            FragmentHandler.getCardViewDialogFragment(imageUrl, text, inputText)
                .show(getChildFragmentManager(), "CardViewDialogFragment");
          }
        });

        cacheAndPlay();
      }
    }
  }

  private int getIndexForCompare() {

    // Returns the view index of the side to type in the current pair. With front first, view 4
    // (front) gives 5 and view 5 gives 5. With back first, view 5 (back) gives 4 and view 4 gives
    // 4.
    int actualIndex;

    if (isFrontFirst) {

      // front shows first
      if (isFrontShown()) {
        actualIndex = currentCardIndex + 1;
      } else {
        actualIndex = currentCardIndex;
      }

    } else {

      // back shows first
      if (isFrontShown()) {
        actualIndex = currentCardIndex;
      } else {
        actualIndex = currentCardIndex - 1;
      }
    }

    return actualIndex;
  }

  private void handleUI() {

    // Mode 1 shows the yes/no buttons, 2 and 6 the text input, 3 the card with right/next buttons,
    // 4 the result view in place of the card, and 5 the card with the give-up next button. The
    // progress view stays visible in every mode, and any other value leaves all visibilities
    // unchanged.
    switch (currentUImode) {

      case 1:
        // mark right wrong mode -> yes no mode
        memorizeLayout.setVisibility(VISIBLE);
        rightWrongProgressView.setVisibility(VISIBLE);
        yesNoLayout.setVisibility(VISIBLE);
        cardResultView.setVisibility(GONE);
        textInputLayout.setVisibility(GONE);
        rightNextCardLayout.setVisibility(GONE);
        nextCardGiveUpBtn.setVisibility(GONE);

        break;

      case 2:
        // text input mode
        memorizeLayout.setVisibility(VISIBLE);
        rightWrongProgressView.setVisibility(VISIBLE);
        yesNoLayout.setVisibility(GONE);
        cardResultView.setVisibility(GONE);
        textInputLayout.setVisibility(VISIBLE);
        rightNextCardLayout.setVisibility(GONE);
        nextCardGiveUpBtn.setVisibility(GONE);
        break;

      case 3:
        // show correct layout
        memorizeLayout.setVisibility(VISIBLE);
        rightWrongProgressView.setVisibility(VISIBLE);
        yesNoLayout.setVisibility(GONE);
        cardResultView.setVisibility(GONE);
        textInputLayout.setVisibility(GONE);
        rightNextCardLayout.setVisibility(VISIBLE);
        nextCardGiveUpBtn.setVisibility(GONE);
        break;

      case 4:
        // show wrong layout
        memorizeLayout.setVisibility(GONE);
        rightWrongProgressView.setVisibility(VISIBLE);
        yesNoLayout.setVisibility(GONE);
        cardResultView.setVisibility(VISIBLE);
        textInputLayout.setVisibility(GONE);
        rightNextCardLayout.setVisibility(VISIBLE);
        nextCardGiveUpBtn.setVisibility(GONE);
        break;

      case 5:
        // show give-up layout
        memorizeLayout.setVisibility(VISIBLE);
        rightWrongProgressView.setVisibility(VISIBLE);
        yesNoLayout.setVisibility(GONE);
        cardResultView.setVisibility(GONE);
        textInputLayout.setVisibility(GONE);
        rightNextCardLayout.setVisibility(GONE);
        nextCardGiveUpBtn.setVisibility(VISIBLE);
        break;

      case 6:
        // hide keyboard & show text input mode
        memorizeLayout.setVisibility(VISIBLE);
        rightWrongProgressView.setVisibility(VISIBLE);
        yesNoLayout.setVisibility(GONE);
        cardResultView.setVisibility(GONE);
        textInputLayout.setVisibility(VISIBLE);
        rightNextCardLayout.setVisibility(GONE);
        nextCardGiveUpBtn.setVisibility(GONE);
        break;

      default:
        // no-op
    }
  }

  private void handleRightAnswer() {

    // The play position is mapped through currentCardOrder because currentRoundResult is indexed
    // by setCardDatas position.
    GaTracker.sendEvent(R.string.cat_counts, R.string.action_card_studied, 1);

    try {

      // get actual idx instead of using front, back view pairs
      int actualIndex = currentCardOrder.get(progressViewCurrentPoint);

      // right answer
      currentRoundResult.set(actualIndex, Utils.PLAY_R_SEEN);

      // On the last card the right count is raised and the round is finalized without moving
      // forward. For example, with a maximum of 10, position 9 ends the round.
      if (progressViewCurrentPoint + 1 == progressViewMaxPoint) {

        progressViewRightPoint++;

        handleRightWrongResults();

      } else {

        // right answer, move to next card
        progressViewRightPoint++;
        // Otherwise both counters go up and the layout moves to the next pair on the side chosen
        // to show first.
        progressViewCurrentPoint++;

        // next card
        memorizeLayout.nextCard(isFrontFirst);

        rightWrongProgressView.setState(
            progressViewRightPoint,
            progressViewCurrentPoint,
            progressViewMaxPoint
        );
      }

    } catch (IndexOutOfBoundsException e) {

      // current card order is not correct, fallback to normal mode
      handleFallBackForSafety();
    }
  }

  /**
   * ListUtil merges the previous level into the round result first, so the level that MemTable
   * stores and persists is complete before the host receives the counts; for example, 7 right out
   * of 10 reports 7 and 3.
   */
  private void handleRightWrongResults() {

    // finalize current round result
    ListUtil.finalizeRoundResult(currentRoundResult, prevRoundResults);

    // store current round result to memorize table
    memTable.addLevel(currentRoundResult);
    memTable.persistMaze();

    // report right & wrong counts
    mListener.onHandleRightWrongResult(
        progressViewRightPoint,
        progressViewMaxPoint - progressViewRightPoint
    );
  }

  private void handleWrongAnswer() {

    // Same flow as handleRightAnswer, except that the card is marked Utils.PLAY_W and the right
    // count stays unchanged.
    GaTracker.sendEvent(R.string.cat_counts, R.string.action_card_studied, 1);

    try {

      // get actual idx instead of using front, back view pairs
      int actualIndex = currentCardOrder.get(progressViewCurrentPoint);

      // wrong answer
      currentRoundResult.set(actualIndex, Utils.PLAY_W);

      if (progressViewCurrentPoint + 1 == progressViewMaxPoint) {

        handleRightWrongResults();

      } else {

        progressViewCurrentPoint++;

        // next card
        memorizeLayout.nextCard(isFrontFirst);

        rightWrongProgressView.setState(
            progressViewRightPoint,
            progressViewCurrentPoint,
            progressViewMaxPoint
        );
      }

    } catch (IndexOutOfBoundsException e) {

      // current card order is not correct, fallback to normal mode
      handleFallBackForSafety();
    }
  }

  private void setLightOff() {

    // Blacks out the answer controls and hides the panel. Storing MEM_LIGHT_ON as false makes
    // onResume and handlePanelVisibility keep this state; setLightOn reverses each step.
    yesCheckIvBtn.setBackgroundColor(Color.BLACK);
    noCheckIvBtn.setBackgroundColor(Color.BLACK);
    textInputLayout.setBackgroundColor(Color.BLACK);
    iWasRightBtn.setBackgroundColor(Color.BLACK);
    nextCardBtn.setBackgroundColor(Color.BLACK);
    nextCardGiveUpBtn.setBackgroundColor(Color.BLACK);
    slidingUpPanelLayout.setVisibility(GONE);
    ModePrefs.getInstance().putBoolean(ModePrefs.MEM_LIGHT_ON, false);

    mListener.onLightOffRequest();
  }

  private void setCurrentViewWithStatus() {

    // The comparison choices in the panel apply only to typed answers, so they are hidden in mark
    // right/wrong mode.
    if (isMarkRightWrongType) {
      hideTextInputChoices();
    } else {
      showTextInputChoices();
    }

    // After a start-over with back shown first, view 1 (the back of the first card) must be
    // current; the flag is cleared afterwards so this runs only once.
    if (ModePrefs.getInstance().getBoolean(ModePrefs.MEM_START_OVER, false)
        && !isFrontFirst) {
      // when handling back view first, if start over is called, must set currentCardIndex to 1
      currentCardIndex = 1;
    }
    // reset start over
    ModePrefs.getInstance().putBoolean(ModePrefs.MEM_START_OVER, false);

    memorizeLayout.setOnZoomListener(new MemorizeLayout.OnListener() {
      @Override
      public void onExpandCarViewClick(String imageUrl, String text) {

        FragmentHandler.getCardViewDialogFragment(imageUrl, text)
            .show(getChildFragmentManager(), "CardViewDialogFragment");
      }

      @Override
      public void onEditCardRequest() {
        // Maps the play position to the card's id so the host can open that card for editing.
        int actualIndex = currentCardOrder.get(progressViewCurrentPoint);
        CardData currentCardData = setCardDatas.get(actualIndex);
        String cardId = currentCardData.getCardId();
        mListener.onEditCardRequest(cardId);
      }

      @Override
      public void onTtsReplayRequest(boolean isHintTts) {
        cacheAndPlay();
      }
    });

    memorizeLayout.setOnCardIndexListener(new MemorizeLayout.OnCardIndexListener() {
      @Override
      public void onCardIndexChange(int index) {

        // Any card swipe or flip also dismisses the first tip, if it is still showing.
        handleDismissFirstTip();

        currentCardIndex = index;

        // When the side not shown first comes into view during typing (mode 2 or 6), the keyboard
        // is closed and mode 3 offers the right/next buttons instead of the input.
        if ((isFrontFirst && !isFrontShown()) ||
            (!isFrontFirst && isFrontShown())
            ) {

          // if text input mode is shown, need to go back to text input mode option UI
          if (!isMarkRightWrongType) {

            switch (currentUImode) {
              case 2:
              case 6:
                imm.hideSoftInputFromWindow(memorizeTextInput.getWindowToken(), 0);
                currentUImode = 3;
                handleUI();
                break;
            }
          }
        }

        cacheAndPlay();
      }

      @Override
      public void onCardHintShow(boolean shown) {
        // Stored so it is saved with the mode and so cacheAndPlayIfAudioOn speaks the hint instead
        // of a card side.
        isCardHintShown = shown;
        cacheAndPlay();
      }
    });

    // Requires prepareDataForMemMode to have filled cardViewDatas and set currentCardIndex first.
    memorizeLayout.setView(cardViewDatas, currentCardIndex, isCardHintShown);

    try {
      // An ArithmeticException while drawing progress is treated the same as a broken card order.
      rightWrongProgressView.setState(
          progressViewRightPoint,
          progressViewCurrentPoint,
          progressViewMaxPoint
      );

    } catch (ArithmeticException e) {

      // current card order is not correct, fallback to normal mode
      handleFallBackForSafety();
    }

    firstTipTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // The tip slides to the top while fading out. When the animation ends, the first tip is
        // marked seen, the card rotates, and the third tip fades in.
        firstTipTv.animate().setListener(new Animator.AnimatorListener() {
          @Override
          public void onAnimationStart(Animator animation) {
            // no-op
          }

          @Override
          public void onAnimationEnd(Animator animation) {

            // mark first tip watched
            SysPrefs.getInstance().putBoolean(SysPrefs.IS_FIRST_TIP_SHOW, false);
            firstTipTv.setVisibility(GONE);

            memorizeLayout.rotateCardViewBottomTop();

            thirdTipTv.setAlpha(0);
            thirdTipTv.setVisibility(VISIBLE);
            thirdTipTv.animate().alpha(1f).start();

          }

          @Override
          public void onAnimationCancel(Animator animation) {
            // no-op
          }

          @Override
          public void onAnimationRepeat(Animator animation) {
            // no-op
          }
        }).y(0).alpha(0).start();

      }
    });

    thirdTipTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // When the fade-out ends, the third tip is marked seen and the panel is expanded.
        thirdTipTv.animate().setListener(new Animator.AnimatorListener() {
          @Override
          public void onAnimationStart(Animator animation) {
            // no-op
          }

          @Override
          public void onAnimationEnd(Animator animation) {

            // mark third tip watched
            SysPrefs.getInstance().putBoolean(SysPrefs.IS_THIRD_TIP_SHOW, false);
            thirdTipTv.setVisibility(GONE);

            slidingUpPanelLayout.expand();
          }

          @Override
          public void onAnimationCancel(Animator animation) {
            // no-op
          }

          @Override
          public void onAnimationRepeat(Animator animation) {
            // no-op
          }

        }).y(0).alpha(0).start();


      }
    });

    // The yes/no buttons record an answer directly in mark right/wrong mode (UI mode 1).
    yesCheckIvBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        handleRightAnswer();

      }
    });

    noCheckIvBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        handleWrongAnswer();

      }
    });

    linearLayout.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {

          @Override
          public void onGlobalLayout() {

            // A height loss of more than a third of the root view is taken as the keyboard being
            // open. For example, with a root of 1800 and a container of 1000, the 800 difference
            // exceeds 600, so the panel and the spacer layout are hidden.
            int heightDiff =
                linearLayout.getRootView().getHeight() - linearLayout.getHeight();

            if (heightDiff > linearLayout.getRootView().getHeight() / 3) {

              handlePanelVisibility(false);

              tempLayout.setVisibility(GONE);

            } else {

              // keyboard is hidden, put view back
              handlePanelVisibility(true);

              tempLayout.setVisibility(VISIBLE);
            }

          }
        });

    memorizeTextInput.setOnKeyListener(new View.OnKeyListener() {
      public boolean onKey(View v, int keyCode, KeyEvent event) {


        // Only the key-down Enter is consumed: it closes the keyboard, submits the trimmed text
        // and clears the box. Every other key returns false and goes to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

          switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:

              imm.hideSoftInputFromWindow(memorizeTextInput.getWindowToken(), 0);

              String textInputStr = memorizeTextInput.getText().toString().trim();
              handleTextInputResult(textInputStr);

              memorizeTextInput.setText("");

              return true;
          }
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
      public void onClick(View v) {

        // Giving up flips the card to its answer and shows mode 5; the give-up next button then
        // records the card as wrong.
        imm.hideSoftInputFromWindow(memorizeTextInput.getWindowToken(), 0);
        memorizeTextInput.setText("");

        memorizeLayout.handleFlipForGiveUp();

        currentUImode = 5;
        handleUI();
      }
    });

    iWasRightBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Mode 2 is set before the answer is recorded so the next card starts in text input.
        // latestTextInput is cleared so the old answer is not saved with the next card.
        currentUImode = 2;

        handleRightAnswer();

        latestTextInput = "";

        handleUI();
      }
    });

    nextCardBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Used after a mistyped answer: the card is recorded as wrong and the next card starts in
        // text input.
        currentUImode = 2;
        handleWrongAnswer();

        latestTextInput = "";

        handleUI();
      }
    });

    nextCardGiveUpBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Records the given-up card as wrong and returns to text input for the next card.
        currentUImode = 2;
        handleWrongAnswer();
        handleUI();
      }
    });

    // Restores the layout for the saved mode. Mode 0 (nothing saved) falls back to mode 1, mode 4
    // rebuilds the result view from the saved answer, and mode 6 also puts the unsent text back in
    // the input.
    if (currentUImode == 0) {

      // default
      currentUImode = 1;
      handleUI();

    } else if (currentUImode == 4){
      handleTextInputResult(memorizeMode.getLatestTextInput());

    } else {
      handleUI();

      if (currentUImode == 6) {
        memorizeTextInput.setText(memorizeMode.getTextInput());
      }
    }

    // The shown side is corrected only on the first entry into a round; MEM_SAME_ROUND is then set
    // to true, so later rebuilds keep whichever side the card was on.
    if (currentUImode == 1 || currentUImode == 2) {

      if (!ModePrefs.getInstance().getBoolean(ModePrefs.MEM_SAME_ROUND, false)) {

        setCurrentViewDisplayType();
      }
    }

    ModePrefs.getInstance().putBoolean(ModePrefs.MEM_SAME_ROUND, true);
  }

  private void handleDismissFirstTip() {

    // Same result as the end of the first tip's click animation, without the card rotation.
    if (SysPrefs.getInstance().getBoolean(SysPrefs.IS_FIRST_TIP_SHOW, true)) {

      // mark first tip watched
      SysPrefs.getInstance().putBoolean(SysPrefs.IS_FIRST_TIP_SHOW, false);
      firstTipTv.setVisibility(GONE);

      thirdTipTv.setAlpha(0);
      thirdTipTv.setVisibility(VISIBLE);
      thirdTipTv.animate().alpha(1f).start();
    }

  }

  private void hideTextInputChoices() {
    memorizeNoteTv.setVisibility(GONE);
    caseChoiceView.setVisibility(GONE);
    punctuationChoiceView.setVisibility(GONE);
    spacesChoiceView.setVisibility(GONE);
    stuffParenthesesChoiceView.setVisibility(GONE);
  }

  private void showTextInputChoices() {
    memorizeNoteTv.setVisibility(VISIBLE);
    caseChoiceView.setVisibility(VISIBLE);
    punctuationChoiceView.setVisibility(VISIBLE);
    spacesChoiceView.setVisibility(VISIBLE);
    stuffParenthesesChoiceView.setVisibility(VISIBLE);
  }

  private void handlePanelVisibility(boolean isShow) {
    if (isShow) {
      // With the keyboard down the panel is VISIBLE when the light is on, or INVISIBLE when it is
      // off, which keeps its space. With the keyboard up it is GONE.
      if (ModePrefs.getInstance().getBoolean(ModePrefs.MEM_LIGHT_ON, true)){
        slidingUpPanelLayout.setVisibility(VISIBLE);
      } else {
        slidingUpPanelLayout.setVisibility(View.INVISIBLE);
      }
    } else {
      slidingUpPanelLayout.setVisibility(GONE);
    }
  }

  private void cacheAndPlay() {
    // Audio is off unless enabled; the card's TTS button follows the same setting, so it
    // disappears when audio is off.
    boolean shouldPlayAudio = ModePrefs.getInstance().getBoolean(ModePrefs.MEM_AUDIO_ON, false);
    memorizeLayout.setTtsBtnVisibility(shouldPlayAudio);

    if (shouldPlayAudio) {
      cacheAndPlayIfAudioOn();
    }
  }

  private void cacheAndPlayIfAudioOn() {
    // Any playback in progress stops first, so switching cards never overlaps two sounds.
    stopPlayingAudio();
    try {
      int actualIdx = currentCardOrder.get(progressViewCurrentPoint);
      String cardId = setCardDatas.get(actualIdx).getCardKeyId();

      // play current card's audio
      int cardStatus = DatabaseHandler.getInstance().getCardStatus(cardId);
      CardData cardData = DatabaseHandler.getInstance().getCardData(cardId);
      String currentText, audioUrl;
      // The spoken text is the hint when the hint is shown. In mode 4 it is the answer side (the
      // back when the front is shown first). Otherwise it is the side currently on screen.
      if (isCardHintShown) {
        currentText = cardData.getHintStr();
        audioUrl = cardData.getAudioHintUrl();

      } else if (currentUImode == 4) {

        if (isFrontFirst) {
          currentText = cardData.getBackStr();
          audioUrl = cardData.getAudioBackUrl();
        } else {
          currentText = cardData.getFrontStr();
          audioUrl = cardData.getAudioFrontUrl();
        }
      } else {
        currentText = isFrontShown() ? cardData.getFrontStr() : cardData.getBackStr();
        audioUrl = isFrontShown() ? cardData.getAudioFrontUrl() : cardData.getAudioBackUrl();
      }

      String currentSetId = SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_STUDYING_SET_ID, "");
      SetData setData = DatabaseHandler.getInstance().getSetData(currentSetId);
      // The language is that of the side spoken: in mode 4 the answer side.
      String lang = isCardHintShown ? setData.getLangHint() : ((currentUImode == 4 ? !isFrontFirst : isFrontShown()) ? setData.getLangFront() : setData.getLangBack());

      AudioLoader.playMediaOrTTS(getActivity().getApplicationContext(), mediaPlayer, textToSpeech, currentText, audioUrl, lang, cardStatus);

      // cache next 3 cards' audio
      ArrayList<String> audioUrls = new ArrayList<>();

      // While the back is shown, the current card's back audio is also queued.
      if (!isFrontShown()) {
        // cache back audio of current card as well
        AudioLoader.addAudioUrl(audioUrls, cardId, true);
      }

      // Queues the next three play positions within the order. For example, at position 8 of 10
      // only position 9 is added.
      for (int i = 1; i < 4; i ++) {
        try {
          int nextCardIndex = progressViewCurrentPoint + i;
          if (nextCardIndex < currentCardOrder.size()) {
            int nextIdx = currentCardOrder.get(nextCardIndex);
            String nextCardId = setCardDatas.get(nextIdx).getCardKeyId();
            AudioLoader.addAudioUrl(audioUrls, nextCardId);
          }
        } catch (IndexOutOfBoundsException e) {
          e.printStackTrace();
        }
      }

      AudioLoader.queue(getActivity(), audioUrls);

    } catch (IndexOutOfBoundsException e) {
      e.printStackTrace();

    } catch (NullPointerException e) {
      e.printStackTrace();

    }

  }

  private void stopPlayingAudio() {
    // Both players are null outside onStart and onStop, so each is checked before stopping.
    if (mediaPlayer != null) {
      mediaPlayer.stop();
    }
    if (textToSpeech != null) {
      textToSpeech.stop();
    }
  }

  private void turnOnShuffle() {

    // Only positions from the current card up to the end are shuffled. For example, at position 3
    // of 10, positions 3 to 9 move and 0 to 2 keep their answered order.
    isShuffleOn = true;
    cardOrderMode = 1;
    shuffleBtn.setImageResource(R.drawable.mzr_flashcard_icon_shuffle_on_2x_v01);
    Collections.shuffle(currentCardOrder.subList(progressViewCurrentPoint, progressViewMaxPoint));

    // apply new order to card views
    setCardViewWithCurrentCardOrder();
  }

  private void turnOffShuffle() {
    // The order the toggle had before shuffling comes back, applied to the same remaining range.
    isShuffleOn = false;
    shuffleBtn.setImageResource(R.drawable.mzr_flashcard_icon_shuffle_2x_v01);

    if (isDefaultOrder) {
      turnOnDefaultOrder();
    } else {
      turnOnAtoZ();
    }
  }

  private void turnOnAtoZ() {

    cardOrderMode = 2;

    // Alphabetizes the remaining range on the side shown first, then rebuilds the views from the
    // new order.
    ListUtil.getAlphabetizeOrder(currentCardOrder, progressViewCurrentPoint, progressViewMaxPoint, cardViewDatas, isFrontFirst);

    // apply new order to card views
    setCardViewWithCurrentCardOrder();
  }

  private void turnOnDefaultOrder() {

    // Sorting the remaining indexes puts them back in set order; for example, 5, 2, 9 becomes 2,
    // 5, 9.
    cardOrderMode = 0;

    // just need to sort current card order with idx in order
    Collections.sort(currentCardOrder.subList(progressViewCurrentPoint, progressViewMaxPoint));

    // apply new order to card views
    setCardViewWithCurrentCardOrder();

  }

  private void turnAudioOn() {

    // The setting is saved first so that cacheAndPlay reads it as on. Both audio buttons are
    // updated so that the normal and lights-off controls agree.
    ModePrefs.getInstance().putBoolean(ModePrefs.MEM_AUDIO_ON, true);
    audioBtn.setImageResource(R.drawable.mzr_flashcard_icon_audio_on_2x_v01);
    lightOffAudioBtn.setImageResource(R.drawable.mzr_flashcard_icon_audio_on_2x_v01);

    cacheAndPlay();
  }

  private void turnAudioOff() {
    // Saves the setting, resets both audio buttons, stops playback and hides the card's TTS
    // button.
    ModePrefs.getInstance().putBoolean(ModePrefs.MEM_AUDIO_ON, false);
    audioBtn.setImageResource(R.drawable.mzr_flashcard_icon_audio_2x_v01);
    lightOffAudioBtn.setImageResource(R.drawable.mzr_flashcard_icon_audio_2x_v01);
    stopPlayingAudio();
    memorizeLayout.setTtsBtnVisibility(false);
  }

  private void setSlidingMenuViewListener() {

        /* Side Menu */
    slidingUpPanelLayout.setInterceptingPanelEvents(true);
    // The panel opens by dragging its header, which is sized from the sliding_panel_height
    // dimension.
    slidingUpPanelLayout.setDraggerView(panel, getResources().getDimensionPixelSize(R.dimen.sliding_panel_height));
    slidingUpPanelLayout.setShadowDrawable(getResources().getDrawable(R.drawable.above_shadow), 5);
    slidingUpPanelLayout.setMaxContentHeightRatio(1);
    slidingUpPanelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
      @Override
      public void onPanelSlide(View panel, float slideOffset) {
        // no-op
      }

      @Override
      public void onPanelExpanded(View panel) {

        // Opening the panel by hand also counts as seeing the third tip.
        SysPrefs.getInstance().putBoolean(SysPrefs.IS_THIRD_TIP_SHOW, false);
        thirdTipTv.setVisibility(GONE);
      }

      @Override
      public void onPanelCollapsed(View panel) {
        // no-op
      }

    });

    // default or A to Z
    String defaultStr = getActivity().getResources().getString(R.string.sliding_panel_default_order_str);
    String atozStr = getActivity().getResources().getString(R.string.sliding_panel_alphabetize_str);
    // All three switches report to this fragment's onClick with their own id, and each starts from
    // the restored status flags.
    cardOrderSwitchView.setView(defaultStr, atozStr, this, isDefaultOrder, Utils.SWITCH_VIEW_CARD_ORDER);

    String markStr = getActivity().getResources().getString(R.string.sliding_panel_mark_right_wrong_str);
    String textInputStr = getActivity().getResources().getString(R.string.sliding_panel_text_input_str);
    studyTypeSwitchView.setView(markStr, textInputStr, this, isMarkRightWrongType, Utils.SWITCH_VIEW_STUDY_TYPE);

    // front first or back first
    String frontStr = getActivity().getResources().getString(R.string.sliding_panel_show_front_first_str);
    String backStr = getActivity().getResources().getString(R.string.sliding_panel_back_first_str);
    displayTypeSwitchView.setView(frontStr, backStr, this, isFrontFirst, Utils.SWITCH_VIEW_DISPLAY_TYPE);

    String caseStr = getActivity().getResources().getString(R.string.sliding_panel_case_str);
    caseChoiceView.setView(caseStr, isCaseCheck);
    caseChoiceView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Each choice toggles one comparison flag used by the next typed answer and is saved with
        // the mode.
        isCaseCheck = !isCaseCheck;
        caseChoiceView.setCheckView(isCaseCheck);
      }
    });

    String punctuationStr = getActivity().getResources().getString(R.string.sliding_panel_punctuation_str);
    punctuationChoiceView.setView(punctuationStr, isPunctuationCheck);
    punctuationChoiceView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        isPunctuationCheck = !isPunctuationCheck;
        punctuationChoiceView.setCheckView(isPunctuationCheck);
      }
    });

    String spacesStr = getActivity().getResources().getString(R.string.sliding_panel_spaces_str);
    spacesChoiceView.setView(spacesStr, isSpacesCheck);
    spacesChoiceView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        isSpacesCheck = !isSpacesCheck;
        spacesChoiceView.setCheckView(isSpacesCheck);
      }
    });

    String stuffParenthesesStr = getActivity().getResources().getString(R.string.sliding_panel_stuff_in_parentheses_str);
    stuffParenthesesChoiceView.setView(stuffParenthesesStr, isStuffParenthesesCheck);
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

        // Marks the request so that onPause saves with clearModeProcess instead of keeping the
        // current order and results.
        isStartOverRequest = true;
        mListener.onStartOverRequest();
      }
    });

    shuffleBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // The tracking event is sent only when turning shuffle on.
        if (isShuffleOn) {
          turnOffShuffle();
        } else {
          GaTracker.sendEvent(R.string.cat_settings, R.string.action_shuffle, 1);

          turnOnShuffle();
        }

      }
    });

    audioBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // The audio state is read from ModePrefs on each click instead of a field, so both audio
        // buttons toggle the same stored value.
        boolean shouldPlayAudio = ModePrefs.getInstance().getBoolean(ModePrefs.MEM_AUDIO_ON, false);

        if (shouldPlayAudio) {
          turnAudioOff();
        } else {
          GaTracker.sendEvent(R.string.cat_settings, R.string.action_tts, 1);
          turnAudioOn();
        }
      }
    });

    lightOffAudioBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        boolean shouldPlayAudio = ModePrefs.getInstance().getBoolean(ModePrefs.MEM_AUDIO_ON, false);

        if (shouldPlayAudio) {
          turnAudioOff();
        } else {
          GaTracker.sendEvent(R.string.cat_settings, R.string.action_tts, 1);
          turnAudioOn();
        }
      }
    });

    lightOffBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        GaTracker.sendEvent(R.string.cat_settings, R.string.action_lights_out, 1);

        setLightOff();
      }
    });

    lightOnBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        setLightOn();

      }
    });

    // Icons are set from the restored state, since they are not stored in the layout.
    if (isShuffleOn) {
      shuffleBtn.setImageResource(R.drawable.mzr_flashcard_icon_shuffle_on_2x_v01);
    } else {
      shuffleBtn.setImageResource(R.drawable.mzr_flashcard_icon_shuffle_2x_v01);
    }

    boolean isTTSOn = ModePrefs.getInstance().getBoolean(ModePrefs.MEM_AUDIO_ON, false);

    if (isTTSOn) {
      audioBtn.setImageResource(R.drawable.mzr_flashcard_icon_audio_on_2x_v01);
      lightOffAudioBtn.setImageResource(R.drawable.mzr_flashcard_icon_audio_on_2x_v01);
    } else {
      audioBtn.setImageResource(R.drawable.mzr_flashcard_icon_audio_2x_v01);
      lightOffAudioBtn.setImageResource(R.drawable.mzr_flashcard_icon_audio_2x_v01);
    }
  }

  /*********************************
   * LIFECYCLE & OVERRIDE
   ***********************************/

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    try {
      // The host activity must implement OnListener; otherwise attaching fails with a
      // ClassCastException that names the activity.
      mListener = (OnListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement OnListener");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // The order matters: views are looked up first, then status is restored from StudyMode,
    // because the panel setup and the data preparation read those flags. Listeners are wired last,
    // once cardViewDatas exists.
    gson = new GsonBuilder().create();

    imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

    ModePrefs.getInstance().putCurrentFragOfMem(MemWrapperFragment.FRAGMENT_MEM);

    rootView = inflater.inflate(R.layout.fragment_mem, container, false);

    initView();

    String json = StudyPrefs.getInstance().getMemModeData();

    memorizeMode = gson.fromJson(json, StudyMode.class);

    // A null result, meaning nothing could be read, starts from a fresh StudyMode.
    if (memorizeMode == null) {
      memorizeMode = new StudyMode();
    }

    setCurrentStatusWithStudyMode(memorizeMode);

    memTable = new MemTable(SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_STUDYING_SET_ID, ""), false);

    setSlidingMenuViewListener();

    prepareDataForMemMode();

    setCurrentViewWithStatus();

    GaTracker.sendScreenView(R.string.screen_memorize_mode);

    GaTracker.sendSettingsEvent(isShuffleOn, isDefaultOrder, isMarkRightWrongType, isFrontFirst);

    return rootView;
  }

  @Override
  public void onPause() {
    super.onPause();

    // After a fallback nothing is saved, so the broken state is not persisted.
    if (!isFallBackForSafety) {

      // save all status
      saveState(isStartOverRequest);
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // Both tips default to shown; the third tip appears only once the first has been dismissed.
    if (SysPrefs.getInstance().getBoolean(SysPrefs.IS_FIRST_TIP_SHOW, true)) {
      firstTipTv.setVisibility(VISIBLE);
      thirdTipTv.setVisibility(GONE);

    } else {
      firstTipTv.setVisibility(GONE);
      if (SysPrefs.getInstance().getBoolean(SysPrefs.IS_THIRD_TIP_SHOW, true)) {
        thirdTipTv.setVisibility(VISIBLE);
      } else {
        thirdTipTv.setVisibility(GONE);
      }
    }

    // Reapplies the stored light state on every resume, which also notifies the host through the
    // light callbacks.
    if (ModePrefs.getInstance().getBoolean(ModePrefs.MEM_LIGHT_ON, true)) {
      setLightOn();
    } else {
      setLightOff();
    }

  }

  @Override
  public void onStart() {
    super.onStart();


    // A new player and TTS engine are made on every start. Once the engine initializes without
    // error, the current card's audio plays, unless media is already playing.
    mediaPlayer = new MediaPlayer();
    textToSpeech = new TextToSpeech(getActivity().getApplicationContext(), new TextToSpeech.OnInitListener() {
      @Override
      public void onInit(int status) {
        if(status != TextToSpeech.ERROR) {
          if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            cacheAndPlay();
          }
        }
      }
    });

  }

  @Override
  public void onStop() {

    // Both players are released and set to null so the null checks elsewhere skip them until the
    // next onStart.
    if (mediaPlayer != null) {
      mediaPlayer.release();
      mediaPlayer = null;
    }
    if (textToSpeech != null) {
      textToSpeech.stop();
      textToSpeech.shutdown();
      textToSpeech = null;
    }

    super.onStop();
  }

  /**
   * Switch button click
   */
  @Override
  public void onClick(boolean isChecked, int whichSwitch) {

    // A card order change is applied right away only while shuffle is off; otherwise it takes
    // effect in turnOffShuffle.
    switch (whichSwitch) {

      case Utils.SWITCH_VIEW_CARD_ORDER:

        isDefaultOrder = isChecked;

        if (!isChecked) {
          GaTracker.sendEvent(R.string.cat_settings, R.string.action_alphabetize, 1);
        }

        if (!isShuffleOn) {
          // shuffle is off. apply new setting.
          if (isDefaultOrder) {
            turnOnDefaultOrder();
          } else {
            turnOnAtoZ();
          }
        }
        // no-op. shuffle is on. apply setting after shuffle is off.

        break;

      case Utils.SWITCH_VIEW_STUDY_TYPE:
        isMarkRightWrongType = isChecked;

        GaTracker.sendMarkRWSwitchEvent(isChecked);

        // Checked means mark right/wrong, with mode 1; unchecked means text input, with mode 2 and
        // the comparison choices shown.
        if (isChecked) {
          currentUImode = 1;
          hideTextInputChoices();

        } else {
          currentUImode = 2;
          showTextInputChoices();
        }

        handleUI();

        break;

      case Utils.SWITCH_VIEW_DISPLAY_TYPE:
        isFrontFirst = isChecked;

        GaTracker.sendShowFrontOrBackEvent(isFrontFirst);

        // The current card is flipped to the new first side, and A to Z is run again because it
        // sorts on the side shown first.
        setCurrentViewDisplayType();

        if (cardOrderMode == 2) {
          // apply A to Z after flip
          turnOnAtoZ();
        }

        break;
    }

  }

  public void setLightOn() {

    // Restores the default colors and the panel, saves MEM_LIGHT_ON as true and notifies the host;
    // onResume calls it whenever the stored light state is on.
    yesCheckIvBtn.setBackgroundColor(getResources().getColor(R.color.default_cram_color));
    noCheckIvBtn.setBackgroundColor(getResources().getColor(R.color.default_cram_color));
    textInputLayout.setBackgroundColor(getResources().getColor(R.color.default_cram_color));
    iWasRightBtn.setBackgroundColor(getResources().getColor(R.color.default_cram_color));
    nextCardBtn.setBackgroundColor(getResources().getColor(R.color.default_cram_color));
    nextCardGiveUpBtn.setBackgroundColor(getResources().getColor(R.color.default_cram_color));

    slidingUpPanelLayout.setVisibility(VISIBLE);
    ModePrefs.getInstance().putBoolean(ModePrefs.MEM_LIGHT_ON, true);

    mListener.onLightOnRequest();
  }
}

/*
 * Runs one memorizing round over the flashcards of the set being studied, in a landscape layout.
 * onCreateView restores the saved settings from JSON in StudyPrefs, builds the card order and
 * per-card results from MemTable, and expands each card into a front entry and a back entry that
 * MemorizeLayout shows. An answer comes from the yes/no buttons or from typed text checked by
 * StrUtils. Each answer writes a result at the card's set index, advances the progress points, and
 * the last one stores the round in MemTable and reports the counts to the hosting activity.
 * currentUImode picks the visible panels through handleUI, and onPause writes the state back for
 * the next onCreateView.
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
import com.sm.android.StudyProcess.ListUtil;
import com.sm.android.StudyProcess.MemTable;
import com.sm.android.StudyProcess.StudyPrefs;
import com.sm.android.Utils.AudioLoader;
import com.sm.android.Utils.GaTracker;
import com.sm.android.Utils.StrUtils;
import com.sm.android.Utils.Utils;
import com.sm.android.View.CardResultView;
import com.sm.android.View.MemorizeLayout;
import com.sm.android.View.OpenSansEditText;
import com.sm.android.View.OpenSansTextView;
import com.sm.android.View.RightWrongProgressView;
import com.studymode.Memorizar.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The hosting activity must implement OnListener; onAttach casts it and throws otherwise, and
 * every round, edit, start-over and light change is reported through that listener.
 */
public class MemLandFragment extends Fragment {
    private RelativeLayout relativeLayout;
    /**
     * Two fixed parameter sets that the global layout listener swaps onto cardAreaLayout as the
     * soft keyboard opens or closes; both are built once in initView.
     */
    private RelativeLayout.LayoutParams paramsKeyboardOpen, paramsKeyboardClose;
    private RelativeLayout cardAreaLayout;

    private CardResultView cardResultView;
    private MemorizeLayout memorizeLayout;
    private RightWrongProgressView rightWrongProgressView;

    private LinearLayout rightNextCardLayout;
    private LinearLayout keyboardControlLayout;
    private LinearLayout textInputLayout;
    private LinearLayout yesNoLayout;
    private LinearLayout panelMenuLayout;
    private OpenSansEditText memorizeTextInput;

    private ImageView yesCheckIvBtn;
    private ImageView noCheckIvBtn;
    private ImageView openKeyboardBtn;
    private ImageView giveUpBtn;

    private OpenSansTextView textInputGiveUpBtn;
    private ImageView clearBtn;
    private OpenSansTextView iWasRightBtn;
    private OpenSansTextView nextCardBtn;
    private OpenSansTextView nextCardGiveUpBtn;

    private ImageView startOverBtn;
    private ImageView shuffleBtn;
    private ImageView audioBtn;
    private ImageView lightOffAudioBtn;
    private ImageView lightOutBtn;
    private ImageView lightOnBtn;

    /**
     * Indexes into setCardDatas, in the order the cards are shown this round; the entry at
     * progressViewCurrentPoint is the card being answered.
     */
    private List<Integer> currentCardOrder;
    private List<CardData> setCardDatas;
    /**
     * Result per card, indexed by position in setCardDatas rather than by display position, so
     * answers look up the index through currentCardOrder first.
     */
    private List<Integer> currentRoundResult;

    private MemTable memTable;
    /**
     * Holds two entries per card of currentCardOrder: the front at 2k and the back at 2k+1. Half
     * its size is the number of cards in the round.
     */
    private ArrayList<CardViewData> cardViewDatas;
    private int progressViewMaxPoint;
    /**
     * Set by the start-over button so that the next onPause clears the mode progress instead of
     * saving the card order and round result.
     */
    private boolean isStartOverRequest = false;
    private InputMethodManager imm;

    /**
     * Once isFallBackForSafety is true, onPause stops saving, so lists found out of step are not
     * written back while the host restarts the mode.
     */
    private boolean isMarkRightWrongType, isFrontFirst, isFallBackForSafety = false;
    private boolean isCaseCheck, isPunctuationCheck, isSpacesCheck, isStuffParenthesesCheck;
    private boolean isShuffleOn;

    /**
     * Index into cardViewDatas of the side now shown; an even value means a front. Example: the
     * back of the card at position 3 is index 7.
     */
    private int currentCardIndex;
    private int progressViewRightPoint = 0;
    /**
     * Position in currentCardOrder of the card awaiting an answer; it runs from 0 up to
     * progressViewMaxPoint - 1 while the round is open.
     */
    private int progressViewCurrentPoint = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnListener");
        }
    }

    public interface OnListener {
        void onHandleRightWrongResult(int correctCount, int incorrectCount);
        void onEditCardRequest(String cardId);
        void onStartOverRequest();
        void onStartOverMemorizeForSafety();
        void onLightOnRequest();
        void onLightOffRequest();
    }
    private OnListener mListener;

    private View rootView;
    private boolean isCardHintShown;

    /**
     * currentTextInput is the unsent text in the edit box, captured in saveState and put back in
     * mode 2. latestTextInput is the last submitted answer, replayed to rebuild the result view in
     * mode 4.
     */
    private String currentTextInput = "";
    private String latestTextInput = "";
    /**
     * Results of the last finished level. A new round takes its order from
     * ListUtil.getIndexListWithZeroValue over this list, and finalizeRoundResult reads it when the
     * round ends.
     */
    private List<Integer> prevRoundResults;
    private boolean isDefaultOrder;
    /**
     * 0 keeps the order produced from the lists, 1 shuffles and 2 alphabetizes, as read by
     * setCurrentCardOrderWithMode and set by the turnOn methods.
     */
    private int cardOrderMode = 0;
    private Gson gson;
    private StudyMode memorizeMode;
    /**
     * 0 means nothing has been shown yet. Values 1 to 6 are the layouts handleUI applies, and each
     * handler sets a new value before calling handleUI.
     */
    private int currentUImode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // The order here matters: the views must exist before any state is applied to them.
        // Settings are restored before prepareDataForMemMode because it reads isFrontFirst and
        // cardOrderMode. memTable must exist before that call, and the view is wired only once
        // cardViewDatas is filled.
        gson = new GsonBuilder().create();
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        ModePrefs.getInstance().putCurrentFragOfMem(MemWrapperFragment.FRAGMENT_MEM);
        rootView = inflater.inflate(R.layout.fragment_mem_land, container, false);
        initView();

        String modeStateJsonFile = StudyPrefs.getInstance().getMemModeData();
        // When parsing the stored JSON yields null, a default StudyMode is used, so the rest of
        // this method always has a mode object to read.
        if ((memorizeMode = gson.fromJson(modeStateJsonFile, StudyMode.class)) == null) memorizeMode = new StudyMode();
        setCurrentStatusWithStudyMode(memorizeMode);

        String setID = SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_STUDYING_SET_ID, "");
        memTable = new MemTable(setID, false);
        prepareDataForMemMode();
        setCurrentViewWithStatus();
        GaTracker.sendScreenView(R.string.screen_memorize_mode);
        GaTracker.sendSettingsEvent(isShuffleOn, isDefaultOrder, isMarkRightWrongType, isFrontFirst);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Skipped after a fallback, so the state that caused the fallback is not persisted.
        if (!isFallBackForSafety) saveState(isStartOverRequest);
    }

    private void saveState(boolean startingOver) {
        // The edit box text is read first because setStudyModeWithCurrentStatus copies
        // currentTextInput into the mode object.
        currentTextInput = memorizeTextInput.getText().toString();
        setStudyModeWithCurrentStatus(memorizeMode);
        // On start-over the mode's progress is cleared and the order and round result are not
        // written. Otherwise both are stored under the current set ID, and in either case the
        // settings JSON is saved.
        if (startingOver) {
            memorizeMode.clearModeProcess();
        } else {
            String setID = SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_STUDYING_SET_ID, "");
            StudyPrefs.getInstance().setMemCardOrder(setID, currentCardOrder);
            StudyPrefs.getInstance().setMemCurrentRoundResult(setID, currentRoundResult);
        }

        StudyPrefs.getInstance().setMemModeData(gson.toJson(memorizeMode));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The light state is reapplied on every resume, with on as the default, and each call also
        // notifies the host.
        if (ModePrefs.getInstance().getBoolean(ModePrefs.MEM_LIGHT_ON, true)) {
            setLightOn();
        } else {
            setLightOff();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The player and the speech engine live only from onStart to onStop. Once the engine
        // reports a status other than ERROR, the current card's audio is played, unless the player
        // is already playing.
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
        // Both are released and set to null so that stopPlayingAudio and the init callback skip
        // them after the fragment stops.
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

    private void handleRightWrongResults() {
        // The round is finalized against the previous level, added to memTable as a new level and
        // persisted before the host is told. The host gets right = progressViewRightPoint and
        // wrong = max - right; example: 10 cards with 7 right reports (7, 3).
        ListUtil.finalizeRoundResult(currentRoundResult, prevRoundResults);

        memTable.addLevel(currentRoundResult);
        memTable.persistMaze();
        mListener.onHandleRightWrongResult(progressViewRightPoint, progressViewMaxPoint - progressViewRightPoint);
    }

    private void handleFallBackForSafety() {
        isFallBackForSafety = true;
        mListener.onStartOverMemorizeForSafety();
    }

    /**
     * Marks the current card PLAY_R_SEEN at its set index. On the last position the right count is
     * raised and the round closes without advancing. Example: with max 5 and current 4, 4 + 1 == 5
     * ends the round. An index outside either list hands control to the fallback.
     */
    private void handleRightAnswer() {
        GaTracker.sendEvent(R.string.cat_counts, R.string.action_card_studied, 1);
        try {
            int cardIndex = currentCardOrder.get(progressViewCurrentPoint);
            currentRoundResult.set(cardIndex, Utils.PLAY_R_SEEN);
            if (progressViewCurrentPoint + 1 == progressViewMaxPoint) {
                progressViewRightPoint += 1;
                handleRightWrongResults(); // last right answer
            } else {
                progressViewRightPoint += 1;
                progressViewCurrentPoint += 1;
                memorizeLayout.nextCard(isFrontFirst);
                rightWrongProgressView.setState(progressViewRightPoint, progressViewCurrentPoint, progressViewMaxPoint);
            }
        } catch (IndexOutOfBoundsException ex) {
            handleFallBackForSafety();
        }
    }

    /**
     * Same flow as handleRightAnswer, except the card is marked PLAY_W and the right count is left
     * unchanged.
     */
    private void handleWrongAnswer() {
        GaTracker.sendEvent(R.string.cat_counts, R.string.action_card_studied, 1);
        try {
            int cardIndex = currentCardOrder.get(progressViewCurrentPoint);
            currentRoundResult.set(cardIndex, Utils.PLAY_W);
            if (progressViewCurrentPoint + 1 == progressViewMaxPoint) {
                handleRightWrongResults(); // last wrong answer
            } else {
                progressViewCurrentPoint += 1;
                memorizeLayout.nextCard(isFrontFirst);
                rightWrongProgressView.setState(progressViewRightPoint, progressViewCurrentPoint, progressViewMaxPoint);
            }
        } catch (IndexOutOfBoundsException ex) {
            handleFallBackForSafety();
        }
    }

    /**
     * Modes 1 to 5 keep the card and progress bar and choose the answer controls. Mode 1 shows
     * yes/no, 2 the keyboard controls, 3 right/next, 4 the result view in place of the card, and 5
     * the give-up next button. The panel menu in those modes follows MEM_LIGHT_ON. Mode 6 is the
     * open-keyboard layout and hides progress, menu and light controls. Any other value changes
     * nothing.
     */
    private void handleUI() {
        switch (currentUImode) {
            case 1:
                memorizeLayout.setVisibility(View.VISIBLE);
                rightWrongProgressView.setVisibility(View.VISIBLE);
                yesNoLayout.setVisibility(View.VISIBLE);
                cardResultView.setVisibility(View.GONE);
                textInputLayout.setVisibility(View.GONE);
                rightNextCardLayout.setVisibility(View.GONE);
                nextCardGiveUpBtn.setVisibility(View.GONE);

                if (ModePrefs.getInstance().getBoolean(ModePrefs.MEM_LIGHT_ON, true))
                    panelMenuLayout.setVisibility(View.VISIBLE);
                else
                    panelMenuLayout.setVisibility(View.GONE);
                keyboardControlLayout.setVisibility(View.GONE);
                lightOnBtn.setVisibility(View.VISIBLE);
                lightOffAudioBtn.setVisibility(View.VISIBLE);
                break;
            case 2:
                memorizeLayout.setVisibility(View.VISIBLE);
                rightWrongProgressView.setVisibility(View.VISIBLE);
                yesNoLayout.setVisibility(View.GONE);
                cardResultView.setVisibility(View.GONE);
                textInputLayout.setVisibility(View.GONE);
                rightNextCardLayout.setVisibility(View.GONE);
                nextCardGiveUpBtn.setVisibility(View.GONE);

                if (ModePrefs.getInstance().getBoolean(ModePrefs.MEM_LIGHT_ON, true))
                    panelMenuLayout.setVisibility(View.VISIBLE);
                else
                    panelMenuLayout.setVisibility(View.GONE);
                keyboardControlLayout.setVisibility(View.VISIBLE);
                lightOnBtn.setVisibility(View.VISIBLE);
                lightOffAudioBtn.setVisibility(View.VISIBLE);
                break;
            case 3:
                memorizeLayout.setVisibility(View.VISIBLE);
                rightWrongProgressView.setVisibility(View.VISIBLE);
                yesNoLayout.setVisibility(View.GONE);
                cardResultView.setVisibility(View.GONE);
                textInputLayout.setVisibility(View.GONE);
                rightNextCardLayout.setVisibility(View.VISIBLE);
                nextCardGiveUpBtn.setVisibility(View.GONE);

                if (ModePrefs.getInstance().getBoolean(ModePrefs.MEM_LIGHT_ON, true))
                    panelMenuLayout.setVisibility(View.VISIBLE);
                else
                    panelMenuLayout.setVisibility(View.GONE);
                keyboardControlLayout.setVisibility(View.GONE);
                lightOnBtn.setVisibility(View.VISIBLE);
                lightOffAudioBtn.setVisibility(View.VISIBLE);
                break;
            case 4:
                memorizeLayout.setVisibility(View.GONE);
                rightWrongProgressView.setVisibility(View.VISIBLE);
                yesNoLayout.setVisibility(View.GONE);
                cardResultView.setVisibility(View.VISIBLE);
                textInputLayout.setVisibility(View.GONE);
                rightNextCardLayout.setVisibility(View.VISIBLE);
                nextCardGiveUpBtn.setVisibility(View.GONE);

                if (ModePrefs.getInstance().getBoolean(ModePrefs.MEM_LIGHT_ON, true))
                    panelMenuLayout.setVisibility(View.VISIBLE);
                else
                    panelMenuLayout.setVisibility(View.GONE);
                keyboardControlLayout.setVisibility(View.GONE);
                lightOnBtn.setVisibility(View.VISIBLE);
                lightOffAudioBtn.setVisibility(View.VISIBLE);
                break;
            case 5:
                memorizeLayout.setVisibility(View.VISIBLE);
                rightWrongProgressView.setVisibility(View.VISIBLE);
                yesNoLayout.setVisibility(View.GONE);
                cardResultView.setVisibility(View.GONE);
                textInputLayout.setVisibility(View.GONE);
                rightNextCardLayout.setVisibility(View.GONE);
                nextCardGiveUpBtn.setVisibility(View.VISIBLE);

                if (ModePrefs.getInstance().getBoolean(ModePrefs.MEM_LIGHT_ON, true))
                    panelMenuLayout.setVisibility(View.VISIBLE);
                else
                    panelMenuLayout.setVisibility(View.GONE);
                keyboardControlLayout.setVisibility(View.GONE);
                lightOnBtn.setVisibility(View.VISIBLE);
                lightOffAudioBtn.setVisibility(View.VISIBLE);
                break;
            case 6:
                memorizeLayout.setVisibility(View.VISIBLE);
                rightWrongProgressView.setVisibility(View.GONE);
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
        }
    }

    private void prepareDataForMemMode() {
        String setID = SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_STUDYING_SET_ID, "");
        setCardDatas = DatabaseHandler.getInstance().getAllCardDataBySetId(setID);
        cardViewDatas = new ArrayList<>();

        prevRoundResults = memTable.getLastLevel();
        // With no earlier level, every card gets a zero entry, sized to the number of cards in the
        // set.
        if (prevRoundResults == null) prevRoundResults = ListUtil.getZeroList(setCardDatas.size());
        currentRoundResult = memTable.getCurrentRoundResult();
        // No stored round result means a new round: the order and a fresh result are derived from
        // the previous level, and the order mode is applied.
        if (currentRoundResult == null) {
            currentCardOrder = ListUtil.getIndexListWithZeroValue(prevRoundResults);
            currentRoundResult = ListUtil.initCurrentRoundResult(prevRoundResults);

            setCurrentCardOrderWithMode();
        } else {
            currentCardOrder = memTable.getCurrentCardOrder();
            // A round result exists but no order is stored, so progress is recomputed from the
            // result and the order is rebuilt from ListUtil.getIndexListWithNotPlayValue. When an
            // order is stored, the progress fields restored from StudyMode are kept.
            if (currentCardOrder == null) {
                progressViewCurrentPoint = ListUtil.getProgressViewCurrentPoint(currentRoundResult);
                progressViewRightPoint = ListUtil.getProgressViewRightPoint(currentRoundResult);
                currentCardOrder = ListUtil.getIndexListWithNotPlayValue(currentRoundResult);

                // Places the view on the first side to show at the current position: 2p for
                // front-first, 2p + 1 otherwise. Example: p = 3 gives 6 or 7.
                currentCardIndex = (isFrontFirst ? progressViewCurrentPoint * 2
                        : progressViewCurrentPoint * 2 + 1);

                setCurrentCardOrderWithMode();
            }
        }
        setCardViewDatas();
        progressViewMaxPoint = cardViewDatas.size() / 2;

        // Covers a round that has no cards left to answer, for example an empty order where max
        // and current are both 0. The round is closed at once.
        if (progressViewCurrentPoint == progressViewMaxPoint) { // last round is finished already
            handleRightWrongResults();
        }
    }
    private void setCurrentCardOrderWithMode() {
        switch (cardOrderMode) {
            // The shuffle is seeded from System.nanoTime, so each new round gets a different
            // order. Alphabetizing is delegated to ListUtil over the whole order.
            case 1: // shuffle
                Collections.shuffle(currentCardOrder, new Random(System.nanoTime()));
                break;
            case 2: // alphabetize
                ListUtil.getAlphabetizeOrder(currentCardOrder, setCardDatas, isFrontFirst);
                break;
        }
    }

    private void setCurrentViewWithStatus() {
        // Right after a start-over, a back-first round opens on index 1, the back of the first
        // card. The flag is cleared at once so this applies a single time.
        if (ModePrefs.getInstance().getBoolean(ModePrefs.MEM_START_OVER, false))
            if (!isFrontFirst) currentCardIndex = 1;
        ModePrefs.getInstance().putBoolean(ModePrefs.MEM_START_OVER, false);

        memorizeLayout.setOnZoomListener(new MemorizeLayout.OnListener() {
            @Override
            public void onTtsReplayRequest(boolean isHintTts) {
                cacheAndPlay();
            }
            @Override
            public void onEditCardRequest() {
                // The card to edit is the one at the current progress position, not the side index
                // reported by the layout.
                int cardIndex = currentCardOrder.get(progressViewCurrentPoint);
                String cardId = setCardDatas.get(cardIndex).getCardId();
                mListener.onEditCardRequest(cardId);
            }

            @Override
            public void onExpandCarViewClick(String imageUrl, String text) {
                FragmentHandler.getCardViewDialogFragment(imageUrl, text)
                    .show(getChildFragmentManager(), "CardViewDialogFragment");
            }
        });

        memorizeLayout.setOnCardIndexListener(new MemorizeLayout.OnCardIndexListener() {
            @Override
            public void onCardIndexChange(int currentIndex) {
                // The text-entry check below is true when the side now shown is the answer side:
                // the back for front-first, the front otherwise. In typing modes 2 and 6 it hides
                // the keyboard and switches to mode 3 for self-grading. Audio is refreshed on
                // every index change.
                currentCardIndex = currentIndex;
                if (((isFrontFirst && !isFrontShown()) || (!isFrontFirst && isFrontShown()))
                        && !isMarkRightWrongType && (currentUImode == 2
                        || currentUImode == 6)) {
                    imm.hideSoftInputFromWindow(memorizeTextInput.getWindowToken(), 0);
                    currentUImode = 3;
                    handleUI();
                }
                cacheAndPlay();
            }

            @Override
            public void onCardHintShow(boolean isHintShown) {
                isCardHintShown = isHintShown;
                cacheAndPlay();
            }
        });
        memorizeLayout.setView(cardViewDatas, currentCardIndex, isCardHintShown);

        // setState may throw ArithmeticException, which is caught and routed to the fallback.
        try {
            rightWrongProgressView.setState(progressViewRightPoint, progressViewCurrentPoint, progressViewMaxPoint);
        } catch (ArithmeticException ex) {
            handleFallBackForSafety();
        }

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
                // Forces the soft keyboard open and focuses the input. The global layout listener
                // then sees the height change and moves mode 2 to mode 6.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                memorizeTextInput.requestFocus();
            }
        });

        giveUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                memorizeLayout.handleFlipForGiveUp();
                currentUImode = 5;
                handleUI();
            }
        });

        // Only in typing mode, the keyboard counts as open when the root view exceeds the
        // container by more than a third of the root's height. Example: root 1200 and container
        // 700 gives a difference of 500, which is over 400. The open branch only acts in mode 2;
        // the closed branch resets the margins on every pass and leaves mode 6.
        relativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!isMarkRightWrongType) {
                    int heightDiff = relativeLayout.getRootView().getHeight() - relativeLayout.getHeight();
                    if (heightDiff > relativeLayout.getRootView().getHeight() / 3) {
                        if (currentUImode == 2) {
                            currentUImode = 6; // 소프트 키보드 열림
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
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // If the event is a key-down event on the "enter" button
                if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // The answer is trimmed before comparison and the box is emptied afterwards.
                    // Returning true consumes the Enter key so the edit box does not handle it.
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

        iWasRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode is set before recording the answer so the handleUI call after it shows
                // the typing controls for the next card. latestTextInput is cleared so a later
                // restore does not rebuild an old result.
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
        // Giving up always counts the card as wrong.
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
                GaTracker.sendEvent(R.string.cat_features, R.string.action_start_over, 1);
                // The flag must be set before the host is notified, because the onPause that
                // follows reads it to clear the progress.
                isStartOverRequest = true;
                mListener.onStartOverRequest();
            }
        });

        shuffleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning shuffle off returns the remaining cards to either default order or
                // A-to-Z, depending on isDefaultOrder.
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
            public void onClick(View view) {
                boolean audioOn = ModePrefs.getInstance().getBoolean(ModePrefs.MEM_AUDIO_ON,
                        false);
                if (audioOn){
                    turnAudioOff();
                } else {
                    GaTracker.sendEvent(R.string.cat_settings, R.string.action_tts, 1);
                    turnAudioOn();
                }
            }
        });

        // This button shares the audio toggle with audioBtn and is the one visible while the panel
        // menu is hidden.
        lightOffAudioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean audioOn = ModePrefs.getInstance().getBoolean(ModePrefs.MEM_AUDIO_ON,
                        false);
                if (audioOn){
                    turnAudioOff();
                } else {
                    GaTracker.sendEvent(R.string.cat_settings, R.string.action_tts, 1);
                    turnAudioOn();
                }
            }
        });

        lightOutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GaTracker.sendEvent(R.string.cat_settings, R.string.action_lights_out, 1);
                setLightOff();
            }
        });
        lightOnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLightOn();
            }
        });

        // The icons are set from the restored state so they match the saved settings after
        // recreation.
        if (isShuffleOn) shuffleBtn.setImageResource(R.drawable.mzr_flashcard_icon_shuffle_on_2x_v01);
        else shuffleBtn.setImageResource(R.drawable.mzr_flashcard_icon_shuffle_2x_v01);

        boolean audioOn = ModePrefs.getInstance().getBoolean(ModePrefs.MEM_AUDIO_ON,
                false);
        if (audioOn) {
            audioBtn.setImageResource(R.drawable.mzr_flashcard_icon_audio_on_2x_v01);
            lightOffAudioBtn.setImageResource(R.drawable.mzr_flashcard_icon_audio_on_2x_v01);
        } else {
            audioBtn.setImageResource(R.drawable.mzr_flashcard_icon_audio_2x_v01);
            lightOffAudioBtn.setImageResource(R.drawable.mzr_flashcard_icon_audio_2x_v01);
        }

        // A fresh state starts in mode 1. In mode 4 the result view is rebuilt by running
        // handleTextInputResult again with the stored answer. In other modes the layout is
        // reapplied and, in mode 2, the unsent text is restored.
        if (currentUImode == 0) {
            currentUImode = 1;
            handleUI();
        }
        else if (currentUImode == 4)
            handleTextInputResult(memorizeMode.getLatestTextInput());
        else {
            handleUI();
            if (currentUImode == 2)
                memorizeTextInput.setText(memorizeMode.getTextInput());
        }
        // Only on the first display of a round in modes 1 or 2, the card is flipped to the
        // configured first side. MEM_SAME_ROUND is then set, so later recreations keep whichever
        // side was showing.
        if ((currentUImode == 1
                || currentUImode == 2)
                && !ModePrefs.getInstance().getBoolean(ModePrefs.MEM_SAME_ROUND, false))
            setCurrentViewDisplayType();
        ModePrefs.getInstance().putBoolean(ModePrefs.MEM_SAME_ROUND, true);
    }

    /**
     * Builds the interleaved front/back list for the whole order. A card index outside the set
     * triggers the fallback, and that card is left out.
     */
    private void setCardViewDatas() {
        cardViewDatas.clear();
        CardViewData cardViewData;
        for (Integer cardIndex : currentCardOrder) {
            try {
                CardData cardData = setCardDatas.get(cardIndex);
                cardViewData = new CardViewData(cardData.getFrontStr(), cardData.getImageFrontUrl(),
                        cardData.getHintStr(), cardData.getImageHintUrl(), cardData.getAudioFrontUrl(),
                        cardData.getAudioHintUrl());
                cardViewDatas.add(cardViewData);

                cardViewData = new CardViewData(cardData.getBackStr(), cardData.getImageBackUrl(),
                        cardData.getHintStr(), cardData.getImageHintUrl(), cardData.getAudioBackUrl(),
                        cardData.getAudioHintUrl());
                cardViewDatas.add(cardViewData);
            } catch (IndexOutOfBoundsException ex) {
                handleFallBackForSafety();
            }
        }
    }

    /**
     * Flips without animation when the shown side disagrees with isFrontFirst; an
     * ArithmeticException from the flip goes to the fallback.
     */
    private void setCurrentViewDisplayType() {
        if (isFrontFirst) {
            if (!isFrontShown()) {
                try {
                    memorizeLayout.handleInstantFlip();
                } catch (ArithmeticException ex) {
                    handleFallBackForSafety();
                }
            }
        } else {
            if (isFrontShown()) {
                try {
                    memorizeLayout.handleInstantFlip();
                } catch (ArithmeticException ex) {
                    handleFallBackForSafety();
                }
            }
        }
    }

    /**
     * setLightOn and setLightOff change the panel menu and the answer button backgrounds together.
     * Each persists MEM_LIGHT_ON, which handleUI reads, and notifies the host.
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

        ModePrefs.getInstance().putBoolean(ModePrefs.MEM_LIGHT_ON, true);
        mListener.onLightOnRequest();
    }
    private void setLightOff() {
        panelMenuLayout.setVisibility(View.GONE);

        yesCheckIvBtn.setBackgroundColor(Color.BLACK);
        noCheckIvBtn.setBackgroundColor(Color.BLACK);
        openKeyboardBtn.setBackgroundColor(Color.BLACK);
        giveUpBtn.setBackgroundColor(Color.BLACK);
        iWasRightBtn.setBackgroundColor(Color.BLACK);
        nextCardBtn.setBackgroundColor(Color.BLACK);
        nextCardGiveUpBtn.setBackgroundColor(Color.BLACK);

        ModePrefs.getInstance().putBoolean(ModePrefs.MEM_LIGHT_ON, false);
        mListener.onLightOffRequest();
    }

    private void cacheAndPlay() {
        boolean isAudioDisplay = ModePrefs.getInstance().getBoolean(ModePrefs.MEM_AUDIO_ON,
                false);
        // The speaker button follows the audio preference on every call, but playback happens only
        // when audio is on.
        memorizeLayout.setTtsBtnVisibility(isAudioDisplay);
        if (isAudioDisplay) cacheAndPlayIfAudioOn();
    }

    private void turnAudioOn() {
        ModePrefs.getInstance().putBoolean(ModePrefs.MEM_AUDIO_ON, true);
        audioBtn.setImageResource(R.drawable.mzr_flashcard_icon_audio_on_2x_v01);
        lightOffAudioBtn.setImageResource(R.drawable.mzr_flashcard_icon_audio_on_2x_v01);
        cacheAndPlay();
    }

    private void cacheAndPlayIfAudioOn() {
        // Stops the previous clip first so two sides never play over each other.
        stopPlayingAudio();

        try {
            int cardIndex = currentCardOrder.get(progressViewCurrentPoint);
            String cardKeyId = setCardDatas.get(cardIndex).getCardKeyId();
            int learnedStatus = DatabaseHandler.getInstance().getCardStatus(cardKeyId);
            CardData cardData = DatabaseHandler.getInstance().getCardData(cardKeyId);
            String ttsTargetStr, audioUrl;
            // The hint wins when it is shown. In mode 4 the card view is hidden, so the answer
            // side is spoken: the back for front-first. Otherwise the side currently shown is
            // spoken.
            if (isCardHintShown) {
                ttsTargetStr = cardData.getHintStr();
                audioUrl = cardData.getAudioHintUrl();
            } else {
                if (currentUImode == 4) {
                    if (isFrontFirst) {
                        ttsTargetStr = cardData.getBackStr();
                        audioUrl = cardData.getAudioBackUrl();
                    } else {
                        ttsTargetStr = cardData.getFrontStr();
                        audioUrl = cardData.getAudioFrontUrl();
                    }
                } else {
                    ttsTargetStr = isFrontShown() ? cardData.getFrontStr() : cardData.getBackStr();
                    audioUrl = isFrontShown() ? cardData.getAudioFrontUrl() : cardData.getAudioBackUrl();
                }
            }
            String setID = SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_STUDYING_SET_ID, "");
            SetData setData = DatabaseHandler.getInstance().getSetData(setID);
            // The language is that of the side spoken: in mode 4 the answer side.
            String country = isCardHintShown ? setData.getLangHint() : ((currentUImode == 4 ? !isFrontFirst : isFrontShown()) ? setData.getLangFront() : setData.getLangBack());

            AudioLoader.playMediaOrTTS(getActivity().getApplicationContext(), mediaPlayer, textToSpeech, ttsTargetStr, audioUrl, country, learnedStatus);
            ArrayList<String> audioUrlList = new ArrayList<>();
            // Queues audio ahead: the current card's URL with the extra true flag when a back is
            // shown, then up to the next three cards in order. Example: at position 5 of 7, only
            // position 6 is added.
            if (!isFrontShown()) {
                AudioLoader.addAudioUrl(audioUrlList, cardKeyId, true);
            }
            for (int i = 1; i < 4; i++) {
                try {
                    int searchIndex = progressViewCurrentPoint + i;
                    if (searchIndex < currentCardOrder.size()) {
                        CardData searchCardData = setCardDatas.get(currentCardOrder.get(searchIndex));
                        AudioLoader.addAudioUrl(audioUrlList, searchCardData.getCardKeyId());
                    }
                } catch ( IndexOutOfBoundsException ex ) {
                    ex.printStackTrace();
                }
            }
            AudioLoader.queue(getActivity(), audioUrlList);
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    private void turnAudioOff() {
        ModePrefs.getInstance().putBoolean(ModePrefs.MEM_AUDIO_ON, false);
        audioBtn.setImageResource(R.drawable.mzr_flashcard_icon_audio_2x_v01);
        lightOffAudioBtn.setImageResource(R.drawable.mzr_flashcard_icon_audio_2x_v01);
        stopPlayingAudio();

        memorizeLayout.setTtsBtnVisibility(false);
    }

    /**
     * Null checks are needed because both objects are released and cleared in onStop.
     */
    private void stopPlayingAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
    }

    private void turnOnDefaultOrder() {
        cardOrderMode = 0;
        // Only the unanswered tail from the current position up to max is sorted by set index, so
        // answered positions stay put. Example: [4,0,3,1] at position 2 becomes [4,0,1,3].
        Collections.sort(currentCardOrder.subList(progressViewCurrentPoint, progressViewMaxPoint));
        setCardViewWithCurrentCardOrder();
    }

    private void turnOffShuffle() {
        isShuffleOn = false;
        shuffleBtn.setImageResource(R.drawable.mzr_flashcard_icon_shuffle_2x_v01);
        if (isDefaultOrder) {
            turnOnDefaultOrder();
        } else {
            turnOnAtoZ();
        }
    }

    private void turnOnShuffle() {
        isShuffleOn = true;
        cardOrderMode = 1;
        shuffleBtn.setImageResource(R.drawable.mzr_flashcard_icon_shuffle_on_2x_v01);
        // Like the default-order sort, only the unanswered tail is reordered before the views are
        // rebuilt.
        Collections.shuffle(currentCardOrder.subList(progressViewCurrentPoint, progressViewMaxPoint));
        setCardViewWithCurrentCardOrder();
    }

    private void turnOnAtoZ() {
        cardOrderMode = 2;
        // Alphabetizes the same tail range through ListUtil, using cardViewDatas as the text
        // source.
        ListUtil.getAlphabetizeOrder(currentCardOrder, progressViewCurrentPoint, progressViewMaxPoint,
                cardViewDatas, isFrontFirst);
        setCardViewWithCurrentCardOrder();
    }

    private void initView() {
        memorizeTextInput = (OpenSansEditText) rootView.findViewById(R.id.memorize_text_input);
        nextCardGiveUpBtn = (OpenSansTextView) rootView.findViewById(R.id.memorize_give_up_next_card_btn);

        memorizeLayout = (MemorizeLayout) rootView.findViewById(R.id.memorize_card_view_layout);
        cardResultView = (CardResultView) rootView.findViewById(R.id.memorize_card_result_view_layout);

        relativeLayout = (RelativeLayout) rootView.findViewById(R.id.container);
        rightWrongProgressView = (RightWrongProgressView) rootView.findViewById(R.id.memorize_card_view_right_wrong_progress_view);
        rightNextCardLayout = (LinearLayout)  rootView.findViewById(R.id.memorize_right_next_card_layout);
        yesNoLayout = (LinearLayout) rootView.findViewById(R.id.memorize_yes_no_layout);
        textInputLayout = (LinearLayout) rootView.findViewById(R.id.memorize_text_input_layout);
        keyboardControlLayout = (LinearLayout)  rootView.findViewById(R.id.memorize_keyboard_control_layout);

        panelMenuLayout = (LinearLayout) rootView.findViewById(R.id.panel_menu);

        yesCheckIvBtn = (ImageView) rootView.findViewById(R.id.memorize_yes_check_iv);
        noCheckIvBtn = (ImageView) rootView.findViewById(R.id.memorize_no_check_iv);
        openKeyboardBtn = (ImageView) rootView.findViewById(R.id.memorize_open_keyboard_iv);
        giveUpBtn = (ImageView) rootView.findViewById(R.id.memorize_give_up_iv);

        clearBtn = (ImageView) rootView.findViewById(R.id.clear_text_btn);

        textInputGiveUpBtn = (OpenSansTextView) rootView.findViewById(R.id.text_input_give_up_btn);
        iWasRightBtn = (OpenSansTextView) rootView.findViewById(R.id.i_was_right_btn);
        nextCardBtn = (OpenSansTextView) rootView.findViewById(R.id.memorize_next_card_btn);

        startOverBtn = (ImageView) rootView.findViewById(R.id.view_control_panel_start_over_btn);
        shuffleBtn = (ImageView) rootView.findViewById(R.id.view_control_panel_shuffle_btn);
        audioBtn = (ImageView) rootView.findViewById(R.id.view_control_panel_atoz_btn);
        lightOffAudioBtn = (ImageView) rootView.findViewById(R.id.light_off_audio_btn);
        lightOutBtn = (ImageView) rootView.findViewById(R.id.view_control_panel_light_btn);
        lightOnBtn = (ImageView) rootView.findViewById(R.id.light_on_btn);

        cardAreaLayout = (RelativeLayout) rootView.findViewById(R.id.card_area_layout);
        paramsKeyboardOpen = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        paramsKeyboardOpen.setMargins(0, 20, 0, 20);
        paramsKeyboardClose = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The bottom margin resource is read in pixels and divided by the display density before
        // use as the closed-keyboard margin.
        int margin = (int) (getResources().getDimension(R.dimen.card_view_margin_bottom) / (getResources().getDisplayMetrics().density));
        paramsKeyboardClose.setMargins(0, margin, 0, margin);
    }

    private void handleTextInputResult(String input) {
        // Counts as a studied card whatever the outcome. The input is compared with the answer
        // side's entry under the four check flags; a match shows a toast and records a right
        // answer.
        GaTracker.sendEvent(R.string.cat_counts, R.string.action_card_studied, 1);
        latestTextInput = input;
        int indexForCompare = getIndexForCompare();
        if (StrUtils.areStringsEqual(input, cardViewDatas.get(indexForCompare).getText(),
                isCaseCheck, isPunctuationCheck, isSpacesCheck, isStuffParenthesesCheck)) {
            Toast foundResultToast = Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.memorize_your_answer_correct_str), Toast.LENGTH_SHORT);
            foundResultToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 300);
            foundResultToast.show();
            handleRightAnswer();
        } else {
            // A miss first moves to mode 3. A non-empty answer then goes on to mode 4, which shows
            // the expected side beside the input and speaks the answer. An empty answer stays in
            // mode 3 with the right/next buttons.
            currentUImode = 3;
            handleUI();
            if (!input.isEmpty()) {
                currentUImode = 4;
                handleUI();
                cardResultView.setView(cardViewDatas.get(indexForCompare), input, new CardResultView.OnListener() {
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

    /**
     * Returns the opposite side of the current card, which is the one the user is asked to type.
     * Example: back-first with index 7, the back of card 3, gives 6.
     */
    private int getIndexForCompare() {
        if (isFrontFirst) {
            return isFrontShown() ? currentCardIndex + 1 : currentCardIndex; // Get next card as it has not changed yet if this is on the front side
        } else {
            return isFrontShown() ? currentCardIndex : currentCardIndex - 1; // Get previous card as it has not changed yet if this not on the front side
        }
    }

    /**
     * Mirror of setCurrentStatusWithStudyMode; a field added to one must be added to the other, or
     * it will not survive a save and restore.
     */
    private void setStudyModeWithCurrentStatus(StudyMode modeInfo) {
        modeInfo.setShuffleOn(isShuffleOn);
        modeInfo.setDefaultOrder(isDefaultOrder);
        modeInfo.setMarkRightWrong(isMarkRightWrongType);
        modeInfo.setFrontSideFirst(isFrontFirst);
        modeInfo.setCaseCheck(isCaseCheck);
        modeInfo.setPunctuationCheck(isPunctuationCheck);
        modeInfo.setSpacesCheck(isSpacesCheck);
        modeInfo.setStuffParenthesesCheck(isStuffParenthesesCheck);
        modeInfo.setTextInput(currentTextInput);
        modeInfo.setLatestTextInput(latestTextInput);
        modeInfo.setCurrentUImode(currentUImode);
        modeInfo.setCardOrderMode(cardOrderMode);
        modeInfo.setCurrentCardIndex(currentCardIndex);
        modeInfo.setCardHintShown(isCardHintShown);
        modeInfo.setProgressViewCurrentPoint(progressViewCurrentPoint);
        modeInfo.setProgressViewRightPoint(progressViewRightPoint);
    }

    private void setCurrentStatusWithStudyMode(StudyMode modeInfo) {
        isShuffleOn = modeInfo.isShuffleOn();
        isDefaultOrder = modeInfo.isDefaultOrder();
        isMarkRightWrongType = modeInfo.isMarkRightWrong();
        isFrontFirst = modeInfo.isFrontSideFirst();
        isCaseCheck = modeInfo.isCaseCheck();
        isPunctuationCheck = modeInfo.isPunctuationCheck();
        isSpacesCheck = modeInfo.isSpacesCheck();
        isStuffParenthesesCheck = modeInfo.isStuffParenthesesCheck();
        currentTextInput = modeInfo.getTextInput();
        latestTextInput = modeInfo.getLatestTextInput();
        currentUImode = modeInfo.getCurrentUImode();
        cardOrderMode = modeInfo.getCardOrderMode();
        currentCardIndex = modeInfo.getCurrentCardIndex();
        isCardHintShown = modeInfo.isCardHintShown();
        progressViewCurrentPoint = modeInfo.getProgressViewCurrentPoint();
        progressViewRightPoint = modeInfo.getProgressViewRightPoint();
    }

    /**
     * Even indexes are fronts because cardViewDatas interleaves front and back for each card.
     */
    private boolean isFrontShown() {
        return (currentCardIndex % 2 == 0);
    }

    /**
     * Non-null only between onStart and onStop.
     */
    private MediaPlayer mediaPlayer;
    private TextToSpeech textToSpeech;

    /**
     * Rebuilds entries for the first progressViewMaxPoint positions after a reorder. It then tells
     * the layout to stay at the current progress position, so the user keeps their place in the
     * round.
     */
    private void setCardViewWithCurrentCardOrder() {
        cardViewDatas.clear();
        CardViewData cardViewData;
        for (int i = 0; i < progressViewMaxPoint; i++) {
            try {
                int cardOrder = currentCardOrder.get(i);
                CardData cardData = setCardDatas.get(cardOrder);
                cardViewData = new CardViewData(cardData.getFrontStr(), cardData.getImageFrontUrl(),
                        cardData.getHintStr(), cardData.getImageHintUrl(), cardData.getAudioFrontUrl(),
                        cardData.getAudioHintUrl());
                cardViewDatas.add(cardViewData);

                cardViewData = new CardViewData(cardData.getBackStr(), cardData.getImageBackUrl(),
                        cardData.getHintStr(), cardData.getImageHintUrl(), cardData.getAudioBackUrl(),
                        cardData.getAudioHintUrl());
                cardViewDatas.add(cardViewData);
            } catch (IndexOutOfBoundsException ex) {
                handleFallBackForSafety();
            }
        }
        memorizeLayout.setCardViewAtIndex(cardViewDatas, progressViewCurrentPoint, isFrontFirst);
    }
}

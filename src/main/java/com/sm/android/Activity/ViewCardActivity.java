package com.sm.android.Activity;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.NavUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sm.android.Anim.ZoomOutPageTransformer;
import com.sm.android.Component.AlertDialogFragment;
import com.sm.android.Component.CardPageFragment;
import com.sm.android.Component.FragmentHandler;
import com.sm.android.Component.TaskFragment;
import com.sm.android.Data.CardData;
import com.sm.android.Data.DatabaseHandler;
import com.sm.android.Data.DbHelper;
import com.sm.android.Data.SetData;
import com.sm.android.Prefs.ModePrefs;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.Prefs.SysPrefs;
import com.sm.android.StudyProcess.StudyHelper;
import com.sm.android.Utils.AppLog;
import com.sm.android.Utils.AppWindow;
import com.sm.android.Utils.AudioLoader;
import com.sm.android.Utils.GaTracker;
import com.sm.android.Utils.Utils;
import com.sm.android.View.CardRangeView;
import com.sm.android.View.FixedSpeedScroller;
import com.sm.android.View.ProgressView;
import com.sm.android.View.SlidingUpPanelLayout;
import com.sm.android.View.SwitchView;
import com.sm.android.View.TipTextView;
import com.studymode.Memorizar.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for four callback sources: the start-over confirmation dialog, the two
 * SwitchViews in the panel, the events each card page reports (hint shown, flip, speech replay,
 * edit, enlarged view) and the ticks of the auto-play TaskFragment.
 */
public class ViewCardActivity extends FragmentActivity  implements AlertDialogFragment.OnListener , SwitchView.OnClickListener , CardPageFragment.OnListener , TaskFragment.TaskCallbacks {

    // UI References
    private ViewPager mPager;
    /**
     * Replaced by a new instance whenever the order, range or displayed side changes, instead of
     * being updated in place.
     */
    private CardPagerAdapter mPagerAdapter;

    /**
     * Configured in onCreate only when the set has at least two cards; otherwise it is hidden.
     */
    private CardRangeView cardRangeView;
    /**
     * The last argument passed to setView is the id that comes back in onClick(boolean, int),
     * which is how the two switches are told apart.
     */
    private SwitchView cardOrderModeSwitchView;
    private SwitchView displayModeSwitchView;

    /**
     * Controls in the bottom panel. Their images are swapped between an on and an off drawable to
     * show the matching flag.
     */
    private ImageView startOverBtn;
    private ImageView playBtn;
    private ImageView shuffleBtn;
    /**
     * Bound to the view with id view_control_panel_atoz_btn; its clicks toggle audio, in the same
     * way as lightOffAudioBtn.
     */
    private ImageView audioBtn;
    private ImageView lightBtn;

    /**
     * Second audio toggle, visible in the lights-off layout. It shares its handler and its images
     * with audioBtn, so both always show the same state.
     */
    private ImageView lightOffAudioBtn;
    /**
     * Shown only while the lights are off; tapping it brings back the normal layout.
     */
    private ImageView lightOnBtn;
    /**
     * The three first-run tips are assigned only in initTip, which runs only in portrait, so in
     * landscape they stay null.
     */
    private TipTextView firstTipTv;
    private TipTextView secondTipTv;
    private TipTextView thirdTipTv;

    /**
     * Shows the current page within the selected range, not within the whole set.
     */
    private ProgressView progressView;

    private LinearLayout panelMenuLayout;
    private SlidingUpPanelLayout slidingUpPanelLayout;

    private RelativeLayout relativeLayout;

    /** Toggle of view mode for card set: either A to Z or Default. User changes it using switch view mode in sliding up panel.
     * On true: default -> order cards  ;  On false: A to Z -> alphabetical order cards
     */
    private boolean mIsDefaultOrder = true;
    /** Toggle of display:
     * On True: front first  ;  On False : back first
     */
    private boolean mIsFrontFirst = true;

    /** True if current card is flipped */
    private boolean isCardFlipped = false;
    /** True if card hint is shown */
    private boolean isHintShown = false;

    /** True if auto play is running
     */
    private boolean isPlayButtonOn = false;
    /**
     * While true, a change of range reshuffles, and the card order switch only records the choice
     * without reordering.
     */
    private boolean isShuffleOn = false;

    /**
     * While true, selecting a page, showing a hint and flipping a card all speak the visible side
     * through cacheAndPlay.
     */
    private boolean isAudioOn = false;
    /**
     * Kept in step with setLightOn and setLightOff so the layout can be restored after recreation.
     */
    private boolean isLightOn = true;

    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreate.
     */
    private final String IS_LIGHT_ON = "memorizar.view.card.is.light.on";
    private final String IS_PLAY_BUTTON_ON = "memorizar.view.card.is.play.button.on";
    private final String IS_SHUFFLE_ON = "memorizar.view.card.is.shuffe.on";
    private final String IS_DEFAULT_ORDER_ON = "memorizar.view.card.is.default.order.on";
    private final String IS_AUDIO_ON = "memorizar.view.card.is.audio.on";

    private final String LEFT_INDEX = "memorizar.view.card.left.index";
    private final String RIGHT_INDEX = "memorizar.view.card.right.index";
    private final String CURRENT_POSITION = "memorizar.view.card.current.position";
    private final String IS_FRONT_FIRST = "memorizar.view.card.is.front.first";
    private final String IS_CARD_FLIPPED = "memorizar.view.card.is.card.flipped";
    private final String IS_HINT_SHOWN = "memorizar.view.card.is.hint.shown";
    private final String CURRENT_CARD_ORDER = "memorizar.view.card.current.card.order";

    /**
     * Ids passed to SwitchView.setView and compared in onClick(boolean, int).
     */
    private final int SWITCH_VIEW_CARD_ORDER = 0;
    private final int SWITCH_VIEW_DISPLAY_MODE = 1;

    /**
     * Loaded once in onCreate and never reordered; currentCardOrder holds indexes into it.
     */
    private List<CardData> cardDatas;
    /** Current array of order cards. */
    private int[] currentCardOrder ;
    /** Left index of cards displayed in view pager. */
    private int mLeftIndex ;
    /** Right index of cards displayed in view pager. */
    private int mRightIndex ;
    /** Current position of cards in view pager. */
    private int cardPosition;

    /**
     * Used to find or add the auto-play TaskFragment under the tag "task".
     */
    private FragmentManager fragmentManager;

    private TaskFragment taskFragment;

    /**
     * Used by onKeyDown so the volume keys change the media volume.
     */
    private AudioManager audioManager;
    /**
     * Both created in onResume and released and set to null in onStop, so any use must allow for
     * null.
     */
    private MediaPlayer mediaPlayer;
    private TextToSpeech textToSpeech;

    /**
     * Counts progress ticks in AudioLoader.MODE_DEFAULT; a card step happens on every third tick.
     */
    private int timeCounter = 0;

    /**
     * Number of pages in the current range. playCard also uses it to find the last page.
     */
    private int progressViewNumCards;

    private int numCards ;
    /**
     * Alternates in playCard between flipping the current card (true) and moving to the next page
     * (false). It is not reset when auto-play stops.
     */
    private boolean flip = true;

    /**
     * Called when the activity is first created. Sets up the views, loads the cards of the
     * current set and restores the previous state from the given Bundle if there is one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_card);

        AppWindow.setActionBarTitleFont(this);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        fragmentManager = getSupportFragmentManager();

        // Falls back to an empty id when no set id is stored, and the database lookup uses
        // whatever id it gets.
        String setId = SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_STUDYING_SET_ID, "");
        cardDatas = DatabaseHandler.getInstance().getAllCardDataBySetId(setId);

        numCards = cardDatas.size();
        progressViewNumCards = numCards;

        // Identity order, for example {0, 1, 2} for three cards, which is also what default order
        // restores.
        currentCardOrder = new int[numCards];
        for (int i = 0; i < numCards; i++) {
            currentCardOrder[i] = i;
        }

        mLeftIndex = 0;
        // With an empty set this is -1, and the adapter count rightIndex - leftIndex + 1 comes out
        // as 0.
        mRightIndex = numCards - 1;

        // Read as a pager position. onEditCardRequest writes the card's index in cardDatas here,
        // and the two agree while the order is the identity order and the range starts at 0.
        cardPosition =  SharedPrefs.getInstance().getInt(SharedPrefs.CURRENT_SET_STATE_VIEW_CARD_POS, 0);

        /**
         * view pager
         */
        mPager = (ViewPager) findViewById(R.id.pager);
        // Built with the default flags. When a Bundle is being restored,
        // setCardsWithCurrentCardOrder later replaces it.
        mPagerAdapter = new CardPagerAdapter(getSupportFragmentManager(), mIsFrontFirst, mLeftIndex, mRightIndex);
        mPager.setAdapter(mPagerAdapter);
        mPager.setPageTransformer(true, new ZoomOutPageTransformer());

        // Runs before the page listener is attached, so it triggers no onPageSelected; the
        // progress view is set explicitly further down.
        mPager.setCurrentItem(cardPosition);

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Dragging away from a card closes its hint at once, so the hint does not stay
                // open on a page that is leaving.
                if(isHintShown) {
                    instantCloseHint();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The position is relative to the range: with range 3 to 7, page 0 shows as the
                // first of 5.
                progressView.setState(position, progressViewNumCards);
                // A manually reached page starts unflipped with no hint. During auto-play this
                // reset is skipped and playCard's flip and advance sequence decides what is shown.
                if(!isPlayButtonOn) {
                    CardPageFragment f = (CardPageFragment) mPager.getAdapter().instantiateItem(mPager, mPager.getCurrentItem());
                    if(f != null) {
                        f.resetState();
                    }
                }
                if (isAudioOn) {
                    cacheAndPlay();
                }
                // Shows or hides the speech button on the newly selected page to match the audio
                // flag.
                setTtsBtnVisibility(isAudioOn);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Once a drag settles, the second tip is dismissed, but only if the first has
                // already been seen. The second tip's own tap handler dismisses it in the same way
                // and also advances the page.
                if(state == ViewPager.SCROLL_STATE_IDLE) {

                    if(!SysPrefs.getInstance().getBoolean(SysPrefs.IS_FIRST_TIP_SHOW, true)) {
                        if (SysPrefs.getInstance().getBoolean(SysPrefs.IS_SECOND_TIP_SHOW, true) && secondTipTv != null) {
                            // Slides the tip to x = 0 while fading it out. When the animation ends
                            // the tip is marked as seen and removed, and the third tip fades in if
                            // it has not been seen.
                            secondTipTv.animate().setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    SysPrefs.getInstance().putBoolean(SysPrefs.IS_SECOND_TIP_SHOW, false);
                                    secondTipTv.setVisibility(View.GONE);

                                    if(!SysPrefs.getInstance().getBoolean(SysPrefs.IS_FIRST_TIP_SHOW, true)) {
                                        if (SysPrefs.getInstance().getBoolean(SysPrefs.IS_THIRD_TIP_SHOW, true)) {
                                            thirdTipTv.setAlpha(0.0f);
                                            thirdTipTv.setVisibility(View.VISIBLE);
                                            thirdTipTv.animate().alpha(1.0f).start();
                                        }
                                    }
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {
                                }
                            }).x(0).alpha(0).start();
                        }
                    }
                    // Cleared whenever scrolling settles, because onPageScrolled has already
                    // closed any open hint.
                    isHintShown = false;
                }
            }
        });

        // Replace the pager's scroller with one using a fixed scroll speed
        try {
            // Reflection swaps ViewPager's private mScroller for a FixedSpeedScroller. If the
            // field cannot be found or set, the trace is printed and the default scroller stays in
            // place.
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Interpolator sInterpolator = new DecelerateInterpolator();
            FixedSpeedScroller scroller = new FixedSpeedScroller(mPager.getContext(), sInterpolator);
            mScroller.set(mPager, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }


        /**
         * sliding panel layout and stuffs in it.
         */

        panelMenuLayout = (LinearLayout) findViewById(R.id.panel_menu);

        slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        // Lets the panel take touch events, with R.id.panel as the drag handle at the given
        // height.
        slidingUpPanelLayout.setInterceptingPanelEvents(true);
        slidingUpPanelLayout.setDraggerView(findViewById(R.id.panel), getResources().getDimensionPixelSize(R.dimen.sliding_panel_height));
        slidingUpPanelLayout.setShadowDrawable(getResources().getDrawable(R.drawable.above_shadow), 5);
        int ratio = getResources().getInteger(R.integer.view_activity_sliding_panel_height_ratio);
        // The integer resource is a percentage: a value of 60 would give a ratio of 0.6f.
        slidingUpPanelLayout.setMaxContentHeightRatio(ratio / 100.0f);


        slidingUpPanelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelCollapsed(View panel) {
            }
            @Override
            public void onPanelExpanded(View panel) {

                // Opening the panel counts as having seen the third tip, so it is faded out and
                // marked as seen.
                if(SysPrefs.getInstance().getBoolean(SysPrefs.IS_THIRD_TIP_SHOW, true)) {
                    thirdTipTv.animate().setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            SysPrefs.getInstance().putBoolean(SysPrefs.IS_THIRD_TIP_SHOW, false);
                            thirdTipTv.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    }).y(0f).alpha(0f).start();
                }
            }

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }
        });

        /**
         * hide the sliding panel and action bar in landscape, show the tips otherwise
         */
        int orientation = getResources().getConfiguration().orientation;

        // Landscape hides both the panel and the action bar and never calls initTip, which is why
        // the tip fields can be null later.
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            slidingUpPanelLayout.setVisibility(View.GONE);
            getActionBar().hide();
        }
        else {
            initTip();
            getActionBar().show();
        }

        relativeLayout = (RelativeLayout) findViewById(R.id.container);

        /**
         * progress view
         */
        progressView = (ProgressView) findViewById(R.id.progress_view);

        /**
         * card range view of slding up panel
         */
        cardRangeView = (CardRangeView) findViewById(R.id.view_card_range_bar);
        /**
         * switch views of sliding up panel
         */
        cardOrderModeSwitchView = (SwitchView) findViewById(R.id.view_card_order_mode_toggle);
        displayModeSwitchView = (SwitchView) findViewById(R.id.view_card_display_mode_toggle);
        /**
         * bottom panel in sliding up panel
        */
        startOverBtn = (ImageView) findViewById(R.id.view_control_panel_start_over_btn);
        playBtn = (ImageView) findViewById(R.id.view_control_panel_play_btn);
        shuffleBtn = (ImageView) findViewById(R.id.view_control_panel_shuffle_btn);
        audioBtn = (ImageView) findViewById(R.id.view_control_panel_atoz_btn);
        lightOnBtn = (ImageView) findViewById(R.id.view_card_light_on_btn);
        lightBtn = (ImageView) findViewById(R.id.view_control_panel_light_btn);
        lightOffAudioBtn = (ImageView) findViewById(R.id.light_off_audio_btn);

        /**
         * Check if we have a savedInstanceState, if yes, restore the states, if no, initialize the states.
         */
        if(savedInstanceState != null) {

            // Re-applies the lights setting before the other views are touched, so the panel and
            // action bar match the saved state.
            isLightOn= savedInstanceState.getBoolean(IS_LIGHT_ON);

            if(isLightOn) {
                setLightOn(orientation);
            } else {
                setLightOff(orientation);
            }

            // Only the button image is restored. Auto-play resumes only if a TaskFragment with the
            // tag "task" still exists and keeps calling onProgressUpdate.
            isPlayButtonOn = savedInstanceState.getBoolean(IS_PLAY_BUTTON_ON);
            if(isPlayButtonOn) {
                playBtn.setImageResource(R.drawable.mzr_flashcard_icon_play_on_2x_v01);
            } else {
                playBtn.setImageResource(R.drawable.mzr_flashcard_icon_play_2x_v01);
            }

            isShuffleOn = savedInstanceState.getBoolean(IS_SHUFFLE_ON);
            if(isShuffleOn) {
                shuffleBtn.setImageResource(R.drawable.mzr_flashcard_icon_shuffle_on_2x_v01);
            } else {
                shuffleBtn.setImageResource(R.drawable.mzr_flashcard_icon_shuffle_2x_v01);
            }

            isAudioOn = savedInstanceState.getBoolean(IS_AUDIO_ON);
            if(isAudioOn) {
                audioBtn.setImageResource(R.drawable.mzr_flashcard_icon_audio_on_2x_v01);
                lightOffAudioBtn.setImageResource(R.drawable.mzr_flashcard_icon_audio_on_2x_v01);
            } else {
                audioBtn.setImageResource(R.drawable.mzr_flashcard_icon_audio_2x_v01);
                lightOffAudioBtn.setImageResource(R.drawable.mzr_flashcard_icon_audio_2x_v01);
            }

            // restore the state of the view.
            mLeftIndex = savedInstanceState.getInt(LEFT_INDEX);
            // The restored range, flags and order replace the defaults set above, and the saved
            // array replaces the identity order before the adapter is rebuilt.
            mRightIndex = savedInstanceState.getInt(RIGHT_INDEX);
            mIsDefaultOrder = savedInstanceState.getBoolean(IS_DEFAULT_ORDER_ON);
            mIsFrontFirst = savedInstanceState.getBoolean(IS_FRONT_FIRST);
            cardPosition = savedInstanceState.getInt(CURRENT_POSITION);
            isCardFlipped = savedInstanceState.getBoolean(IS_CARD_FLIPPED);
            isHintShown = savedInstanceState.getBoolean(IS_HINT_SHOWN);
            currentCardOrder = savedInstanceState.getIntArray(CURRENT_CARD_ORDER);

            // set new contents of view pager
            setCardsWithCurrentCardOrder();

            // Range 2 to 5 gives 5 - 2 + 1 = 4 pages.
            progressViewNumCards = mRightIndex - mLeftIndex + 1;

        }

        // cardPosition comes from SharedPrefs on a fresh start and from the Bundle on recreation.
        progressView.setState(cardPosition, progressViewNumCards);

        /**
         * Init sliding up panel's switch view
         */
        String option1 = getResources().getString(R.string.sliding_panel_default_order_str);
        String option2 = getResources().getString(R.string.sliding_panel_alphabetize_str);
        // Each switch starts checked on its first option when the matching flag is true, and
        // reports clicks to onClick(boolean, int) with its id.
        cardOrderModeSwitchView.setView(option1, option2, this, mIsDefaultOrder, SWITCH_VIEW_CARD_ORDER);

        String option3 = getResources().getString(R.string.sliding_panel_show_front_first_str);
        String option4 = getResources().getString(R.string.sliding_panel_back_first_str);
        displayModeSwitchView.setView(option3, option4, this, mIsFrontFirst, SWITCH_VIEW_DISPLAY_MODE);

        /**
         * Init card range DoubleSlider
         */
        if(numCards >= 2) {
            // A new range re-applies the active ordering (shuffle wins over the switch), then
            // rebuilds the pager at page 0. For example, range 4 to 9 gives 6 pages, starting at
            // page 0.
            cardRangeView.setView(numCards, new CardRangeView.OnCardRangeListener() {
                @Override
                public void onIndexChange(int leftIndex, int rightIndex) {
                    mLeftIndex = leftIndex;
                    mRightIndex = rightIndex;

                    if(isShuffleOn) {
                        turnOnShuffle();
                    } else if(mIsDefaultOrder) {
                        turnOnDefaultOrder() ;
                    } else {
                        turnOnAtoZ();
                    }

                    progressViewNumCards = mRightIndex - mLeftIndex + 1;
                    changeStatePager(mIsFrontFirst, mLeftIndex, mRightIndex, 0);
                    progressView.setState(0, progressViewNumCards);
                }
            });
        } else {
            // Without the range slider the panel holds less, so its height is capped at a quarter
            // of the content.
            slidingUpPanelLayout.setMaxContentHeightRatio(0.25f);
            cardRangeView.setVisibility(View.GONE);
        }

        /**
         * Init bottom control panel buttons
         */

        startOverBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing on the first page. Otherwise it asks for confirmation, and
                // onDialogPositiveClick performs the jump to page 0.
                if(mPager.getCurrentItem() != 0) {
                    GaTracker.sendEvent(R.string.cat_features, R.string.action_start_over, 1);

                    DialogFragment newFragment = FragmentHandler.getAlertDialogFragmentInstance(AlertDialogFragment.START_OVER, "", getResources().getString(R.string.alert_dialog_simple_start_over_str));
                    newFragment.show(getSupportFragmentManager(), "SimpleDialogFragment");
                }
            }
        });

        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping auto-play cancels the TaskFragment if it is present; the flip and
                // advance state in flip is left as it is.
                if(isPlayButtonOn) {
                    playBtn.setImageResource(R.drawable.mzr_flashcard_icon_play_2x_v01);
                    isPlayButtonOn = false;

                    taskFragment = (TaskFragment) fragmentManager.findFragmentByTag("task");
                    if (taskFragment != null) {
                        taskFragment.cancel();
                    }
                } else {
                    // An open hint is closed first, so the first step of auto-play starts from the
                    // card face.
                    if(isHintShown) {
                        instantCloseHint();
                        isHintShown = false;
                    }
                    GaTracker.sendEvent(R.string.cat_features, R.string.action_play, 1);
                    playBtn.setImageResource(R.drawable.mzr_flashcard_icon_play_on_2x_v01);
                    isPlayButtonOn = true;

                    // With audio off, AUDIO_MODE is reset to MODE_DEFAULT so onProgressUpdate
                    // paces steps by its tick counter instead of waiting on the player or the
                    // speech engine.
                    if(isAudioOn) {
                        cacheAndPlay();
                    }
                    else {
                        ModePrefs.getInstance().putInt(ModePrefs.AUDIO_MODE, AudioLoader.MODE_DEFAULT);
                    }

                    // Looked up by tag first, so an existing task fragment is reused instead of a
                    // second one being added.
                    taskFragment = (TaskFragment) fragmentManager.findFragmentByTag("task");
                    if (taskFragment == null) {
                        taskFragment = new TaskFragment();
                        fragmentManager.beginTransaction().add(taskFragment, "task").commit();
                    }

                    taskFragment.start();
                }
            }
        });

        shuffleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isShuffleOn) {
                    turnOffShuffle();
                }
                else {
                    turnOnShuffle();
                }
            }
        });

        // Both audio buttons call the same toggle pair, which updates both images.
        audioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isAudioOn) {
                    turnOffAudio();
                }
                else {
                    turnOnAudio();
                }
            }
        });

        lightOffAudioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isAudioOn) {
                    turnOffAudio();
                }
                else {
                    turnOnAudio();
                }
            }
        });

        // orientation is the value captured in onCreate and is passed so the lights-off layout
        // hides the right container.
        lightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GaTracker.sendEvent(R.string.cat_settings, R.string.action_lights_out, 1);

                setLightOff(orientation);
                isLightOn = false;
            }
        });

        lightOnBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLightOn(orientation);
                isLightOn = true;
            }

        });
        /**
         * Google analytics
         */
        GaTracker.sendScreenView(R.string.screen_individual_card_view);

        /**
         * Volume button
         */
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * increase or decrease volume base on click
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys always adjust the music stream with the system volume UI shown, and
        // return true so the default key handling does not also run.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Shows at most one first-run tip, in order first, second, third, according to which SysPrefs
     * flags are still true (each defaults to true). Tapping a tip fades it out, marks it as seen
     * and demonstrates its gesture: the first flips the card, the second moves to the next card
     * and the third opens the panel.
     */
    private void initTip() {
        firstTipTv = (TipTextView) findViewById(R.id.first_tip_tv);
        secondTipTv = (TipTextView) findViewById(R.id.second_tip_tv);
        thirdTipTv = (TipTextView) findViewById(R.id.third_tip_tv);

        // An unseen first tip hides the other two even if they are unseen, so the tips cannot
        // appear out of order.
        if (SysPrefs.getInstance().getBoolean(SysPrefs.IS_FIRST_TIP_SHOW, true)) {
            firstTipTv.setVisibility(View.VISIBLE);
            secondTipTv.setVisibility(View.GONE);
            thirdTipTv.setVisibility(View.GONE);

        } else {
            firstTipTv.setVisibility(View.GONE);

            if (SysPrefs.getInstance().getBoolean(SysPrefs.IS_SECOND_TIP_SHOW, true)) {
                secondTipTv.setVisibility(View.VISIBLE);
                thirdTipTv.setVisibility(View.GONE);
            } else {
                secondTipTv.setVisibility(View.GONE);

                if (SysPrefs.getInstance().getBoolean(SysPrefs.IS_THIRD_TIP_SHOW, true)) {
                    thirdTipTv.setVisibility(View.VISIBLE);
                } else {
                    thirdTipTv.setVisibility(View.GONE);
                }
            }
        }

        firstTipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                firstTipTv.animate().setListener( new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        SysPrefs.getInstance().putBoolean(SysPrefs.IS_FIRST_TIP_SHOW, false);
                        firstTipTv.setVisibility(View.GONE);

                        // Flips the current card to show what the tip describes, then brings in
                        // the second tip if it has not been seen.
                        flipCard();

                        if (SysPrefs.getInstance().getBoolean(SysPrefs.IS_SECOND_TIP_SHOW, true)) {
                            secondTipTv.setAlpha(0.0f);
                            secondTipTv.setVisibility(View.VISIBLE);
                            secondTipTv.animate().alpha(1.0f).start();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                }).y(0f).alpha(0f).start();
            }
        });

        secondTipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                secondTipTv.animate().setListener( new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        SysPrefs.getInstance().putBoolean(SysPrefs.IS_SECOND_TIP_SHOW, false);
                        secondTipTv.setVisibility(View.GONE);

                        // Moves one page forward with animation, which also fires onPageSelected.
                        mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);

                        if (SysPrefs.getInstance().getBoolean(SysPrefs.IS_THIRD_TIP_SHOW, true)) {
                            thirdTipTv.setAlpha(0.0f);
                            thirdTipTv.setVisibility(View.VISIBLE);
                            thirdTipTv.animate().alpha(1.0f).start();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                }).x(0f).alpha(0f).start();
            }
        });

        thirdTipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                thirdTipTv.animate().setListener( new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        SysPrefs.getInstance().putBoolean(SysPrefs.IS_THIRD_TIP_SHOW, false);
                        thirdTipTv.setVisibility(View.GONE);
                        // Opening the panel here also fires onPanelExpanded, but the third tip is
                        // already marked as seen by then.
                        slidingUpPanelLayout.expand();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                }).y(0f).alpha(0f).start();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The action bar's home button navigates up to the parent activity declared for this
            // one.
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Restores the flipped card and shown hint, and creates the media player and text to speech engine.
     */
    @Override
    public void onResume() {
        // The flipped and hint flags are only ever set from the Bundle, so this re-applies the
        // state saved before recreation, without animation.
        super.onResume();

        if (isCardFlipped) {
            instantFlipCard();
        }
        if (isHintShown) {
            instantShowHint();
        }

        // A new player and engine are made on each resume, and onStop releases them. A resume
        // with no stop before it releases the ones it still has.
        if (textToSpeech != null) {
            // Normally onStop has already released and nulled both. Any instances still present
            // are released before the new ones are made, so only one of each exists.
            textToSpeech.shutdown();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Once the engine is ready and no media is playing, the current card is spoken if
                // audio is on, which makes audio resume after recreation.
                if (status != TextToSpeech.ERROR) {
                    if (isAudioOn && mediaPlayer != null && !mediaPlayer.isPlaying()) {
                        cacheAndPlay();
                    }
                }
            }
        });

    }

    @Override
    public void onPause() {
        // The stored value is an index into cardDatas. For example, with mLeftIndex 2, page 1 and
        // order {0, 1, 4, 3, 2}, the value is currentCardOrder[3] = 3.
        super.onPause();

        // Save the current card position to shared preferences for the listing card view
        SharedPrefs.getInstance().putInt(SharedPrefs.CURRENT_SET_STATE_LIST_CARD_POS, currentCardOrder[mPager.getCurrentItem() + mLeftIndex]);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        CardPageFragment currentFragment = getCurrentFragment();
        // Read from the visible fragment rather than from isCardFlipped, because flips made on the
        // page do not update the field.
        savedInstanceState.putBoolean(IS_CARD_FLIPPED, currentFragment.isCardFlipped());

        savedInstanceState.putBoolean(IS_LIGHT_ON, isLightOn);
        savedInstanceState.putBoolean(IS_PLAY_BUTTON_ON, isPlayButtonOn);

        savedInstanceState.putInt(LEFT_INDEX, mLeftIndex);
        savedInstanceState.putInt(RIGHT_INDEX, mRightIndex);
        // Restored into cardPosition and used as the starting page.
        savedInstanceState.putInt(CURRENT_POSITION, mPager.getCurrentItem());
        savedInstanceState.putBoolean(IS_FRONT_FIRST, mIsFrontFirst);
        savedInstanceState.putBoolean(IS_DEFAULT_ORDER_ON, mIsDefaultOrder);
        savedInstanceState.putBoolean(IS_HINT_SHOWN, isHintShown);
        savedInstanceState.putBoolean(IS_SHUFFLE_ON, isShuffleOn);
        savedInstanceState.putBoolean(IS_AUDIO_ON, isAudioOn);
        // Saved whole, so a shuffled or sorted order comes back unchanged instead of being
        // recomputed.
        savedInstanceState.putIntArray(CURRENT_CARD_ORDER, currentCardOrder);

    }

    /**
     * Releases the text to speech engine and the media player.
     */
    @Override
    public void onStop() {


        // Both are released and set to null so that audio calls made while stopped see null;
        // onResume creates new ones.
        if (textToSpeech != null) {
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
     * Option of a switch view clicked in sliding panel: card order or display mode
     */
    @Override
    public void onClick(boolean isFirstOptionChecked, int mSwitchViewId) {
        switch(mSwitchViewId) {
            case SWITCH_VIEW_CARD_ORDER:
                // The choice is stored even while shuffle is on, and turnOffShuffle applies it
                // later.
                mIsDefaultOrder = isFirstOptionChecked;

                if(!isFirstOptionChecked) {
                    GaTracker.sendEvent(R.string.cat_settings, R.string.action_alphabetize, 1);
                }
                if(!isShuffleOn) {
                    if (mIsDefaultOrder) {
                        turnOnDefaultOrder();
                    }
                    else {
                        turnOnAtoZ();
                    }
                }
                break;
            case SWITCH_VIEW_DISPLAY_MODE:
                mIsFrontFirst = isFirstOptionChecked;
                // Rebuilds the pages with the other side facing up while keeping the current page
                // number.
                changeStatePager(mIsFrontFirst, mLeftIndex, mRightIndex, mPager.getCurrentItem());
                 /* Re-apply alphabetical order for the newly displayed side */
                if (!isShuffleOn && !mIsDefaultOrder) {
                    // The alphabetical sort depends on which side is shown first, so switching
                    // sides sorts the range again.
                    turnOnAtoZ();
                }
                break;
        }
    }

    /**
     * Installs a new adapter for the given side and range and moves to pos. removeAllViews clears
     * the old page views before the new adapter is set.
     */
    private void changeStatePager(boolean isFrontFirst, int leftIndex, int rightIndex, int pos) {
        mPager.removeAllViews();
        mPagerAdapter = new CardPagerAdapter(getSupportFragmentManager(), isFrontFirst, leftIndex, rightIndex);
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(pos);
    }

    // Disable shuffle and return to default or alphabetical order
    private void turnOffShuffle() {
        isShuffleOn = false;
        shuffleBtn.setImageResource(R.drawable.mzr_flashcard_icon_shuffle_2x_v01);

        // Goes back to whichever order the card order switch holds.
        if(mIsDefaultOrder) {
            turnOnDefaultOrder();
        }
        else {
            turnOnAtoZ();
        }
    }

    // Enable shuffle: the cards in the selected range are shown in random order
    private void turnOnShuffle() {
        isShuffleOn = true;
        shuffleBtn.setImageResource(R.drawable.mzr_flashcard_icon_shuffle_on_2x_v01);

        GaTracker.sendEvent(R.string.cat_settings, R.string.action_shuffle, 1);

        // Starts from the identity order, so each call shuffles afresh instead of shuffling the
        // previous shuffle. StudyHelper.shuffleArray is given the range bounds.
        for (int i = 0; i < numCards; i++) {
            currentCardOrder[i] = i;
        }

        StudyHelper.shuffleArray(currentCardOrder, mLeftIndex, mRightIndex);
        setCardsWithCurrentCardOrder();
    }

    /**
     * Set default cards arrangement
     */
    private void turnOnDefaultOrder() {
        // Resets the whole array, including the part outside the range, to the identity order.
        for (int i = 0; i < numCards; i++) {
            currentCardOrder[i] = i;
        }
        setCardsWithCurrentCardOrder();
    }

    // Enable Alphabetical Order
    // Sort cards alphabetically
    private void turnOnAtoZ() {
        /* Init current set cards orders before sorting */
        for (int i = 0; i < numCards; i++) {
            currentCardOrder[i] = i;
        }

        // The sort is given cardDatas, the displayed side and the range bounds. It must run on a
        // freshly reset array, which the loop above provides.
        StudyHelper.getAtoZCardOrder(currentCardOrder, cardDatas, mIsFrontFirst, mLeftIndex, mRightIndex);
        setCardsWithCurrentCardOrder();
    }

    // Turns on audio mode and plays the current card
    private void turnOnAudio() {
        isAudioOn = true;

        audioBtn.setImageResource(R.drawable.mzr_flashcard_icon_audio_on_2x_v01);
        lightOffAudioBtn.setImageResource(R.drawable.mzr_flashcard_icon_audio_on_2x_v01);

        // Speaks the current card straight away. The speech button's visibility is also updated
        // inside cacheAndPlay.
        cacheAndPlay();
    }

    // Shuts off audio mode

    private void turnOffAudio() {
        isAudioOn = false;
        audioBtn.setImageResource(R.drawable.mzr_flashcard_icon_audio_2x_v01);
        lightOffAudioBtn.setImageResource(R.drawable.mzr_flashcard_icon_audio_2x_v01);

        // Returns auto-play pacing to the tick counter, since onProgressUpdate would otherwise
        // wait on a player that is no longer used.
        ModePrefs.getInstance().putInt(ModePrefs.AUDIO_MODE, AudioLoader.MODE_DEFAULT);

        stopPlayingAudio();

        setTtsBtnVisibility(isAudioOn);
    }

    /**
     * The adapter reads currentCardOrder when each page is created, so the array must be final
     * before this runs. The page number is kept; if the range is now shorter, ViewPager clamps it
     * to the last page.
     */
    private void setCardsWithCurrentCardOrder() {
        int pos = mPager.getCurrentItem();
        mPagerAdapter = new CardPagerAdapter(getSupportFragmentManager(), mIsFrontFirst, mLeftIndex, mRightIndex);
        mPager.setAdapter(mPagerAdapter);

        mPager.setCurrentItem(pos);
    }

    @Override
    public void onCardHintShown(boolean isHintShown) {
        // Called by the card page. The flag decides whether cacheAndPlay speaks the hint.
        this.isHintShown = isHintShown;

        if(isAudioOn) {
            cacheAndPlay();
        }
    }

    /**
     * Portrait brings back the sliding panel and landscape brings back the menu layout; in both,
     * the progress view, action bar colour and title are restored and the lights-on button is
     * hidden.
     */
    private void setLightOn(int orientation) {
        relativeLayout.setBackgroundColor(Color.parseColor("#0f1e28"));
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            slidingUpPanelLayout.setVisibility(View.VISIBLE);
        }
        else {
            panelMenuLayout.setVisibility(View.VISIBLE);
        }
        progressView.setVisibility(View.VISIBLE);
        lightOnBtn.setVisibility(View.GONE);

        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#152a39")));

        setTitle(getString(R.string.app_name));
    }

    /**
     * In portrait the panel becomes INVISIBLE, so it keeps its layout space; in landscape the menu
     * becomes GONE.
     */
    private void setLightOff(int orientation) {
        relativeLayout.setBackgroundColor(Color.BLACK);

        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            slidingUpPanelLayout.setVisibility(View.INVISIBLE);
        }
        else {
            panelMenuLayout.setVisibility(View.GONE);
        }

        progressView.setVisibility(View.GONE);
        lightOnBtn.setVisibility(View.VISIBLE);

        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        setTitle("");
    }
    private void setTtsBtnVisibility(boolean isShown) {
        // For a position that already has a fragment, FragmentStatePagerAdapter.instantiateItem
        // returns that fragment, which is how this and the other helpers reach the visible card.
        CardPageFragment f = (CardPageFragment) mPager.getAdapter().instantiateItem(mPager, mPager.getCurrentItem());
        if (f != null) {
            f.setTtsBtnVisibility(isShown);
        }
    }

    private void instantShowHint() {
        CardPageFragment f = (CardPageFragment) mPager.getAdapter().instantiateItem(mPager, mPager.getCurrentItem());
        f.handleInstantShowHint();
    }

    private void instantFlipCard() {
        CardPageFragment f = (CardPageFragment) mPager.getAdapter().instantiateItem(mPager, mPager.getCurrentItem());
        f.handleInstantFlip();
    }

    private void instantCloseHint() {
        CardPageFragment f = (CardPageFragment) mPager.getAdapter().instantiateItem(mPager, mPager.getCurrentItem());
        f.handleInstantCloseHint();
    }

    /**
     * Stops any current audio, speaks the visible side of the current card, then queues the audio
     * of the next cards in the range.
     */
    private void cacheAndPlay() {
        setTtsBtnVisibility(isAudioOn);
        stopPlayingAudio();

        try {
            // The page is offset by mLeftIndex and mapped through the order to an index in
            // cardDatas.
            int currentCardPos = currentCardOrder[mPager.getCurrentItem() + mLeftIndex];
            String cardKeyId = cardDatas.get(currentCardPos).getCardKeyId();
            // The card is read again from the database by its key id, and its status is fetched;
            // both are passed to AudioLoader.
            CardData cardData = DatabaseHandler.getInstance().getCardData(cardKeyId);

            int status = DatabaseHandler.getInstance().getCardStatus(cardKeyId);

            String textFront = cardData.getFrontStr();
            String textBack = cardData.getBackStr();

            String mediaUrlFront = cardData.getAudioFrontUrl();
            String mediaUrlBack = cardData.getAudioBackUrl();

            String setId = SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_STUDYING_SET_ID, "");
            SetData setData = DatabaseHandler.getInstance().getSetData(setId);
            String lang = "";

            // The hint takes priority. Otherwise the back is spoken when the back is visible:
            // front-first and flipped, or back-first and not flipped. For example, back-first and
            // unflipped speaks the back, in the back language.
            if(isHintShown) {
                textFront = cardData.getHintStr();
                mediaUrlFront =  cardData.getAudioHintUrl();
                lang = setData.getLangHint();

            } else if (mIsFrontFirst && getCurrentFragment().isCardFlipped() || !mIsFrontFirst && !getCurrentFragment().isCardFlipped()) {
                textFront = textBack;
                mediaUrlFront = mediaUrlBack;
                lang = setData.getLangBack();

            } else {
                lang = setData.getLangFront();
            }

            // textFront and mediaUrlFront now hold whichever side was chosen above, not
            // necessarily the front.
            AudioLoader.playMediaOrTTS(getApplicationContext(), mediaPlayer, textToSpeech, textFront, mediaUrlFront, lang, status);

            // cache audio for 4 cards: current card, next 3 cards.
            ArrayList<String> audioUrlList = new ArrayList<String>();
            // Queues audio for the current card and the next three. Indexes past the end of the
            // range are skipped.
            for (int i = 0; i < 4; i++) {
                // Covers the current card and the three after it, stopping at the end of the
                // range. With the range 0 to 9 and page 8, only indexes 8 and 9 are added.
                try {
                    if ((mPager.getCurrentItem() + mLeftIndex + i) <= mRightIndex) {
                        int cardIndex = currentCardOrder[mPager.getCurrentItem() + mLeftIndex + i];
                        AudioLoader.addAudioUrl(audioUrlList, cardDatas.get(cardIndex).getCardKeyId());
                    }
                } catch(IndexOutOfBoundsException indexOutOfBoundsException) {
                    indexOutOfBoundsException.printStackTrace();
                }
            }
            // The URLs are handed to AudioLoader together with this activity as the context.
            AudioLoader.queue(this, audioUrlList);
        } catch(ArrayIndexOutOfBoundsException indexOutOfBoundsException) {
            indexOutOfBoundsException.printStackTrace();
        } catch (NullPointerException nullPointerException) {
            nullPointerException.printStackTrace();
        }
    }

    private void stopPlayingAudio() {
        // The null checks cover the time between onStop and onResume, when both are null.
        if(mediaPlayer != null) {
            mediaPlayer.stop();
        }
        if(textToSpeech != null) {
            textToSpeech.stop();
        }
    }

    /**
     * Get the current fragment displayed on view pager
     */
    private CardPageFragment getCurrentFragment() {
        // Returns the fragment for the current page, creating it through the adapter if none
        // exists yet.
        return (CardPageFragment) mPager.getAdapter().instantiateItem(mPager, mPager.getCurrentItem());
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the activity also navigates up to its parent, as the
        // home button does.
        super.onBackPressed();
        NavUtils.navigateUpFromSameTask(this);
    }

    @Override
    public void onProgressUpdate(int percent) {

        // play the next card every three times of onProgressUpdate() runnings in fix duration mode
        int mode = ModePrefs.getInstance().getInt(ModePrefs.AUDIO_MODE, AudioLoader.MODE_DEFAULT);
        // Tick mode: a step runs on ticks 3, 6, 9 and so on, so a card is flipped at tick 3 and
        // the next page is shown at tick 6.
        if(mode == AudioLoader.MODE_DEFAULT) {
            timeCounter ++;
            if(timeCounter == 3) {
                playCard();
                timeCounter = 0;
            }
        }
        else if (mode == AudioLoader.MODE_MEDIA) {
            // Media and speech modes wait until the player or the engine has finished, so each
            // step follows the end of the audio.
            if(mediaPlayer != null && !mediaPlayer.isPlaying()) {
                playCard();
            }
        } else if (mode == AudioLoader.MODE_TTS) {
            if (textToSpeech != null && !textToSpeech.isSpeaking()) {
                playCard();
            }
        }
    }

    private void playCard() {
        // On the last page of the range, auto-play is switched off and its task cancelled, but the
        // step below still runs, so the last card can still be flipped.
        if (mPager.getCurrentItem() == (progressViewNumCards-1)) {
            playBtn.setImageResource(R.drawable.mzr_flashcard_icon_play_2x_v01);
            isPlayButtonOn = false;

            taskFragment = (TaskFragment) fragmentManager.findFragmentByTag("task");
            if (taskFragment != null) {
                taskFragment.cancel();
            }
        }

        // An open hint is closed on this step without toggling flip, so the next step resumes the
        // flip and advance sequence.
        if(isHintShown) {
            AppLog.dJob("isHintShow");

            instantCloseHint();

        } else {
            if(flip) {

                // A flip made by auto-play also counts as having seen the first tip.
                flipCard();
                handleFirstTip();
            } else {
                // Moving forward fires onPageSelected, which speaks the new card when audio is on.
                mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
            }
            flip = !flip;
        }
    }

    private void flipCard() {
        CardPageFragment f = (CardPageFragment) mPager.getAdapter().instantiateItem(mPager, mPager.getCurrentItem());
        // Asks the visible card to run its flip.
        f.handlePlayRequest();
    }

    private void handleFirstTip() {
        // The first tip is dismissed by any flip: a manual one through onFlipCard or an automatic
        // one through playCard. firstTipTv is null in landscape, hence the check.
        if (SysPrefs.getInstance().getBoolean(SysPrefs.IS_FIRST_TIP_SHOW, true)) {
            if (firstTipTv != null) {
                firstTipTv.animate().setListener( new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        SysPrefs.getInstance().putBoolean(SysPrefs.IS_FIRST_TIP_SHOW, false);
                        firstTipTv.setVisibility(View.GONE);

                        if (SysPrefs.getInstance().getBoolean(SysPrefs.IS_SECOND_TIP_SHOW, true)) {
                            secondTipTv.setAlpha(0.0f);
                            secondTipTv.setVisibility(View.VISIBLE);
                            secondTipTv.animate().alpha(1.0f).start();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                }).y(0f).alpha(0f).start();
            }
        }
    }

    /**
     * No work is needed before, on cancel of or after the task; only onProgressUpdate drives
     * auto-play.
     */
    @Override
    public void onPreExecute() {
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onPostExecute() {
    }

    @Override
    public void onTtsReplayRequest(boolean isHintTts) {
        // The isHintTts argument is not used; cacheAndPlay picks the hint from isHintShown.
        cacheAndPlay();
    }

    @Override
    public void onFlipCard() {
        // The page reports a flip after it happens, so cacheAndPlay then reads the new flipped
        // state.
        handleFirstTip();
        if (isAudioOn) {
            cacheAndPlay();
        }
    }

    @Override
    public void onEditCardRequest() {
        // Does nothing unless the set is marked as editable.
        if (SharedPrefs.getInstance().getBoolean(SharedPrefs.CURRENT_STUDYING_SET_IS_ABLE_EDIT, false)) {
            SharedPrefs.getInstance().putInt(SharedPrefs.CURRENT_SET_STATE_EDIT_MODE, Utils.MODE_EDIT_CARD);
            // Stores the index in cardDatas. With a shuffled order, page 0 may map to index 7, and
            // 7 is what onCreate later reads as the starting page.
            int cardPos = currentCardOrder[mPager.getCurrentItem() + mLeftIndex];
            SharedPrefs.getInstance().putInt(SharedPrefs.CURRENT_SET_STATE_VIEW_CARD_POS,cardPos );
            String cardId = cardDatas.get(cardPos).getCardId();
            // The key id is built from the set id and the card id, then stored for
            // ViewCardEditActivity to read.
            String cardKeyId = DbHelper.getCardKeyId(SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_STUDYING_SET_ID, ""), cardId);
            SharedPrefs.getInstance().putString(SharedPrefs.CURRENT_SET_STATE_EDIT_CARD_ID, cardKeyId);
            GaTracker.sendEvent(R.string.cat_features, R.string.action_edit_hold, 1);
            Intent i = new Intent(this, ViewCardEditActivity.class);
            startActivity(i);
        }
    }

    @Override
    public void onShowCardViewDialog(String imageUrl, String text) {
        DialogFragment newFragment = FragmentHandler.getCardViewDialogFragment(imageUrl, text);
        newFragment.show(getSupportFragmentManager(), "CardViewDialogFragment");
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog , int choice) {
        // Only the start-over dialog uses this listener here, so choice is not checked and the
        // pager jumps to the first page of the range.
        dialog.dismiss();
        mPager.setCurrentItem(0);

    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        dialog.dismiss();
    }

    /**
     * An inner class that reads the activity's cardDatas and currentCardOrder when each page is
     * created, while the range and side are fixed for the life of each adapter instance.
     */
    public class CardPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Left-most index of list cards.
         */
        private int leftIndex;

        /**
         * Right-most index of list cards.
         */
        private int rightIndex;

        /**
         * Passed to each page so it knows which side to show first.
         */
        private boolean isFrontFirst = true;

        public CardPagerAdapter(FragmentManager fm, boolean isFrontFirst, int leftIndex, int rightIndex) {
            super(fm);

            this.isFrontFirst = isFrontFirst;
            this.leftIndex = leftIndex;
            this.rightIndex = rightIndex;
        }


        @Override
        public Fragment getItem(int position) {

            // Example: with leftIndex 3, page 0 maps to currentCardOrder[3], so if that is 6 the
            // page shows cardDatas entry 6.
            CardData cardData = cardDatas.get(currentCardOrder[position + leftIndex]);

            return FragmentHandler.getCardPageFragment(cardData.getFrontStr(), cardData.getImageFrontUrl(),
                    cardData.getBackStr(), cardData.getImageBackUrl(),cardData.getHintStr(), cardData.getImageHintUrl(), isFrontFirst);
        }

        @Override
        public int getCount() {
            // Range 3 to 7 gives 5 pages. An empty set gives 0 - 0 + ... that is rightIndex -1 and
            // leftIndex 0, so the count is 0.
            return rightIndex - leftIndex + 1;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager treat every existing page as removed whenever the data
            // changes, so pages are always created again from the current order.
            return POSITION_NONE;
        }
    }
}

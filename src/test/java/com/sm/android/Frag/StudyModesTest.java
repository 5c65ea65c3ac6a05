/*
 * Loads a three-card set (gato/cat, perro/dog, pez/fish) and marks it as the set being studied,
 * then opens HouseOfCardsActivity on the Memorize tab (1) or the Cram tab (2) and drives the study
 * screens through clicks, typed answers and touch events. Helpers find the study fragment nested
 * inside the content frame, tap a view only when it is visible, then run the main looper for a
 * second, and read shown texts through Screens. The expected counts and card order come from the
 * answers given. After each test the Choreographer is unpaused and the singletons are cleared, so
 * saved mode and study progress never reach the next test.
 */
package com.sm.android.Frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sm.android.Activity.DashboardTest;
import com.sm.android.Activity.HouseOfCardsActivity;
import com.google.gson.Gson;
import com.sm.android.Base.StudyMode;
import com.sm.android.Prefs.ModePrefs;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.Screens;
import com.sm.android.StudyProcess.StudyPrefs;
import com.sm.android.Utils.Parser;
import com.studymode.Memorizar.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Memorize and Cram on a set of three cards, through the study screens' own buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class StudyModesTest {

    /**
     * The controller is kept so a test can take the activity through pause, stop and destroy, then
     * open a new one.
     */
    private ActivityController<HouseOfCardsActivity> controller;
    private HouseOfCardsActivity set;

    @Before
    public void loadSet() {
        Parser.getInstance().loadSetStrToDb("{\"set_id\":\"600\",\"title\":\"Animals\",\"cards\":["
                + "{\"card_id\":\"1\",\"front\":\"gato\",\"back\":\"cat\"},"
                + "{\"card_id\":\"2\",\"front\":\"perro\",\"back\":\"dog\"},"
                + "{\"card_id\":\"3\",\"front\":\"pez\",\"back\":\"fish\"}]}");
        // Set 600 is stored as the current set, so the study screens open on it.
        SharedPrefs.getInstance().putString("memorizar.current.studying.set.id", "600");
    }

    @After
    public void resetApp() {
        // The paused flag is static; one test sets it, and it has to be cleared before anything
        // else runs in the sandbox.
        ShadowChoreographer.setPaused(false);
        Screens.resetApp();
    }

    private void openTab(int tab) {
        // The tab is chosen through the saved position, which is written before the activity is
        // built so it opens there.
        ModePrefs.getInstance().putInt("memorizar.current.tab.pos", tab);
        controller = Robolectric.buildActivity(HouseOfCardsActivity.class).setup();
        set = controller.get();
        settle();
    }

    private void settle() {
        // A second of main-looper time lets delayed posts run, not only work that is already due.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private Fragment shown() {
        // The study screens are nested: the fragment in content_frame holds the current screen in
        // its own child manager, under frag_container.
        Fragment wrapper = set.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return wrapper.getChildFragmentManager().findFragmentById(R.id.frag_container);
    }

    private void tap(int id) {
        View view = shown().getView().findViewById(id);
        // performClick would fire even on a hidden view, so a hidden view fails here, with its
        // resource name.
        assertEquals("not visible: " + set.getResources().getResourceEntryName(id), View.VISIBLE, view.getVisibility());
        view.performClick();
        settle();
    }

    private String text(int id) {
        return ((TextView) shown().getView().findViewById(id)).getText().toString();
    }

    @Test
    public void memorizeReplaysTheMissedCardsUntilAllAreRight() {
        openTab(1);
        assertTrue(shown() instanceof MemFragment);
        // tapping the card shows its back
        View cardView = shown().getView().findViewById(R.id.memorize_card_view_layout);
        // Screens.visible picks the card_bg that is actually shown inside the card layout.
        Screens.visible(cardView, R.id.card_bg).performClick();
        settle();
        assertTrue(Screens.texts(cardView).contains("cat"));
        // Right on gato, wrong on perro, right on pez: 2 right and 1 wrong.
        tap(R.id.memorize_yes_check_iv);
        tap(R.id.memorize_no_check_iv);
        tap(R.id.memorize_yes_check_iv);

        assertTrue(shown() instanceof MemSubResultFragment);
        assertEquals("2", text(R.id.layout_right_result_tv));
        assertEquals("1", text(R.id.layout_wrong_result_tv));
        // The next round replays only the missed card, perro.
        tap(R.id.button_next_round);
        assertTrue(shown() instanceof MemFragment);
        assertTrue(Screens.texts(shown().getView()).contains("perro"));
        tap(R.id.memorize_yes_check_iv);

        assertTrue(shown() instanceof MemResultFragment);
        // The result screen lists both rounds: 2 right and 1 wrong in round 1, then 1 right and 0
        // wrong in round 2.
        assertEquals(List.of("Start over", "Round 1", "Right 2", "Wrong 1", "Round 2", "Right 1", "Wrong 0"),
                Screens.texts(shown().getView()));
    }

    @Test
    public void memorizeProgressSurvivesLeavingTheSet() {
        openTab(1);
        tap(R.id.memorize_no_check_iv);
        // The activity is torn down after one wrong answer; the reopened screen has to resume at
        // perro with the miss still counted.
        controller.pause().stop().destroy();

        openTab(1);
        assertTrue(Screens.texts(shown().getView()).contains("perro"));
        tap(R.id.memorize_yes_check_iv);
        // perro and pez are right, and the wrong count of 1 is the gato miss from before leaving.
        tap(R.id.memorize_yes_check_iv);
        assertTrue(shown() instanceof MemSubResultFragment);
        assertEquals("1", text(R.id.layout_wrong_result_tv));
    }

    @Test
    public void memorizeByTypingTheOtherSide() {
        openTab(1);
        // The right half of the study type toggle switches to typing the other side.
        shown().getView().findViewById(R.id.memorize_study_type_toggle_btn).findViewById(R.id.right_btn).performClick();
        settle();
        EditText answer = shown().getView().findViewById(R.id.memorize_text_input);
        // an empty answer is a wrong one: the answer is shown, and the user may still count it
        Screens.typeAndEnter(answer, "");
        settle();
        // After the empty answer, the I-was-right button lets the user count it anyway.
        tap(R.id.i_was_right_btn);
        Screens.typeAndEnter(answer, "Dog");
        settle();
        // Once an answer is entered, the back of the card, dog, shows.
        assertTrue(Screens.texts(shown().getView()).contains("dog"));
        tap(R.id.memorize_next_card_btn);
        // Giving up on pez counts it as wrong.
        tap(R.id.text_input_give_up_btn);
        tap(R.id.memorize_give_up_next_card_btn);

        assertTrue(shown() instanceof MemSubResultFragment);
        assertEquals("1", text(R.id.layout_right_result_tv));
        assertEquals("2", text(R.id.layout_wrong_result_tv));
    }

    @Test
    public void cramMovesCardsUpTheLevelsUntilAllAreMemorized() {
        openTab(2);
        assertTrue(shown() instanceof CramFragment);
        // Wrong on gato, right on the other two: two cards move up a level and one moves back.
        tap(R.id.memorize_no_check_iv);
        tap(R.id.memorize_yes_check_iv);
        tap(R.id.memorize_yes_check_iv);
        assertTrue(shown() instanceof CramSubResultFragment);
        assertEquals("2", text(R.id.bucket_result_num_promoted_tv));
        assertEquals("1", text(R.id.bucket_result_num_moved_back_tv));

        int rounds = 0;
        // Right is tapped on every card and Next round on every sub-result until the final result
        // shows; the cap of 40 taps fails the test instead of looping forever.
        while (!(shown() instanceof CramResultFragment)) {
            if (shown() instanceof CramSubResultFragment) {
                tap(R.id.button_next_round);
            } else {
                tap(R.id.memorize_yes_check_iv);
            }
            assertTrue(rounds++ < 40);
        }
        // The final screen reports all three cards memorized.
        assertTrue(text(R.id.cram_mode_finished_num_cards_tv).contains("3"));
    }

    @Test
    @Config(qualifiers = "land")
    public void memorizeInLandscape() {
        ModePrefs.getInstance().putBoolean("memorizar.show.tab", false);
        openTab(1);
        // The window is given focus before the landscape fragment is checked.
        controller.windowFocusChanged(true);
        assertTrue(shown() instanceof MemLandFragment);
        // a finger on Right, at the middle of the button: it fails if anything lies over it
        for (String next : List.of("perro", "pez", "Start over")) {
            View right = shown().getView().findViewById(R.id.memorize_yes_check_iv);
            int[] at = new int[2];
            right.getLocationInWindow(at);
            // The centre of the Right button, in window coordinates.
            float x = at[0] + right.getWidth() / 2f, y = at[1] + right.getHeight() / 2f;
            View window = set.getWindow().getDecorView();
            // The touch goes through the decor view's normal dispatch, so it reaches whatever view
            // lies on top at that point, not the button directly.
            window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
            settle();
            // After each Right the next card shows: perro, then pez, and after the third the
            // result screen's Start over.
            assertTrue(next, Screens.texts(shown().getView()).contains(next));
        }
        assertTrue(shown() instanceof MemResultFragment);
    }

    @Test
    @Config(qualifiers = "land")
    public void cramInLandscapeKeepsTheLightsOutWhileAnswering() {
        StudyMode typing = new StudyMode();
        // Cram settings are saved as JSON before the screen opens: answers are typed instead of
        // marked right or wrong.
        typing.setMarkRightWrong(false);
        typing.setCurrentUImode(2);
        StudyPrefs.getInstance().setCramModeData(new Gson().toJson(typing));
        // typing sets the card area's layout on every layout pass: frames are not run on here
        ShadowChoreographer.setPaused(true);
        ModePrefs.getInstance().putInt("memorizar.current.tab.pos", 2);
        controller = Robolectric.buildActivity(HouseOfCardsActivity.class).setup();
        set = controller.get();
        // No time is advanced here, unlike settle, since frames are held back.
        ShadowLooper.idleMainLooper();
        assertTrue(shown() instanceof CramLandFragment);
        View panel = shown().getView().findViewById(R.id.panel_menu);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The light button hides the control panel.
        shown().getView().findViewById(R.id.view_control_panel_light_btn).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        // Giving up and moving to the next card must leave the panel hidden.
        shown().getView().findViewById(R.id.memorize_give_up_iv).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        shown().getView().findViewById(R.id.memorize_give_up_next_card_btn).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void memorizeReplaysAChosenRoundOrStartsOver() {
        openTab(1);
        // The same answers as the first test: two rounds, with gato missed in round 1.
        tap(R.id.memorize_no_check_iv);
        tap(R.id.memorize_yes_check_iv);
        tap(R.id.memorize_yes_check_iv);
        tap(R.id.button_next_round);
        tap(R.id.memorize_yes_check_iv);
        assertTrue(shown() instanceof MemResultFragment);

        // round 2 again: it holds the card missed in round 1
        android.widget.ListView rounds = shown().getView().findViewById(R.id.listview_studymode_results);
        // Row 1 is round 2; the arguments are the row's view, its position and its id.
        rounds.performItemClick(rounds.getChildAt(1), 1, 1);
        settle();
        assertTrue(shown() instanceof MemFragment);
        assertTrue(Screens.texts(shown().getView()).contains("gato"));
        tap(R.id.memorize_yes_check_iv);
        assertTrue(shown() instanceof MemResultFragment);
        // Replaying a round keeps the list at two rounds instead of adding one.
        assertEquals(2, ((android.widget.ListView) shown().getView().findViewById(R.id.listview_studymode_results)).getCount());

        tap(R.id.button_start_over);
        assertTrue(shown() instanceof MemFragment);
        tap(R.id.memorize_yes_check_iv);
        tap(R.id.memorize_yes_check_iv);
        tap(R.id.memorize_yes_check_iv);
        // Starting over and getting every card right leaves a single round.
        assertEquals(1, ((android.widget.ListView) shown().getView().findViewById(R.id.listview_studymode_results)).getCount());
    }

    @Test
    public void memorizeInAToZOrderWithTheBackFirst() {
        // Set 601 holds zorro, abeja and mono in card order, so zorro shows first.
        Parser.getInstance().loadSetStrToDb("{\"set_id\":\"601\",\"cards\":[{\"card_id\":\"1\",\"front\":\"zorro\","
                + "\"back\":\"fox\"},{\"card_id\":\"2\",\"front\":\"abeja\",\"back\":\"bee\"},"
                + "{\"card_id\":\"3\",\"front\":\"mono\",\"back\":\"monkey\"}]}");
        SharedPrefs.getInstance().putString("memorizar.current.studying.set.id", "601");
        openTab(1);
        View screen = shown().getView();
        assertTrue(Screens.texts(screen.findViewById(R.id.memorize_card_view_layout)).contains("zorro"));
        // The right half of the study mode toggle turns on A to Z order, so abeja comes first.
        screen.findViewById(R.id.memorize_study_mode_toggle_btn).findViewById(R.id.right_btn).performClick();
        settle();
        assertTrue(Screens.texts(screen.findViewById(R.id.memorize_card_view_layout)).contains("abeja"));

        // With the back shown first, bee shows, and the order follows the backs: bee, fox, monkey,
        // so fox comes next.
        screen.findViewById(R.id.memorize_display_type_toggle_btn).findViewById(R.id.right_btn).performClick();
        settle();
        assertTrue(Screens.texts(screen.findViewById(R.id.memorize_card_view_layout)).contains("bee"));
        tap(R.id.memorize_yes_check_iv);
        assertTrue(Screens.texts(shown().getView().findViewById(R.id.memorize_card_view_layout)).contains("fox"));
    }

    @Test
    public void aWrongTypedAnswerIsSpokenInTheAnswersLanguage() {
        // The front's language is Spanish and the back's English.
        Parser.getInstance().loadSetStrToDb("{\"set_id\":\"602\",\"lang_front\":\"es\",\"lang_back\":\"en\","
                + "\"cards\":[{\"card_id\":\"1\",\"front\":\"gato\",\"back\":\"cat\"},"
                + "{\"card_id\":\"2\",\"front\":\"perro\",\"back\":\"dog\"}]}");
        SharedPrefs.getInstance().putString("memorizar.current.studying.set.id", "602");
        // made on this device and not sent yet: it has no recording, so it is read aloud
        com.sm.android.Data.DatabaseHandler.getInstance().setCardStatus(com.sm.android.Data.DbHelper.getCardKeyId("602", "1"), 3);
        // Both languages are made available to the shadow TextToSpeech, so it can speak either
        // one.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("es"));
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en"));
        ModePrefs.getInstance().putBoolean("memorizar.mem.audio.on", true);
        ModePrefs.getInstance().putBoolean("memorizar.cram.audio.on", true);
        // The same check runs in Memorize and in Cram.
        for (int tab : new int[] {1, 2}) {
            openTab(tab);
            shown().getView().findViewById(R.id.memorize_study_type_toggle_btn).findViewById(R.id.right_btn).performClick();
            settle();
            // "perro" is wrong for gato; the expected answer, cat, should be spoken in English,
            // the back's language.
            Screens.typeAndEnter((EditText) shown().getView().findViewById(R.id.memorize_text_input), "perro");
            settle();
            android.speech.tts.TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            assertEquals("cat", org.robolectric.Shadows.shadowOf(tts).getLastSpokenText());
            assertEquals("en", org.robolectric.Shadows.shadowOf(tts).getCurrentLanguage().getLanguage());
        }
    }

    @Test
    public void cramStartsAChosenLevelOnTheBackWhenTheBackComesFirst() {
        openTab(2);
        // With the back shown first, a Right on the first card puts it on level 2.
        shown().getView().findViewById(R.id.memorize_display_type_toggle_btn).findViewById(R.id.right_btn).performClick();
        settle();
        tap(R.id.memorize_yes_check_iv);
        // level 2 holds the card answered, level 1 the two others
        tap(R.id.cram_bar_level_2_result_tv);
        List<String> card = Screens.texts(shown().getView().findViewById(R.id.memorize_card_view_layout));
        assertTrue(card.toString(), card.contains("cat") && !card.contains("gato"));

        controller.pause().stop().destroy();
        // The reopened activity gets landscape qualifiers, so Cram shows CramLandFragment.
        RuntimeEnvironment.setQualifiers("+land");
        openTab(2);
        assertTrue(shown() instanceof CramLandFragment);
        // Level 1 holds perro and pez; the first is expected to show its back, dog.
        tap(R.id.cram_bar_level_1_result_tv);
        card = Screens.texts(shown().getView().findViewById(R.id.memorize_card_view_layout));
        assertTrue(card.toString(), card.contains("dog") && !card.contains("perro"));
    }
}

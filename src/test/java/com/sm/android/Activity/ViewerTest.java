/*
 * Exercises ViewCardActivity on a five-card set loaded straight into the local database from a
 * JSON string and made the current set. The controller, activity and pager are kept for each test.
 * page moves to a position and returns that page's fragment view, and pages collects the first
 * text shown on every page. pickRange sets the range-bar thumbs and sends a touch-up so the viewer
 * applies the range. The tests cover range, order, shown side and shuffle, the list position saved
 * on pause, auto-play, lights-out, start over, audio, and a card's hint and zoom.
 */
package com.sm.android.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.edmodo.rangebar.RangeBar;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.Screens;
import com.sm.android.Utils.Parser;
import com.sm.android.View.CardPageLayout;
import com.studymode.Memorizar.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The card viewer on a set of five cards: e/5, d/4, c/3, b/2, a/1.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    /**
     * Kept so a test can drive the lifecycle, as the pause in the list-position test does.
     */
    private ActivityController<ViewCardActivity> controller;
    private ViewCardActivity viewer;
    private ViewPager pager;

    @Before
    public void openViewer() {
        // Cards are given in the order e to a, with backs 5 to 1; only card 1, the e card, has a
        // hint, "vowel".
        Parser.getInstance().loadSetStrToDb("{\"set_id\":\"500\",\"title\":\"Letters\",\"cards\":["
                + "{\"card_id\":\"1\",\"front\":\"e\",\"back\":\"5\",\"hint\":\"vowel\"},"
                + "{\"card_id\":\"2\",\"front\":\"d\",\"back\":\"4\"},{\"card_id\":\"3\",\"front\":\"c\",\"back\":\"3\"},"
                + "{\"card_id\":\"4\",\"front\":\"b\",\"back\":\"2\"},{\"card_id\":\"5\",\"front\":\"a\",\"back\":\"1\"}]}");
        // Written before the activity is built, so the viewer opens set 500.
        SharedPrefs.getInstance().putString("memorizar.current.studying.set.id", "500");
        controller = Robolectric.buildActivity(ViewCardActivity.class).setup();
        viewer = controller.get();
        pager = viewer.findViewById(R.id.pager);
    }

    @After
    public void resetApp() {
        Screens.resetApp();
    }

    private View page(int position) {
        // Moving there and idling lets the page be created before its fragment is fetched.
        pager.setCurrentItem(position);
        ShadowLooper.idleMainLooper();
        // Asks the adapter for the fragment at the position after moving there, so its view exists
        // to be returned.
        Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        return fragment.getView();
    }

    /** The side each page shows. */
    private List<String> pages() {
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // The first text in each page's views is taken as the side shown; visiting every page
            // leaves the pager on the last one.
            shown.add(Screens.texts(page(i)).get(0));
        }
        return shown;
    }

    private void pickRange(int left, int right) {
        RangeBar bar = viewer.findViewById(R.id.rangebar);
        // After the thumbs are set, the ACTION_UP at 0,0 is what the viewer reacts to, and idling
        // runs the work it posts.
        bar.setThumbIndices(left, right);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theViewerGoesThroughTheCardsInTheChosenRangeAndOrder() {
        assertEquals(List.of("e", "d", "c", "b", "a"), pages());
        // a tap on the range bar that moves no thumb keeps the whole range
        long t = SystemClock.uptimeMillis();
        viewer.findViewById(R.id.rangebar).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("e", "d", "c", "b", "a"), pages());

        CardPageLayout card = page(0).findViewById(R.id.fragment_card_page_layout);
        // Flips the first card; a second of looper time lets the flip finish, after which the e
        // card shows its back, 5.
        card.rotateCardViewTopBottom();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(card.isCardFlipped());
        assertTrue(Screens.texts(card).contains("5"));

        // Thumb indices 1 to 3 select the second to fourth cards: d, c, b.
        pickRange(1, 3);
        assertEquals(List.of("d", "c", "b"), pages());

        // The right button of the order toggle reverses the range: b, c, d.
        viewer.findViewById(R.id.view_card_order_mode_toggle).findViewById(R.id.right_btn).performClick();
        assertEquals(List.of("b", "c", "d"), pages());

        // The right button of the display toggle shows backs instead of fronts: 2, 3, 4.
        viewer.findViewById(R.id.view_card_display_mode_toggle).findViewById(R.id.right_btn).performClick();
        assertEquals(List.of("2", "3", "4"), pages());

        viewer.findViewById(R.id.view_control_panel_shuffle_btn).performClick();
        // Shuffle order is random, so only the set of shown sides is compared.
        assertEquals(Set.of("2", "3", "4"), new HashSet<String>(pages()));
    }

    @Test
    public void leavingTheViewerKeepsThePlaceOfTheCardShownInTheList() {
        // Thumbs 2 to 4 select c, b and a, and moving to page 1 shows b.
        pickRange(2, 4);
        page(1);
        controller.pause();
        // page 1 of the range 3..5 is the fourth card
        assertEquals(3, SharedPrefs.getInstance().getInt("memorizar.current.set.state.list.card.pos", -1));
    }

    @Test
    public void autoPlayGoesThroughTheCardsByItself() {
        ImageView play = viewer.findViewById(R.id.view_control_panel_play_btn);
        play.performClick();
        // it turns each card over, goes on to the next, and stops at the last
        Screens.waitFor(() -> pager.getCurrentItem() == 4);
        Screens.waitFor(() -> org.robolectric.Shadows.shadowOf(play.getDrawable()).getCreatedFromResId()
                == R.drawable.mzr_flashcard_icon_play_2x_v01);
    }

    @Test
    public void lightsOutDarkensTheScreenUntilTheLightIsTurnedOn() {
        viewer.findViewById(R.id.view_control_panel_light_btn).performClick();
        // A second of looper time lets the lights-out change finish before the light-on button is
        // checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View lightOn = viewer.findViewById(R.id.view_card_light_on_btn);
        assertEquals(View.VISIBLE, lightOn.getVisibility());
        lightOn.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, lightOn.getVisibility());
    }

    @Test
    public void startOverAsksThenGoesBackToTheFirstCard() {
        // Starts from the fourth page so the return to position 0 is a real change.
        page(3);
        viewer.findViewById(R.id.view_control_panel_start_over_btn).performClick();
        ShadowLooper.idleMainLooper();
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment)
                viewer.getSupportFragmentManager().findFragmentByTag("SimpleDialogFragment");
        assertNotNull(dialog);
        ((android.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void audioOnMarksItsButton() {
        ImageView audio = viewer.findViewById(R.id.view_control_panel_atoz_btn);
        audio.performClick();
        ShadowLooper.idleMainLooper();
        // The button's drawable must be the audio-on resource after the click.
        assertEquals(R.drawable.mzr_flashcard_icon_audio_on_2x_v01,
                org.robolectric.Shadows.shadowOf(audio.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aCardShowsItsHintAndZoomsIn() {
        View card = page(0);
        // The hint belongs to the e card on page 0, so "vowel" must appear among that page's texts
        // after the switch is pressed.
        Screens.visible(card, R.id.view_card_hint_switch).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(Screens.texts(card).contains("vowel"));

        Screens.visible(card, R.id.view_card_zoom).performClick();
        ShadowLooper.idleMainLooper();
        androidx.fragment.app.DialogFragment zoomed = (androidx.fragment.app.DialogFragment)
                viewer.getSupportFragmentManager().findFragmentByTag("CardViewDialogFragment");
        // The zoom dialog's whole view tree must show the hint as well.
        assertTrue(Screens.texts(zoomed.getDialog().getWindow().getDecorView()).contains("vowel"));
    }
}

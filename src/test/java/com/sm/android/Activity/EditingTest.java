/*
 * Robolectric tests that drive the set and card editing screens, or call the database and job
 * classes directly, then poll the server's copy of the set and the local DatabaseHandler until the
 * change shows. Helpers build sets either as the server sends them or as made on the device. The
 * current set reaches each screen through the current-set id in SharedPrefs, and screens are
 * chained by building the next activity from the intent the previous one started. App state is
 * reset after every test.
 */
package com.sm.android.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.sm.android.ApiServerRule;
import com.sm.android.Conn.HttpConnection;
import com.sm.android.Data.CardData;
import com.sm.android.Data.DatabaseHandler;
import com.sm.android.Data.DbHelper;
import com.sm.android.Data.SetData;
import com.sm.android.JobQueue.AddSetJob;
import com.sm.android.JobQueue.MultiDeleteJob;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.Screens;
import com.sm.android.Task.ScheduleJobTask;
import com.sm.android.Utils.App;
import com.sm.android.Utils.Parser;
import com.sm.android.Utils.UrlBuilder;
import com.studymode.Memorizar.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * Editing sets and cards on the device, and the background jobs that carry each change to the
 * replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class EditingTest {

    /**
     * Assigned in signIn after the server is up and a user is signed in.
     */
    private DatabaseHandler db;

    @Before
    public void signIn() throws Exception {
        ApiServerRule.startServer();
        Screens.signedIn(Screens.newUserName(), "secret1");
        db = DatabaseHandler.getInstance();
    }

    @After
    public void resetApp() {
        Screens.resetApp();
    }

    /**
     * The set's JSON as the server holds it; tests match substrings such as "front":"a" rather
     * than parsing it.
     */
    private static String serverSet(String setId) {
        return HttpConnection.handleSingleHttpRequest(0, UrlBuilder.getViewSetByIdUrl(setId));
    }

    /** One of my sets, on the device as the dashboard leaves it once opened. */
    private String mySetOnDevice(String title, String... frontsAndBacks) {
        // Created on the server, then loaded into the local database from the server's own
        // response, so the same id serves both.
        String setId = Screens.serverSet(title, "private", frontsAndBacks);
        Parser.getInstance().loadSetResponseToDb(serverSet(setId));
        // One above the highest mine status, so this set sorts first among my sets, which asserts
        // on getAllMineSetData().get(0) rely on.
        db.updateSetMineStatus(setId, db.getMaxSetMineStatus() + 1);
        return setId;
    }

    /** A set made on the device with its cards, saved as NewSetEditActivity leaves it. */
    private String newSetOnDevice(String title, String... frontsAndBacks) {
        SetData set = new SetData();
        set.setTitle(title);
        set.setAccess("private");
        String setId = db.createNewOffLineSet(set);
        // Arguments come in front-back pairs, so an odd count reads past the end; card ids step by
        // two, giving c0, c2, c4.
        for (int i = 0; i < frontsAndBacks.length; i += 2) {
            db.addCardData(new CardData(null, "c" + i, frontsAndBacks[i], frontsAndBacks[i + 1], null, null, null,
                    null, null, 3, setId, null, i, null, null, null, null, null, null, null, 0, 0, 0));
        }
        db.updateSetStatusInfo(setId, 3);
        db.updateSetStatus(setId, DbHelper.STATUS_SET_NEW_IN_QUEUE);
        return setId;
    }

    /** The set editor, opened from the set's card list as a person opens it. */
    private static SetEditActivity openSetEditor(String setId) {
        // Screens read the current set from this pref, so it is set before the card list is built.
        SharedPrefs.getInstance().putString("memorizar.current.studying.set.id", setId);
        HouseOfCardsActivity set = Robolectric.buildActivity(HouseOfCardsActivity.class).setup().get();
        set.findViewById(R.id.fragment_card_edit_btn).performClick();
        // The editor is started asynchronously; peek leaves the intent queued for
        // getNextStartedActivity.
        Screens.waitFor(() -> shadowOf(set).peekNextStartedActivity() != null);
        // Built from that intent so the editor gets whatever the card list passed it.
        return Robolectric.buildActivity(SetEditActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
    }

    @Test
    public void cardsRemovedFromADeviceMadeSetAreRemovedOnTheServer() {
        String localId = newSetOnDevice("Made here", "a", "1", "b", "2", "c", "3");
        // The new set is sent first, because its server id differs from its local one and is
        // looked up next.
        App.getInstance().getJobManager().addJobInBackground(new AddSetJob(localId));
        Screens.waitFor(() -> db.getSetData(localId).getSetStatus() == DbHelper.STATUS_SET_LOADED);
        // Maps the local id to the server's once the set has been sent.
        String onlineId = SharedPrefs.getInstance().getSetOnlineId(localId);

        // c0 is the first card's id as newSetOnDevice names it.
        String removed = DbHelper.getCardKeyId(localId, "c0");
        // Marked before the job is queued, so the job meets the card in that state.
        db.setCardStatus(removed, DbHelper.STATUS_DELETING);
        App.getInstance().getJobManager().addJobInBackground(new MultiDeleteJob(localId, List.of(removed)));

        // The wait ends when the row is gone or marked deleted; the next line then requires
        // STATUS_INVALID.
        Screens.waitFor(() -> db.getCardData(removed) == null || db.getCardStatus(removed) == DbHelper.STATUS_DELETE);
        assertEquals(DbHelper.STATUS_INVALID, db.getCardStatus(removed));
        // The server's set must no longer hold a card with front a.
        assertFalse(serverSet(onlineId).contains("\"front\":\"a\""));
    }

    @Test
    public void setInfoChangedOfflineIsSentWhenTheJobsAreScheduled() {
        String setId = mySetOnDevice("Before", "x", "y");
        SetData set = db.getSetData(setId);
        set.setTitle("After");
        // The not-synced flag marks the change for ScheduleJobTask to find.
        set.setSetInfoStatus(DbHelper.STATUS_SET_INFO_NOT_SYNCED);
        db.updateSetData(set);

        // Queues jobs for the pending changes; the waits below follow their outcome.
        new ScheduleJobTask().execute();

        // The server is polled first, then the local flag, which can settle later.
        Screens.waitFor(() -> serverSet(setId).contains("\"title\":\"After\""));
        Screens.waitFor(() -> db.getSetData(setId).getSetInfoStatus() == DbHelper.STATUS_SET_INFO_SYNCED);
        assertEquals(DbHelper.STATUS_SET_LOADED, db.getSetData(setId).getSetStatus());
        // The set stays first among my sets after the sync.
        assertEquals(setId, db.getAllMineSetData().get(0).getSetId());
    }

    @Test
    public void aCardEditedOfflineIsSentWhenTheJobsAreScheduled() {
        String setId = mySetOnDevice("Cards", "gato", "cat");
        CardData card = db.getAllCardDataBySetId(setId).get(0);
        card.setBackStr("kitten");
        // STATUS_EDIT marks the card for the scheduled jobs to send.
        card.setCardStatus(DbHelper.STATUS_EDIT);
        db.updateCardData(card);

        new ScheduleJobTask().execute();

        Screens.waitFor(() -> serverSet(setId).contains("\"back\":\"kitten\""));
        // Once sent, the card is marked synced locally.
        Screens.waitFor(() -> db.getCardStatus(card.getCardKeyId()) == DbHelper.STATUS_SYNCED);
    }

    @Test
    public void aCardAddedFromTheCardListReachesTheServer() {
        String setId = mySetOnDevice("Cards", "gato", "cat", "perro", "dog");
        SharedPrefs.getInstance().putString("memorizar.current.studying.set.id", setId);
        HouseOfCardsActivity set = Robolectric.buildActivity(HouseOfCardsActivity.class).setup().get();
        // The add button is polled for, as it shows only once the card list has loaded.
        Screens.waitFor(() -> set.findViewById(R.id.fragment_card_add_btn) != null);
        set.findViewById(R.id.fragment_card_add_btn).performClick();
        // The card editor is built from the intent the add button started, so it opens with what
        // the card list passed.
        Intent edit = shadowOf(set).getNextStartedActivity();
        CardEditActivity card = Robolectric.buildActivity(CardEditActivity.class, edit).setup().get();

        ((EditText) card.findViewById(R.id.front_et)).setText("pez");
        ((EditText) card.findViewById(R.id.back_et)).setText("fish");
        card.findViewById(R.id.action_bar_card_edit_done_btn).performClick();

        Screens.waitFor(() -> serverSet(setId).contains("\"front\":\"pez\""));
        // Two cards from the server plus the one added.
        assertEquals(3, db.getNumOfCardsBySetId(setId));
    }

    @Test
    public void editingASetAfterANewOneKeepsItsOwnInfo() {
        String other = mySetOnDevice("Mine already", "a", "b", "c", "d");
        SetData draft = new SetData();
        draft.setTitle("Brand new");
        String newId = db.createNewOffLineSet(draft);
        db.addCardData(new CardData(null, "n1", "hola", "hello", null, null, null, null, null, 10, newId, null, 0,
                null, null, null, null, null, null, null, 0, 0, 0));
        SharedPrefs.getInstance().putString("memorizar.current.studying.set.id", newId);
        NewSetEditActivity newSet = Robolectric.buildActivity(NewSetEditActivity.class).setup().get();
        // The info screen is opened and the set then saved without changing its info.
        newSet.findViewById(R.id.set_edit_info_btn).performClick();
        newSet.findViewById(R.id.action_bar_set_edit_save_btn).performClick();
        // saved and queued: its job sends it
        Screens.waitFor(() -> db.getSetData(newId).getSetStatus() == DbHelper.STATUS_SET_LOADED);

        // A different set is then edited and saved unchanged; its title must not be taken from the
        // new set's info kept earlier.
        SharedPrefs.getInstance().putString("memorizar.current.studying.set.id", other);
        HouseOfCardsActivity set = Robolectric.buildActivity(HouseOfCardsActivity.class).setup().get();
        set.findViewById(R.id.fragment_card_edit_btn).performClick();
        Screens.waitFor(() -> shadowOf(set).peekNextStartedActivity() != null);
        SetEditActivity edit = Robolectric.buildActivity(SetEditActivity.class, shadowOf(set).getNextStartedActivity())
                .setup().get();
        edit.findViewById(R.id.action_bar_set_edit_save_btn).performClick();

        assertEquals("Mine already", db.getSetData(other).getTitle());
    }

    /**
     * Moves the pager to a page, runs pending main-thread work so its fragment exists, then types
     * into that card's front and back.
     */
    private static void typeCard(androidx.viewpager.widget.ViewPager pager, int page, String front, String back) {
        pager.setCurrentItem(page);
        // Lets the pager create the page's fragment before getRegisteredFragment is asked for it.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.view.View card = ((MultiCardsEditActivity.CardEditPagerAdapter) pager.getAdapter())
                .getRegisteredFragment(page).getView();
        ((EditText) card.findViewById(R.id.front_et)).setText(front);
        ((EditText) card.findViewById(R.id.back_et)).setText(back);
    }

    /** A picture in the gallery. */
    private static android.net.Uri picture(android.app.Activity activity) {
        // A 40 by 30 PNG written to the cache directory; an IOException fails the test.
        java.io.File picture = new java.io.File(activity.getCacheDir(), "picture.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(android.graphics.Color.RED);
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return android.net.Uri.fromFile(picture);
    }

    /** The gallery's answer to the picker that a tap on an image button opened. */
    private static void pick(android.app.Activity activity, android.view.View imageButton, android.net.Uri picked) {
        imageButton.performClick();
        // The picker's intent is answered at once with OK and the picture's uri as data.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(),
                android.app.Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** A picture chosen in the gallery for the back of the pager's current card. */
    private static void givePictureFromGallery(android.app.Activity cards, androidx.viewpager.widget.ViewPager pager) {
        // The current card's fragment is found through the adapter, then its back image button is
        // used.
        pick(cards, ((MultiCardsEditActivity.CardEditPagerAdapter) pager.getAdapter())
                .getRegisteredFragment(pager.getCurrentItem()).getView().findViewById(R.id.back_image_btn), picture(cards));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures decoded as on a device
    public void aNewSetIsMadeThroughItsScreensAndReachesTheServer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Screens the main activity started on its own are cleared, so the next intent is the one
        // from the drawer.
        shadowOf(main).clearNextStartedActivities();
        android.widget.ListView drawer = main.findViewById(R.id.left_drawer);
        // The drawer's first item starts new-set info.
        drawer.performItemClick(drawer.getChildAt(0), 0, 0);
        NewSetInfoActivity info = Robolectric.buildActivity(NewSetInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        // a set needs a title
        info.findViewById(R.id.action_bar_set_edit_info_done_btn).performClick();
        // Dialogs are shown through fragment transactions, so the looper runs before the fragment
        // is looked up.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(info.getSupportFragmentManager().findFragmentByTag("SimpleDialogFragment") != null);
        ((EditText) info.findViewById(R.id.set_info_title_et)).setText("Fruit");
        ((EditText) info.findViewById(R.id.set_info_subject_et)).setText("Spanish");
        info.findViewById(R.id.action_bar_set_edit_info_done_btn).performClick();
        // Saving the info made a draft and made it the current set.
        String localId = SharedPrefs.getInstance().getString("memorizar.current.studying.set.id", "");
        assertEquals(DbHelper.STATUS_SET_DRAFT, db.getSetData(localId).getSetStatus());

        // Each next screen is built from the intent the previous one started, so they all work on
        // the same set.
        NewSetEditActivity edit = Robolectric.buildActivity(NewSetEditActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        edit.findViewById(R.id.set_edit_add_btn).performClick();
        NewMultiCardsEditActivity cards = Robolectric.buildActivity(NewMultiCardsEditActivity.class,
                shadowOf(edit).getNextStartedActivity()).setup().get();
        androidx.viewpager.widget.ViewPager pager = cards.findViewById(R.id.pager);
        typeCard(pager, 0, "manzana", "apple");
        // The first card gets a picture for its back.
        givePictureFromGallery(cards, pager);
        // Page 1 carries the add button; once it is pressed the same page is typed into as the
        // second card.
        pager.setCurrentItem(1);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ((androidx.fragment.app.Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView()
                .findViewById(R.id.add_card_btn).performClick();
        // The looper runs so the new card's page is ready before typing.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        typeCard(pager, 1, "pera", "");
        // a card with no back is refused
        cards.findViewById(R.id.action_bar_card_edit_done_btn).performClick();
        // Refused with a toast naming card 2 by its one-based number, and no screen is started.
        assertEquals(cards.getString(R.string.card_filled_in, "2"), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(cards).getNextStartedActivity());
        typeCard(pager, 1, "pera", "pear");
        // Counting toasts before and after shows that the second Done raised none.
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        cards.findViewById(R.id.action_bar_card_edit_done_btn).performClick();
        assertEquals(toasts, org.robolectric.shadows.ShadowToast.shownToastCount());

        edit.findViewById(R.id.action_bar_set_edit_save_btn).performClick();
        // The online id replaces the local one only once the server has the set, so the test waits
        // for them to differ.
        Screens.waitFor(() -> !SharedPrefs.getInstance().getSetOnlineId(localId).equals(localId));
        String onlineId = SharedPrefs.getInstance().getSetOnlineId(localId);
        String onServer = serverSet(onlineId);
        assertTrue(onServer, onServer.contains("\"title\":\"Fruit\"") && onServer.contains("\"back\":\"pear\""));
        // the server serves the picture back
        java.util.regex.Matcher picture = java.util.regex.Pattern.compile("\"image_url\":\"([^\"]+)\"").matcher(onServer);
        assertTrue(onServer, picture.find());
        // The picture's URL must return a non-empty body.
        assertTrue(!HttpConnection.handleSingleHttpRequest(0, picture.group(1)).isEmpty());
        // The first card and then the set must be marked synced and loaded locally.
        Screens.waitFor(() -> db.getAllCardDataBySetId(localId).get(0).getCardStatus() == DbHelper.STATUS_SYNCED);
        Screens.waitFor(() -> db.getSetData(localId).getSetStatus() == DbHelper.STATUS_SET_LOADED);
        // The new set is listed first among my sets under its local id.
        assertEquals(localId, db.getAllMineSetData().get(0).getSetId());
    }

    /**
     * A down, a second of looper time so the grid sees a held press, then a move and an up at the
     * target, then pending work is run.
     */
    private static void drag(android.view.View grid, float fromX, float fromY, float toX, float toY) {
        long t = android.os.SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // Event times of 1100 and 1200 ms after the down match the clock moved forward by the idle
        // above.
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1100, android.view.MotionEvent.ACTION_MOVE, toX, toY, 0));
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1200, android.view.MotionEvent.ACTION_UP, toX, toY, 0));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    @Test
    public void aSetsCardsAreRemovedWithUndoAndReorderedThenSaved() {
        // Ten cards, a to j.
        String setId = mySetOnDevice("Ten", "a", "1", "b", "2", "c", "3", "d", "4", "e", "5", "f", "6", "g", "7",
                "h", "8", "i", "9", "j", "10");
        SetEditActivity edit = openSetEditor(setId);
        android.widget.ListView cards = edit.findViewById(R.id.set_edit_cards_list);

        // Swiping the first row away leaves an undo button in its place; tapping it brings a back.
        Screens.swipeAway(cards, 0);
        cards.getChildAt(0).findViewById(R.id.undo_btn).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(Screens.texts(cards).contains("a"));
        // Swiped again with no undo, a stays removed.
        Screens.swipeAway(cards, 0);
        assertFalse(Screens.texts(cards).contains("a"));

        edit.findViewById(R.id.set_edit_reorder_btn).performClick();
        CardReorderActivity reorder = Robolectric.buildActivity(CardReorderActivity.class,
                shadowOf(edit).getNextStartedActivity()).setup().get();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.view.View grid = reorder.findViewById(R.id.card_reorder_grid_view);
        // Nine cards b to j remain, eight to a page in two columns of four rows. The first drag
        // puts b in c's place, giving c b d e f g h i j; the second takes cell 6, h, to the right
        // edge, past j, leaving c b d e f g i j h as asserted below.
        float cellWidth = grid.getWidth() / 2f;
        float cellHeight = grid.getHeight() / 4f;
        drag(grid, cellWidth / 2, cellHeight / 2, cellWidth * 1.5f, cellHeight / 2);
        // the seventh card, h, onto the right edge: to the next page
        drag(grid, cellWidth / 2, cellHeight * 3.5f, grid.getWidth() - 2, cellHeight * 3.5f);
        reorder.findViewById(R.id.action_bar_reorder_done_btn).performClick();
        // the editor, shown again as Done leaves it
        android.widget.ListView reordered = Robolectric.buildActivity(SetEditActivity.class).setup().get()
                .findViewById(R.id.set_edit_cards_list);
        List<String> fronts = new java.util.ArrayList<String>();
        for (int i = 0; i < reordered.getCount(); i++) {
            // Fronts come from the adapter's items, not the views, so rows off screen count too.
            fronts.add(((com.sm.android.Base.CardItemData) reordered.getItemAtPosition(i)).getFront());
        }
        assertEquals(List.of("c", "b", "d", "e", "f", "g", "i", "j", "h"), fronts);

        edit.findViewById(R.id.action_bar_set_edit_save_btn).performClick();
        // A regex over the server's JSON checks the fronts' saved order; the next wait checks that
        // a's card is gone.
        Screens.waitFor(() -> serverSet(setId).matches(".*\"c\".*\"b\".*\"d\".*\"g\".*\"i\".*\"j\".*\"h\".*"));
        Screens.waitFor(() -> !serverSet(setId).contains("\"front\":\"a\""));
    }

    /**
     * Opens the card editor for the card at a position in the local card list through the card
     * list's edit request, not a button.
     */
    private CardEditActivity editCardOf(String setId, int position) {
        SharedPrefs.getInstance().putString("memorizar.current.studying.set.id", setId);
        HouseOfCardsActivity set = Robolectric.buildActivity(HouseOfCardsActivity.class).setup().get();
        // as the viewer and the study modes ask for it
        set.onEditCardRequest(db.getAllCardDataBySetId(setId).get(position).getCardId());
        return Robolectric.buildActivity(CardEditActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
    }

    @Test
    public void oneCardIsEditedAndAnotherDeleted() {
        String setId = mySetOnDevice("Four", "a", "1", "b", "2", "c", "3", "d", "4");
        CardEditActivity edit = editCardOf(setId, 1);
        ((EditText) edit.findViewById(R.id.back_et)).setText("two");
        edit.findViewById(R.id.action_bar_card_edit_done_btn).performClick();
        // The edit has reached the server before the delete begins.
        Screens.waitFor(() -> serverSet(setId).contains("\"back\":\"two\""));

        CardEditActivity delete = editCardOf(setId, 3);
        delete.findViewById(R.id.action_bar_card_edit_delete_btn).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The delete is confirmed through the dialog fragment's positive button.
        android.app.AlertDialog confirm = (android.app.AlertDialog) ((androidx.fragment.app.DialogFragment)
                delete.getSupportFragmentManager().findFragmentByTag("SimpleDialogFragment")).getDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> !serverSet(setId).contains("\"front\":\"d\""));
        // Four cards less the deleted one.
        assertEquals(3, db.getNumOfCardsBySetId(setId));
    }

    @Test
    public void setInfoIsSavedOrDiscarded() {
        String setId = mySetOnDevice("Old title", "a", "1", "b", "2", "c", "3", "d", "4");
        SharedPrefs.getInstance().putString("memorizar.current.studying.set.id", setId);
        HouseOfCardsActivity set = Robolectric.buildActivity(HouseOfCardsActivity.class).setup().get();
        set.findViewById(R.id.fragment_card_edit_btn).performClick();
        Screens.waitFor(() -> shadowOf(set).peekNextStartedActivity() != null);
        // This intent opens the first editor; the second round clicks edit again for a new one.
        Intent editing = shadowOf(set).getNextStartedActivity();

        SetEditActivity discard = Robolectric.buildActivity(SetEditActivity.class, editing).setup().get();
        discard.findViewById(R.id.set_edit_info_btn).performClick();
        SetEditInfoActivity info = Robolectric.buildActivity(SetEditInfoActivity.class,
                shadowOf(discard).getNextStartedActivity()).setup().get();
        ((EditText) info.findViewById(R.id.set_info_title_et)).setText("Thrown away");
        info.findViewById(R.id.action_bar_set_edit_info_done_btn).performClick();
        // The title was changed, then the whole edit cancelled; the dialog's negative button
        // discards it.
        discard.findViewById(R.id.action_bar_set_edit_cancel_btn).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ((android.app.AlertDialog) ((androidx.fragment.app.DialogFragment) discard.getSupportFragmentManager()
                .findFragmentByTag("ConfirmSetDialogFragment")).getDialog())
                .getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(discard.isFinishing());
        // The database still holds the old title.
        assertEquals("Old title", db.getSetData(setId).getTitle());

        set.findViewById(R.id.fragment_card_edit_btn).performClick();
        Screens.waitFor(() -> shadowOf(set).peekNextStartedActivity() != null);
        SetEditActivity save = Robolectric.buildActivity(SetEditActivity.class, shadowOf(set).getNextStartedActivity())
                .setup().get();
        save.findViewById(R.id.set_edit_info_btn).performClick();
        info = Robolectric.buildActivity(SetEditInfoActivity.class, shadowOf(save).getNextStartedActivity()).setup().get();
        ((EditText) info.findViewById(R.id.set_info_title_et)).setText("New title");
        info.findViewById(R.id.action_bar_set_edit_info_done_btn).performClick();
        // This time the editor saves, and the new title reaches both the server and the database.
        save.findViewById(R.id.action_bar_set_edit_save_btn).performClick();
        Screens.waitFor(() -> serverSet(setId).contains("\"title\":\"New title\""));
        assertEquals("New title", db.getSetData(setId).getTitle());
    }

    @Test
    public void severalCardsAreEditedInThePager() {
        String setId = mySetOnDevice("Pager", "a", "1", "b", "2", "c", "3");
        SetEditActivity edit = openSetEditor(setId);
        android.widget.ListView list = edit.findViewById(R.id.set_edit_cards_list);
        // Tapping a row's back opens the pager editor for the set's cards.
        list.getChildAt(0).findViewById(R.id.set_edit_back_layout).performClick();
        MultiCardsEditActivity cards = Robolectric.buildActivity(MultiCardsEditActivity.class,
                shadowOf(edit).getNextStartedActivity()).setup().get();
        androidx.viewpager.widget.ViewPager pager = cards.findViewById(R.id.pager);
        typeCard(pager, 0, "a", "one");
        typeCard(pager, 1, "b", "two");
        cards.findViewById(R.id.action_bar_card_edit_done_btn).performClick();

        // The set is saved after the pager's Done, and both changed backs must reach the server.
        edit.findViewById(R.id.action_bar_set_edit_save_btn).performClick();
        Screens.waitFor(() -> serverSet(setId).contains("\"back\":\"one\"") && serverSet(setId).contains("\"back\":\"two\""));
    }

    @Test
    public void aDraftLeftUnsavedReopensFromTheDashboard() {
        SetData draft = new SetData();
        draft.setTitle("Unfinished");
        // A draft with no cards, made only on the device.
        String draftId = db.createNewOffLineSet(draft);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.widget.ExpandableListView list = main.findViewById(R.id.dashboard_expandable_list_view);
        // With group 0 collapsed and group 1 expanded, flat row 0 is the first heading, row 1 the
        // second, and row 2 the first child, the draft clicked below.
        list.expandGroup(1);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(Screens.texts(list).contains("Unfinished"));
        shadowOf(main).clearNextStartedActivities();
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));

        // A draft opens the new-set editor and becomes the current set.
        assertEquals(NewSetEditActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(draftId, SharedPrefs.getInstance().getString("memorizar.current.studying.set.id", ""));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures decoded as on a device
    public void aCardAddedWithPicturesWhileTheSetIsEditedGoesToTheEditCopy() {
        String setId = mySetOnDevice("Edited", "a", "1", "b", "2");
        SharedPrefs.getInstance().putString("memorizar.current.studying.set.id", setId);
        // as the set editor leaves them, with a new card asked for
        SharedPrefs.getInstance().putInt("memorizar.current.set.state.is.in.set.edit.mode", 1);
        // With edit mode on, this edit-card id asks for a new card.
        SharedPrefs.getInstance().putString("memorizar.current.set.state.edit.card.id", "offline.add.card.");
        CardEditActivity card = Robolectric.buildActivity(CardEditActivity.class).setup().get();
        ((EditText) card.findViewById(R.id.front_et)).setText("c");
        ((EditText) card.findViewById(R.id.back_et)).setText("3");
        // a picture that can no longer be read for the front, one that can for the back
        pick(card, card.findViewById(R.id.front_image_btn),
                android.net.Uri.fromFile(new java.io.File(card.getCacheDir(), "deleted.png")));
        pick(card, card.findViewById(R.id.back_image_btn), picture(card));
        card.findViewById(R.id.action_bar_card_edit_done_btn).performClick();

        // The card goes into the set's temporary edit copy as a pending add; the unreadable front
        // picture is left empty and the back is saved to a non-empty local file.
        List<CardData> copy = db.getAllCardDataBySetId(DbHelper.getTempSetId(setId));
        assertEquals(1, copy.size());
        assertEquals(DbHelper.STATUS_TEMP_ADD, copy.get(0).getCardStatus());
        String front = copy.get(0).getImageFrontUrl();
        assertTrue(front, front == null || front.isEmpty());
        assertTrue(new java.io.File(copy.get(0).getImageBackUrl()).length() > 0);
        // The set itself still has its two cards.
        assertEquals(2, db.getNumOfCardsBySetId(setId));
    }

    @Test
    public void setInfoOpenedBeforeAnyModeIsStoredEditsTheSetItWasGiven() {
        SetData given = new SetData();
        given.setTitle("Given");
        // Only the set in edit is stored, as JSON; no edit mode or set id is set.
        SharedPrefs.getInstance().putString("memorizar.current.studying.set.data.in.edit",
                new com.google.gson.Gson().toJson(given, SetData.class));
        SetEditInfoActivity info = Robolectric.buildActivity(SetEditInfoActivity.class).setup().get();
        ((EditText) info.findViewById(R.id.set_info_title_et)).setText("Renamed");
        info.findViewById(R.id.action_bar_set_edit_info_done_btn).performClick();

        // The rename lands in that stored JSON, and no set is written to the database.
        assertTrue(SharedPrefs.getInstance().getString("memorizar.current.studying.set.data.in.edit", "").contains("Renamed"));
        assertTrue(db.getAllMineSetData().isEmpty());
    }

    @Test
    public void aNewSetWhoseFirstSendingFailedIsSentWholeWhenItsJobRunsAgain() throws Throwable {
        String localId = newSetOnDevice("Sent again", "a", "1", "b", "2");
        SharedPrefs prefs = SharedPrefs.getInstance();
        // The real tokens are kept to put back after the failed run.
        String access = prefs.getString("memorizar.access.token", "");
        String refresh = prefs.getString("memorizar.refresh.token", "");
        // the session has ended, so the server refuses the set and the queue runs the job again
        prefs.putString("memorizar.access.token", "ended");
        prefs.putString("memorizar.refresh.token", "ended");
        AddSetJob job = new AddSetJob(localId);
        boolean failed = false;
        try {
            // Called directly, so the failure surfaces here as a throwable instead of inside the
            // job queue.
            job.onRun();
        } catch (Throwable rerun) {
            failed = true;
        }
        assertTrue(failed);
        prefs.putString("memorizar.access.token", access);
        prefs.putString("memorizar.refresh.token", refresh);
        // With valid tokens the second run must send every card, not only those left after the
        // first try.
        job.onRun();

        String onServer = serverSet(prefs.getSetOnlineId(localId));
        assertTrue(onServer, onServer.contains("\"front\":\"a\"") && onServer.contains("\"front\":\"b\""));
        // The second card, too, ends up marked synced.
        assertEquals(DbHelper.STATUS_SYNCED, db.getAllCardDataBySetId(localId).get(1).getCardStatus());
    }

    @Test
    public void theEditCopysSpinnerIgnoresBackAndLeavingBeforeTheCopyIsMadeIsSafe() {
        String setId = mySetOnDevice("Copied", "a", "1", "b", "2");
        SharedPrefs.getInstance().putString("memorizar.current.studying.set.id", setId);
        org.robolectric.android.controller.ActivityController<HouseOfCardsActivity> controller =
                Robolectric.buildActivity(HouseOfCardsActivity.class).setup();
        HouseOfCardsActivity set = controller.get();
        set.findViewById(R.id.fragment_card_edit_btn).performClick();
        // Pending fragment transactions are run twice, so the spinner's dialog fragment, added by
        // the button's work, can be found.
        set.getSupportFragmentManager().executePendingTransactions();
        set.getSupportFragmentManager().executePendingTransactions();
        android.app.Dialog spinner = ((androidx.fragment.app.DialogFragment) set.getSupportFragmentManager()
                .findFragmentByTag("progressDialogFragmentPrep")).getDialog();
        // Back on the spinner must leave it showing.
        spinner.onBackPressed();
        assertTrue(spinner.isShowing());

        // The card list is destroyed while the copy is still being made.
        controller.pause().stop().destroy();
        // The copy still completes with both cards.
        Screens.waitFor(() -> db.getNumOfCardsBySetId(DbHelper.getTempSetId(setId)) == 2);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // No editor is started for the destroyed activity.
        assertEquals(null, shadowOf(set).getNextStartedActivity());
    }
}

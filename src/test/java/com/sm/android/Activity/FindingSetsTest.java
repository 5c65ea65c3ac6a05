/*
 * Robolectric tests that drive the app's launcher, dashboard, search and guest screens against a
 * local API server and check which activity each action starts, what set id lands in SharedPrefs
 * and how many cards the local database holds. Before each test the server is started and a new
 * user name is chosen; after each test the app is reset. Most tests sign in through the Screens
 * helpers first, create sets on the server, and then poll with Screens.waitFor, because network
 * replies arrive asynchronously. The dashboardWithMySets helper loads and expands the signed-in
 * user's sets, and several tests build on it.
 */
package com.sm.android.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.sm.android.ApiServerRule;
import com.sm.android.Data.DatabaseHandler;
import com.sm.android.Conn.HttpConnection;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.Prefs.SysPrefs;
import com.sm.android.Screens;
import com.sm.android.Utils.UrlBuilder;
import com.sm.android.View.SwipeToRefreshLayout;
import com.studymode.Memorizar.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Finding and opening sets from the launcher's screens, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class FindingSetsTest {

    /**
     * User name for the current test, reused as a prefix in set titles and search words so each
     * test looks for its own sets.
     */
    private String name;

    /**
     * Only starts the server and picks the name; tests that need an account call Screens.signedIn
     * themselves, and guest tests skip it.
     */
    @Before
    public void signIn() throws Exception {
        ApiServerRule.startServer();
        name = Screens.newUserName();
    }

    @After
    public void resetApp() {
        Screens.resetApp();
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so each poll consumes
     * one launch; returns null when nothing is queued.
     */
    private static String started(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Presses the refresh menu item, waits until the local database lists the user's own sets, and
     * idles the main looper so the list rebinds before group 1 is expanded; callers then reach the
     * first set in that group at flat position 2.
     */
    private MainActivity dashboardWithMySets() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        Screens.waitFor(() -> !DatabaseHandler.getInstance().getAllMineSetData().isEmpty());
        ShadowLooper.idleMainLooper();
        ExpandableListView list = main.findViewById(R.id.dashboard_expandable_list_view);
        list.expandGroup(1);
        ShadowLooper.idleMainLooper();
        return main;
    }

    @Test
    public void aSetNotOnTheDeviceIsDownloadedThenOpened() {
        Screens.signedIn(name, "secret1");
        String setId = Screens.serverSet(name + " colors", "private", "rojo", "red", "azul", "blue");
        MainActivity main = dashboardWithMySets();
        // Drops launches queued before the click, so only the click can satisfy the wait below.
        shadowOf(main).clearNextStartedActivities();
        ExpandableListView list = main.findViewById(R.id.dashboard_expandable_list_view);
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));

        // The wait ends only once HouseOfCardsActivity is started, meaning the set has been
        // fetched; the two front/back pairs given to serverSet account for the expected 2 cards.
        Screens.waitFor(() -> HouseOfCardsActivity.class.getName().equals(started(main)));
        assertEquals(setId, SharedPrefs.getInstance().getString("memorizar.current.studying.set.id", ""));
        assertEquals(2, DatabaseHandler.getInstance().getNumOfCardsBySetId(setId));
    }

    @Test
    public void pullToRefreshShowsWhatChangedOnTheServer() {
        Screens.signedIn(name, "secret1");
        String first = Screens.serverSet(name + " one", "private", "a", "b");
        MainActivity main = dashboardWithMySets();
        // Renames the first set on the server directly, without going through the app, so only a
        // refresh can reveal the new title.
        HttpConnection.handleSingleHttpRequest(2, UrlBuilder.getEditSetInfoUrl(first), "title", name + " renamed");
        Screens.serverSet(name + " two", "public", "c", "d");

        SwipeToRefreshLayout swipe = main.findViewById(R.id.swipe_container);
        // Refreshing is switched on first so that the wait on isRefreshing only passes once
        // refreshData has finished; otherwise it would pass at once.
        swipe.setRefreshing(true);
        main.refreshData(swipe);
        Screens.waitFor(() -> !swipe.isRefreshing());
        ExpandableListView list = main.findViewById(R.id.dashboard_expandable_list_view);
        // The refreshed list must contain both the newly created set and the renamed one.
        Screens.waitFor(() -> Screens.texts(list).contains(name + " two"));
        assertTrue(Screens.texts(list).contains(name + " renamed"));
    }

    @Test
    public void searchShowsResultsPagesOnAndOpensOne() {
        Screens.signedIn(name, "secret1");
        String word = "zq" + name;
        // Creates 25 matching public sets, one card each, so the results span more than one page.
        for (int i = 0; i < 25; i++) {
            Screens.serverSet(word + " set " + i, "public", "f" + i, "b" + i);
        }
        SearchSetActivity search = Robolectric.buildActivity(SearchSetActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_box)).setText(word);
        ListView results = search.findViewById(R.id.list_search_set);
        // The first page holds 20 rows; selecting row 19, the last one, loads the rest, giving 25.
        Screens.waitFor(() -> results.getAdapter().getCount() == 20);
        results.setSelection(19);
        Screens.waitFor(() -> results.getAdapter().getCount() == 25);

        // Opens the last result, which came from the second page; its single card is checked
        // through the id saved when it opened.
        results.performItemClick(null, 24, 24);
        Screens.waitFor(() -> HouseOfCardsActivity.class.getName().equals(started(search)));
        String opened = SharedPrefs.getInstance().getString("memorizar.current.studying.set.id", "");
        assertEquals(1, DatabaseHandler.getInstance().getNumOfCardsBySetId(opened));
    }

    @Test
    public void aSearchWithoutMatchesSaysSo() {
        Screens.signedIn(name, "secret1");
        SearchSetActivity search = Robolectric.buildActivity(SearchSetActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_box)).setText("nothing" + name);
        View noResults = search.findViewById(R.id.search_set_no_results_tv);
        // With no matching set, the search screen shows its no-results view.
        Screens.waitFor(() -> noResults.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aGuestOpensTheSampleSetFromTheHomeScreen() {
        // No sign-in here, so the home screen runs as a guest.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.what_is_cram_tv).performClick();
        Screens.waitFor(() -> LoginHouseOfCardsActivity.class.getName().equals(started(home)));
        String opened = SharedPrefs.getInstance().getString("memorizar.current.studying.set.id", "");
        // The sample set is expected under this fixed id, with 3 cards stored locally.
        assertEquals("3398458", opened);
        assertEquals(3, DatabaseHandler.getInstance().getNumOfCardsBySetId(opened));
    }

    @Test
    public void aGuestSearchesAndOpensAPublicSet() {
        Screens.signedIn(name, "secret1");
        Screens.serverSet("guestword" + name, "public", "x", "y");
        // The set is created while signed in, then the access token is emptied so the search below
        // runs as a guest.
        SharedPrefs.getInstance().putString("memorizar.access.token", "");
        LoginSearchSetActivity search = Robolectric.buildActivity(LoginSearchSetActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_box)).setText("guestword" + name);
        ListView results = search.findViewById(R.id.list_search_set);
        Screens.waitFor(() -> results.getAdapter().getCount() == 1);

        results.performItemClick(null, 0, 0);
        // A guest opening a result must reach LoginHouseOfCardsActivity rather than
        // HouseOfCardsActivity.
        Screens.waitFor(() -> LoginHouseOfCardsActivity.class.getName().equals(started(search)));
    }

    @Test
    public void aWebLinkOpensTheSetOnce() {
        Screens.signedIn(name, "secret1");
        String setId = Screens.serverSet(name + " linked", "public", "a", "b");
        // Loading the dashboard stores the set locally, which getSetData needs in order to give
        // the set's URL.
        dashboardWithMySets();
        // the set's link, opened as a browser opens it
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(DatabaseHandler.getInstance().getSetData(setId).getUrl()))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving the link through the package manager requires the app's manifest to declare an
        // activity for that URL.
        android.content.pm.ActivityInfo handler = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo;
        link.setClassName(handler.packageName, handler.name);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, link).setup();
        MainActivity main = controller.get();
        Screens.waitFor(() -> HouseOfCardsActivity.class.getName().equals(started(main)));
        assertEquals(setId, SharedPrefs.getInstance().getString("memorizar.current.studying.set.id", ""));

        // back from the set: the dashboard stays
        shadowOf(main).clearNextStartedActivities();
        // Pausing and resuming stands for returning from the set; the assertion checks that the
        // link is not handled a second time.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertNull(started(main));
    }

    @Test
    public void aSwipedSetIsDeletedOnlyWhenConfirmed() {
        Screens.signedIn(name, "secret1");
        String setId = Screens.serverSet(name + " doomed", "private", "a", "b");
        MainActivity main = dashboardWithMySets();
        SharedPrefs.getInstance().putInt("memorizar.app.current.page", 1);
        ExpandableListView list = main.findViewById(R.id.dashboard_expandable_list_view);

        // The first swipe is cancelled, so the set must stay listed; the second is confirmed and
        // must remove it from the list, the local database and the server.
        Screens.swipeAway(list, 2);
        list.getChildAt(2).findViewById(R.id.dashboard_cancel_delete_set_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(Screens.texts(list).contains(name + " doomed"));

        Screens.swipeAway(list, 2);
        list.getChildAt(2).findViewById(R.id.dashboard_delete_set_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(!Screens.texts(list).contains(name + " doomed"));
        Screens.waitFor(() -> DatabaseHandler.getInstance().getSetData(setId) == null);
        assertTrue(Screens.serverSetGone(setId));
    }

    @Test
    public void contactUsWritesToSupport() {
        Screens.signedIn(name, "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clearNextStartedActivities();
        ListView drawer = main.findViewById(R.id.left_drawer);
        // Drawer row 5 is the contact entry.
        drawer.performItemClick(drawer.getChildAt(5), 5, 5);
        Intent mail = shadowOf(main).getNextStartedActivity();
        // The mail intent may be wrapped in a chooser that carries it in EXTRA_INTENT; otherwise
        // the started intent is the mail itself.
        Intent inner = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        Intent sent = inner != null ? inner : mail;
        assertEquals("mailto:" + main.getString(R.string.contact_us_email), sent.getData().toString());
    }

    @Test
    public void theRatePromptShowsOnceItsConditionsHold() {
        Screens.signedIn(name, "secret1");
        SysPrefs.getInstance().putInt("memorizar.app.version.code", 1);
        // Version code and rate time stay the same across both launches, so only the counter
        // changes between them.
        SysPrefs.getInstance().putLong("memorizar.rate.time", System.currentTimeMillis() - 1000);
        SysPrefs.getInstance().putInt("memorizar.rate.counter", 7);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("AppRateDialogFragment"));

        SysPrefs.getInstance().putInt("memorizar.rate.counter", 8);
        // Raising the counter from 7 to 8 is expected to make the next MainActivity show the rate
        // dialog.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("AppRateDialogFragment") != null);
    }

    @Test
    public void aSearchOutdatedByClearingOrOfflineLetsTheNextTextSearch() {
        Screens.signedIn(name, "secret1");
        String word = "again" + name;
        Screens.serverSet(word, "public", "x", "y");
        SearchSetActivity search = Robolectric.buildActivity(SearchSetActivity.class).setup().get();
        EditText box = search.findViewById(R.id.search_box);
        ListView results = search.findViewById(R.id.list_search_set);
        View spinner = search.findViewById(R.id.search_set_progress_spinner);
        // the box cleared while its search is out: nothing is shown
        box.setText(word);
        // Clearing the box right after typing must leave the spinner hidden and the results list
        // gone.
        box.setText("");
        Screens.waitFor(() -> spinner.getVisibility() == View.GONE);
        assertEquals(View.GONE, results.getVisibility());

        // the network lost while an outdated search is out: nothing is sent, and once it is back
        // the next text searches
        box.setText(name);
        // Typing two texts in a row leaves the first search outdated while the second is out.
        box.setText(word);
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) search
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after it is switched off.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Screens.waitFor(() -> spinner.getVisibility() == View.GONE);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Once the network is back, the same text must search again and find the one set.
        box.setText(word);
        Screens.waitFor(() -> results.getAdapter().getCount() == 1);
    }

    @Test
    public void aSetReplyThatIsNeitherASetNorAnErrorShowsTheDefaultMessage() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LoginSearchSetActivity search = Robolectric.buildActivity(LoginSearchSetActivity.class).setup().get();
        // Covers an empty reply and an HTML error page, neither of which is a set or an error
        // reply.
        for (String reply : List.of("", "<html>Bad gateway</html>")) {
            // The toast record is reset before each call, so the latest toast can only come from
            // that call.
            ShadowToast.reset();
            home.onFinishHttpTask(reply);
            assertEquals(home.getString(R.string.app_default_error_msg_str), ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
            search.onFinishHttpTask(reply);
            assertEquals(home.getString(R.string.app_default_error_msg_str), ShadowToast.getTextOfLatestToast());
        }
    }
}

/*
 * Checks the set screen, HouseOfCardsActivity: its card list, the empty-set warning, adding and
 * removing a favourite, and the share intent. Each test starts the API server, signs in a fresh
 * user and creates a two-card set on the server. openHouseOfCards fetches that set over HTTP,
 * loads it into the local database, marks it as the user's and makes it the current studying set
 * before building the activity. The activity therefore works from local state filled from the
 * server.
 */
package com.sm.android.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.sm.android.ApiServerRule;
import com.sm.android.Conn.HttpConnection;
import com.sm.android.Data.DatabaseHandler;
import com.sm.android.GsonWrapper.AuthLoginResponse;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.Screens;
import com.sm.android.Utils.Parser;
import com.sm.android.Utils.UrlBuilder;
import com.studymode.Memorizar.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A set's screen: its card list, favourites and sharing, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class SetScreensTest {

    /**
     * Kept so the favourites test can build the profile URL from the user id.
     */
    private AuthLoginResponse user;
    /**
     * Server id of the set under test; anEmptySetShowsItsWarning replaces it before opening, so
     * openHouseOfCards then loads the empty set.
     */
    private String setId;

    @Before
    public void openSet() throws Exception {
        ApiServerRule.startServer();
        user = Screens.signedIn(Screens.newUserName(), "secret1");
        // After the title and visibility come front and back pairs, France/Paris and Peru/Lima,
        // which gives two cards.
        setId = Screens.serverSet("Capitals", "public", "France", "Paris", "Peru", "Lima");
    }

    @After
    public void resetApp() {
        Screens.resetApp();
    }

    /** Opens the set as the dashboard does once it is on the device. */
    private HouseOfCardsActivity openHouseOfCards() {
        Parser.getInstance().loadSetResponseToDb(
                HttpConnection.handleSingleHttpRequest(0, UrlBuilder.getViewSetByIdUrl(setId)));
        DatabaseHandler.getInstance().updateSetMineStatus(setId, 1);
        // The activity is built after this write, so it opens with this set as the current one.
        SharedPrefs.getInstance().putString("memorizar.current.studying.set.id", setId);
        return Robolectric.buildActivity(HouseOfCardsActivity.class).setup().get();
    }

    @Test
    public void theCardListShowsEveryCard() {
        HouseOfCardsActivity set = openHouseOfCards();
        ListView list = set.findViewById(R.id.fragment_cards_list);
        // Two rows, one per card, each showing both sides, which is why four texts are checked
        // against two children.
        Screens.waitFor(() -> list.getChildCount() == 2);
        assertTrue(Screens.texts(list).containsAll(java.util.List.of("France", "Paris", "Peru", "Lima")));
        // With cards present, the no-card warning must stay hidden.
        assertEquals(View.GONE, set.findViewById(R.id.set_no_card_warning_tv).getVisibility());
    }

    @Test
    public void anEmptySetShowsItsWarning() {
        // A set given only a title and visibility has no cards.
        setId = Screens.serverSet("Empty", "public");
        HouseOfCardsActivity set = openHouseOfCards();
        Screens.waitFor(() -> set.findViewById(R.id.set_no_card_warning_tv).getVisibility() == View.VISIBLE);
    }

    @Test
    public void favouritesAreAddedAndRemovedOnTheServer() {
        HouseOfCardsActivity set = openHouseOfCards();
        View fav = set.findViewById(R.id.fragment_card_fav_btn);
        String profileUrl = UrlBuilder.getRetrieveUserProfileUrl(user.user_id);

        // The first click adds the favourite. Once the preference flips, the server profile must
        // count one favourite, and the local favourite list must hold this set first.
        fav.performClick();
        Screens.waitFor(() -> SharedPrefs.getInstance().isCurrentSetFav());
        assertTrue(HttpConnection.handleSingleHttpRequest(0, profileUrl).matches(".*\"favorites\":\\{\"total\":1.*"));
        assertEquals(setId, DatabaseHandler.getInstance().getAllFavSetData().get(0).getSetId());

        // A second click on the same button removes it, on the server and locally.
        fav.performClick();
        Screens.waitFor(() -> !SharedPrefs.getInstance().isCurrentSetFav());
        // The pattern only checks that a "favorites" object opening with total 0 appears somewhere
        // in the reply.
        assertTrue(HttpConnection.handleSingleHttpRequest(0, profileUrl).matches(".*\"favorites\":\\{\"total\":0.*"));
        assertTrue(DatabaseHandler.getInstance().getAllFavSetData().isEmpty());
    }

    @Test
    public void shareSendsTheSetsLink() {
        HouseOfCardsActivity set = openHouseOfCards();
        set.findViewById(R.id.fragment_card_share_btn).performClick();
        // The share button starts a chooser, and the ACTION_SEND intent is carried inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(set).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The link ends with the title in lower case, a hyphen and the set id, for example
        // "capitals-" followed by setId.
        assertEquals("http://www.cardapp.example/flashcards/capitals-" + setId, share.getStringExtra(Intent.EXTRA_TEXT));
    }
}

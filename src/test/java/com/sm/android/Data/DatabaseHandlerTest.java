/*
 * Loads one set of three cards into the database through Parser, then changes card and set
 * statuses and checks the queries that read them back. Card keys join the set id and card id with
 * an underscore, so card 1 of set 77 is "77_1". resetApp closes the database afterward.
 */
package com.sm.android.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sm.android.Utils.Parser;

import com.sm.android.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    /**
     * Three cards with ids 3, 1 and 2; only card 1 has an image.
     */
    private static final String SET_JSON = "{\"set_id\":\"77\",\"title\":\"Verbs\",\"subject\":\"Spanish\","
            + "\"card_count\":3,\"last_modified\":\"2024-01-01 10:00:00\",\"access\":\"public\",\"cards\":["
            + "{\"card_id\":\"3\",\"front\":\"ser\",\"back\":\"to be\"},"
            + "{\"card_id\":\"1\",\"front\":\"ir\",\"back\":\"to go\",\"image_url\":\"http://h/go.jpg\"},"
            + "{\"card_id\":\"2\",\"front\":\"tener\",\"back\":\"to have\"}]}";

    private final DatabaseHandler db = DatabaseHandler.getInstance();

    @After
    public void resetApp() {
        Screens.resetApp();
    }

    @Test
    public void statusChangesDecideWhatTheJobsSendAgain() {
        Parser.getInstance().loadSetStrToDb(SET_JSON);
        // setCardStatus returns how many cards it changed: 1 for a card in the set, 0 for "77_9",
        // which does not exist.
        assertEquals(1, db.setCardStatus("77_1", DbHelper.STATUS_ADD));
        db.setCardStatus("77_2", DbHelper.STATUS_DELETE);
        assertEquals(0, db.setCardStatus("77_9", DbHelper.STATUS_ADD));

        // Only 77_1 waits to be added, since the update for 77_9 changed nothing.
        assertEquals(1, db.getAllCardDataInAddEditRequestStatus().size());
        assertEquals("77_2", db.getAllCardDataInDeleteRequestStatus().get(0).getCardKeyId());
        // The card marked for deletion is left out: three cards less 77_2 leaves 2.
        assertEquals(2, db.getAllCardDataBySetId("77").size());
        // A card with a pending change means the set counts as not synced.
        assertFalse(db.isSetSynced("77"));
        // A key with no card gives STATUS_INVALID instead of failing.
        assertEquals(DbHelper.STATUS_INVALID, db.getCardStatus("77_9"));

        // The set's own info status is separate from its cards; after this call the set appears in
        // the not-synced query.
        db.updateSetStatusInfo("77", DbHelper.STATUS_SET_INFO_NOT_SYNCED);
        assertEquals(1, db.getAllSetDataWithInfoNotSynced().size());
    }
}

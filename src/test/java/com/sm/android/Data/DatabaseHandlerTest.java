package com.sm.android.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sm.android.Utils.Parser;

import com.sm.android.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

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

    private static List<String> fronts(List<CardData> cards) {
        List<String> fronts = new ArrayList<String>();
        for (CardData card : cards) {
            fronts.add(card.getFrontStr());
        }
        return fronts;
    }

    @Test
    public void aLoadedSetIsReadBackWithItsCardsInOrder() {
        Parser.getInstance().loadSetStrToDb(SET_JSON);

        SetData set = db.getSetData("77");
        assertEquals("Verbs", set.getTitle());
        assertEquals("2024-01-01 10:00:00", set.getLastModified());
        assertEquals(DbHelper.STATUS_SET_LOADED, set.getSetStatus());
        List<CardData> cards = db.getAllCardDataBySetId("77");
        assertEquals(List.of("ser", "ir", "tener"), fronts(cards));
        assertEquals("77_1", cards.get(1).getCardKeyId());
        assertEquals("http://h/go.jpg", cards.get(1).getImageBackUrl());
        assertTrue(db.isSetSynced("77"));
    }

    @Test
    public void theListsHoldTheirSetsMostRecentFirstAndLeaveDeletedOnesOut() {
        for (int i = 0; i < 3; i++) {
            db.createNewOffLineSet(new SetData());
        }
        ArrayList<SetData> mine = db.getAllMineSetData();
        assertEquals(3, mine.size());
        assertTrue(mine.get(0).getMineStatus() > mine.get(1).getMineStatus());
        assertEquals(DbHelper.STATUS_SET_DRAFT, mine.get(0).getSetStatus());
        assertTrue(DbHelper.isOffLineSetId(mine.get(0).getSetId()));

        db.updateSetStudiedStatus(mine.get(2).getSetId(), db.getMaxSetStudiedStatus() + 1);
        assertEquals(1, db.getAllStudiedSetData().size());
        assertTrue(db.getAllFavSetData().isEmpty());

        db.updateSetStatus(mine.get(0).getSetId(), DbHelper.STATUS_SET_DELETING);
        assertEquals(2, db.getAllMineSetData().size());
        assertEquals(1, db.getAllSetDataWithStatus(DbHelper.STATUS_SET_DELETING).size());
    }

    @Test
    public void theEditCopyReportsItsAddedEditedAndRemovedCards() {
        Parser.getInstance().loadSetStrToDb(SET_JSON);
        db.createTempCardsBySetId("77");
        String temp = DbHelper.getTempSetId("77");
        assertEquals(3, db.getAllCardDataBySetId(temp).size());
        assertTrue(db.getAllCardDataUpdated(temp).isEmpty());

        db.setCardStatus(DbHelper.getCardKeyId(temp, "3"), DbHelper.STATUS_TEMP_EDIT);
        db.setCardStatus(DbHelper.getCardKeyId(temp, "1"), DbHelper.getCardStatusDeleting(DbHelper.STATUS_SYNCED));
        CardData added = new CardData(null, "100", "comer", "to eat", null, null, null, null, null,
                DbHelper.STATUS_TEMP_ADD, temp, null, db.getMaxCardOrder(temp) + 1, null, null, null,
                null, null, null, null, 0, 0, 0);
        db.addCardData(added);

        assertEquals(3, db.getAllCardDataUpdated(temp).size());
        assertEquals(1, db.getAllCardDataInUndoStatus(temp).size());
        assertEquals(3, db.getAllCardKeyIdWithNoUndoStatus(temp).size());
        assertEquals("comer", db.getCardData(temp, "100").getFrontStr());
        // the real set is untouched
        assertEquals(List.of("ser", "ir", "tener"), fronts(db.getAllCardDataBySetId("77")));
    }

    @Test
    public void statusChangesDecideWhatTheJobsSendAgain() {
        Parser.getInstance().loadSetStrToDb(SET_JSON);
        assertEquals(1, db.setCardStatus("77_1", DbHelper.STATUS_ADD));
        db.setCardStatus("77_2", DbHelper.STATUS_DELETE);
        assertEquals(0, db.setCardStatus("77_9", DbHelper.STATUS_ADD));

        assertEquals(1, db.getAllCardDataInAddEditRequestStatus().size());
        assertEquals("77_2", db.getAllCardDataInDeleteRequestStatus().get(0).getCardKeyId());
        assertEquals(2, db.getAllCardDataBySetId("77").size());
        assertFalse(db.isSetSynced("77"));
        assertEquals(DbHelper.STATUS_INVALID, db.getCardStatus("77_9"));

        db.updateSetStatusInfo("77", DbHelper.STATUS_SET_INFO_NOT_SYNCED);
        assertEquals(1, db.getAllSetDataWithInfoNotSynced().size());
    }

    @Test
    public void aDeletedSetGoesWithItsCards() {
        Parser.getInstance().loadSetStrToDb(SET_JSON);
        db.deleteSetData("77");
        db.deleteAllCardDataBySetID("77");
        assertNull(db.getSetData("77"));
        assertEquals(0, db.getNumOfCardsBySetId("77"));
    }
}

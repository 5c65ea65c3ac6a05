/*
 * Checks that StudyHelper.syncStudyingProcess keeps the stored CramTable and MemTable progress of
 * set "90" in step with its cards. The test loads a two-card set and gives it progress. It then
 * adds one card and deletes another, syncing after each change and reading both tables back from
 * storage. Screens.resetApp after each test keeps stored data from carrying into the next test.
 */
package com.sm.android.StudyProcess;

import static org.junit.Assert.assertEquals;

import com.sm.android.Data.CardData;
import com.sm.android.Data.DatabaseHandler;
import com.sm.android.Utils.Parser;

import com.sm.android.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StudyProcessTest {

    @After
    public void resetApp() {
        Screens.resetApp();
    }

    @Test
    public void progressFollowsTheCardsWhenOneIsAddedOrDeleted() {
        Parser.getInstance().loadSetStrToDb("{\"set_id\":\"90\",\"cards\":["
                + "{\"card_id\":\"1\",\"front\":\"a\",\"back\":\"A\"},{\"card_id\":\"2\",\"front\":\"b\",\"back\":\"B\"}]}");
        StudyHelper.syncStudyingProcess("90");
        CramTable cram = new CramTable("90", false);
        cram.getMaze().initCramBuckets(2);
        cram.moveCardToBucket(1, 0, true);
        // Both tables are persisted before any card changes, so the later syncs work from the
        // stored state and not from these objects.
        cram.persistMaze();
        MemTable mem = new MemTable("90", false);
        mem.addLevel(List.of(0, 3));
        mem.persistMaze();

        DatabaseHandler db = DatabaseHandler.getInstance();
        db.addCardData(new CardData(null, "0", "z", "Z", null, null, null, null, null, 0, "90", null, -1,
                null, null, null, null, null, null, null, 0, 0, 0));
        StudyHelper.syncStudyingProcess("90");
        // Fresh table instances read back what the sync stored. The level list grows from [0, 3]
        // to [0, 0, 3] for the added card.
        assertEquals("1,0,0,0,0;1,0,0,0,0;0,1,0,0,0", new CramTable("90", false).getMaze().toString());
        assertEquals(List.of(0, 0, 3), new MemTable("90", false).getLastLevel());

        db.deleteCardData("90_1");
        StudyHelper.syncStudyingProcess("90");
        // After card "90_1" is deleted, the maze drops back to two rows and the level list returns
        // to [0, 3].
        assertEquals("1,0,0,0,0;0,1,0,0,0", new CramTable("90", false).getMaze().toString());
        assertEquals(List.of(0, 3), new MemTable("90", false).getLastLevel());
    }
}

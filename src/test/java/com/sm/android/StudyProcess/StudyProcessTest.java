package com.sm.android.StudyProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sm.android.Data.CardData;
import com.sm.android.Data.DatabaseHandler;
import com.sm.android.Utils.Parser;
import com.sm.android.Utils.Utils;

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
    public void cramMovesCardsUpAndBackUntilAllAreInTheLastBucket() {
        CramTable cram = new CramTable("s1", false);
        cram.getMaze().initCramBuckets(3);
        int bucket = 0;
        int rounds = 0;
        boolean missOnce = true;
        while (cram.getMaze().getSumOfColByIndex(4) != 3) {
            List<Integer> round = cram.getMaze().getCurrentCardOrderInNormalOrderByIndex(bucket);
            for (int card : round) {
                boolean right = !(missOnce && bucket == 1 && card == 0);
                if (!right) {
                    missOnce = false;
                }
                cram.moveCardToBucket(card, bucket, right);
            }
            cram.persistMaze();
            bucket = cram.getMaze().getLowestBucketHasCards();
            rounds++;
        }
        // one miss in bucket 1 sends card 0 back to bucket 0, so it takes two more rounds
        assertEquals(6, rounds);
        assertEquals("0,0,0,0,1;0,0,0,0,1;0,0,0,0,1", new CramTable("s1", false).getMaze().toString());
        assertEquals(List.of(Utils.PLAY_N, Utils.PLAY_N, Utils.PLAY_N), cram.getBucketStatus(0));
    }

    @Test
    public void theNextMemorizeRoundHoldsExactlyTheMissedCards() {
        MemTable mem = new MemTable("s2", false);
        assertNull(mem.getLastLevel());
        List<Integer> level = ListUtil.getZeroList(4);
        List<Integer> order = ListUtil.getIndexListWithZeroValue(level);
        List<Integer> round = ListUtil.initCurrentRoundResult(level);
        assertEquals(List.of(0, 1, 2, 3), order);
        round.set(0, Utils.PLAY_R_SEEN);
        round.set(1, Utils.PLAY_W);
        round.set(2, Utils.PLAY_R_SEEN);
        assertEquals(2, ListUtil.getProgressViewRightPoint(round));
        assertEquals(3, ListUtil.getProgressViewCurrentPoint(round));
        // an interrupted round goes on after the answered cards
        assertEquals(List.of(0, 1, 2, 3), ListUtil.getIndexListWithNotPlayValue(round));
        round.set(3, Utils.PLAY_W);
        ListUtil.finalizeRoundResult(round, level);
        mem.addLevel(round);
        mem.persistMaze();

        List<Integer> second = new MemTable("s2", false).getLastLevel();
        assertEquals(List.of(1, 3), ListUtil.getIndexListWithZeroValue(second));
        List<Integer> secondRound = ListUtil.initCurrentRoundResult(second);
        secondRound.set(1, Utils.PLAY_R_SEEN);
        secondRound.set(3, Utils.PLAY_R_SEEN);
        ListUtil.finalizeRoundResult(secondRound, second);
        assertEquals(List.of(), ListUtil.getIndexListWithZeroValue(secondRound));

        mem.removeAllResultsFromIndex(0);
        assertNull(new MemTable("s2", false).getLastLevel());
    }

    @Test
    public void progressIsSavedAndReadBackThroughStudyPrefs() {
        StudyPrefs prefs = StudyPrefs.getInstance();
        prefs.setMemCardOrder("s3", List.of(4, 0, 12));
        prefs.setMemCurrentRoundResult("s3", List.of(3, 0, 2, 1));
        prefs.setMemCramCardIds("s3", List.of("a1", "b2"));
        assertEquals(List.of(4, 0, 12), new MemTable("s3", false).getCurrentCardOrder());
        assertEquals(List.of(3, 0, 2, 1), new MemTable("s3", false).getCurrentRoundResult());
        assertEquals(List.of("a1", "b2"), prefs.getMemCramCardIds("s3"));
        assertNull(new CramTable("s3", false).getCurrentCardOrder());
        List<String[]> results = ListUtil.getLevelResultsInList(
                ListUtil.getLevelResultInString(5, 2) + ListUtil.getLevelResultInString(2, 0));
        assertEquals("2", results.get(0)[1]);
        assertEquals(ListUtil.getLevelResultInString(5, 2) + ListUtil.getLevelResultInString(2, 0),
                ListUtil.getStringFromStrArrayList(results));
    }

    @Test
    public void progressFollowsTheCardsWhenOneIsAddedOrDeleted() {
        Parser.getInstance().loadSetStrToDb("{\"set_id\":\"90\",\"cards\":["
                + "{\"card_id\":\"1\",\"front\":\"a\",\"back\":\"A\"},{\"card_id\":\"2\",\"front\":\"b\",\"back\":\"B\"}]}");
        StudyHelper.syncStudyingProcess("90");
        CramTable cram = new CramTable("90", false);
        cram.getMaze().initCramBuckets(2);
        cram.moveCardToBucket(1, 0, true);
        cram.persistMaze();
        MemTable mem = new MemTable("90", false);
        mem.addLevel(List.of(0, 3));
        mem.persistMaze();

        DatabaseHandler db = DatabaseHandler.getInstance();
        db.addCardData(new CardData(null, "0", "z", "Z", null, null, null, null, null, 0, "90", null, -1,
                null, null, null, null, null, null, null, 0, 0, 0));
        StudyHelper.syncStudyingProcess("90");
        assertEquals("1,0,0,0,0;1,0,0,0,0;0,1,0,0,0", new CramTable("90", false).getMaze().toString());
        assertEquals(List.of(0, 0, 3), new MemTable("90", false).getLastLevel());

        db.deleteCardData("90_1");
        StudyHelper.syncStudyingProcess("90");
        assertEquals("1,0,0,0,0;0,1,0,0,0", new CramTable("90", false).getMaze().toString());
        assertEquals(List.of(0, 3), new MemTable("90", false).getLastLevel());
    }

    @Test
    public void theViewerShufflesAndSortsOnlyWithinTheRange() {
        Parser.getInstance().loadSetStrToDb("{\"set_id\":\"91\",\"cards\":["
                + "{\"card_id\":\"1\",\"front\":\"pear\"},{\"card_id\":\"2\",\"front\":\"Apple\"},"
                + "{\"card_id\":\"3\",\"front\":\"fig\"},{\"card_id\":\"4\",\"front\":\"date\"}]}");
        List<CardData> cards = DatabaseHandler.getInstance().getAllCardDataBySetId("91");
        int[] order = {0, 1, 2, 3};
        StudyHelper.getAtoZCardOrder(order, cards, true, 1, 3);
        assertEquals("[0, 1, 3, 2]", java.util.Arrays.toString(order));
        for (int i = 0; i < 20; i++) {
            StudyHelper.shuffleArray(order, 1, 2);
            assertEquals(0, order[0]);
            assertEquals(2, order[3]);
        }
    }
}

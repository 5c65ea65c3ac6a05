package com.sm.android.StudyProcess;

import com.sm.android.Data.CardData;
import com.sm.android.Data.DatabaseHandler;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.Utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Card orders of the card viewer, and keeping a set's study progress in step with its cards.
 */
public class StudyHelper {

    private static final Random random = new Random();

    /** Shuffles a[left..right], both ends included. */
    public static void shuffleArray(int[] a, int left, int right) {
        for (int i = right; i > left; i--) {
            int j = left + random.nextInt(i - left + 1);
            int tmp = a[i];
            a[i] = a[j];
            a[j] = tmp;
        }
    }

    /** Sorts order[left..right], both ends included, A-Z by the side shown first. */
    public static void getAtoZCardOrder(int[] order, List<CardData> cards, boolean frontFirst, int left, int right) {
        if (right < left) {
            return;
        }
        List<Integer> range = new ArrayList<Integer>();
        for (int i = left; i <= right; i++) {
            range.add(order[i]);
        }
        ListUtil.getAlphabetizeOrder(range, cards, frontFirst);
        for (int i = 0; i < range.size(); i++) {
            order[left + i] = range.get(i);
        }
    }

    public static void syncStudyingProcess() {
        syncStudyingProcess(SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_STUDYING_SET_ID, ""));
    }

    /**
     * After the cards of a set change, moves each card's Memorize and Cram progress to its new
     * place: a new card is not known yet (Memorize) and lies in the first bucket (Cram), and a
     * deleted card's progress goes. The saved card orders are dropped, so that the study screens
     * build them again from the round results.
     */
    public static void syncStudyingProcess(String setId) {
        StudyPrefs prefs = StudyPrefs.getInstance();
        List<String> newIds = new ArrayList<String>();
        for (CardData card : DatabaseHandler.getInstance().getAllCardDataBySetId(setId)) {
            newIds.add(card.getCardId());
        }
        List<String> oldIds = prefs.getMemCramCardIds(setId);
        Maze memMaze = new Maze(prefs.getMemMaze(setId));
        Maze cramMaze = new Maze(prefs.getCramMaze(setId));
        if (oldIds == null) {
            // The cards of the progress saved so far are not known: it is kept only while it
            // still fits the set.
            boolean fits = (memMaze.isEmpty() || memMaze.getNumRows() == newIds.size())
                    && (cramMaze.isEmpty() || cramMaze.getNumRows() == newIds.size());
            if (!fits) {
                prefs.putString(StudyPrefs.MEM_MAZE + setId, "");
                prefs.putString(StudyPrefs.CRAM_MAZE + setId, "");
                prefs.putString(StudyPrefs.MEM_CURRENT_ROUND_RESULT + setId, "");
                prefs.putString(StudyPrefs.CRAM_CURRENT_ROUND_RESULT + setId, "");
                prefs.putString(StudyPrefs.MEM_CARD_ORDER + setId, "");
                prefs.putString(StudyPrefs.CRAM_CARD_ORDER + setId, "");
                prefs.putString(StudyPrefs.MEM_LEVEL_RESULTS + setId, "");
            }
            prefs.setMemCramCardIds(setId, newIds);
            return;
        }
        if (oldIds.equals(newIds)) {
            return;
        }

        Integer[] memDefault = new Integer[memMaze.getNumCols()];
        Arrays.fill(memDefault, 0);
        Integer[] cramDefault = new Integer[cramMaze.getNumCols()];
        Arrays.fill(cramDefault, 0);
        if (cramDefault.length > 0) {
            cramDefault[0] = 1;
        }
        memMaze.setRows(remap(rowsOf(memMaze), oldIds, newIds, Arrays.asList(memDefault)));
        cramMaze.setRows(remap(rowsOf(cramMaze), oldIds, newIds, Arrays.asList(cramDefault)));
        prefs.setMemMaze(setId, memMaze.toString());
        prefs.setCramMaze(setId, cramMaze.toString());

        List<Integer> memRound = prefs.getMemCurrentRoundResult(setId);
        if (memRound != null) {
            prefs.setMemCurrentRoundResult(setId, remapCodes(memRound, oldIds, newIds));
        }
        List<Integer> cramRound = prefs.getCramCurrentRoundResult(setId);
        if (cramRound != null) {
            prefs.setCramCurrentRoundResult(setId, remapCodes(cramRound, oldIds, newIds));
        }
        prefs.putString(StudyPrefs.MEM_CARD_ORDER + setId, "");
        prefs.putString(StudyPrefs.CRAM_CARD_ORDER + setId, "");
        prefs.setMemCramCardIds(setId, newIds);
    }

    private static List<List<Integer>> rowsOf(Maze maze) {
        List<List<Integer>> rows = new ArrayList<List<Integer>>();
        for (int i = 0; i < maze.getNumRows(); i++) {
            rows.add(maze.getRow(i));
        }
        return rows;
    }

    private static List<List<Integer>> remap(List<List<Integer>> rows, List<String> oldIds,
            List<String> newIds, List<Integer> defaultRow) {
        List<List<Integer>> newRows = new ArrayList<List<Integer>>();
        if (rows.isEmpty()) {
            return newRows;
        }
        for (String id : newIds) {
            int old = oldIds.indexOf(id);
            newRows.add(old >= 0 && old < rows.size() ? rows.get(old) : new ArrayList<Integer>(defaultRow));
        }
        return newRows;
    }

    /** A new card is not in the round being played. */
    private static List<Integer> remapCodes(List<Integer> codes, List<String> oldIds, List<String> newIds) {
        List<Integer> newCodes = new ArrayList<Integer>();
        for (String id : newIds) {
            int old = oldIds.indexOf(id);
            newCodes.add(old >= 0 && old < codes.size() ? codes.get(old) : Utils.PLAY_N);
        }
        return newCodes;
    }
}

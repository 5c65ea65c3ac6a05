package com.sm.android.StudyProcess;

import com.sm.android.Base.CardViewData;
import com.sm.android.Data.CardData;
import com.sm.android.Utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The list work of the study modes: the text forms StudyPrefs stores, the bookkeeping of a round,
 * and the A-Z orders. Round results hold one code a card of the set: Utils.PLAY_W (wrong),
 * PLAY_R (to play), PLAY_N (not in this round) or PLAY_R_SEEN (right).
 */
public class ListUtil {

    /** "3 0 2"; an empty list gives "". */
    public static String getStringFromIndexList(List<Integer> list) {
        StringBuilder sb = new StringBuilder();
        for (Integer i : list) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(i);
        }
        return sb.toString();
    }

    /** The inverse of getStringFromIndexList; "" gives null. */
    public static List<Integer> getListFromStringSpace(String str) {
        if (str == null || str.trim().isEmpty()) {
            return null;
        }
        List<Integer> list = new ArrayList<Integer>();
        for (String s : str.trim().split(" +")) {
            list.add(Integer.parseInt(s));
        }
        return list;
    }

    /** One digit a code: [2, 0, 3] gives "203". */
    public static String getStringFromCharList(List<Integer> list) {
        StringBuilder sb = new StringBuilder();
        for (Integer i : list) {
            sb.append(i);
        }
        return sb.toString();
    }

    /** The inverse of getStringFromCharList; "" gives null. */
    public static List<Integer> getListFromStringChar(String str) {
        if (str == null || str.isEmpty()) {
            return null;
        }
        List<Integer> list = new ArrayList<Integer>();
        for (char c : str.toCharArray()) {
            list.add(c - '0');
        }
        return list;
    }

    public static String getStringFromStrList(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(s);
        }
        return sb.toString();
    }

    /** The inverse of getStringFromStrList; "" gives null. */
    public static List<String> getListStringFromStringWithSpace(String str) {
        if (str == null || str.trim().isEmpty()) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        Collections.addAll(list, str.trim().split(" +"));
        return list;
    }

    /** One round's counts as "right,wrong;", to be appended to the stored results. */
    public static String getLevelResultInString(int right, int wrong) {
        return right + "," + wrong + ";";
    }

    /** One {right, wrong} pair a round. */
    public static List<String[]> getLevelResultsInList(String str) {
        List<String[]> results = new ArrayList<String[]>();
        if (str != null) {
            for (String level : str.split(";")) {
                if (!level.isEmpty()) {
                    results.add(level.split(","));
                }
            }
        }
        return results;
    }

    public static String getStringFromStrArrayList(List<String[]> results) {
        StringBuilder sb = new StringBuilder();
        for (String[] result : results) {
            sb.append(getLevelResultInString(Integer.parseInt(result[0]), Integer.parseInt(result[1])));
        }
        return sb.toString();
    }

    /** The level before the first round: no card known yet. */
    public static List<Integer> getZeroList(int size) {
        return new ArrayList<Integer>(Collections.nCopies(size, 0));
    }

    /** The cards a level has not got right: those of the next round. */
    public static List<Integer> getIndexListWithZeroValue(List<Integer> level) {
        List<Integer> cards = new ArrayList<Integer>();
        for (int i = 0; i < level.size(); i++) {
            if (level.get(i) == 0) {
                cards.add(i);
            }
        }
        return cards;
    }

    /** The start of a round: its cards are to play, the known ones are not in it. */
    public static List<Integer> initCurrentRoundResult(List<Integer> level) {
        List<Integer> round = new ArrayList<Integer>();
        for (Integer value : level) {
            round.add(value == 0 ? Utils.PLAY_R : Utils.PLAY_N);
        }
        return round;
    }

    private static boolean isAnswered(int code) {
        return code == Utils.PLAY_W || code == Utils.PLAY_R_SEEN;
    }

    /** The cards answered in this round. */
    public static int getProgressViewCurrentPoint(List<Integer> round) {
        int answered = 0;
        for (Integer code : round) {
            if (isAnswered(code)) {
                answered++;
            }
        }
        return answered;
    }

    /** The cards answered right in this round. */
    public static int getProgressViewRightPoint(List<Integer> round) {
        return Collections.frequency(round, Utils.PLAY_R_SEEN);
    }

    /** The cards of the round, the answered ones first, so that play goes on after them. */
    public static List<Integer> getIndexListWithNotPlayValue(List<Integer> round) {
        List<Integer> answered = new ArrayList<Integer>();
        List<Integer> toPlay = new ArrayList<Integer>();
        for (int i = 0; i < round.size(); i++) {
            int code = round.get(i);
            if (isAnswered(code)) {
                answered.add(i);
            } else if (code != Utils.PLAY_N) {
                toPlay.add(i);
            }
        }
        answered.addAll(toPlay);
        return answered;
    }

    /**
     * Turns a played round into its level, in place: a card got wrong (or not answered) is 0 and
     * is played again; a card got right now, or known before, keeps a non-zero value.
     */
    public static void finalizeRoundResult(List<Integer> round, List<Integer> previousLevel) {
        for (int i = 0; i < round.size(); i++) {
            int code = round.get(i);
            if (code == Utils.PLAY_N) {
                round.set(i, previousLevel.get(i));
            } else if (code != Utils.PLAY_R_SEEN) {
                round.set(i, Utils.PLAY_W);
            }
        }
    }

    /** The cards still to play in a Cram round. */
    public static List<Integer> getCurrentCardOrderFromRoundResult(List<Integer> round) {
        List<Integer> cards = new ArrayList<Integer>();
        for (int i = 0; i < round.size(); i++) {
            if (round.get(i) != Utils.PLAY_N) {
                cards.add(i);
            }
        }
        return cards;
    }

    /** The number of cards in each Cram bucket. */
    public static int[] getCurrentBucketsInNum(Maze maze) {
        int[] buckets = new int[Maze.NUM_CRAM_BUCKETS];
        for (int i = 0; i < buckets.length; i++) {
            buckets[i] = maze.getSumOfColByIndex(i);
        }
        return buckets;
    }

    private static String sortKey(String text) {
        return text == null ? "" : text.toLowerCase(Locale.getDefault());
    }

    /** Sorts the card indexes A-Z by the side shown first. */
    public static void getAlphabetizeOrder(List<Integer> order, final List<CardData> cards, final boolean frontFirst) {
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                CardData cardA = cards.get(a);
                CardData cardB = cards.get(b);
                return sortKey(frontFirst ? cardA.getFrontStr() : cardA.getBackStr())
                        .compareTo(sortKey(frontFirst ? cardB.getFrontStr() : cardB.getBackStr()));
            }
        });
    }

    /**
     * Sorts A-Z the positions from (inclusive) to to (exclusive) of a round's order. The card at
     * round position p shows cardViewDatas 2p (front) and 2p + 1 (back).
     */
    public static void getAlphabetizeOrder(List<Integer> order, int from, int to,
            final ArrayList<CardViewData> cardViewDatas, final boolean frontFirst) {
        List<Integer> positions = new ArrayList<Integer>();
        for (int p = from; p < to; p++) {
            positions.add(p);
        }
        Collections.sort(positions, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return sortKey(cardViewDatas.get(2 * a + (frontFirst ? 0 : 1)).getText())
                        .compareTo(sortKey(cardViewDatas.get(2 * b + (frontFirst ? 0 : 1)).getText()));
            }
        });
        List<Integer> sorted = new ArrayList<Integer>();
        for (Integer p : positions) {
            sorted.add(order.get(p));
        }
        for (int i = 0; i < sorted.size(); i++) {
            order.set(from + i, sorted.get(i));
        }
    }
}

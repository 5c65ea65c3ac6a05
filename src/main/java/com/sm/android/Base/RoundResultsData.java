/*
 * Holds three counts fixed at construction; RoundResultsListAdapter shows them as one row.
 */
package com.sm.android.Base;

/**
 * The counts of one Memorize round; roundNumber starts at 1.
 */
public class RoundResultsData {

    private final int roundNumber;
    private final int numRight;
    private final int numWrong;

    /**
     * No range checks: the counts are stored as given.
     */
    public RoundResultsData(int roundNumber, int numRight, int numWrong) {
        this.roundNumber = roundNumber;
        this.numRight = numRight;
        this.numWrong = numWrong;
    }

    public int getRoundNumber() {
        return roundNumber;
    }

    public int getNumRight() {
        return numRight;
    }

    public int getNumWrong() {
        return numWrong;
    }
}

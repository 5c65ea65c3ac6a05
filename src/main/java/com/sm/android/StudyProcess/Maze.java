package com.sm.android.StudyProcess;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of study progress: one row a card of the set, in the set's card order, and one column a
 * Cram bucket (1 where the card lies) or a finished Memorize round (the card's result there).
 * Stored as text: rows split by ";", cells by ","; "" is the empty maze.
 */
public class Maze {

    public static final int NUM_CRAM_BUCKETS = 5;

    private final List<List<Integer>> rows = new ArrayList<List<Integer>>();

    public Maze() {
    }

    public Maze(String mazeStr) {
        if (mazeStr != null && !mazeStr.isEmpty()) {
            for (String rowStr : mazeStr.split(";", -1)) {
                List<Integer> row = new ArrayList<Integer>();
                if (!rowStr.isEmpty()) {
                    for (String cell : rowStr.split(",")) {
                        row.add(Integer.parseInt(cell));
                    }
                }
                rows.add(row);
            }
        }
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    public int getNumRows() {
        return rows.size();
    }

    public int getNumCols() {
        return rows.isEmpty() ? 0 : rows.get(0).size();
    }

    public List<Integer> getRow(int row) {
        return rows.get(row);
    }

    /** The rows given, in their order: how the cards of the set are now. */
    public void setRows(List<List<Integer>> newRows) {
        rows.clear();
        rows.addAll(newRows);
    }

    /** Every card in the first of the five buckets. */
    public void initCramBuckets(int numCards) {
        rows.clear();
        for (int i = 0; i < numCards; i++) {
            List<Integer> row = new ArrayList<Integer>();
            for (int bucket = 0; bucket < NUM_CRAM_BUCKETS; bucket++) {
                row.add(bucket == 0 ? 1 : 0);
            }
            rows.add(row);
        }
    }

    public int getSumOfColByIndex(int col) {
        int sum = 0;
        for (List<Integer> row : rows) {
            if (col < row.size()) {
                sum += row.get(col);
            }
        }
        return sum;
    }

    /** The cards whose cell in that column is set, in card order. */
    public List<Integer> getCurrentCardOrderInNormalOrderByIndex(int col) {
        List<Integer> cards = new ArrayList<Integer>();
        for (int i = 0; i < rows.size(); i++) {
            if (col < rows.get(i).size() && rows.get(i).get(col) != 0) {
                cards.add(i);
            }
        }
        return cards;
    }

    /** The first bucket holding a card; -1 when there is none. */
    public int getLowestBucketHasCards() {
        for (int col = 0; col < getNumCols(); col++) {
            if (getSumOfColByIndex(col) > 0) {
                return col;
            }
        }
        return -1;
    }

    /** Takes the card out of its bucket and puts it in the given one. */
    public void moveCardToCol(int card, int col) {
        List<Integer> row = rows.get(card);
        for (int i = 0; i < row.size(); i++) {
            row.set(i, i == col ? 1 : 0);
        }
    }

    public void addCol(List<Integer> values) {
        int numCols = getNumCols();
        for (int i = 0; i < rows.size() || i < values.size(); i++) {
            if (i == rows.size()) {
                List<Integer> row = new ArrayList<Integer>();
                for (int col = 0; col < numCols; col++) {
                    row.add(0);
                }
                rows.add(row);
            }
            rows.get(i).add(i < values.size() ? values.get(i) : 0);
        }
    }

    public List<Integer> getCol(int col) {
        List<Integer> values = new ArrayList<Integer>();
        for (List<Integer> row : rows) {
            values.add(row.get(col));
        }
        return values;
    }

    /** Keeps the columns before the given one. */
    public void removeColsFrom(int col) {
        for (List<Integer> row : rows) {
            while (row.size() > col) {
                row.remove(row.size() - 1);
            }
        }
        if (col == 0) {
            rows.clear();
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows.size(); i++) {
            if (i > 0) {
                sb.append(';');
            }
            List<Integer> row = rows.get(i);
            for (int j = 0; j < row.size(); j++) {
                if (j > 0) {
                    sb.append(',');
                }
                sb.append(row.get(j));
            }
        }
        return sb.toString();
    }
}

package com.sm.android.StudyProcess;

import java.util.List;

/**
 * The finished Memorize rounds of one set, one level a round. A card that is 0 in the last level
 * is played in the next round.
 */
public class MemTable {

    private final String setId;
    private final Maze maze;

    /** isNew starts without rounds instead of the stored ones. */
    public MemTable(String setId, boolean isNew) {
        this.setId = setId;
        this.maze = isNew ? new Maze() : new Maze(StudyPrefs.getInstance().getMemMaze(setId));
    }

    /** null before the first round is finished. */
    public List<Integer> getLastLevel() {
        return maze.getNumCols() == 0 ? null : maze.getCol(maze.getNumCols() - 1);
    }

    public void addLevel(List<Integer> finalizedRound) {
        maze.addCol(finalizedRound);
    }

    public void persistMaze() {
        StudyPrefs.getInstance().setMemMaze(setId, maze.toString());
    }

    /** Drops the rounds from the given one on, so that it is played again, and stores that. */
    public void removeAllResultsFromIndex(int index) {
        maze.removeColsFrom(index);
        persistMaze();
    }

    public List<Integer> getCurrentRoundResult() {
        return StudyPrefs.getInstance().getMemCurrentRoundResult(setId);
    }

    public List<Integer> getCurrentCardOrder() {
        return StudyPrefs.getInstance().getMemCardOrder(setId);
    }
}

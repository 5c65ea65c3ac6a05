package com.sm.android.StudyProcess;

import com.sm.android.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The Cram buckets of one set. A right answer promotes a card to the next bucket, up to the last;
 * a wrong one moves it back one bucket. The mode ends when every card lies in the last bucket.
 */
public class CramTable {

    private static final int LAST_BUCKET = Maze.NUM_CRAM_BUCKETS - 1;

    private final String setId;
    private final Maze maze;

    /** isNew starts from empty buckets instead of the stored ones. */
    public CramTable(String setId, boolean isNew) {
        this.setId = setId;
        this.maze = isNew ? new Maze() : new Maze(StudyPrefs.getInstance().getCramMaze(setId));
    }

    public Maze getMaze() {
        return maze;
    }

    public void moveCardToBucket(int cardIndex, int currentBucket, boolean isRight) {
        int bucket = isRight ? Math.min(currentBucket + 1, LAST_BUCKET) : Math.max(currentBucket - 1, 0);
        maze.moveCardToCol(cardIndex, bucket);
    }

    public void persistMaze() {
        StudyPrefs.getInstance().setCramMaze(setId, maze.toString());
    }

    /** One code a card: the cards of the bucket are to play, the others are not in the round. */
    public List<Integer> getBucketStatus(int bucket) {
        List<Integer> status = new ArrayList<Integer>();
        for (int i = 0; i < maze.getNumRows(); i++) {
            status.add(maze.getRow(i).get(bucket) != 0 ? Utils.PLAY_R : Utils.PLAY_N);
        }
        return status;
    }

    public List<Integer> getCurrentCardOrder() {
        return StudyPrefs.getInstance().getCramCardOrder(setId);
    }

    public List<Integer> getCurrentRoundResult() {
        return StudyPrefs.getInstance().getCramCurrentRoundResult(setId);
    }
}

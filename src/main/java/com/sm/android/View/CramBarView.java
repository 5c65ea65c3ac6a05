/*
 * Shows five bucket levels from a Maze, each with a label and a result view holding its card
 * count. setView must run first: it stores the maze, fetches the counts through ListUtil, paints
 * the selection and installs click listeners on the first four result views. Each click acts only
 * when that maze column sums above zero; it then repaints and reports the bucket to the listener.
 * updateStatus later refreshes the maze and the count texts without repainting colours or arrows.
 */
package com.sm.android.View;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.sm.android.StudyProcess.ListUtil;
import com.sm.android.StudyProcess.Maze;
import com.studymode.Memorizar.R;

public class CramBarView extends LinearLayout {

	public interface OnListener{
        void onListenBucketClicked(int bucketNum);
    }

	private Context context;
	/**
	 * Both arrays are indexed by bucket 0 to 4, matching the five ids looked up in init.
	 */
	private OpenSansTextView[] levelNoteTv = new OpenSansTextView[5];
	private OpenSansTextView[] levelResult = new OpenSansTextView[5];
	private Maze maze;
	/**
	 * Per-bucket card counts from ListUtil, read at indices 0 to 4; this is null until setView
	 * runs.
	 */
	private int[] currentBucketsInNum;
	private int currentBucketNum = 0;

	public CramBarView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public CramBarView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public CramBarView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
	    View contentView = LayoutInflater.from(context).inflate(
	            R.layout.view_cram_bar, this);

	    levelNoteTv[0] = (OpenSansTextView) contentView.findViewById(R.id.cram_bar_level_1_tv);
	    levelNoteTv[1] = (OpenSansTextView) contentView.findViewById(R.id.cram_bar_level_2_tv);
	    levelNoteTv[2] = (OpenSansTextView) contentView.findViewById(R.id.cram_bar_level_3_tv);
	    levelNoteTv[3] = (OpenSansTextView) contentView.findViewById(R.id.cram_bar_level_4_tv);
	    levelNoteTv[4] = (OpenSansTextView) contentView.findViewById(R.id.cram_bar_level_5_tv);


	    levelResult[0] = (OpenSansTextView) contentView.findViewById(R.id.cram_bar_level_1_result_tv);
	    levelResult[1] = (OpenSansTextView) contentView.findViewById(R.id.cram_bar_level_2_result_tv);
	    levelResult[2] = (OpenSansTextView) contentView.findViewById(R.id.cram_bar_level_3_result_tv);
	    levelResult[3] = (OpenSansTextView) contentView.findViewById(R.id.cram_bar_level_4_result_tv);
	    levelResult[4] = (OpenSansTextView) contentView.findViewById(R.id.cram_bar_level_5_result_tv);

	}

    /**
     * Makes the selected bucket's label white and the rest dark grey, then chooses which arrow
     * backgrounds for levels 3 to 5 are on. The value "on" starts as bucketNum + 1 and is raised
     * to the highest non-empty bucket index when it is not above it. Example: bucket 1 with counts
     * 3,0,2,5,0 gives on=2 and highest=3, so on becomes 3: levels 3 and 4 are on and level 5 is
     * off. Values other than 2, 3 or 4 match no case and leave the backgrounds unchanged.
     */
    private void invalidateView(int bucketNum) {
        for (int i = 0; i < 5; i++) {
            if (i == bucketNum) {
                levelNoteTv[i].setTextColor(Color.parseColor("#ffffff"));
            } else {
                levelNoteTv[i].setTextColor(Color.parseColor("#4d545a"));
            }
        }

		int on = bucketNum + 1;
		int highest = getHighestBucketHasCard();
        if ( on <= highest)
			on = highest;

		switch (on) {
            case 4: {
                levelResult[2].setBackgroundResource(R.drawable.mzr_cram_ico_arrowbar_2x_v01_level3_on);
                levelResult[3].setBackgroundResource(R.drawable.mzr_cram_ico_arrowbar_2x_v01_level4_on);
                levelResult[4].setBackgroundResource(R.drawable.mzr_cram_ico_arrowbar_2x_v01_level5_on);
				break;
            }
            case 3: {
                levelResult[2].setBackgroundResource(R.drawable.mzr_cram_ico_arrowbar_2x_v01_level3_on);
                levelResult[3].setBackgroundResource(R.drawable.mzr_cram_ico_arrowbar_2x_v01_level4_on);
                levelResult[4].setBackgroundResource(R.drawable.mzr_cram_ico_arrowbar_2x_v01_level5_off);
				break;
            }
			case 2:
                levelResult[2].setBackgroundResource(R.drawable.mzr_cram_ico_arrowbar_2x_v01_level3_on);
                levelResult[3].setBackgroundResource(R.drawable.mzr_cram_ico_arrowbar_2x_v01_level4_off);
                levelResult[4].setBackgroundResource(R.drawable.mzr_cram_ico_arrowbar_2x_v01_level5_off);
			break;
		}
    }

    /**
     * Scans from bucket 4 down and returns the first index that has cards. An all-empty array
     * returns 0, the same result as cards only in bucket 0.
     */
    private int getHighestBucketHasCard(){
        for (int i = 4; i >= 0; i--){
            if (currentBucketsInNum[i] > 0)
                return i;
        }

        return 0;
    }

    /**
     * A bucket is clickable when the maze column for that bucket sums to more than zero.
     */
    private boolean isBucketClickable(int bucketNum){
        return maze.getSumOfColByIndex(bucketNum) > 0;
    }

	/**
	 * The listeners capture the listener argument but read the maze field through
	 * isBucketClickable. A later updateStatus therefore changes which buckets respond to clicks.
	 */
	public void setView(int bucketNum, final Maze maze, final OnListener listener) {
        this.maze = maze;
        currentBucketsInNum = ListUtil.getCurrentBucketsInNum(maze);
        currentBucketNum = bucketNum;

        invalidateView(bucketNum);

		// Handler for bucket 0; the three below repeat it for buckets 1 to 3. The fifth result
		// view gets no listener here.
		levelResult[0].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (checkBucketClickable(CramBarView.this, 0)) {
				    currentBucketNum = 0;
                    refreshBucketView(CramBarView.this, 0);

					listener.onListenBucketClicked(0);
				}
			}
		});

		levelResult[1].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
                if (checkBucketClickable(CramBarView.this, 1)) {
                    currentBucketNum = 1;
                    refreshBucketView(CramBarView.this, 1);

                    listener.onListenBucketClicked(1);
                }
			}
		});

		levelResult[2].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
                if (checkBucketClickable(CramBarView.this, 2)) {
                    currentBucketNum = 2;
                    refreshBucketView(CramBarView.this, 2);

                    listener.onListenBucketClicked(2);
                }
			}
		});

		levelResult[3].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
                if (checkBucketClickable(CramBarView.this, 3)) {
                    currentBucketNum = 3;
                    refreshBucketView(CramBarView.this, 3);

                    listener.onListenBucketClicked(3);
                }
			}
		});

        for (int i = 0; i < 5; i++){
            levelResult[i].setText(String.valueOf(currentBucketsInNum[i]));
        }
	}

	/**
	 * Only the maze and the count texts change here; label colours and arrows keep the state from
	 * the last invalidateView.
	 */
	public void updateStatus(Maze maze){
	    this.maze = maze;
        currentBucketsInNum = ListUtil.getCurrentBucketsInNum(maze);

        for (int i = 0; i < 5; i++){
            levelResult[i].setText(String.valueOf(currentBucketsInNum[i]));
        }
    }

    /**
     * Static helpers that set the selection on a given view and call its private repaint and
     * clickability checks; setCurrentBucketNum returns the bucket it stored.
     */
    public static int setCurrentBucketNum(CramBarView view, int bucket) {
        view.currentBucketNum = bucket;
        return bucket;
    }

    public static void refreshBucketView(CramBarView view, int bucket) {
	    view.invalidateView(bucket);
    }

    public static boolean checkBucketClickable(CramBarView view, int bucket) {
	    return view.isBucketClickable(bucket);
    }
}

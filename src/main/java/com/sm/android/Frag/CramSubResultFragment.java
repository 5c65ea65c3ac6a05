/*
 * Shows the result of one cram level: the right and wrong counts, the level numbers and a button
 * to the next level. All of these are read from StudyPrefs, where
 * CramWrapperFragment.handleBucketResult stored them before it created this fragment. It also
 * records in ModePrefs that this screen is current, so the wrapper can restore it. The host
 * activity must implement OnListener, and the button passes the next bucket number to
 * onGoToNextBucket.
 */
package com.sm.android.Frag;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.sm.android.Prefs.ModePrefs;
import com.sm.android.StudyProcess.StudyPrefs;
import com.sm.android.Utils.GaTracker;
import com.sm.android.View.OpenSansTextView;
import com.studymode.Memorizar.R;

public class CramSubResultFragment extends Fragment {

    private OnListener mListener;

    public static interface OnListener {
        public void onGoToNextBucket(int nextBucketNum);
        public void onLightOnRequest();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement OnListener fails here at attach time, with a message
            // naming the activity.
            mListener = (OnListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnListener");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GaTracker.sendEvent(R.string.cat_counts, R.string.action_continue_next_level, 1);
        View view = inflater.inflate(R.layout.fragment_cram_sub_result, container, false);

        // Stored so that CramWrapperFragment.onCreateView puts this screen back, with the same
        // stored counts, after the wrapper is recreated.
        ModePrefs.getInstance().putCurrentFragOfCram(CramWrapperFragment.FRAGMENT_CRAM_SUB_RESULT);

        // Bucket numbers are stored zero-based and shown one-based. With currentBucketNum 0 the
        // title reads level 1 and promoted cards go to level 2; with nextBucketNum 1 the button
        // reads level 2.
        int bucketRight = StudyPrefs.getInstance().getCramBucketRight();
        int bucketWrong = StudyPrefs.getInstance().getCramBucketWrong();
        final int currentBucketNum = StudyPrefs.getInstance().getCramCurrentBucketNum();
        // Declared final so the click listener below can capture it. The bucket passed on is the
        // one read when the view was built, not re-read at click time.
        final int nextBucketNum = StudyPrefs.getInstance().getCramNextBucketNum();

        ((OpenSansTextView)view.findViewById(R.id.textview_bucket_result_round_num)).setText(getResources().getString(R.string.bucket_result_level_str) +
                " " + (currentBucketNum+1) + " " + getResources().getString(R.string.bucket_result_result_str));

        ((OpenSansTextView)view.findViewById(R.id.bucket_result_num_promoted_tv)).setText(String.valueOf(bucketRight));
        ((OpenSansTextView)view.findViewById(R.id.bucket_result_text_promoted_tv)).setText(getResources().getString(R.string.bucket_result_cards_promoted_str) +
                " " + (currentBucketNum+2));

        ((OpenSansTextView)view.findViewById(R.id.bucket_result_num_moved_back_tv)).setText(String.valueOf(bucketWrong));

        ((OpenSansTextView)view.findViewById(R.id.next_round_tv)).setText(
                getResources().getString(R.string.bucket_result_continue_to_level_str) + " " + (nextBucketNum+1));

        ((RelativeLayout)view.findViewById(R.id.button_next_round)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onGoToNextBucket(nextBucketNum);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from the background, not only on first display.
        mListener.onLightOnRequest();
    }
}

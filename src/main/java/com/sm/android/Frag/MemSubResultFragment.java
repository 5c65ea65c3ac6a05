/*
 * Shows the right and wrong counts of the memorize round just finished, with a percentage and a
 * pie chart, read from StudyPrefs after MemWrapperFragment.showRightWrongFragment recorded them.
 * It records in ModePrefs that this screen is current, and its button asks the host activity,
 * through OnListener, for the next round. If the stored counts are null or have fewer than two
 * entries, the host is asked to start memorize mode over.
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
import com.sm.android.View.PieChartView;
import com.studymode.Memorizar.R;

import org.achartengine.GraphicalView;

public class MemSubResultFragment extends Fragment {

    private OnListener mListener;
    public static interface OnListener {
        public void onShowMemorizeNextRound();
        public void onLightOnRequest();
        public void onStartOverMemorizeForSafety();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnListener");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GaTracker.sendEvent(R.string.cat_counts, R.string.action_end_of_round, 1);
        View view = inflater.inflate(R.layout.fragment_mem_sub_result, container, false);
        ModePrefs.getInstance().putCurrentFragOfMem(MemWrapperFragment.FRAGMENT_MEM_SUB_RESULT);

        ((RelativeLayout)view.findViewById(R.id.button_next_round)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onShowMemorizeNextRound();
            }
        });
        try {
            // Element 0 holds the right count and element 1 the wrong count, both as strings.
            final String[] memCurrentLevelRightWrongResult = StudyPrefs.getInstance().getMemCurrentLevelRightWrongResult();
            int numRight = Integer.parseInt(memCurrentLevelRightWrongResult[0]);
            int numWrong = Integer.parseInt(memCurrentLevelRightWrongResult[1]);
            // Levels are stored zero-based, so level 0 appears as round 1 in the title.
            int memCurrentLevel = StudyPrefs.getInstance().getMemCurrentLevel();

            ((OpenSansTextView)view.findViewById(R.id.textview_right_wrong_round_num)).setText(getResources().getString(R.string.right_wrong_result_end_or_round_str) +
                    " " + (memCurrentLevel+1));

            ((OpenSansTextView)view.findViewById(R.id.layout_right_result_tv)).setText(String.valueOf(numRight));
            ((OpenSansTextView)view.findViewById(R.id.layout_wrong_result_tv)).setText(String.valueOf(numWrong));

            ((OpenSansTextView)view.findViewById(R.id.textview_right_percent)).setText(String.valueOf(numRight*100/(numRight+numWrong)));

            // The chart view is built from the same two counts and added into the layout's
            // placeholder.
            GraphicalView ch = PieChartView.getNewInstance(getActivity(), numRight, numWrong);
            ((RelativeLayout)view.findViewById(R.id.pie_chart_right_wrong)).addView(ch);

        } catch (NullPointerException|ArrayIndexOutOfBoundsException e) {
            mListener.onStartOverMemorizeForSafety();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only on first display.
        mListener.onLightOnRequest();
    }

}

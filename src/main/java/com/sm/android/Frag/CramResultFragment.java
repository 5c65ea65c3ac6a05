/*
 * Shows the closing screen of cram mode. On creation it logs an analytics count, records in
 * ModePrefs that the cram result screen is current, and fills a text view with a card count from
 * the database for the set id stored in SharedPrefs. The host activity must implement OnListener:
 * the start-over button calls onStartOverCram, and each resume calls onLightOnRequest.
 */
package com.sm.android.Frag;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.sm.android.Data.DatabaseHandler;
import com.sm.android.Prefs.ModePrefs;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.Utils.GaTracker;
import com.sm.android.View.OpenSansTextView;
import com.studymode.Memorizar.R;

public class CramResultFragment extends Fragment {

    private OnListener mListener;

    public static interface OnListener {
        public void onStartOverCram();
        public void onLightOnRequest();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity is cast here so that a missing interface fails at attach time with
            // a message naming the activity, not later on a click.
            mListener = (OnListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnListener");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GaTracker.sendEvent(R.string.cat_counts, R.string.action_results_page, 1);
        View view = inflater.inflate(R.layout.fragment_cram_result, container, false);
        // Stored so that CramWrapperFragment.onCreateView rebuilds this screen, not a cram round,
        // when the wrapper is recreated.
        ModePrefs.getInstance().putCurrentFragOfCram(CramWrapperFragment.FRAGMENT_CRAM_RESULT);

        // When no set id is stored, "" is passed on. The count shown comes from this database
        // lookup, not from the round tallies in StudyPrefs.
        String setId = SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_STUDYING_SET_ID, "");
        long totCardsRight = DatabaseHandler.getInstance(getActivity()).getNumOfCardsBySetId(setId);

        ((OpenSansTextView)view.findViewById(R.id.cram_mode_finished_num_cards_tv)).setText(getResources().getString(R.string.cram_mode_finish_memorized_str) +
                " " + totCardsRight + " " + getResources().getString(R.string.cram_mode_finish_cards_str));


        ((RelativeLayout)view.findViewById(R.id.button_start_over)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onStartOverCram();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mListener.onLightOnRequest();
    }
}

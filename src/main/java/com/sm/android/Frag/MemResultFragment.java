/*
 * Shows the overall memorize results, one list row per finished round, built from
 * StudyPrefs.getMemLevelResults; each entry holds the right and wrong counts as strings. Tapping a
 * row or the start-over button trims the stored results and asks the host activity, through
 * OnListener, to show that round again. On creation it records in ModePrefs that this screen is
 * current, so MemWrapperFragment can restore it. If the stored results are missing or malformed
 * while the list is built, the host is asked to start memorize mode over.
 */
package com.sm.android.Frag;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.sm.android.Adapter.RoundResultsListAdapter;
import com.sm.android.Base.RoundResultsData;
import com.sm.android.Prefs.ModePrefs;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.StudyProcess.ListUtil;
import com.sm.android.StudyProcess.MemTable;
import com.sm.android.StudyProcess.StudyPrefs;
import com.sm.android.Utils.GaTracker;
import com.studymode.Memorizar.R;

import java.util.List;

public class MemResultFragment extends Fragment {

    private OnListener mListener;

    public static interface OnListener {
        public void onShowMemorizeRoundWithIndex(int clickedIndex);
        public void onLightOnRequest();
        public void onStartOverMemorizeForSafety();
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
        GaTracker.sendEvent(R.string.cat_counts, R.string.action_overall_results, 1);
        View view = inflater.inflate(R.layout.fragment_mem_result, container, false);
        ModePrefs.getInstance().putCurrentFragOfMem(MemWrapperFragment.FRAGMENT_MEM_RESULT);

        ((RelativeLayout)view.findViewById(R.id.button_start_over)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starting over replays round 0 from scratch: the maze and all level results are
                // cleared before the request.
                StudyPrefs.getInstance().clearCurrentMemMaze();
                StudyPrefs.getInstance().clearCurrentMemLevelResults();
                mListener.onShowMemorizeRoundWithIndex(0);
            }
        });

        final ListView lv = (ListView)view.findViewById(R.id.listview_studymode_results);
        RoundResultsListAdapter adapter = new RoundResultsListAdapter(getActivity().getApplicationContext());
        final List<String[]> memLevelResults = StudyPrefs.getInstance().getMemLevelResults();
        try {
            for (int i = 0; i < memLevelResults.size(); i++) {
                int num_right = Integer.parseInt(memLevelResults.get(i)[0]);
                int num_wrong = Integer.parseInt(memLevelResults.get(i)[1]);
                // Rows are numbered from 1, so stored entry i is shown as round i+1.
                adapter.addItem(new RoundResultsData(i+1, num_right, num_wrong));
            }
            lv.setAdapter(adapter);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position is the zero-based list row, which matches the stored round index.
                    int clickedIndex = position;
                    if (clickedIndex == 0) {
                        StudyPrefs.getInstance().clearCurrentMemMaze();
                        StudyPrefs.getInstance().clearCurrentMemLevelResults();
                    } else {
                        // drop the results of the clicked round and all rounds after it
                        MemTable memTable = new MemTable(SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_STUDYING_SET_ID, ""), false);
                        // The MemTable is built for the set id held in SharedPrefs, so only that
                        // set's stored results are trimmed.
                        memTable.removeAllResultsFromIndex(clickedIndex);

                        // subList keeps entries 0 to clickedIndex-1. Tapping the third row (index
                        // 2) keeps rounds 1 and 2, drops round 3 and later, and writes the kept
                        // entries back as one string.
                        List<String[]> newMemLevelResults = memLevelResults.subList(0, clickedIndex);
                        String sNewMemLevelResults = ListUtil.getStringFromStrArrayList(newMemLevelResults);
                        StudyPrefs.getInstance().setMemLevelResults(sNewMemLevelResults);
                    }
                    mListener.onShowMemorizeRoundWithIndex(clickedIndex);
                }
            });
        } catch (NullPointerException | ArrayIndexOutOfBoundsException e) {
            // Reached when the result list is null or an entry has fewer than two fields.
            mListener.onStartOverMemorizeForSafety();
        } catch (IndexOutOfBoundsException e) {
            // Any other index error while the rows are built also starts memorize mode over.
            mListener.onStartOverMemorizeForSafety();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mListener.onLightOnRequest();
    }

}

/*
 * Hosts the memorize-mode screens in one child container and switches among a round, a round
 * result and the overall result. The child fragments keep the current screen's code in ModePrefs,
 * so onCreateView restores that screen after recreation. Each round change first resets state in
 * ModePrefs and StudyPrefs, then swaps in a new round fragment. A NullPointerException or
 * JsonParseException during the reset leads to startOverForSafety, which wipes all memorize data.
 */
package com.sm.android.Frag;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonParseException;
import com.sm.android.Prefs.ModePrefs;
import com.sm.android.StudyProcess.StudyPrefs;
import com.studymode.Memorizar.R;

public class MemWrapperFragment extends Fragment {


    /**
     * Codes saved through ModePrefs.putCurrentFragOfMem. They must match the cases in
     * onCreateView.
     */
    public static final int FRAGMENT_MEM = 0;
    public static final int FRAGMENT_MEM_SUB_RESULT = 1;
    public static final int FRAGMENT_MEM_RESULT = 2;


    public Fragment getFragmentOnOrientation() {
        Fragment frag;
        final int orientation = getResources().getConfiguration().orientation;
        // Any value other than portrait, including landscape and undefined, gets the landscape
        // fragment.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            frag = new MemFragment();
        } else {
            frag = new MemLandFragment();
        }
        return frag;
    }

    private void selectFragment(Fragment frag) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.setCustomAnimations(R.anim.push_top_in, R.anim.push_top_out)
                .replace(R.id.frag_container, frag).commit();
    }

    /**
     * Takes a zero-based round index. Level results already stored for earlier rounds are kept;
     * only the round process, the card order and the current round result are cleared.
     */
    public void showRoundByIndex(int showRoundByIndex) {
        try {
            ModePrefs.getInstance().putBoolean(ModePrefs.MEM_SAME_ROUND, false);

            StudyPrefs.getInstance().setMemCurrentLevel(showRoundByIndex);
            StudyPrefs.getInstance().clearMemLevelModeProcess();
            StudyPrefs.getInstance().clearCardOrderAndCurrentRoundResult();

            selectFragment(getFragmentOnOrientation());
        } catch (NullPointerException | JsonParseException e) {
            startOverForSafety();
        }
    }

    public void startOverForSafety() {
        StudyPrefs.getInstance().clearAllMemDataForSafety();

        selectFragment(getFragmentOnOrientation());
    }

    public void startOverUserRequest() {
        try {
            // Clears every stored level result, unlike showRoundByIndex, which keeps the earlier
            // ones.
            ModePrefs.getInstance().putBoolean(ModePrefs.MEM_START_OVER, true);

            StudyPrefs.getInstance().setMemCurrentLevel(0);
            StudyPrefs.getInstance().clearMemLevelModeProcess();
            StudyPrefs.getInstance().clearMemAllResults();

            selectFragment(getFragmentOnOrientation());
        } catch (NullPointerException | JsonParseException e) {
            startOverForSafety();
        }
    }

    public void showNextRound() {
        // A current level of 2 leads to round index 3, with the same reset as a tap in the results
        // list.
        int nextRound = StudyPrefs.getInstance().getMemCurrentLevel() + 1;
        showRoundByIndex(nextRound);
    }

    public void showRightWrongFragment(int numRight, int numWrong) {

        // The result is added first, because both result fragments read their counts from
        // StudyPrefs when their views are created.
        StudyPrefs.getInstance().addMemLevelResult(numRight, numWrong);

        // A round with no wrong cards ends memorize mode. 10 right and 0 wrong open the overall
        // results, while 8 right and 2 wrong open the round result with its next-round button.
        if (numWrong == 0) {
            selectFragment(new MemResultFragment());
        } else {
            selectFragment(new MemSubResultFragment());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wrapper, container, false);

        FragmentManager fm = getChildFragmentManager();
        Fragment frag = null;
        int whichMemFrag = ModePrefs.getInstance().getCurrentFragOfMem();
        switch (whichMemFrag) {
            case FRAGMENT_MEM:
                frag = getFragmentOnOrientation();
                break;
            case FRAGMENT_MEM_SUB_RESULT:
                frag = new MemSubResultFragment();
                break;
            case FRAGMENT_MEM_RESULT:
                frag = new MemResultFragment();
                break;
        }
        // The restored child is placed without the push animation that selectFragment uses.
        fm.beginTransaction().replace(R.id.frag_container, frag).commit();


        return view;
    }

}

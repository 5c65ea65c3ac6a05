/*
 * Hosts the cram-mode screens in one child container and switches among a cram round, a level
 * result and a final result. The child fragments keep the current screen's code, one of the three
 * constants, in ModePrefs, so onCreateView puts back the same screen after recreation. Each handle
 * method first resets or stores state in ModePrefs and StudyPrefs and only then swaps in the new
 * child, because the new child reads that state when its view is created. If the reset throws
 * NullPointerException or JsonParseException, startOverForSafety wipes all cram data and opens a
 * fresh round.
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

public class CramWrapperFragment extends Fragment {

    /**
     * Codes saved through ModePrefs.putCurrentFragOfCram. They must match the cases in
     * onCreateView.
     */
    public static final int FRAGMENT_CRAM = 0;
    public static final int FRAGMENT_CRAM_SUB_RESULT = 1;
    public static final int FRAGMENT_CRAM_RESULT = 2;


    public Fragment getFragmentOnOrientation() {
        Fragment frag;
        final int orientation = getResources().getConfiguration().orientation;
        // Any value other than portrait, including landscape and undefined, gets the landscape
        // fragment.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            frag = new CramFragment();
        } else {
            frag = new CramLandFragment();
        }
        return frag;
    }


    private void selectFragment(Fragment frag) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // replace drops whatever child was in the container. commit schedules the transaction
        // rather than running it at once.
        ft.setCustomAnimations(R.anim.push_top_in, R.anim.push_top_out)
                .replace(R.id.frag_container, frag).commit();
    }



    public void handleGoToNextBucket(int nextBucketNum) {
        try {
            // Differs from handleStartOverCram only in the bucket it sets and in keeping the
            // current cram maze.
            ModePrefs.getInstance().putBoolean(ModePrefs.CRAM_SAME_ROUND, false);

            StudyPrefs.getInstance().setCramCurrentBucketNum(nextBucketNum);
            StudyPrefs.getInstance().clearCramLevelModeProcess();
            StudyPrefs.getInstance().clearCurrentCramCardOrder();
            StudyPrefs.getInstance().clearCramCurrentRoundResult();

            selectFragment(getFragmentOnOrientation());
        } catch (NullPointerException | JsonParseException e) {
            startOverForSafety();
        }
    }

    public void startOverForSafety() {
        StudyPrefs.getInstance().clearAllCramDataForSafety();

        selectFragment(getFragmentOnOrientation());
    }

    public void handleStartOverCram() {
        try {
            ModePrefs.getInstance().putBoolean(ModePrefs.CRAM_SAME_ROUND, false);

            StudyPrefs.getInstance().setCramCurrentBucketNum(0);
            StudyPrefs.getInstance().clearCramLevelModeProcess();
            StudyPrefs.getInstance().clearCurrentCramCardOrder();
            StudyPrefs.getInstance().clearCramCurrentRoundResult();
            // Unlike moving to the next bucket, starting over also clears the stored maze.
            StudyPrefs.getInstance().clearCurrentCramMaze();

            selectFragment(getFragmentOnOrientation());
        } catch (NullPointerException | JsonParseException e) {
            startOverForSafety();
        }
    }


    public void startOverUserRequest() {
        try {
            // Sets CRAM_START_OVER instead of clearing CRAM_SAME_ROUND; otherwise the reset
            // matches handleStartOverCram.
            ModePrefs.getInstance().putBoolean(ModePrefs.CRAM_START_OVER, true);

            StudyPrefs.getInstance().setCramCurrentBucketNum(0);
            StudyPrefs.getInstance().clearCramLevelModeProcess();
            StudyPrefs.getInstance().clearCurrentCramCardOrder();
            StudyPrefs.getInstance().clearCramCurrentRoundResult();
            StudyPrefs.getInstance().clearCurrentCramMaze();


            selectFragment(getFragmentOnOrientation());
        } catch (NullPointerException | JsonParseException e) {
            startOverForSafety();
        }
    }

    public void handleFinishCramMode() {
        // CramResultFragment reads its count from the database, so no state is stored before the
        // switch.
        selectFragment(new CramResultFragment());
    }

    public void handleBucketResult(int bucketRight, int bucketWrong, int currentBucketNum, int nextBucketNum) {
        // This must come before the new fragment is created, because CramSubResultFragment reads
        // these four values from StudyPrefs in onCreateView.
        StudyPrefs.getInstance().setBucketResults(bucketRight, bucketWrong, currentBucketNum, nextBucketNum);
        selectFragment(new CramSubResultFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wrapper, container, false);

        FragmentManager fm = getChildFragmentManager();
        Fragment frag = null;
        int whichCramFrag = ModePrefs.getInstance().getCurrentFragOfCram();
        switch (whichCramFrag) {
            case FRAGMENT_CRAM:
                frag = getFragmentOnOrientation();
                break;
            case FRAGMENT_CRAM_SUB_RESULT:
                frag = new CramSubResultFragment();
                break;
            case FRAGMENT_CRAM_RESULT:
                frag = new CramResultFragment();
                break;
        }
        // The first child is added without the push animation that selectFragment uses.
        fm.beginTransaction().replace(R.id.frag_container, frag).commit();

        return view;
    }

}

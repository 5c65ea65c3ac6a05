package com.sm.android.Task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sm.android.Component.FragmentHandler;
import com.sm.android.Component.ProgressDialogFragment;
import com.sm.android.Data.DatabaseHandler;
import com.sm.android.Prefs.SharedPrefs;
import com.studymode.Memorizar.R;

/**
 * This Fragment manages a single background task and retains itself across
 * configuration changes.
 */
public class PrepEditDataFragTask extends Fragment {

    /**
     * Callback interface through which the fragment reports the
     * task's completion back to the Activity.
     */
    public interface TaskCallbacks {
        void onFinishPrepEditDataTask();
    }

    private TaskCallbacks mCallbacks;

    /**
     * Hold a reference to the parent Activity so we can report the
     * task's results.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing here makes a wrong host Activity obvious at attach time rather than at
        // completion.
        if (!(activity instanceof TaskCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }

        mCallbacks = (TaskCallbacks) activity;
    }

    /**
     * A destroyed Activity gets no report and is not kept.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    /**
     * This method will only be called once when the retained
     * Fragment is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain this fragment across configuration changes.
        setRetainInstance(true);

        // Create and execute the background task.
        PrepEditDataTask task = new PrepEditDataTask(getActivity());
        // The task starts only here. Because the fragment is retained, recreating the Activity
        // does not start a second task.
        task.execute();
    }

    /**
     * Creates the temporary cards of the current studying set in the background,
     * showing a progress dialog meanwhile, and reports completion to the Activity.
     */
    public class PrepEditDataTask extends AsyncTask<Void, Integer, Void> {
        private Context mContext;

        /**
         * show() and findFragmentByTag() must use this same tag, or the dialog is never dismissed.
         */
        private final String PROGRESS_DIALOG_TAG = "progressDialogFragmentPrep";

        public PrepEditDataTask(Context context) {
            super();
            mContext = context;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The dialog is looked up by tag rather than held as a field, so the instance
            // currently in the FragmentManager is the one dismissed. A null result, or no manager
            // once the Activity has gone, is tolerated.
            ProgressDialogFragment progressDialogFragment = getFragmentManager() == null ? null
                    : (ProgressDialogFragment) getFragmentManager().findFragmentByTag(PROGRESS_DIALOG_TAG);
            if (progressDialogFragment != null) {
                progressDialogFragment.dismiss();
            }

            // mCallbacks refers to whichever Activity attached last, so completion goes to the
            // current Activity.
            if (mCallbacks != null) {
                mCallbacks.onFinishPrepEditDataTask();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            ProgressDialogFragment progressDialogFragment =
                    FragmentHandler.getProgressDialogFragment(mContext
                            .getResources().getString(R.string.progress_view_loading_str));
            progressDialogFragment.show(getFragmentManager(), PROGRESS_DIALOG_TAG);
        }

        @Override
        public Void doInBackground(Void... nothing) {
            // The id is "" when no studying set is stored. It is passed through unchanged.
            String setId = SharedPrefs.getInstance().getString(SharedPrefs.CURRENT_STUDYING_SET_ID, "");
            DatabaseHandler.getInstance().createTempCardsBySetId(setId);

            return null;
        }
    }
}

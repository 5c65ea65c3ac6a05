/*
 * Sends the request in an AsyncTask started from onCreate; because the fragment is retained,
 * onCreate runs once and the request survives a configuration change. The Activity is held only
 * between onAttach and onDetach, so a reply that arrives while no Activity is attached is dropped.
 * After reporting, the fragment removes itself.
 */
package com.sm.android.Task;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sm.android.Component.FragmentHandler;
import com.sm.android.Conn.HttpConnection;
import com.sm.android.Utils.Utils;

/**
 * A retained fragment that runs one change of the user's data (adding a set to the favourites or
 * removing it) and reports the reply, or null on failure, to its Activity.
 */
public class HttpModifyUserDataFragTask extends Fragment {

    public interface TaskCallbacks {
        void onPostExecute(String result, int request);
    }

    private TaskCallbacks mCallbacks;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof TaskCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        mCallbacks = (TaskCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // Both values must be in the arguments; a missing type reads as 0, which picks POST.
        final int type = getArguments().getInt(FragmentHandler.MODIFY_USER_PROFILE_TYPE);
        final String url = getArguments().getString(FragmentHandler.MODIFY_USER_PROFILE_URL);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Only the remove-from-favourites type uses DELETE; every other type posts.
                int method = type == Utils.TASK_REMOVE_SET_FROM_FAVORITE
                        ? HttpConnection.HTTP_DELETE : HttpConnection.HTTP_POST;
                return HttpConnection.handleHttpRequest(method, url);
            }

            @Override
            protected void onPostExecute(String result) {
                if (mCallbacks != null) {
                    mCallbacks.onPostExecute(result, type);
                }
                if (isAdded()) {
                    // Allowing state loss lets the removal go through even after the Activity has
                    // saved its state.
                    getFragmentManager().beginTransaction().remove(HttpModifyUserDataFragTask.this).commitAllowingStateLoss();
                }
            }
        }.execute();
    }
}
